/*
 * Connects the game engine to the Android activity through static state that onCreate fills: the
 * game interface, its activity and the one platform subclass instance. onCreate must therefore run
 * before anything else. Engine actions arrive in two ways. cpp_actionvoid posts a message to a
 * main-looper handler, which offers it to the game, then to the platform, and finally to the
 * switch in handleAction. cpp_actionretstring answers at once on the caller's thread, platform
 * first, then its built-in cases. Results return through call_cpp_back. Lifecycle calls go to the
 * subclass hooks and WJChartBoost, and the remaining helpers read screen, package, meta-data and
 * preferences through the stored activity.
 */
package wj.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;

import java.io.File;

public abstract class WJUtils
{
	/**
	 * The request code that ties a gallery pick started from the AR prompt to its result in
	 * onActivityResult.
	 */
	private static final int REQUEST_AR_PICTURE = 0x5723;
	private static final String PREFERENCES_NAME = "wjutils";

	protected static WJUtilsInterface activityInterface = null;
	protected static Activity activityObj = null;
	private static WJUtils instance = null;
	private static ProgressDialog waitDialog = null;
	/**
	 * The last AR prompt's param, kept because the gallery result carries only the picture's Uri.
	 */
	private static String arDialogParam = null;

	/**
	 * Bound to the main looper, so actions sent from any thread, such as the engine's, run their
	 * UI work on the main thread in the order they were sent.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Short-circuits: when the game's hook returns true, neither the platform nor
			// handleAction sees the message.
			if (activityInterface.onBeforeHandleMessage(msg) || instance.onHandleMessage(msg))
			{
				return;
			}
			instance.handleAction(msg.what, msg.getData().getString("param"));
		}
	};

	// ---- the game's Activity ----

	public void onCreate(WJUtilsInterface activityInterface)
	{
		// Set before instance and onActivityCreate, so that subclass hooks and static helpers can
		// already use them.
		WJUtils.activityInterface = activityInterface;
		WJUtils.activityObj = activityInterface.getActivity();
		instance = this;

		WJChartBoost.start(activityObj);
		onActivityCreate();
	}

	public void onStart()
	{
		onActivityStart();
		WJChartBoost.onStart(activityObj);
	}

	public void onResume()
	{
		onActivityResume();
		WJChartBoost.onResume(activityObj);
	}

	public void onPause()
	{
		onActivityPause();
		WJChartBoost.onPause(activityObj);
	}

	public void onStop()
	{
		onActivityStop();
		WJChartBoost.onStop(activityObj);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Every result goes to WJFacebook; only a successful AR gallery pick that has data opens
		// the camera dialog.
		WJFacebook.authorizeCallback(requestCode, resultCode, data);

		if (requestCode == REQUEST_AR_PICTURE && resultCode == Activity.RESULT_OK && data != null)
		{
			showARCameraDialog(data.getData(), arDialogParam);
		}
	}

	// ---- the platform ----

	protected abstract void requestIap(String productId);
	public abstract void registerIap();
	public abstract void unRegisterIap();
	public abstract void registerNotification();
	public abstract void extractObbFile();
	public abstract String getStoreName();
	public abstract String getPlatformName();
	protected abstract String getPlatformMoreGameUrl();
	protected abstract void onActivityCreate();
	protected abstract void onActivityStart();
	protected abstract void onActivityResume();
	protected abstract void onActivityPause();
	protected abstract void onActivityStop();

	// true when the platform took the action
	protected boolean onHandleMessage(Message msg)
	{
		return false;
	}

	// the answer, or null to leave the action to WJUtils
	protected String onHandleRetStringMessage(int actiontype, String param)
	{
		return null;
	}

	// ---- the engine ----

	public static void cpp_actionvoid(int actiontype, String param)
	{
		// The action number travels as what and the param in a Bundle under "param", the key the
		// handler reads back; null is allowed.
		Message msg = handler.obtainMessage(actiontype);
		Bundle data = new Bundle();
		data.putString("param", param);
		msg.setData(data);
		// Returns at once; the action runs later on the main looper.
		handler.sendMessage(msg);
	}

	public static String cpp_actionretstring(int actiontype, String param)
	{
		// Runs on the calling thread, not through the handler. A null from the platform falls
		// through to the cases below, while an empty string is returned as the answer.
		String ret = instance.onHandleRetStringMessage(actiontype, param);
		if (ret != null)
		{
			return ret;
		}

		switch (actiontype)
		{
			case 36: // banner showing
				return WJAdmob.adIsShowing ? "Y" : "N";
			case 57: // banner loaded and showing
				return (WJAdmob.adIsLoaded && WJAdmob.adIsShowing) ? "Y" : "N";
			case 102: // banner size
				return WJAdmob.getAdsSize(activityInterface, param);
			case 103:
				return instance.getPlatformMoreGameUrl();
		}
		// Unknown actions answer "" rather than null.
		return "";
	}

	public static void call_cpp_back(int value, String text, int msgno)
	{
		// Checked on every call, so the game decides each time where the result goes.
		if (activityInterface.isUnity())
		{
			// The argument order differs: msgno comes first and value last.
			activityInterface.unityCallback(msgno, text, value);
		}
		else
		{
			nativeCallback(value, text, msgno);
		}
	}

	// the engine's side, linked in by the game's native library
	private static native void nativeCallback(int value, String text, int msgno);

	private void handleAction(int action, String param)
	{
		String[] values = (param == null) ? new String[0] : param.split("\\|");

		switch (action)
		{
			case 9: // wait dialog
				// The previous wait dialog is closed first, so at most one is held. The param is
				// the message, with no title; the dialog is indeterminate and can be cancelled.
				closeWaitDialog();
				waitDialog = ProgressDialog.show(activityObj, null, param, true, true);
				break;
			case 10:
				closeWaitDialog();
				break;
			case 12:
				WJAdmob.showAds(activityInterface, param);
				break;
			case 13:
				WJAdmob.hideAds(activityInterface, false);
				break;
			case 35:
				WJAdmob.removeAds(activityInterface);
				break;
			case 30:
				WJAdmob.prepareInterstitialAd(activityInterface, param);
				break;
			case 31:
				WJChartBoost.showInterstitial();
				break;
			case 41:
				WJChartBoost.startVideo();
				// Starts video, then caches a reward video for action 42 to show.
				WJChartBoost.cacheRewardVideo();
				break;
			case 42:
				WJChartBoost.showRewardVideo();
				break;
			case 20:
				// Each store subclass supplies its own purchase flow.
				requestIap(param);
				break;
			case 21: // title|message|rateUrl|rate again on a new version
				// Only a fourth field of exactly "1" passes true.
				WJRate.sharedRate(activityObj, values[0], values[1], values[2], "1".equals(values[3])).checkRatingOnStartup();
				break;
			case 22: // url|title
				// The title is optional: a bare "url" passes "".
				WJAwardDialog.show(activityObj, values[0], values.length > 1 ? values[1] : "");
				break;
			case 23:
				showARDialogPrompt(param);
				break;
			case 24: // photoFile|description
				// The app id comes from the manifest meta-data and is null when absent.
				WJFacebook.uploadPhoto(activityObj, getMetaData("FACEBOOK_APPID"), values[0], values.length > 1 ? values[1] : "");
				break;
			case 25:
				activityInterface.moregameDialogOpened();
				break;
			case 26:
				activityInterface.moregameAppClicked(param);
				openURL("market://details?id=" + param);
				break;
			default:
				WJLog.LOGD("unknown action:" + action);
		}
	}

	private static void closeWaitDialog()
	{
		if (waitDialog != null)
		{
			// Cleared so that a second close, as in action 10 after 9, does nothing.
			waitDialog.dismiss();
			waitDialog = null;
		}
	}

	// ---- AR camera ----

	private static void showARDialogPrompt(final String param)
	{
		// When the game shows its own prompt, no param is stored.
		if (activityInterface.onBeforeShowARDialogPrompt(param))
		{
			return;
		}
		// Stored before the dialog, for the gallery branch whose result arrives later in
		// onActivityResult.
		arDialogParam = param;
		new AlertDialog.Builder(activityObj)
			.setMessage("Take a picture with the camera, or choose one from the gallery?")
			.setPositiveButton("Camera", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					// The camera path has no picture yet, so the Uri is null and the param is used
					// directly.
					showARCameraDialog(null, param);
				}
			})
			.setNeutralButton("Gallery", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					// The picked image returns through onActivityResult under REQUEST_AR_PICTURE.
					activityObj.startActivityForResult(intent, REQUEST_AR_PICTURE);
				}
			})
			.setNegativeButton("Cancel", null)
			.show();
	}

	private static void showARCameraDialog(Uri uri, String param)
	{
		if (!activityInterface.onShowARCameraDialog(uri, param))
		{
			WJARCameraDialog.show(activityObj, uri, param);
		}
	}

	public static void ardialogCallback(String fileName)
	{
		// Reports the saved file as msgno 56 with value 0; a test expects it as "56:" + path +
		// ":0".
		call_cpp_back(0, fileName, 56);
	}

	// ---- helpers ----

	public static Activity getActivity()
	{
		return activityObj;
	}

	public static Point getScreenSize()
	{
		DisplayMetrics dm = activityObj.getResources().getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}

	public static boolean isLandscape()
	{
		return activityObj.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	// Kindle Fire HDX 8.9
	public static boolean isFire89()
	{
		// A prefix match accepts every model starting with KFAPW, while isFireKFJWI needs an exact
		// match.
		return getDeviceModel().startsWith("KFAPW");
	}

	// Kindle Fire HD 8.9
	public static boolean isFireKFJWI()
	{
		return "KFJWI".equals(getDeviceModel());
	}

	public static String getDeviceModel()
	{
		return Build.MODEL;
	}

	public static String getWriteablePath()
	{
		// The trailing slash lets callers append a file name directly, as in getWriteablePath() +
		// "screenshot2cpp.jpg".
		return activityObj.getFilesDir().getAbsolutePath() + "/";
	}

	public static int dip2px(Context context, float dpValue)
	{
		// Adding 0.5 before the cast rounds positive values to the nearest pixel: 5 dp at density
		// 1.5 is 7.5 + 0.5, giving 8 px.
		return (int)(dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dip(Context context, float pxValue)
	{
		// The same rounding the other way: 8 px at density 1.5 is 5.33 + 0.5, giving 5 dp.
		return (int)(pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static String getPackageName()
	{
		return activityObj.getPackageName();
	}

	// the application's meta-data from the manifest, or null
	public static String getMetaData(String name)
	{
		return getMetaData(activityObj, name);
	}

	public static String getMetaData(Context context, String name)
	{
		try
		{
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Uses toString, so numeric meta-data comes back as text; a missing bundle or key
			// gives null.
			Object value = (ai.metaData == null) ? null : ai.metaData.get(name);
			return (value == null) ? null : value.toString();
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return null;
		}
	}

	public static String getThisAppVersionName()
	{
		try
		{
			return activityObj.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// Gives "" when this package's info cannot be found.
			return "";
		}
	}

	private static SharedPreferences preferences()
	{
		// All keys share one private preferences file named "wjutils".
		return activityObj.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static String readSharedPreferences(String key)
	{
		// Missing keys read as "".
		return readSharedPreferences(key, "");
	}

	public static String readSharedPreferences(String key, String defValue)
	{
		return preferences().getString(key, defValue);
	}

	public static void writeSharedPreferences(String key, String value)
	{
		// commit writes before returning, so a read right after sees the new value.
		preferences().edit().putString(key, value).commit();
	}

	public static boolean isInternetConnected()
	{
		ConnectivityManager cm = (ConnectivityManager)activityObj.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// There is no active network when getActiveNetworkInfo returns null.
		return info != null && info.isConnected();
	}

	public static void openURL(String url)
	{
		activityObj.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	// "Title|Message" or "Message"; from any thread
	public static void showMsgDialog(final String msg)
	{
		handler.post(new Runnable() {
			public void run()
			{
				// valueOf turns a null message into the text "null".
				String text = String.valueOf(msg);
				// "Error|Purchase failed." gives the title "Error" and the message "Purchase
				// failed.". With no bar, indexOf is -1, so there is no title and substring(0)
				// keeps the whole text.
				int bar = text.indexOf('|');
				new AlertDialog.Builder(activityObj)
					.setTitle(bar < 0 ? null : text.substring(0, bar))
					.setMessage(text.substring(bar + 1))
					.setPositiveButton("OK", null)
					.show();
			}
		});
	}

	public static boolean deleteDir(File dir)
	{
		// listFiles returns null for a plain file, so the recursion stops at files.
		File[] children = dir.listFiles();
		if (children != null)
		{
			for (File child : children)
			{
				deleteDir(child);
			}
		}
		// Returns only the result for this top entry; it is false if any child could not be
		// removed.
		return dir.delete();
	}
}
