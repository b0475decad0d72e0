/*
 * Callbacks a host supplies to the utilities: its Activity and layout, Unity callbacks, message
 * pre-handling, purchase and more-games events, and AR prompt hooks that return booleans.
 */
package wj.utils;

import android.app.Activity;
import android.net.Uri;
import android.os.Message;
import android.widget.AbsoluteLayout;

public interface WJUtilsInterface
{
	boolean isUnity();
	void unityCallback(int msgno, String data1, int data2);
	Activity getActivity();
	AbsoluteLayout getLayout();
	
	boolean onBeforeHandleMessage(Message msg);
	
	void iapSuccess(String productId);
	void moregameAppClicked(String appId);
	void moregameDialogOpened();
	
	boolean onBeforeShowARDialogPrompt(String msg);
	boolean onShowARCameraDialog(Uri uri, String data);
}
