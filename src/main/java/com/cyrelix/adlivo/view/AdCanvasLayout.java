/*
 * Children are added with CanvasParams holding their canvas rectangle and an optional text size.
 * onMeasure turns these into pixel margins, sizes and text sizes for the measured width, then
 * fixes the layout's own height to the canvas height at the same scale.
 */
package com.cyrelix.adlivo.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A virtual canvas of w x h units scaled to the layout's real width; positions and text sizes are in canvas units.
 */
public class AdCanvasLayout extends FrameLayout {
	private final float mCanvasWidth;
	private final float mCanvasHeight;

	public AdCanvasLayout(Context context, float width, float height) {
		super(context);
		mCanvasWidth = width;
		mCanvasHeight = height;
	}

	public ImageView addImage(Drawable drawable, float x, float y, float w, float h) {
		ImageView view = new ImageView(getContext());
		view.setImageDrawable(drawable);
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(view, x, y, w, h);
		return view;
	}

	public TextView addText(String text, float textSize, float x, float y, float w, float h) {
		TextView view = new TextView(getContext());
		view.setText(text);
		addView(view, x, y, w, h);
		((CanvasParams) view.getLayoutParams()).mTextSize = textSize;
		return view;
	}

	public void addView(View view, float x, float y, float w, float h) {
		addView(view, new CanvasParams(x, y, w, h));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Example: a 320-unit canvas measured at 1080 px gives scale 3.375, so a child at x 10
		// with width 100 gets a 34 px margin and a 338 px width.
		float scale = width / mCanvasWidth;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children added without CanvasParams keep their own layout params.
			if (!(child.getLayoutParams() instanceof CanvasParams)) continue;
			CanvasParams params = (CanvasParams) child.getLayoutParams();
			params.leftMargin = Math.round(params.mX * scale);
			params.topMargin = Math.round(params.mY * scale);
			params.width = Math.round(params.mW * scale);
			params.height = Math.round(params.mH * scale);
			// A text size of 0 means none was given, so the TextView keeps its own size.
			if (params.mTextSize > 0 && child instanceof TextView) {
				((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, params.mTextSize * scale);
			}
		}
		// Height follows the canvas ratio, e.g. a 320 by 50 canvas at 1080 px wide gets 169 px
		// tall, from 50 times 3.375 rounded.
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(Math.round(mCanvasHeight * scale), MeasureSpec.EXACTLY));
	}

	static final class CanvasParams extends FrameLayout.LayoutParams {
		final float mX, mY, mW, mH;
		/**
		 * 0 means no canvas text size.
		 */
		float mTextSize = 0;

		CanvasParams(float x, float y, float w, float h) {
			// The real size starts at 0 by 0; onMeasure sets it before layout.
			super(0, 0);
			mX = x;
			mY = y;
			mW = w;
			mH = h;
		}
	}
}
