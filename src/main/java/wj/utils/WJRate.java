/*
 * Decides on each launch whether to ask the user to rate the app, keeping all state in shared
 * preferences. init picks a version suffix that the read and write helpers append to every key, so
 * the counters and flags are kept per version. checkRatingOnStartup bumps the launch count, then
 * prompts only when online, not yet rated or declined, and both the day and the count thresholds
 * are met. The dialog's buttons write those flags back.
 */
package wj.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

// 在每次启动的时候判断 (用版本区分)
public class WJRate
{
	private Context context;
	private String title;
	private String msg;
	private String rateUrl;
	private String keySuffix;
	
	private static final String KEY_RATE_VERSION = "rateVersion";
	private static final String KEY_RATED = "rated";
	private static final String KEY_RATE_DECLINED = "rateDeclined";
	private static final String KEY_RATE_BASE_USES_DAY = "rateBaseUsesDay";
	private static final String KEY_RATE_USES_COUNT = "rateUsesCount";
	
	/**
	 * Both must be reached: at least 5 whole days since the base day and at least 10 counted
	 * launches.
	 */
	private static final int RATE_UNTIL_DAYS = 5;
	private static final int RATE_UNTIL_COUNT = 10;
	
	/**
	 * Static, so hidePromptDialog works without an instance and a new prompt first dismisses any
	 * one still shown.
	 */
	private static Dialog ratePromptDialog = null;
	// bnewVersionRateAgain: true: keys follow the current app version, false: keep the first stored version.
	public static WJRate sharedRate(Context context, String title, String msg,
			String rateUrl, boolean bnewVersionRateAgain)
	{
		WJRate _sharedRate = new WJRate();
		_sharedRate.init(context, title, msg, rateUrl, bnewVersionRateAgain);
		
		return _sharedRate;
	}
	
	public static void hidePromptDialog()
	{
		if(ratePromptDialog != null)
		{
			ratePromptDialog.dismiss();
			ratePromptDialog = null;
		}
	}
	
	private WJRate()
	{
	}
	
	private void init(Context context, String title, String msg,
			String rateUrl, boolean bnewVersionRateAgain)
	{
		this.context = context;
		this.title = title;
		this.msg = msg;
		this.rateUrl = rateUrl;
		
		String currVersion = WJUtils.getThisAppVersionName();
		String rateVersion = WJUtils.readSharedPreferences(KEY_RATE_VERSION);
		// Example: stored "1.0" and current "1.1". With the flag true the suffix becomes "1.1" and
		// every counter starts from its default under new keys. With false it stays "1.0". An
		// empty stored value is replaced in either case.
		if("".equals(rateVersion)
				|| ( (! rateVersion.equals(currVersion)) && bnewVersionRateAgain) )
		{
			rateVersion = currVersion;
			WJUtils.writeSharedPreferences(KEY_RATE_VERSION, rateVersion);
		}
		
		keySuffix = rateVersion;
		
		WJLog.LOGD("rateSuffix:" + keySuffix);
	}
	
	public void checkRatingOnStartup()
	{
		// The count is stored before the connectivity check, so launches without internet still
		// count.
		int usesCount = getUsesCount();
		usesCount++;
		setUsesCount(usesCount);
		
		// On the first call this stores today as the base day and returns 0.
		int usesDays = getUsesDays();
		
		if(WJUtils.isInternetConnected())
		{
			// check is rated
			if(isRated())
			{
				WJLog.LOGD("rate is rated");
			}
			// check is declined
			else if(isDeclined())
			{
				WJLog.LOGD("rate is declined");
			}
			else if(usesDays < RATE_UNTIL_DAYS)
			{
				WJLog.LOGD("rate wait days");
			}
			else if(usesCount < RATE_UNTIL_COUNT)
			{
				WJLog.LOGD("rate wait count");
			}
			else
			{
				promptForRating();
			}
		}
	}
	
