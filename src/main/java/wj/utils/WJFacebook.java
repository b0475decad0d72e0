/*
 * Uploads a local photo file to Facebook and logs an analytics event before the upload and after
 * it succeeds. A single shared instance comes from instance(appId), and the static uploadPhoto
 * stores the activity, file name and caption on it before calling doUploadPhoto. Without a valid
 * session, that method starts authorization, and UploadDialogListener calls it again when
 * authorization completes. With a session, it reads the file and posts it asynchronously, and
 * UploadListener reports the result. authorizeCallback must receive the activity result for
 * authorization to finish.
 */
package wj.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.umeng.analytics.MobclickAgent;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

public class WJFacebook {
	
	private static WJFacebook instance = null;
	private Facebook facebook;
	private AsyncFacebookRunner asyncRunner;
	private String uploadPhotoFileName;
	private String uploadPhotoDescription;
	private Activity activity;
	
	public WJFacebook(String appId) {
		facebook = new Facebook(appId);
		asyncRunner = new AsyncFacebookRunner(facebook);
	}

	/**
	 * The appId is used only when no instance exists; later calls return the first instance
	 * whatever id they pass, until free clears it.
	 */
	public static WJFacebook instance(String appId) {
		if (instance == null)
			instance = new WJFacebook(appId);
		return instance;
	}
	
	public static void free() {
		instance = null;
	}

	public static void authorizeCallback(int requestCode, int resultCode, Intent data) {
		if (instance != null)
			instance.facebook.authorizeCallback(requestCode, resultCode, data);
	}	
	
	public static void uploadPhoto(Activity activity, String appId, String photoFileName, String photoDescription) {
		WJFacebook facebookInstance = instance(appId);
        facebookInstance.uploadPhoto(activity, photoFileName, photoDescription);
	}
	
	public void uploadPhoto(Activity activity, String photoFileName, String photoDescription) {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("device", WJUtils.getDeviceModel());
		MobclickAgent.onEvent(activity, "facebook", maps);
		
		// Fields, not parameters, carry the upload details because doUploadPhoto also runs later
		// from the authorization listener.
		this.activity = activity;
		this.uploadPhotoFileName = photoFileName;
		uploadPhotoDescription = photoDescription;		
		
		doUploadPhoto();
	}
	
	private void doUploadPhoto() {
		
		if (!facebook.isSessionValid()) {
			// Returns right after starting authorization; the upload resumes only if the dialog
			// completes, and a cancel drops it silently.
			facebook.authorize(activity, new String[] { "read_stream", "offline_access"}, new UploadDialogListener());
		}
		else {
			// Code 9 with this text is sent before the file is read. Every later success or
			// failure path in this branch sends code 10, including the file-read catch.
			WJUtils.cpp_actionvoid(9, "Uploading...");
			
			Bundle params = new Bundle();
			params.putString("caption", uploadPhotoDescription);
			byte[] data = null;
			params.putString("method", "photos.upload");
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(uploadPhotoFileName);
				data = new byte[fis.available()];
				fis.read(data);
			} catch (Exception e) {
				WJUtils.cpp_actionvoid(10, "");
				WJUtils.showMsgDialog(e.getMessage());
				return;
			}
			finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e1) {}
				}		
			}
			params.putByteArray("picture", data);			
			asyncRunner.request(null, params, "POST", new UploadListener(), null);
		}
	}
		
	/**
	 * These errors only show a message and send no code 10, since code 9 is sent only once a
	 * session exists.
	 */
	private final class UploadDialogListener implements Facebook.DialogListener {
		public void onComplete(Bundle values) {
			doUploadPhoto();
		}
			 
		public void onFacebookError(FacebookError e) {
			WJUtils.showMsgDialog(e.getMessage());
		}
			 
		public void onError(DialogError e) {
			WJUtils.showMsgDialog(e.getMessage());
		}
			 
		public void onCancel() {}
	}
	
	private final class UploadListener implements AsyncFacebookRunner.RequestListener {
		@Override
		public void onComplete(String response, Object state) {
			Map<String, String> maps = new HashMap<String, String>();
			maps.put("device", WJUtils.getDeviceModel());
			MobclickAgent.onEvent(activity, "facebooksucceed", maps);
						
			WJUtils.cpp_actionvoid(10, "");
		
			WJUtils.showMsgDialog("Success Upload!|Your Photo Uploaded to Facebook!");
		}

		@Override
		public void onIOException(IOException e, Object state) {
			WJUtils.cpp_actionvoid(10, "");
			WJUtils.showMsgDialog(e.getMessage());
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e, Object state) {
			WJUtils.cpp_actionvoid(10, "");
			WJUtils.showMsgDialog(e.getMessage());
		}

		@Override
		public void onMalformedURLException(MalformedURLException e, Object state) {
			WJUtils.cpp_actionvoid(10, "");
			WJUtils.showMsgDialog(e.getMessage());
		}

		@Override
		public void onFacebookError(FacebookError e, Object state) {
			WJUtils.cpp_actionvoid(10, "");
			WJUtils.showMsgDialog(e.getMessage());
		}
	}
}
