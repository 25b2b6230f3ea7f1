/*
 * Stand-in for the AdMaker ad library's view, which cannot be had here. It is not the ad service:
 * it loads nothing and opens no connection. It keeps only what MsJumpBB calls, and shows itself
 * as a plain grey band where the layout puts the banner.
 */
package jp.co.nobot.libAdMaker;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class libAdMaker extends View {
	public String siteId;
	public String zoneId;

	public libAdMaker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFF606060);
	}

	public void setActivity(Activity activity) {
	}

	public void setUrl(String url) {
	}

	public void start() {
	}
}
