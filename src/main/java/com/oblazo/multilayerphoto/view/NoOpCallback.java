/*
 * Volley error listener that ignores every error, so a failed request triggers no reaction.
 */
package com.oblazo.multilayerphoto.view;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class NoOpCallback implements Response.ErrorListener
{
	public void onErrorResponse(VolleyError r){}
}
