// Stand-in for the Chartboost SDK (not served by any registry here): ad locations.
package com.chartboost.sdk;

public final class CBLocation
{
	public static final String LOCATION_DEFAULT = "Default";
}
