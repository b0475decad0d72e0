/*
 * Hosts the game screen. It builds one WJUtils platform object, hands itself to it as the
 * WJUtilsInterface, and passes each lifecycle step and activity result on to it. In onCreate the
 * layout is set first. Then the platform's onCreate records this activity, and only after that are
 * billing, notifications and the expansion file started. The interface callbacks answer the
 * library: isUnity returns true, so engine results arrive in unityCallback. Each hook returns
 * false, so the library's own behaviour runs.
 */
package wj.example;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.widget.AbsoluteLayout;

import wj.utils.WJChartBoost;
import wj.utils.WJUtils;
import wj.utils.WJUtilsGoogle;
import wj.utils.WJUtilsInterface;

/**
 * The game's part: hands itself to wj.utils, forwards its lifecycle and prints what comes back.
 */
public class ExampleActivity extends Activity implements WJUtilsInterface
{
	private AbsoluteLayout layout;
	private WJUtils wjUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Kept in a field so that getLayout hands the library this same view, the one set as
		// content.
		layout = new AbsoluteLayout(this);
		setContentView(layout);

		wjUtils = createPlatform();
		// Must come before the register and extract calls, because it fills the static activity,
		// interface and instance fields that WJUtils reads.
		wjUtils.onCreate(this);
		wjUtils.registerIap();
		wjUtils.registerNotification();
		wjUtils.extractObbFile();
	}

	// the store this build is for: WJUtils360 in a 360 build
	protected WJUtils createPlatform()
	{
		return new WJUtilsGoogle();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		wjUtils.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		wjUtils.onResume();
	}

	@Override
	protected void onPause()
	{
		// On the way down the library is told before super, the reverse of onStart and onResume,
		// where super runs first.
		wjUtils.onPause();
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		wjUtils.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		// Only billing is released here, undoing registerIap from onCreate.
		wjUtils.unRegisterIap();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		wjUtils.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		// A true result means WJChartBoost used the press, so the activity is not closed.
		if (!WJChartBoost.onBackPressed())
		{
			super.onBackPressed();
		}
	}

	public boolean isUnity()
	{
		// Makes WJUtils.call_cpp_back call unityCallback below instead of the native callback.
		return true;
	}

	public void unityCallback(int msgno, String data1, int data2)
	{
		// call_cpp_back passes its arguments in another order: ardialogCallback(name) arrives here
		// as msgno 56, data1 the file name, data2 0.
		System.out.println("engine callback " + msgno + ": text=" + data1 + " value=" + data2);
	}

	public Activity getActivity()
	{
		return this;
	}

	public AbsoluteLayout getLayout()
	{
		return layout;
	}

	public boolean onBeforeHandleMessage(Message msg)
	{
		// False lets the WJUtils handler go on to the platform and then to its own action switch.
		return false;
	}

	public void iapSuccess(String productId)
	{
		System.out.println("game: bought " + productId);
	}

	public void moregameAppClicked(String appId)
	{
		System.out.println("game: more games app clicked " + appId);
	}

	public void moregameDialogOpened()
	{
		System.out.println("game: more games dialog opened");
	}

	public boolean onBeforeShowARDialogPrompt(String msg)
	{
		// False lets WJUtils show its own camera-or-gallery prompt.
		return false;
	}

	public boolean onShowARCameraDialog(Uri uri, String data)
	{
		// False lets WJUtils open WJARCameraDialog with this uri and data.
		return false;
	}
}
