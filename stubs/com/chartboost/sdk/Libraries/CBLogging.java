// Stand-in for the Chartboost SDK (not served by any registry here): log levels.
package com.chartboost.sdk.Libraries;

public final class CBLogging
{
	public enum Level { NONE, INTEGRATION, ALL }
}
