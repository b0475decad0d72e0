// Stand-in for the Chartboost SDK (not served by any registry here): error kinds.
package com.chartboost.sdk.Model;

public final class CBError
{
	public enum CBImpressionError { INTERNAL, NO_AD_FOUND }
	public enum CBClickError { URI_INVALID }
}
