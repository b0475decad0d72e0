// Stand-in for Google Play's in-app billing service interface (not served by any registry here):
// the calls the purchase makes, with a Stub whose binder answers them in the same process.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface
{
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService
	{
		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		public IBinder asBinder()
		{
			return this;
		}

		public static IInAppBillingService asInterface(IBinder binder)
		{
			return (binder == null) ? null : (IInAppBillingService)binder.queryLocalInterface(DESCRIPTOR);
		}
	}
}
