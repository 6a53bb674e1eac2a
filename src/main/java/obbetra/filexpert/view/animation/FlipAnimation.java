/*
 * Rotates a view in 3D around the X or Y axis while moving it along the camera's depth axis. The
 * Camera is created in initialize and reused for every frame that applyTransformation computes.
 */
package obbetra.filexpert.view.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation
{
	private final float fromDegrees;
	private final float toDegrees;
	private final float pivotX;
	private final float pivotY;
	private final float depth;
	private final boolean reversed;
	private final boolean horizontal;
	private Camera camera;

	public FlipAnimation(float fromDegrees, float toDegrees, float pivotX,
			float pivotY, float depth, boolean reversed, Boolean isHorizontal)
	{
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.pivotX = pivotX;
		this.pivotY = pivotY;
		this.depth = depth;
		this.reversed = reversed;
		this.horizontal = isHorizontal;
	}

	@Override
	protected void applyTransformation(float time, Transformation transformation)
	{
		float start = fromDegrees;
		// Linear interpolation: a flip from 0 to 90 degrees gives 45 degrees at time 0.5.
		float degrees = start + ((toDegrees - start) * time);
		final float px = pivotX;
		final float py = pivotY;
		Camera camera = this.camera;
		final Matrix matrix = transformation.getMatrix();
		camera.save();
		// When reversed, the view moves away as time grows; otherwise it starts at full depth and
		// comes back to zero.
		if (reversed)
		{
			camera.translate(0, 0, depth * time);
		} else
		{
			camera.translate(0, 0, depth * (1.0f - time));
		}

		if (horizontal)
		{
			camera.rotateX(degrees);
		} else
		{
			camera.rotateY(degrees);
		}

		camera.getMatrix(matrix);
		camera.restore();

		// Moving the pivot to the origin before the camera matrix and back after it makes the view
		// turn around (pivotX, pivotY) instead of its top-left corner.
		matrix.preTranslate(-px, -py);
		matrix.postTranslate(px, py);
	}

	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight)
	{
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}

}