	public void promptForRating()
	{
		hidePromptDialog();
		
		WJLog.LOGD("rate show rate dialog");
		
		ratePromptDialog = new AlertDialog.Builder(this.context)
			.setTitle("".equals(title) ?  null : title)
			.setMessage(msg)
			.setPositiveButton("Rate It Now", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichButton)
				{
					// Once rated is set, later startup checks never prompt again for this suffix.
					setRated(true);
					WJUtils.openURL(rateUrl);
					WJLog.LOGD("rate openrateurl:" + rateUrl);
				}
			})
			.setNeutralButton("Remind Me Later", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichButton)
				{
					// Restarts both windows from now, so the prompt needs another 5 days and 10
					// launches.
					setBaseUsesDay(new Date());
					setUsesCount(0);
					setDeclined(false);
					setRated(false);
					
					WJLog.LOGD("rate remind me later");
				}
			})
			.setNegativeButton("No, Thanks", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichButton)
				{
					// Stays set for this suffix; only fresh keys under a new version suffix clear
					// it.
					setDeclined(true);
					WJLog.LOGD("rate set to declined");
				}
			})
			.create(); 
		
		ratePromptDialog.show();
	}
	
	private boolean isRated()
	{
		int isRated = readValueInt(KEY_RATED, 0);
		return isRated == 1;
	}
	
	private void setRated(boolean value)
	{
		writeValueInt(KEY_RATED, value ? 1 : 0);
	}
	
	private boolean isDeclined()
	{
		int isDeclined = readValueInt(KEY_RATE_DECLINED, 0);
		return isDeclined == 1;
	}
	
	private void setDeclined(boolean value)
	{
		writeValueInt(KEY_RATE_DECLINED, value ? 1 : 0);
	}
	
	private int getUsesDays()
	{
		Date today = new Date();
		Date baseDay = readValueDate(KEY_RATE_BASE_USES_DAY);
		if(baseDay == null)
		{
			baseDay = today;
			setBaseUsesDay(baseDay);
		}
		// Elapsed milliseconds converted to days and truncated, e.g. 36 hours gives 1.5 and
		// returns 1.
		int days = (int)((today.getTime() - baseDay.getTime()) / 1000.0 / 60.0 / 60.0 / 24.0);
		return days;
	}
	
	private void setBaseUsesDay(Date date)
	{
		writeValueDate(KEY_RATE_BASE_USES_DAY, date);
	}
	
	private int getUsesCount()
	{
		return readValueInt(KEY_RATE_USES_COUNT, 0);
	}
	
	private void setUsesCount(int count)
	{
		writeValueInt(KEY_RATE_USES_COUNT, count);
	}
	
	// var read write
	
	private String readValueStr(String key, String defValue)
	{
		String vkey = key + keySuffix;
		return WJUtils.readSharedPreferences(vkey, defValue);
	}
	
	private int readValueInt(String key, int defValue)
	{
		// A missing key reads as "0", so defValue comes back only when the stored text is not an
		// integer.
		String value = readValueStr(key, "0");
		
		int ret = defValue;
		try{
			ret = Integer.parseInt(value);
		} catch(NumberFormatException e){
		}
		
		return ret;
	}
	
	private Date readValueDate(String key)
	{
		Date ret = null;
		String value = readValueStr(key, "");
		if(! "".equals(value))
		{
			try {
				// Same second-precision pattern as writeValueDate. Unparsable text yields null,
				// which getUsesDays treats as no base day and resets to today.
				ret = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(value);
			} catch (ParseException e) {
			}			
		}
		return ret;
	}
	
	private void writeValueStr(String key, String value)
	{
		String vkey = key + keySuffix;
		WJUtils.writeSharedPreferences(vkey, value);
	}
	
	private void writeValueInt(String key, int value)
	{
		String vstr = String.valueOf(value);
		writeValueStr(key, vstr);
	}
	
	private void writeValueDate(String key, Date date)
	{
		String vstr = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(date);
		writeValueStr(key, vstr);
	}
}
