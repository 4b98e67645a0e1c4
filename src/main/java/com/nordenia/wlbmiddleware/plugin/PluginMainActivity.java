/*
 * Asks the server for the plugin list once per creation and turns each JSON object into an
 * AppListModel. It then refills the list and tells the adapter to redraw. The adapter was built on
 * this same ArrayList, so showList clears and fills it in place instead of replacing it. A missing
 * or malformed field stops parsing and shows the connect-error toast. An empty array shows the
 * no-plugin message.
 */
package com.nordenia.wlbmiddleware.plugin;

import android.os.Bundle;
import android.widget.ListView;

import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.adapter.AppListAdapter;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.model.AppListModel;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Plugins: the apps that the server offers (GetPluginList), each with download and install, open
 * and uninstall (AppListAdapter).
 */
public class PluginMainActivity extends ActivitySupportParent {

	private ListView listView;
	private ArrayList<AppListModel> appList = new ArrayList<AppListModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plugin_main);
		getActionBar().setTitle(R.string.plugin);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(new AppListAdapter(mContext, appList, listView));
		HttpUtils.httpGetArray(mContext, new String[] { "FuncType" }, new String[] { "GetPluginList" },
				-1, R.string.connect_error, new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>() {
					public void doHttpSucess(JSONArray result) {
						try {
							showList(result);
						} catch (JSONException e) {
							e.printStackTrace();
							showToast(R.string.connect_error);
						}
					}
				}, null, false);
	}

	private void showList(JSONArray result) throws JSONException {
		appList.clear();
		for (int i = 0; i < result.length(); i++) {
			JSONObject obj = result.getJSONObject(i);
			AppListModel model = new AppListModel();
			model.appname = obj.getString("appname");
			model.discription = obj.getString("discription");
			model.imageurl = obj.getString("imageurl");
			model.pakagename = obj.getString("pakagename");
			model.startactivity = obj.getString("startactivity");
			model.downurl = Constants.GetDownloadUrl(obj.getString("downurl"));
			model.version = obj.getString("version");
			model.apksize = obj.getString("apksize");
			model.apkname = obj.getString("apkname");
			model.apklog = obj.getString("apklog");
			model.apkcode = obj.getInt("apkcode");
			appList.add(model);
		}
		((AppListAdapter) listView.getAdapter()).notifyDataSetChanged();
		if (appList.size() == 0)
			showToast(R.string.noplugin);
	}
}
