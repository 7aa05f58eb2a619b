/*
 * Clickable span holding the URLSpan it replaced; a tap parses that URL and starts an ACTION_VIEW
 * intent from AppState's activity.
 */
package app.packs;

import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import app.layers.AppState;

class LinkSpan extends ClickableSpan {
	final URLSpan urlSpan;

	LinkSpan(URLSpan urlSpan) {
		this.urlSpan = urlSpan;
	}

	@Override
	public void onClick(View widget) {
		Uri uri = Uri.parse(this.urlSpan.getURL());
		AppState.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
}
