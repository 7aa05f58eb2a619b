/*
 * Renders HTML into a TextView and swaps each URLSpan for a LinkSpan, so a tap opens the link
 * through LinkSpan's own handler; LinkMovementMethod makes the spans respond to taps.
 */
package app.packs;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

public abstract class HtmlUtils {

	private static void wrapLinkSpan(SpannableStringBuilder ssb, URLSpan urlSpan) {
		int start = ssb.getSpanStart(urlSpan);
		int end = ssb.getSpanEnd(urlSpan);
		int flags = ssb.getSpanFlags(urlSpan);
		// The replacement keeps the old start, end and flags, and the URLSpan is removed so only
		// LinkSpan handles the tap.
		ssb.setSpan(new LinkSpan(urlSpan), start, end, flags);
		ssb.removeSpan(urlSpan);
	}

	private static void applyHtml(TextView textView, String html) {
		CharSequence htmlText = Html.fromHtml(html);
		SpannableStringBuilder ssb = new SpannableStringBuilder(htmlText);
		URLSpan[] urlSpans = ssb.getSpans(0, htmlText.length(), URLSpan.class);
		for (URLSpan urlSpan : urlSpans) {
			wrapLinkSpan(ssb, urlSpan);
		}
		textView.setText(ssb);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	public static void setHtmlText(TextView textView, String text) {
		applyHtml(textView, text);
	}

	/**
	 * Each line becomes its own div, e.g. "a\nb" gives "<div>a</div><div>b</div>".
	 */
	public static String wrapDivs(String text) {
		return "<div>" + text.replace("\n", "</div><div>") + "</div>";
	}
}
