/*
 * Lists image buckets with a thumbnail, a count and a name, and keeps a single checked bucket in a
 * map from bucket name to Boolean. The constructor builds Universal Image Loader options,
 * initialises the loader through ComFunc and checks only the first bucket. getView reads each
 * row's state from the map. setBucketChecked moves the check to the clicked item and redraws the
 * list.
 */
package com.nordenia.wlbmiddleware.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.model.Bucket;
import com.nordenia.wlbmiddleware.model.BucketListItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class BucketDisplayAdapter extends BaseAdapter {
	/**
	 * Keyed by name, so buckets sharing a name share one entry.
	 */
	private HashMap<String, Boolean> checks = new HashMap<String, Boolean>();
	private List<Bucket> mBuckets;
	private DisplayImageOptions options;
	private Context mContext;

	public BucketDisplayAdapter(Context context, List<Bucket> buckets) {
		mContext = context;
		mBuckets = buckets;
		// Shows pic_thumb while loading, caches in memory, applies EXIF orientation, and decodes
		// with an integer sample size in RGB_565 (2 bytes per pixel) to save memory.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic_thumb).cacheInMemory(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ComFunc.imageloaderinit(options, context);
		initChecks();
	}

	public BucketDisplayAdapter() {

	}

	public HashMap<String, Boolean> getChecks() {
		return checks;
	}

	@Override
	public int getCount() {
		return mBuckets.size();
	}

	@Override
	public Object getItem(int position) {
		return mBuckets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	void initChecks() {
		if (mBuckets != null && checks != null) {
			for (int i = 0; i < mBuckets.size(); i++) {
				// For buckets A, B and C the map becomes {A: true, B: false, C: false}.
				if (i == 0) {
					checks.put(mBuckets.get(i).name, true);
				} else {
					checks.put(mBuckets.get(i).name, false);
				}

			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BucketListItem mItem = null;
		if (convertView == null) {
			mItem = new BucketListItem(mContext);
			convertView = mItem;
			convertView.setTag(mItem);
		} else {
			mItem = (BucketListItem) convertView.getTag();
		}

		Bucket bucket = (Bucket) getItem(position);
		ComFunc.imageloaderinit(options, mContext);
		ImageLoader.getInstance().displayImage(bucket.thumbnail, mItem.mThumbnail,
				options);
		mItem.setAmount(String.valueOf(bucket.count));
		mItem.setBucketName(bucket.name);
		// This name tag is what setBucketChecked compares against the map keys.
		mItem.mSelet.setTag(bucket.name);
 
		mItem.setChecked(checks.get(bucket.name));

		return convertView;
	}

	public void setBucketChecked(BucketListItem v) {
		v.setChecked(true);
		// Only values of existing keys are replaced, which is not a structural change, so calling
		// put while iterating the key set does not throw. With {A: true, B: false} and B clicked,
		// the map becomes {A: false, B: true}.
		Iterator it = getChecks().keySet().iterator();
		while (it.hasNext()) {
			String key = it.next().toString();
			if (key.equals(v.mSelet.getTag().toString())) {
				getChecks().put(key, true);
			} else {
				getChecks().put(key, false);
			}

		}
		notifyDataSetChanged();
	}
}
