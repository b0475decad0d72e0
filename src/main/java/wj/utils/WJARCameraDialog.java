/*
 * Shows a full-screen dialog that stacks an overlay image over either a live camera preview or a
 * supplied background image, then saves a screenshot of that stack. The static show/close pair
 * keeps at most one instance in a static field and closes any earlier one first. onCreate wires
 * the buttons and panels, then either loads the background image or opens camera 0. Take freezes
 * the current camera frame into the background panel and releases the camera. Done captures the
 * content layout to a JPEG and passes its path, or null on failure, to WJUtils.ardialogCallback.
 * Optional frame overlays come from asset images under frame/icons.
 */
package wj.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Camera Dialog
 */
public class WJARCameraDialog extends Dialog
{
	/**
	 * The one live instance: show() closes it before making a new one, and dismiss() clears it, so
	 * close() after a dismiss does nothing.
	 */
	private static WJARCameraDialog dialog = null;
	
	/**
	 * Non-null only while a camera is open; releaseCamera nulls it, and loadCamera reopens it.
	 */
	private Camera camera = null;
	/**
	 * After a picture is taken with the background fixed, this preview view stays in the layout
	 * even though the camera is released.
	 */
	private WJCameraPreview cameraPreview = null;
	private WJImageViewPanel popImagePanel = null;
	private WJImageViewPanel bgImagePanel = null;
	/**
	 * When non-null, onCreate shows this instead of opening the camera, and loadCamera falls back
	 * to it if no camera opens.
	 */
	private Uri backgroundImageUri = null;
	private String popImageFileName = null;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Touchable and fullscreen flags come from params; the constructor only sets fullscreen when
	 * the matching touchable flag is off.
	 */
	private boolean popImageTouchAble = true;
	private boolean popImageFullscreen = false;
	private boolean bgImageTouchAble = false;
	private boolean bgImageFullscreen = false;
	private boolean haveFrame = false;
	/**
	 * Index given to Camera.open; the switch button toggles it, and the picture callback reads the
	 * camera's facing from it.
	 */
	private int openedCameraNo = 0;

	/**
	 * Constructor
	 * @param context
	 */
	public WJARCameraDialog(Context context, Uri backgroundImageUri, String params)
	{
		super(context, R.style.wj_dialog_style);
		
		this.backgroundImageUri = backgroundImageUri;
		
		// params is pipe-separated: "popImage|popTouch|popFull|bgTouch|bgFull[|frame]", where each
		// flag is true only for "1". For example, "a.png|0|1|1|1" gives pop fixed and fullscreen,
		// and bg touchable but not fullscreen, because touchable wins.
		String[] values = params.split("\\|");
		
		if (values.length >= 5)
		{
			popImageFileName = values[0];
			popImageTouchAble = "1".equals(values[1]);
			popImageFullscreen = !popImageTouchAble && "1".equals(values[2]);
			bgImageTouchAble = "1".equals(values[3]);
			bgImageFullscreen = !bgImageTouchAble && "1".equals(values[4]);
			
			if (values.length >= 6)
			{
				haveFrame = "1".equals(values[5]);
			}
		}
		else
		{
			// With fewer than five fields only the file name is used, and the flags keep their
			// defaults: overlay touchable, background fixed, no frame.
			popImageFileName = values[0];
		}
	}
	
	/**
	 * show camera dialog
	 * @param context
	 * @return
	 * 		true:show successfully
	 * 		false:show failed
	 */
 	public static boolean show(Context context, final Uri backgroundImageUri, String params)
	{
 		boolean result = false;
		
		// close previous dialog
		WJARCameraDialog.close();

		// Any earlier dialog is already closed at this point, so an empty params leaves nothing on
		// screen and returns false.
		if ((params == null) || (params.length() == 0))
		{
			WJLog.LOGD("show arcamera: params is null.");
			
			return(result);
		}

		// show new dialog
		dialog = new WJARCameraDialog(context, backgroundImageUri, params);
		
		// show() runs onCreate, which builds the views and opens the camera.
		dialog.show();
		
		result = true;
		
		return(result);
	}
	
	/**
	 * close camera dialog
	 */
	public static void close()
	{
		if (dialog != null)
		{
			dialog.dismiss();
			dialog = null;
		}
	}
	
	/**
	 * (non-Javadoc)
	 * @see {@link Dialog#onCreate(Bundle)}
	 */
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Window window = getWindow();
		window.setContentView(R.layout.wjcamera_layout);
		
