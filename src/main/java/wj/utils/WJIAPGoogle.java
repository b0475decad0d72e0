/*
 * All billing state lives in statics. registerObserver stores the game interface and binds the
 * billing service, and the connection callbacks set and clear the binder. purchaseRequest needs
 * that binder and launches the store's buy flow for one product. onActivityResult checks the
 * returned purchase and passes a paid product's id to iapSuccess. The calls go register, then
 * purchases, then unRegisterObserver, which unbinds and clears both fields.
 */
package wj.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

// Google Play in-app billing (version 3): the service is bound by intent, the purchase result
// comes back through the Activity's onActivityResult.
public abstract class WJIAPGoogle
{
	/**
	 * Lets onActivityResult pick out the results of this buy flow from other requests.
	 */
	private static final int REQUEST_PURCHASE = 10001;
	private static final int BILLING_API_VERSION = 3;

	private static WJUtilsInterface activityInterface = null;
	private static IInAppBillingService billingService = null;

	/**
	 * One shared connection object, so unbindService receives the same instance that bindService
	 * was given.
	 */
	private static final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			billingService = IInAppBillingService.Stub.asInterface(service);
			WJLog.LOGD("iap: billing service connected.");
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			billingService = null;
		}
	};

	public static void registerObserver(WJUtilsInterface activityIf)
	{
		activityInterface = activityIf;
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// The package makes the service intent explicit; Android 5 and later reject implicit
		// intents for binding.
		intent.setPackage("com.android.vending");
		activityIf.getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	public static void unRegisterObserver(WJUtilsInterface activityIf)
	{
		activityIf.getActivity().unbindService(serviceConnection);
		billingService = null;
		activityInterface = null;
	}

	public static void purchaseRequest(String productId)
	{
		// The binder is null before the connection arrives or after a disconnect. The "Error|"
		// prefix becomes the dialog's title in showMsgDialog.
		if (billingService == null)
		{
			WJUtils.showMsgDialog("Error|Google Play billing is not available.");
			return;
		}
		Activity activity = activityInterface.getActivity();
		try
		{
			// Arguments: API version 3, this package, the product, item type "inapp" and an empty
			// developer payload.
			Bundle buyIntentBundle = billingService.getBuyIntent(BILLING_API_VERSION, activity.getPackageName(), productId, "inapp", "");
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			// Any nonzero response code means no buy flow starts; it is only logged.
			if (response != 0)
			{
				WJLog.LOGD("iap: " + productId + " not bought, response " + response);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// The purchase result comes back to the activity's onActivityResult under
			// REQUEST_PURCHASE.
			activity.startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_PURCHASE, new Intent(), 0, 0, 0);
		}
		catch (Exception e)
		{
			WJUtils.showMsgDialog("Error|Purchase failed.\n\n" + e.getMessage());
		}
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != REQUEST_PURCHASE || data == null)
		{
			return;
		}
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		// A missing RESPONSE_CODE reads as 0, so only an explicit nonzero code, a non-OK result or
		// absent purchase data rejects the purchase.
		if (resultCode != Activity.RESULT_OK || data.getIntExtra("RESPONSE_CODE", 0) != 0 || purchaseData == null)
		{
			WJLog.LOGD("iap: purchase not paid.");
			return;
		}
		try
		{
			JSONObject purchase = new JSONObject(purchaseData);
			// Only purchaseState 0 reaches iapSuccess; a missing field reads as -1 and is dropped.
			if (purchase.optInt("purchaseState", -1) == 0)
			{
				// A missing productId throws JSONException, which is logged below, and no success
				// is reported.
				activityInterface.iapSuccess(purchase.getString("productId"));
			}
		}
		catch (JSONException e)
		{
			WJLog.LOGD("iap: bad purchase data:" + e.getMessage());
		}
	}
}
