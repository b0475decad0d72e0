/*
 * A SurfaceView that drives a camera's preview from its own holder callbacks. The preview starts
 * when the surface is created, restarts on each size or format change, and stops when the surface
 * goes. Once stopPreview drops the camera reference, every callback leaves the camera alone, so
 * the owner calls it before releasing the camera.
 */
package wj.utils;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Shows the camera's preview while its surface lives.
 */
public class WJCameraPreview extends SurfaceView implements SurfaceHolder.Callback
{
	private Camera camera;

	public WJCameraPreview(Context context, Camera camera)
	{
		super(context);
		this.camera = camera;
		// Registering here ties the preview to this view's surface from the moment it is created.
		getHolder().addCallback(this);
	}

	/**
	 * the camera is released: the surface no longer drives it
	 */
	public void stopPreview()
	{
		camera = null;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		startPreview(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		if (camera != null)
		{
			// The preview is stopped before the display is set again, because the camera cannot
			// change its preview surface while previewing.
			camera.stopPreview();
			startPreview(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		if (camera != null)
		{
			camera.stopPreview();
		}
	}

	private void startPreview(SurfaceHolder holder)
	{
		if (camera == null)
		{
			return;
		}
		try
		{
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		}
		catch (Exception e)
		{
			// A failure such as an IOException from setPreviewDisplay is only logged.
			WJLog.LOGD("camera preview:" + e.getMessage());
		}
	}
}
