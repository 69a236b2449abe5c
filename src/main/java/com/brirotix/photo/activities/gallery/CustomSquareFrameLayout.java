/*
 * A FrameLayout that forces a square shape based on its width; the gallery grid uses it as the
 * root of each thumbnail cell.
 */
package com.brirotix.photo.activities.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CustomSquareFrameLayout extends FrameLayout
{
	public CustomSquareFrameLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	// The width is used for both dimensions to keep the layout square.
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(widthMeasureSpec, widthMeasureSpec);
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		// The width is passed as the new height too, so the superclass sees a square size change.
		super.onSizeChanged(w, w, oldw, oldh);
	}
}
