package com.oblazo.multilayerphoto.view;

import tasks.AsyncResult;
import tasks.ResultListener;

class NoOpCallback implements ResultListener
{
	/**
	 * Listener for calls that need a callback but ignore the result.
	 */
	public void onResult(AsyncResult r){}
}
