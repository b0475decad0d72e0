// Stand-in for the 360 Mediav ads SDK (not served by any registry here): ad events.
package com.mediav.ads.sdk.interfaces;

public interface IMvAdEventListener
{
	void onAdviewIntoLandpage();
	void onAdviewGotAdSucceed();
	void onAdviewGotAdFail();
	void onAdviewDismissedLandpage();
	void onAdviewClosed();
	void onAdviewDestroyed();
	void onAdviewClicked();
}
