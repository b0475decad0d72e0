// Stand-in for Google Mobile Ads (not served by any registry here): a banner that shows its ad unit
// as text; a load reports loaded to its listener from the main looper, as the real service would.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class AdView extends TextView
{
	private AdListener listener;

	public AdView(Context context)
	{
		super(context);
		setBackgroundColor(Color.DKGRAY);
		setTextColor(Color.WHITE);
	}

	public void setAdUnitId(String adUnitId)
	{
		setText("Ad: " + adUnitId);
	}

	public void setAdSize(AdSize adSize) {}

	public void setAdListener(AdListener listener)
	{
		this.listener = listener;
	}

	public void loadAd(AdRequest request)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run()
			{
				if (listener != null)
				{
					listener.onAdLoaded();
				}
			}
		});
	}

	// a destroyed banner reports no more loads
	public void destroy()
	{
		listener = null;
	}
}
