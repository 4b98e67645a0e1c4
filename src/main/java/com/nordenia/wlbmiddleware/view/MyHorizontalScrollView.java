package com.nordenia.wlbmiddleware.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView whose horizontal scrolling can be switched off with canSlide(false).
 * While it is off, it neither intercepts nor handles touches, so they go to its children.
 */
public class MyHorizontalScrollView extends HorizontalScrollView
{
	private boolean mCanSlide = true;

	public MyHorizontalScrollView(Context context)
	{
		super(context);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void canSlide(boolean canSlide)
	{
		mCanSlide = canSlide;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		return mCanSlide && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		return mCanSlide && super.onTouchEvent(ev);
	}
}
