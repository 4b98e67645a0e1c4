/*
 * onCreate sets the title, registers the subclass columns before initAdapter receives the header
 * layout, attaches mList while it is still empty, and then sends the request at once. The request
 * merges the intent extras and putParams into one JSON object sent with the subclass's FuncType.
 * The success callback clears and refills mList and writes the footer. Subclasses must supply the
 * title, FuncType and columns; extra params and row clicks are optional.
 */
package com.nordenia.wlbcommon.report;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.adapter.TableAdapter;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报表列表的公共部分：条件界面传来的extras连同子类的条件作为json发给服务器（子类的FuncType），
 * 返回的每一行放入mList显示，底部显示记录数、数量合计和金额合计。
 */
public abstract class ReportActivity extends ActivitySupportParent {

	/**
	 * Protected so that subclasses can read the row at a clicked position in onListItemClick. Each
	 * row maps the server's field names to the converted values.
	 */
	protected List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	private TableAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		getActionBar().setTitle(getReportTitle());
		getActionBar().setDisplayHomeAsUpEnabled(true);

		ListView listView = (ListView) findViewById(R.id.listView);
		mAdapter = new TableAdapter(this, listView, true);
		addTableField(mAdapter);
		mAdapter.initAdapter((LinearLayout) findViewById(R.id.title_layout));
		mAdapter.setTableData(mList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onListItemClick(position);
			}
		});
		// Runs once per creation, and the list stays empty until the success callback arrives.
		getDataFromServer();
	}

	protected abstract int getReportTitle();

	protected abstract String getFuncType();

	/** 该报表特有的条件 */
	protected void putParams(JSONObject params) throws JSONException {
	}

	protected abstract void addTableField(TableAdapter adapter);

	/** 点击一行 */
	protected void onListItemClick(int listLocation) {
	}

	private void getDataFromServer() {
		JSONObject params = new JSONObject();
		try {
			// Every intent extra becomes a request field, e.g. begindate, enddate, btypeid and
			// ktypeid from the condition screen. putParams runs afterwards, so a subclass value
			// with the same key replaces the extra.
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				for (String key : extras.keySet()) {
					params.put(key, extras.get(key));
				}
			}
			putParams(params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// All criteria travel as one string under the json key, next to FuncType.
		HttpUtils.httpGetArray(mContext, new String[] { "FuncType", "json" },
				new String[] { getFuncType(), params.toString() }, R.string.loading, R.string.nodatafound,
				new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>() {
					@Override
					public void doHttpSucess(JSONArray result) {
						setListData(result);
					}
				}, null, false);
	}

	/**
	 * 数值去掉多余的0后以文本放入行中
	 */
	private void setListData(JSONArray result) {
		// Totals come from the raw JSON numbers, not from the display values, and a row without
		// qty or total adds 0. For example, rows with qty 2 and 3.5 give sumqty 5.5 before
		// formatting.
		double sumqty = 0, sumtotal = 0;
		mList.clear();
		for (int i = 0; i < result.length(); i++) {
			JSONObject row = result.optJSONObject(i);
			Map<String, Object> map = new HashMap<String, Object>();
			Iterator<String> keys = row.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				Object value = row.opt(key);
				// Numbers go through RemoveZero on their double value and everything else through
				// toString, so a JSON null is stored as the text null.
				map.put(key, value instanceof Number ? ComFunc.RemoveZero(((Number) value).doubleValue())
						: value.toString());
			}
			sumqty += row.optDouble("qty", 0);
			sumtotal += row.optDouble("total", 0);
			mList.add(map);
		}
		mAdapter.notifyDataSetChanged();
		((TextView) findViewById(R.id.textview_sumnumber)).setText(String.valueOf(mList.size()));
		((TextView) findViewById(R.id.textview_sumqty)).setText(ComFunc.keepNeedDecimal(sumqty, 4, true));
		((TextView) findViewById(R.id.textview_sumtotal)).setText(ComFunc.keepNeedDecimal(sumtotal, 2, false));
		// An empty result still clears the old rows and sets the footer to zero before the message
		// appears.
		if (mList.isEmpty()) {
			ToastUtil.showMessage(mContext, R.string.search_nodata);
		}
	}
}
