/*
 * Builds one horizontal row in code, vertically centred: a square cropped thumbnail, the folder
 * name, the picture count and a check icon. Callers set the text and the check state through the
 * setters. They can also load the public thumbnail view directly.
 */
package com.nordenia.wlbmiddleware.model;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The row of one picture folder: thumbnail, name, picture count and a check mark.
 */
public class BucketListItem extends LinearLayout {
	public ImageView mThumbnail;
	public ImageView mSelet;
	private TextView mName;
	private TextView mAmount;

	public BucketListItem(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// Converts 64 dp to pixels; at density 2.0 the thumbnail is 128 by 128 pixels.
		int size = (int) (64 * context.getResources().getDisplayMetrics().density);
		mThumbnail = new ImageView(context);
		mThumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(mThumbnail, new LayoutParams(size, size));
		mName = new TextView(context);
		// Zero width with weight 1 gives the name all the space left over after the thumbnail,
		// count and check icon.
		addView(mName, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		mAmount = new TextView(context);
		addView(mAmount, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mSelet = new ImageView(context);
		mSelet.setImageResource(android.R.drawable.checkbox_on_background);
		addView(mSelet, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setAmount(String amount) {
		mAmount.setText(amount);
	}

	public void setBucketName(String name) {
		mName.setText(name);
	}

	/** A folder without an entry in the adapter's checks shows unchecked. */
	public void setChecked(Boolean checked) {
		// INVISIBLE rather than GONE keeps the icon's space, so checked and unchecked rows line up
		// the same way.
		mSelet.setVisibility(checked != null && checked ? View.VISIBLE : View.INVISIBLE);
	}
}