		// set full_screen
		WindowManager.LayoutParams lp = window.getAttributes();
		// The window is sized to the full screen, and these sizes drive both the preview scaling
		// in loadCamera and the captured-picture scaling.
		Point screen = WJUtils.getScreenSize();
		lp.width = screen.x;
		lp.height = screen.y;
		window.setAttributes(lp);
		screenWidth = screen.x;
		screenHeight = screen.y;
		
		setCanceledOnTouchOutside(false);
		
		// back button
		final ImageButton btnBack = (ImageButton)this.findViewById(R.id.btnCameraBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This goes through the overridden dismiss, which releases the camera and clears
				// the static instance.
				WJARCameraDialog.this.dismiss();
			}
    	});
		
		// take picture button
		final ImageButton btnTake = (ImageButton)this.findViewById(R.id.btnCameraTake);
		btnTake.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageButton btnTake = (ImageButton)WJARCameraDialog.this.findViewById(R.id.btnCameraTake);
				// Disabled at once so a second tap can't call takePicture again before the
				// callback runs.
				btnTake.setEnabled(false);
				
				// perform image capture
				WJARCameraDialog.this.camera.takePicture(null, null, new Camera.PictureCallback()
				{
					@Override
					public void onPictureTaken(byte[] data, Camera camera)
					{
						WJARCameraDialog.this.findViewById(R.id.btnCameraTake).setVisibility(View.INVISIBLE);
						
						// decode image
						Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
						
						boolean isLandscape = WJUtils.isLandscape();
						float cameraWidth, cameraHeight;
						// In portrait the decoded bitmap's width and height are swapped so they
						// line up with the screen axes before scaling.
						if (!isLandscape)
						{
							cameraWidth = bitmap.getHeight();
							cameraHeight = bitmap.getWidth();
						}
						else
						{
							cameraWidth = bitmap.getWidth();
							cameraHeight = bitmap.getHeight();
						}
						
						float pw = WJARCameraDialog.this.screenWidth / cameraWidth;
						float ph = WJARCameraDialog.this.screenHeight / cameraHeight;
						// The larger ratio makes the picture cover the screen and crop the
						// overflow. For example, on a 1080x1920 portrait screen with a 4000x3000
						// bitmap, cameraWidth is 3000 and cameraHeight is 4000, so pw=0.36 and
						// ph=0.48. The scale is 0.48, which after the 90-degree turn gives
						// 1440x1920.
						float scale = Math.max(pw, ph);
						
						// rotate image
						Matrix matrix = new Matrix();
						Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
						Camera.getCameraInfo(WJARCameraDialog.this.openedCameraNo, cameraInfo);
						boolean fire89 = WJUtils.isFire89();
						int sign = (fire89) ? -1 : 1;
						if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
						{
							// The negative x scale mirrors the front-camera picture horizontally.
							matrix.setScale(-scale, scale);
							
							if (!isLandscape)
							{
								// front camera
								if (WJUtils.isFireKFJWI())
								{
									// These rotations match the setDisplayOrientation choices in
									// loadCamera (270 versus 90), so the still picture lines up
									// with what the preview showed.
									matrix.postRotate(-90.0f);
								}
								else
								{
									matrix.postRotate(90.0f);
								}
							}
							else
							{
								if (fire89)
								{
									// sign is -1 here, so the call rotates by -180, which is the
									// same turn as 180.
									matrix.postRotate(sign * 180);
								}
							}
						}
						else
						{
							matrix.setScale(scale, scale);
							
							if (!isLandscape)
							{
								// back camera
								matrix.postRotate(90.0f);
							}
						}
						// Scale is applied first and rotation after it, with filtering on. The
						// source bitmap is recycled straight away and must not be used afterwards.
						Bitmap bitmapScreen = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
						bitmap.recycle();
						
						WJARCameraDialog.this.bgImagePanel.setImageBitmap(bitmapScreen);
						WJARCameraDialog.this.bgImagePanel.setVisibility(View.VISIBLE);
						// The camera is released here. The preview view is removed only when the
						// background is touchable; otherwise the stopped preview stays under the
						// frozen frame.
						WJARCameraDialog.this.releaseCamera(WJARCameraDialog.this.bgImageTouchAble);

						WJARCameraDialog.this.findViewById(R.id.btnCameraDone).setVisibility(View.VISIBLE);
					}
				});
			}
		});
		
		// done button
		final ImageButton btnDone = (ImageButton)this.findViewById(R.id.btnCameraDone);
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageButton btnDone = (ImageButton)WJARCameraDialog.this.findViewById(R.id.btnCameraDone);
				// Disabled so a second tap can't start another save.
				btnDone.setEnabled(false);
				
				// hide buttons and gesture
				WJARCameraDialog.this.findViewById(R.id.toolbarCameraBottom).setVisibility(View.INVISIBLE);
				WJARCameraDialog.this.findViewById(R.id.imageViewCameraGesture).setVisibility(View.INVISIBLE);
				
				// screen shot
				RelativeLayout contentLayer = (RelativeLayout)WJARCameraDialog.this.findViewById(R.id.cameraContent);
				contentLayer.setDrawingCacheEnabled(true);
				contentLayer.buildDrawingCache();
				// The drawing cache renders cameraContent, including the background, overlay and
				// frame images, into one bitmap.
				Bitmap screenBitmap = contentLayer.getDrawingCache();
				
				// save bitmap
				String fileName = WJUtils.getWriteablePath() + "screenshot2cpp.jpg";
				try
				{
					FileOutputStream fos = new FileOutputStream(fileName);
					
					if (fos != null)
					{
						screenBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
						fos.flush();
						fos.close();
					}
					screenBitmap.recycle();
				}
				catch (Exception e)
				{
					// null tells the callback that saving failed.
					fileName = null;
					WJLog.LOGD("save screenshot error:" + e.getMessage());
				}
				
				contentLayer.destroyDrawingCache();
				contentLayer.setDrawingCacheEnabled(false);
				
				// report the saved file
				WJARCameraDialog.this.dismiss();
				WJUtils.ardialogCallback(fileName);
			}
		});
		
		// switch camera button
		final ImageButton btnSwitch = (ImageButton)this.findViewById(R.id.btnCameraSwitch);
		btnSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// switch camera
				if (WJARCameraDialog.this.openedCameraNo == 0)
				{
					WJARCameraDialog.this.loadCamera(1);
				}
				else
				{
					WJARCameraDialog.this.loadCamera(0);
				}
			}
		});
		
		RelativeLayout contentLayer = (RelativeLayout)this.findViewById(R.id.cameraContent);
		
		// add bgImagePanel
		bgImagePanel = new WJImageViewPanel(this.getContext());
		bgImagePanel.setVisibility(View.INVISIBLE);
		// Inserting at childCount-2 keeps the layout's last two children above the panel. For
		// example, with 4 children the panel goes in at index 2.
		contentLayer.addView(bgImagePanel, contentLayer.getChildCount() - 2);
		
		// A supplied background image takes precedence, and the camera is then never opened.
		if (this.backgroundImageUri != null)
		{
			loadBackgroundImage();
		}
		else
		{
			loadCamera(0);
		}
		
		// add popImagePanel
		if (this.popImageFileName != null)
		{
			popImagePanel = new WJImageViewPanel(this.getContext());
			Bitmap bmp = BitmapFactory.decodeFile(popImageFileName);
			popImagePanel.setImageBitmap(bmp);
			// Added after bgImagePanel at the same relative position, so the overlay sits above
			// the background but below the last two children.
			contentLayer.addView(popImagePanel, contentLayer.getChildCount() - 2);
		}
		
		ImageView gesture = (ImageView)this.findViewById(R.id.imageViewCameraGesture);
		// Keeps the gesture hint above both panels that were just inserted.
		gesture.bringToFront();
		
		// set touchable
		bgImagePanel.setEnabled(bgImageTouchAble);
		popImagePanel.setEnabled(popImageTouchAble);
		
		// set fullscreen
		if (bgImageFullscreen)
		{
			// CENTER_CROP fills the panel and crops the image's overflow.
			bgImagePanel.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		
		if (popImageFullscreen)
		{
			popImagePanel.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		
		// set frame
		if (this.haveFrame)
		{
			// show frame button
			ImageButton frameButton = (ImageButton)this.findViewById(R.id.btnCameraFrame);
			frameButton.setVisibility(View.VISIBLE);
			frameButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HorizontalScrollView sv = (HorizontalScrollView)WJARCameraDialog.this.findViewById(R.id.camera_frame_scrollview);
					
					// Showing the strip gives it a height of 100dp; hiding it sets the height to 0
					// so it takes no space.
					int h = 0;
					if (sv.getVisibility() == View.INVISIBLE)
					{
						sv.setVisibility(View.VISIBLE);
						h = 100;
					}
					else
					{
						sv.setVisibility(View.INVISIBLE);
					}
					sv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, WJUtils.dip2px(WJARCameraDialog.this.getContext(), h)));
				}
			});
			
			// scan frame icons
			LinearLayout frameLayout = (LinearLayout)this.findViewById(R.id.camera_frame_layout);
			final AssetManager assets = this.getContext().getAssets();
			// list path "frame/icons" from assets
			String[] frameIconFiles = new String[0];
			try
			{
				frameIconFiles = assets.list("frame/icons");
			}
			catch (IOException e1)
			{
			}
			
			// One params object is shared by every icon: 110dp wide, with the height taken from
			// the image.
			ViewGroup.LayoutParams imageViewParams = new ViewGroup.LayoutParams(WJUtils.dip2px(this.getContext(), 110), ViewGroup.LayoutParams.WRAP_CONTENT);
			int count = frameIconFiles.length;
			for (int i = 0; i < count; i++)
			{
				ImageView imageView = new ImageView(this.getContext());
				
				try
				{
					InputStream icon = assets.open("frame/icons/" + frameIconFiles[i]);
					imageView.setImageBitmap(BitmapFactory.decodeStream(icon));
					icon.close();
				}
				catch (IOException e)
				{
					// An icon that can't be read is skipped, and no view is added for it.
					continue;
				}
				
				// The tag points to the same-named file under frame/frames, and the click handler
				// opens that file.
				imageView.setTag("frame/frames/" + frameIconFiles[i]);
				imageView.setLayoutParams(imageViewParams);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String fname = (String) v.getTag();
						AssetManager assets = WJARCameraDialog.this.getContext().getAssets();
						
						ImageView frameImageView = (ImageView)WJARCameraDialog.this.findViewById(R.id.camera_frame_image);
						// Made visible before loading, so if the open fails the view still shows
						// whatever frame it had before.
						frameImageView.setVisibility(View.VISIBLE);
						try
						{
							InputStream frame = assets.open(fname);
							frameImageView.setImageDrawable(Drawable.createFromStream(frame, fname));
							frame.close();
						}
						catch (IOException e)
						{
						}
					}
				});
				frameLayout.addView(imageView);
			}
		}
	}
    
	/**
	 * (non-Javadoc)
	 * @see {@link Dialog#dismiss()}
	 */
	@Override
	public void dismiss()
	{
		// Stops and releases the camera but leaves the preview view in place, since the whole
		// window is going away.
		releaseCamera(false);
		
		bgImagePanel = null;
		
		if (popImagePanel != null)
		{
			popImagePanel = null;
		}
		
		super.dismiss();
		// Cleared here too, so a dismiss from the Back or Done button also resets the static
		// instance.
		dialog = null;
	}
	
	/**
	 * Release camera
	 */
	private void releaseCamera(boolean releasePreview)
	{
		// Hidden on every release; loadCamera shows it again only when an open succeeds and there
		// is more than one camera.
		findViewById(R.id.btnCameraSwitch).setVisibility(View.INVISIBLE);
		
		if (this.camera != null)
		{
			// The preview is stopped before release, and the field is nulled so later calls skip
			// this block.
			this.camera.stopPreview();
			this.camera.release();
			this.camera = null;
			if (this.cameraPreview != null)
			{
				this.cameraPreview.stopPreview();
			}
		}
		
		// The view is removed only on request, so the frozen-picture case can keep it.
		if ((this.cameraPreview != null) && releasePreview)
		{
			RelativeLayout preview = (RelativeLayout)this.findViewById(R.id.cameraPreviewPanel);
			preview.removeView(this.cameraPreview);
			this.cameraPreview = null;
		}
	}
	
	/**
	 * load camera
	 */
	private void loadCamera(int cameraNo)
	{
		ImageButton btnTake = (ImageButton)this.findViewById(R.id.btnCameraTake);
		ImageButton btnDone = (ImageButton)this.findViewById(R.id.btnCameraDone);

		// Releases the old camera and removes its preview first, so switching cameras never stacks
		// two preview views.
		releaseCamera(true);

		// open camera
		int cameraCount = Camera.getNumberOfCameras();

		if (cameraCount != 0)
		{
			// check cameraNo
			if (cameraNo >= cameraCount)
			{
				// For example, asking for camera 1 on a device with a single camera opens camera
				// 0.
				cameraNo = 0;
			}
			// Stored even when the model check below skips opening a camera.
			this.openedCameraNo = cameraNo;
			
        	String deviceModel = WJUtils.getDeviceModel();
        	
        	// On these two models no camera is opened, and control falls through to the
        	// background-image fallback.
        	if (("Kindle Fire".equals(deviceModel)) || ("KFOT".equals(deviceModel)))
        	{
        		// camera is not used on these models
        	}
        	else
        	{
				try {
					this.camera = Camera.open(cameraNo);
					
					// get camera size
					Camera.Size cameraSize = camera.getParameters().getPictureSize();
					
					int cameraWidth, cameraHeight;
					
					// rotate display
					boolean isLandscape = WJUtils.isLandscape();
					
					if (!isLandscape)
					{
                        // portrait mode
						if (WJUtils.isFireKFJWI())
						{
							this.camera.setDisplayOrientation(270);
						}
						else
						{
							this.camera.setDisplayOrientation(90);
						}
						// In portrait the sensor dimensions are swapped so they line up with the
						// screen axes.
						cameraWidth = cameraSize.height;
						cameraHeight = cameraSize.width;
					}
					else
					{
                        // landscape mode
						cameraWidth = cameraSize.width;
						cameraHeight = cameraSize.height;
						
                        if (WJUtils.isFire89())
                        {
							this.camera.setDisplayOrientation(180);
                        }
					}
					
					// resize preview
					double pw = (double)this.screenWidth / cameraWidth;
					double ph = (double)this.screenHeight / cameraHeight;
					int width, height;
					// The larger ratio makes the preview cover the screen, and negative margins
					// centre the overflow. For example, on a 1080x1920 screen with a 3000x4000
					// swapped size, pw=0.36 and ph=0.48, giving 1440x1920 with left and right
					// margins of -180.
					if (pw > ph)
					{
						width = this.screenWidth;
						height = (int)(cameraHeight * pw);
					}
					else
					{
						width = (int)(cameraWidth * ph);
						height = this.screenHeight;
					}
					
					this.cameraPreview = new WJCameraPreview(this.getContext(), this.camera);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					layoutParams.setMargins((this.screenWidth - width)/2, (this.screenHeight - height)/2, (this.screenWidth - width)/2, (this.screenHeight - height)/2);
					this.cameraPreview.setLayoutParams(layoutParams);
					
					RelativeLayout preview = (RelativeLayout)this.findViewById(R.id.cameraPreviewPanel);
					preview.addView(this.cameraPreview);
					
					btnTake.setVisibility(View.VISIBLE);
	        		btnDone.setVisibility(View.INVISIBLE);
	        		
					if (cameraCount > 1)
					{
						this.findViewById(R.id.btnCameraSwitch).setVisibility(View.VISIBLE);
					}
					
					// Returning here skips the fallback below, which runs only when no camera
					// opened.
					return;
				} catch (Exception e) {
					// Any failure while opening or configuring the camera leads to the
					// background-image fallback.
					WJLog.LOGD("open camera:" + e.getMessage());
				}
        	}
		}

		// camera is null: use background image
		btnTake.setVisibility(View.INVISIBLE);
		btnDone.setVisibility(View.VISIBLE);

		this.loadBackgroundImage(null);
	}
	
	/**
	 * load background image
	 */
	private void loadBackgroundImage()
	{
		this.loadBackgroundImage(null);
	}
	
	/**
	 * load background image
	 */
	private void loadBackgroundImage(String fileName)
	{
		ImageButton btnTake = (ImageButton)this.findViewById(R.id.btnCameraTake);
		ImageButton btnDone = (ImageButton)this.findViewById(R.id.btnCameraDone);

		btnTake.setVisibility(View.INVISIBLE);
		btnDone.setVisibility(View.VISIBLE);
		
		// A file name wins over the Uri. With neither one, the panel is left as it was, which is
		// invisible if nothing has been loaded yet.
		if (fileName != null)
		{
			// load background
			Drawable bgDrawable = Drawable.createFromPath(fileName);
			this.bgImagePanel.setImageDrawable(bgDrawable);
			this.bgImagePanel.setVisibility(View.VISIBLE);
		}
		else if (backgroundImageUri != null)
		{
			this.bgImagePanel.setImageURI(this.backgroundImageUri);
			this.bgImagePanel.setVisibility(View.VISIBLE);
		}
	}
}
