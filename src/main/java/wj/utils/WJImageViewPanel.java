package wj.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An image that, while enabled, is dragged with one finger and scaled with two.
 */
public class WJImageViewPanel extends ImageView
{
	private final Matrix matrix = new Matrix();
	private float lastX;
	private float lastY;
	private float lastDistance;

	public WJImageViewPanel(Context context)
	{
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!isEnabled())
		{
			return false;
		}

		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				if (getScaleType() != ScaleType.MATRIX)
				{
					// go on from where the image is drawn now
					matrix.set(getImageMatrix());
					setScaleType(ScaleType.MATRIX);
				}
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				lastDistance = distance(event);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// the finger left on the screen drags on from where it is
				int index = (event.getActionIndex() == 0) ? 1 : 0;
				lastX = event.getX(index);
				lastY = event.getY(index);
				break;
			case MotionEvent.ACTION_MOVE:
				if (event.getPointerCount() >= 2)
				{
					float distance = distance(event);
					if (lastDistance > 0 && distance > 0)
					{
						float scale = distance / lastDistance;
						matrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
					}
					lastDistance = distance;
				}
				else
				{
					matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
					lastX = event.getX();
					lastY = event.getY();
				}
				setImageMatrix(matrix);
				break;
		}
		return true;
	}

	private static float distance(MotionEvent event)
	{
		return (float)Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}
}
