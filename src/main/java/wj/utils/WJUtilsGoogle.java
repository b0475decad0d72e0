/*
 * Google Play variant of WJUtils. It forwards purchases and activity results to WJIAPGoogle,
 * unpacks the expansion file on a background thread, and handles push registration through
 * GCMRegistrar, with the server call in an AsyncTask. Its lifecycle hooks do nothing.
 */
package wj.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;

import com.google.android.gcm.GCMRegistrar;

import java.io.File;

public class WJUtilsGoogle extends WJUtils
{
	/**
	 * Held only while a server registration runs; onPostExecute clears it.
	 */
	private AsyncTask<Void, Void, Void> mRegisterTask;
	
	public WJUtilsGoogle()
	{
		WJLog.LOGD("-- for googleplay --");
	}
	
	@Override
	public void registerIap()
	{
		WJIAPGoogle.registerObserver(activityInterface);
	}
	
	@Override
	protected void requestIap(String productId)
	{
		WJIAPGoogle.purchaseRequest(productId);
	}
	
	@Override
	public void unRegisterIap() {
		WJIAPGoogle.unRegisterObserver(activityInterface);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Purchase handling sees the result before the base class does.
		WJIAPGoogle.onActivityResult(requestCode, resultCode, data);
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void extractObbFile()
	{
		Thread extractThread = new Thread()
		{
			public void run()
			{
				try{
					// Waits 4 seconds before touching storage. An interrupt just ends the wait
					// early.
					sleep(4000);
				} catch(InterruptedException e){
				}
				
				StringBuilder obbFileName = new StringBuilder();
				String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
				obbFileName.append(storageDir).append("/Android/obb/").append(getPackageName()).append("/");
				
				// Only the main expansion file with version 1 is checked, at external storage
				// /Android/obb/<package>/main.1.<package>.obb.
				obbFileName.append("main.1.").append(getPackageName()).append(".obb");
				
				File obbFile = new File(obbFileName.toString());
				
				String obbUnzipPath = activityObj.getFilesDir().getAbsolutePath() + "/obb";
				File obbUnzipFile = new File(obbUnzipPath);
				
				if(obbFile.exists())
				{
					WJLog.LOGD("obb: unzip obb file to:" + obbUnzipPath);
					
					cpp_actionvoid(9, "Extracting expansion files, Please wait a moment...");
					
					// Any earlier unpacked folder is removed first, so stale files don't mix with
					// the new ones.
					if(obbUnzipFile.exists())
					{
						WJLog.LOGD("obb: delete previous obb folder.");
						deleteDir(obbUnzipFile);
					}
					try
					{
						ZipUtils.upZipFile(obbFile, obbUnzipPath);
					}
					catch(Exception e)
					{
						WJLog.LOGD("obb: unzip obb file error.");
						
						e.printStackTrace();
						// The same call as after a successful unzip, so native code gets it on
						// both outcomes. The obb file is kept when unzipping fails.
						cpp_actionvoid(10, null);
						showMsgDialog("Error|Extracting expansion files failed.\n\n" + e.getMessage());
						
						return;
					}
					WJLog.LOGD("obb: unzip obb complete, delete obb file.");
					
					// Deleted only after a full unzip, so on later starts the folder alone marks
					// the work as done.
					obbFile.delete();
					cpp_actionvoid(10, null);
				}
				else
				{
					// With no obb file, an existing unpacked folder counts as already extracted
					// and no message is shown.
					if( ! obbUnzipFile.exists())
					{
						WJLog.LOGD("obb: error: obb file not exists...");
						
						showMsgDialog("Error|Not found expansion file, Please download again from google play.");
					}
				}
			}
		};
		
		extractThread.start();
	}
	
	@Override
	protected void onActivityCreate()
	{
	}

	@Override
	protected void onActivityStart()
	{
	}

	@Override
	protected void onActivityStop()
	{
	}

	@Override
	protected void onActivityPause()
	{
	}

	@Override
	protected void onActivityResume()
	{
	}
	
	@Override
	protected String getPlatformMoreGameUrl()
	{
		return "http://www.moregames.example/MoreGame/get.jsp?devicetype=GooglePlay";
	}
	
	@Override
	public void registerNotification()
	{
		GCMIntentService.initGCMIntentService(activityInterface);
		String senderId = GCMIntentService.getGCMSenderId(activityObj);
		
		// An empty sender id skips push registration entirely.
		if( ! "".equals(senderId)) // If enabled gcm
		{
			try{
				GCMRegistrar.checkDevice(activityObj);
				GCMRegistrar.checkManifest(activityObj);
			} catch(Exception e){
				WJLog.LOGD("check gcm error:" + e.getMessage());
				return;
			}
			
			final String regId = GCMRegistrar.getRegistrationId(activityObj);
			// No stored id means registering with GCM. Otherwise only the server side may still
			// need registering.
			if (regId.equals("")) {
				GCMRegistrar.register(activityObj, senderId);
			} else {
				if (GCMRegistrar.isRegisteredOnServer(activityObj)) {
					WJLog.LOGD(activityObj.getString(R.string.already_registered));
				} else {
					final Context context = activityObj;
					
					mRegisterTask = new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							boolean registered = ServerUtilities.register(context, regId);
							// A failed server registration also unregisters from GCM, so a later
							// run registers from scratch.
							if (!registered) {
								GCMRegistrar.unregister(context);
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							mRegisterTask = null;
						}

					};
					mRegisterTask.execute(null, null, null);
				}
			}
		}
	}
	
	@Override
	public String getStoreName()
	{
		return "google";
	}
	
	@Override
	public String getPlatformName()
	{
		return "googleplay";
	}
}
