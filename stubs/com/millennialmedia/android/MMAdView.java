// Stand-in for Millennial Media's banner (an ad service, not served here): a plain view that shows
// in the ad slot. Only the members that the app calls.
package com.millennialmedia.android;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class MMAdView extends TextView {
	private String apid;

	public MMAdView(Context context) {
		super(context);
		setText("Millennial Media");
		setBackgroundColor(Color.rgb(0, 70, 140));
	}

	public void setApid(String apid) {
		this.apid = apid;
	}

	public void getAd() {
	}
}
