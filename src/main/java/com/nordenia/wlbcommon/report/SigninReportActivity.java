/*
 * onCreate reads the range and the employee from the intent and defines four columns. It then
 * queries t_store_signin synchronously into mList before handing the list to the adapter, so the
 * rows are complete when first shown and the no-data toast can be decided at once. A row tap
 * passes the same range plus that row's loginid to the detail screen.
 */
package com.nordenia.wlbcommon.report;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.adapter.TableAdapter;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The sign-in summary: per employee, the number of local sign-ins (t_store_signin, as the
 * conditions screen downloaded them) in the date range and the first and last of them. Extras
 * startDate, endDate ("yyyy-MM-dd HH:mm") and employeeid (empty for everyone). A row opens that
 * employee's detail report.
 */
public class SigninReportActivity extends ActivitySupportParent {

	private TableAdapter mAdapter;
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	private String startDate, endDate, employeeid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signinreport);
		getActionBar().setTitle(R.string.menu_detail_signinreport);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		startDate = getIntent().getStringExtra("startDate");
		endDate = getIntent().getStringExtra("endDate");
		employeeid = getIntent().getStringExtra("employeeid");
		// An absent employeeid becomes empty so that the query's ? = '' test matches every
		// employee.
		if (employeeid == null)
			employeeid = "";

		ListView listView = (ListView) findViewById(R.id.listView);
		// The empty view covers a result with no rows, alongside the toast.
		listView.setEmptyView(findViewById(R.id.tv_nodata));
		mAdapter = new TableAdapter(this, listView, true);
		mAdapter.addField("loginname", getRString(R.string.signin_employee), 200);
		mAdapter.addField("count", getRString(R.string.signin_count), 150);
		mAdapter.addField("firstdate", getRString(R.string.signin_firstdate), 300);
		mAdapter.addField("lastdate", getRString(R.string.signin_lastdate), 300);
		mAdapter.initAdapter((LinearLayout) findViewById(R.id.title_layout));
		getListData();
		mAdapter.setTableData(mList);
		listView.setAdapter(mAdapter);
		if (mList.isEmpty())
			showToast(R.string.nodatafound);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, SigninDetailsReportActivity.class);
				intent.putExtra("startDate", startDate);
				intent.putExtra("endDate", endDate);
				// The id comes from the loginid key, which no column displays.
				intent.putExtra("employeeid", mList.get(position).get("loginid").toString());
				startActivity(intent);
			}
		});
	}

	private void getListData() {
		// Results are grouped by loginid: max(loginname) picks one name if it varies, count(*)
		// counts the sign-ins, and min and max of date give the first and last. employeeid is
		// bound twice, once for the empty test and once for the match. Dates compare as text, and
		// the result is ordered by loginid.
		mList.addAll(db.queryForList(new SQLiteTemplate.RowMapper<Map<String, Object>>() {
			@Override
			public Map<String, Object> mapRow(Cursor cursor, int index) {
				Map<String, Object> map = new HashMap<String, Object>();
				// All five columns are read as strings, including the count.
				map.put("loginid", cursor.getString(0));
				map.put("loginname", cursor.getString(1));
				map.put("count", cursor.getString(2));
				map.put("firstdate", cursor.getString(3));
				map.put("lastdate", cursor.getString(4));
				return map;
			}
		}, "select loginid, max(loginname), count(*), min(date), max(date) from t_store_signin"
				+ " where date >= ? and date <= ? and (? = '' or loginid = ?) group by loginid order by loginid",
				new String[] { startDate, endDate, employeeid, employeeid }));
	}
}
