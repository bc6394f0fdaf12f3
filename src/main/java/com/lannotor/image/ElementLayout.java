/*
 * Abstract RelativeLayout for a placed element. Subclasses add the content view and fill border
 * strips and corner squares, all sized by mBoundSize. Each instance takes the next number from a
 * static counter at construction. addBounds first clears any existing borders, so a subclass
 * calling it again does not stack a second set.
 */
package com.lannotor.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * 可移动、可缩放的元素：中间是内容，四周是mBoundSize宽的边框
 */
public abstract class ElementLayout extends RelativeLayout {

	private static final int DEFAULT_BOUND_SIZE = 20;
	/**
	 * The counter is shared by every instance, so numbers start at 1 and keep rising for the life
	 * of the process.
	 */
	private static int sTempIdCount = 0;

	protected int mBoundSize;
	// 边框类型，0为默认边框
	protected int mBoundType = 0;
	// 上、右、下、左四条边框
	protected ElementBorder[] mBorderList = new ElementBorder[4];
	private int mTempId;

	public ElementLayout(Context context) {
		this(context, DEFAULT_BOUND_SIZE);
	}

	public ElementLayout(Context context, int boundSize) {
		super(context);
		mBoundSize = boundSize;
		mTempId = ++sTempIdCount;
	}

	/**
	 * 添加边框：先去掉旧的边框，子类按mBoundType填入mBorderList
	 */
	public void addBounds() {
		removeBounds();
	}

	public void removeBounds() {
		for (int i = 0; i < mBorderList.length; i++) {
			// Nulling each slot after removal makes a second call harmless.
			if (mBorderList[i] != null) {
				removeView(mBorderList[i]);
				mBorderList[i] = null;
			}
		}
	}

	public void setBoundType(int boundType) {
		mBoundType = boundType;
	}

	/**
	 * 元素的临时编号，每个元素创建时递增
	 */
	public int getTempId() {
		return mTempId;
	}

	public abstract void addContentView(long id, Bitmap bitmap);

	public abstract void onRemovedFromParent();

	public abstract View getContentView();

	/**
	 * 边框：0上、1右、2下、3左，宽度为mBoundSize
	 */
	public class ElementBorder extends View {
		protected int mBorderType;

		/**
		 * ElementBorder is an inner class, so it reads the enclosing mBoundSize; it must be built
		 * after the outer constructor has set that size. LayoutParams here resolves to
		 * RelativeLayout's, which is why alignment rules can be added. Types 0 and 2 become
		 * full-width strips; types 1 and 3 become full-height strips.
		 */
		public ElementBorder(Context context, int borderType) {
			super(context);
			mBorderType = borderType;
			LayoutParams lp;
			if (borderType == 0 || borderType == 2) {
				lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mBoundSize);
				lp.addRule(borderType == 0 ? ALIGN_PARENT_TOP : ALIGN_PARENT_BOTTOM);
			} else {
				lp = new LayoutParams(mBoundSize, ViewGroup.LayoutParams.MATCH_PARENT);
				lp.addRule(borderType == 1 ? ALIGN_PARENT_RIGHT : ALIGN_PARENT_LEFT);
			}
			setLayoutParams(lp);
		}
	}

	/**
	 * 角：0左上、1右上、2右下、3左下，边长为mBoundSize
	 */
	public class ElementCorner extends View {
		protected int cornerType;

		public ElementCorner(Context context, int cornerType) {
			super(context);
			this.cornerType = cornerType;
			LayoutParams lp = new LayoutParams(mBoundSize, mBoundSize);
			// Example: type 2 is neither 0 nor 3, so it aligns right; it is not below 2, so it
			// aligns bottom.
			lp.addRule(cornerType == 0 || cornerType == 3 ? ALIGN_PARENT_LEFT : ALIGN_PARENT_RIGHT);
			lp.addRule(cornerType < 2 ? ALIGN_PARENT_TOP : ALIGN_PARENT_BOTTOM);
			setLayoutParams(lp);
		}
	}
}
