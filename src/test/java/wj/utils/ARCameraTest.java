/*
 * Tests the AR camera flow and the image panel under Robolectric with native graphics, so bitmaps
 * are really encoded and decoded. A shadow camera returns a red JPEG for each picture and can be
 * made to fail when its orientation is set. The tests register cameras, start the game with
 * GameActivity.start, send action 23 and press a prompt button. They then click the camera
 * dialog's buttons and check the saved screenshot and the engine callback. The last test builds
 * MotionEvents by hand to check dragging and pinch scaling of WJImageViewPanel.
 */
package wj.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wj.utils.GameActivity.idle;
import static wj.utils.GameActivity.latestAlert;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ARCameraTest.PictureCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ARCameraTest
{
	// the device's part: a camera that takes a red picture, or one that can't be turned
	@Implements(Camera.class)
	public static class PictureCamera extends ShadowCamera
	{
		/**
		 * Static, so a test switches it on around one open; the test that sets it resets it right
		 * after.
		 */
		static boolean broken;

		@Implementation
		protected void setDisplayOrientation(int degrees)
		{
			if (broken) throw new RuntimeException("setDisplayOrientation failed");
			super.setDisplayOrientation(degrees);
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg)
		{
			// Calls the jpeg callback at once, ignoring the shutter and raw callbacks.
			jpeg.onPictureTaken(jpeg(Color.RED), null);
		}
	}

	private static byte[] jpeg(int color)
	{
		// A 64 by 48 bitmap filled with one colour and saved at JPEG quality 100.
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color); // a picture of one colour
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	private static void addCamera(int id, int facing)
	{
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		// Each call adds one camera under the given id with the given facing.
		ShadowCamera.addCameraInfo(id, info);
	}

	private static Dialog openCamera(String param, int button)
	{
		// Action 23 goes through the handler; the first idle shows the prompt, and the second lets
		// the clicked button's dialog appear.
		WJUtils.cpp_actionvoid(23, param);
		idle();
		latestAlert().getButton(button).performClick();
		idle();
		return ShadowDialog.getLatestDialog();
	}

	private static void click(Dialog dialog, int id)
	{
		dialog.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame: layout and drawing
	}

	private static Bitmap savedPicture(GameActivity game)
	{
		// Exactly one engine result, written as msgno:text:value, must name the saved screenshot.
		assertEquals(Collections.singletonList("56:" + WJUtils.getWriteablePath() + "screenshot2cpp.jpg:0"), game.engine);
		Bitmap saved = BitmapFactory.decodeFile(WJUtils.getWriteablePath() + "screenshot2cpp.jpg");
		assertNotNull(saved);
		return saved;
	}

	@Test
	public void cameraTakesAPictureWithAFrameAndSavesIt()
	{
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
		GameActivity game = GameActivity.start(null);
		// The positive button is "Camera", which opens WJARCameraDialog with no picture.
		Dialog camera = openCamera(WJUtils.getWriteablePath() + "pop.png|1|0|0|1|1", DialogInterface.BUTTON_POSITIVE);
		assertTrue(camera instanceof WJARCameraDialog);
		ViewGroup preview = camera.findViewById(R.id.cameraPreviewPanel);
		assertTrue(preview.getChildAt(0) instanceof WJCameraPreview);
		// Done stays hidden until there is a picture.
		assertEquals(View.INVISIBLE, camera.findViewById(R.id.btnCameraDone).getVisibility());

		click(camera, R.id.btnCameraSwitch); // to the front camera and its preview
		assertEquals(1, preview.getChildCount());

		click(camera, R.id.btnCameraFrame);
		assertEquals(View.VISIBLE, camera.findViewById(R.id.camera_frame_scrollview).getVisibility());
		click(camera, R.id.btnCameraTake);
		assertEquals(View.VISIBLE, camera.findViewById(R.id.btnCameraDone).getVisibility());
		ViewGroup frames = camera.findViewById(R.id.camera_frame_layout);
		// After the picture is taken the frame list holds one entry, and clicking it sets the
		// frame image.
		assertEquals(1, frames.getChildCount());
		frames.getChildAt(0).performClick();
		assertNotNull(((ImageView)camera.findViewById(R.id.camera_frame_image)).getDrawable());

		click(camera, R.id.btnCameraDone);
		assertFalse(camera.isShowing());
		Bitmap saved = savedPicture(game);
		int center = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
		// The thresholds leave room for JPEG loss around the shadow camera's pure red.
		assertTrue(Integer.toHexString(center), Color.red(center) > 200 && Color.green(center) < 60 && Color.blue(center) < 60);
	}

	@Test
	public void withNoCameraTheGalleryPictureIsTheBackground()
	{
		// The game starts before any camera is registered.
		GameActivity game = GameActivity.start(null);
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		PictureCamera.broken = true; // it opens, then fails: the dialog goes on without it
		Dialog failed = openCamera(WJUtils.getWriteablePath() + "pop.png", DialogInterface.BUTTON_POSITIVE);
		PictureCamera.broken = false;
		// With a camera that failed, the Take button stays hidden, and the same holds below with
		// no camera at all.
		assertEquals(View.INVISIBLE, failed.findViewById(R.id.btnCameraTake).getVisibility());
		click(failed, R.id.btnCameraBack);
		assertFalse(failed.isShowing());
		// Clears the registered cameras, so the next open finds none.
		ShadowCamera.clearCameraInfo();

		Dialog noCamera = openCamera(WJUtils.getWriteablePath() + "pop.png", DialogInterface.BUTTON_POSITIVE);
		assertEquals(View.INVISIBLE, noCamera.findViewById(R.id.btnCameraTake).getVisibility());
		click(noCamera, R.id.btnCameraBack);
		assertFalse(noCamera.isShowing());

		// The neutral button is "Gallery", which starts an ACTION_GET_CONTENT pick for a result.
		openCamera(WJUtils.getWriteablePath() + "pop.png|0|1|1|0", DialogInterface.BUTTON_NEUTRAL);
		Intent pick = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Delivers a picked image, one of this library's drawables, as the pick's successful
		// result.
		shadowOf(game).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("android.resource://wj.utils/" + R.drawable.wj_button_take)));
		idle();
		Dialog gallery = ShadowDialog.getLatestDialog();
		// With a picture given at once, Done is visible without taking one.
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.btnCameraDone).getVisibility());
		click(gallery, R.id.btnCameraDone);
		int picture = savedPicture(game).getPixel(WJUtils.dip2px(game, 5), WJUtils.dip2px(game, 24)); // inside the red picture, at the top left
		assertTrue(Integer.toHexString(picture), Color.red(picture) > 150 && Color.green(picture) < 80);
	}

	private static boolean touch(WJImageViewPanel panel, int action, float... xy)
	{
		// The values are x,y pairs, so six floats make three pointers with ids 0, 1 and 2.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++)
		{
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Arguments after the coordinates: meta state 0, button state 0, x and y precision 1,
		// device id 0, edge flags 0, source 0, flags 0.
		return panel.onTouchEvent(MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void imagePanelDragsWithOneFingerAndScalesWithTwoWhileEnabled()
	{
		WJImageViewPanel panel = new WJImageViewPanel(RuntimeEnvironment.getApplication());
		panel.setImageBitmap(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		panel.setEnabled(false);
		// A disabled panel returns false and keeps the event.
		assertFalse(touch(panel, MotionEvent.ACTION_DOWN, 10, 10));

		panel.setEnabled(true);
		panel.layout(0, 0, 100, 100); // fitted: 10 times as large
		touch(panel, MotionEvent.ACTION_DOWN, 10, 10);
		// The down copies the fitted matrix (scale 10, no translation) and switches to MATRIX. The
		// move from (10,10) to (30,15) then translates by (20,5), giving scale 10, translation 20
		// and 5.
		touch(panel, MotionEvent.ACTION_MOVE, 30, 15);
		float[] values = new float[9];
		panel.getImageMatrix().getValues(values);
		assertEquals(Arrays.asList(10f, 20f, 5f), Arrays.asList(values[Matrix.MSCALE_X], values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]));

		// The pointer index 1 is packed into the action. The down records a distance of 10, from x
		// 30 to 40.
		touch(panel, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 30, 15, 40, 15);
		touch(panel, MotionEvent.ACTION_MOVE, 30, 15, 50, 15); // fingers twice as far apart
		panel.getImageMatrix().getValues(values);
		// The new distance is 20, so the scale ratio is 2 around the midpoint (40,15), taking
		// scale 10 to 20.
		assertEquals(20f, values[Matrix.MSCALE_X], 0.01f);
		assertEquals(20f, values[Matrix.MSCALE_Y], 0.01f);
	}
}
