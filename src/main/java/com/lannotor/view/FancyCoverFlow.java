/*
 * Gallery subclass that restyles each child by its horizontal distance from the centre. getEffect
 * turns that distance into a signed factor clamped to -1..1. The transformation uses the factor's
 * size to fade and shrink the child and its sign to pick the rotation direction, and drawChild
 * uses it to desaturate. Both constructors enable static transformations; without that, Gallery
 * would never ask for them.
 */
package com.lannotor.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * 封面流：离中心越远的项越透明、越灰、越小、转得越多，到actionDistance时达到设定值
 */
@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {

	private float unselectedAlpha = 0.3f;
	private float unselectedSaturation = 1.0f;
	private float unselectedScale = 0.75f;
	private int maxRotation = 75;
	private float scaleDownGravity = 0.5f;
	// Integer.MAX_VALUE表示取控件宽度的一半
	private int actionDistance = Integer.MAX_VALUE;
	/**
	 * One camera is reused for every child; the save and restore below keep one child's rotation
	 * from carrying into the next.
	 */
	private final Camera transformationCamera = new Camera();

	public FancyCoverFlow(Context context) {
		super(context);
		setStaticTransformationsEnabled(true);
	}

	public FancyCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	@Override
	public void setUnselectedAlpha(float unselectedAlpha) {
		super.setUnselectedAlpha(unselectedAlpha);
		this.unselectedAlpha = unselectedAlpha;
	}

	public void setUnselectedSaturation(float unselectedSaturation) {
		this.unselectedSaturation = unselectedSaturation;
	}

	public void setUnselectedScale(float unselectedScale) {
		this.unselectedScale = unselectedScale;
	}

	public void setMaxRotation(int maxRotation) {
		this.maxRotation = maxRotation;
	}

	/**
	 * 缩放中心的纵向位置：0顶部，0.5中间，1底部
	 */
	public void setScaleDownGravity(float scaleDownGravity) {
		this.scaleDownGravity = scaleDownGravity;
	}

	public void setActionDistance(int actionDistance) {
		this.actionDistance = actionDistance;
	}

	/**
	 * 子项中心到控件中心的距离与actionDistance之比，限制在-1到1之间
	 */
	private float getEffect(View child) {
		int distance = actionDistance == Integer.MAX_VALUE ? getWidth() / 2 : actionDistance;
		// Before layout the width is 0, so this returns no effect instead of dividing by zero.
		if (distance <= 0) {
			return 0;
		}
		int center = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
		// Example: a 600px view with no padding has distance 300 and centre 300; a child at left
		// 400 that is 100px wide has centre 450, giving 150/300 = 0.5.
		float effect = (float) (child.getLeft() + child.getWidth() / 2 - center) / distance;
		return Math.max(-1f, Math.min(1f, effect));
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		float effect = getEffect(child);
		float amount = Math.abs(effect);
		int width = child.getWidth();
		int height = child.getHeight();
		// t may hold values from an earlier call, so it is cleared first. TYPE_BOTH makes both the
		// alpha and the matrix apply.
		t.clear();
		t.setTransformationType(Transformation.TYPE_BOTH);
		// At effect 0.5 and the default alpha of 0.3, alpha is 1 - 0.5*0.7 = 0.65.
		t.setAlpha(1 - amount * (1 - unselectedAlpha));
		Matrix matrix = t.getMatrix();
		if (maxRotation != 0) {
			transformationCamera.save();
			// Children on opposite sides turn in opposite directions; effect 0.5 gives -37.5
			// degrees at the default 75.
			transformationCamera.rotateY(-effect * maxRotation);
			transformationCamera.getMatrix(matrix);
			transformationCamera.restore();
			// Camera rotates about the origin, so the matrix is shifted to make the child's centre
			// the pivot.
			matrix.preTranslate(-width / 2f, -height / 2f);
			matrix.postTranslate(width / 2f, height / 2f);
		}
		float scale = 1 - amount * (1 - unselectedScale);
		// At effect 0.5 and the default scale of 0.75, scale is 0.875, pivoting at mid-width and
		// at the height times scaleDownGravity.
		matrix.postScale(scale, scale, width / 2f, height * scaleDownGravity);
		return true;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		float saturation = 1 - Math.abs(getEffect(child)) * (1 - unselectedSaturation);
		// With the default saturation of 1, every child takes this early return and no extra layer
		// is made.
		if (saturation >= 1) {
			return super.drawChild(canvas, child, drawingTime);
		}
		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.setSaturation(saturation);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		// The saturation filter sits on an offscreen layer so the whole child turns grey together;
		// restoreToCount composites the layer back.
		int count = canvas.saveLayer(null, paint);
		boolean ret = super.drawChild(canvas, child, drawingTime);
		canvas.restoreToCount(count);
		return ret;
	}

	public static class LayoutParams extends Gallery.LayoutParams {
		public LayoutParams(int w, int h) {
			super(w, h);
		}
	}
}
