// Stand-in for Google Play's billing service (Google Play can't be had here): billing is supported,
// and every purchase answers unpaid (response 1, the buyer did not pay).
package com.android.vending.billing;

import android.os.Bundle;

public class InAppBillingService extends IInAppBillingService.Stub
{
	public int isBillingSupported(int apiVersion, String packageName, String type)
	{
		return 0;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 1);
		return answer;
	}
}
