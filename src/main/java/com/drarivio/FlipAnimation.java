/*
 * Animation that rotates a view around the vertical axis from fromDegrees to toDegrees while
 * moving it along the depth axis. The Camera is created in initialize, so applyTransformation
 * relies on the animation framework having called initialize before the first frame.
 */
package com.drarivio;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕Y轴的3D翻转动画
 */
class FlipAnimation extends Animation {
	private final float fromDegrees, toDegrees, centerX, centerY, depthZ;
	private final boolean reverse;
	private Camera camera;

	FlipAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
			float depthZ, boolean reverse) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		this.depthZ = depthZ;
		this.reverse = reverse;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float t, Transformation trans) {
		Matrix matrix = trans.getMatrix();
		camera.save();
		// With reverse false, depth goes from depthZ to 0 as t runs from 0 to 1; with reverse
		// true, it goes from 0 to depthZ.
		camera.translate(0.0F, 0.0F, depthZ * (reverse ? t : 1.0F - t));
		// The angle is linear in t: from 0 to 90 degrees, t = 0.5 gives 45 degrees.
		camera.rotateY(fromDegrees + (toDegrees - fromDegrees) * t);
		camera.getMatrix(matrix);
		camera.restore();
		// The pre and post translations move the pivot to (centerX, centerY) instead of the view's
		// top-left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
