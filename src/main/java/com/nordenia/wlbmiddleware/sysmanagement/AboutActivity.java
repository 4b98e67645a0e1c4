package com.nordenia.wlbmiddleware.sysmanagement;

import android.os.Bundle;
import android.widget.TextView;

import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.update.IntentUtil;

/**
 * About: the app's name with the version of the installed package, and the company text.
 */
public class AboutActivity extends ActivitySupportParent {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		getActionBar().setTitle(R.string.menu_detail_about);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		((TextView) findViewById(R.id.txt_title)).setText(getRString(R.string.app_name) + " V"
				+ IntentUtil.getCurrentVersionName(mContext));
	}
}
