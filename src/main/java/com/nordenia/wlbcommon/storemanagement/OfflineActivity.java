package com.nordenia.wlbcommon.storemanagement;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.ActivitySupportParent;

/**
 * The offline maps kept on the device. The map renderer is a stand-in that downloads no map data,
 * so the list stays empty and says so. Back returns to the sign-in map, which closed itself when
 * it opened this screen.
 */
public class OfflineActivity extends ActivitySupportParent {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline);
		getActionBar().setTitle(R.string.offlinemap);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		ListView list = (ListView) findViewById(R.id.offline_localmap_list);
		list.setEmptyView(findViewById(R.id.offline_empty));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(mContext, LocationOverlayActivity.class));
		finish();
	}
}
