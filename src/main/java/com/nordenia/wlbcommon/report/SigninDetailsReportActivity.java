/*
 * Lists the stored sign-ins of one employee within a date range, reading from the local
 * t_store_signin table that the search screen filled before starting this activity. onCreate reads
 * the extras first, and initView then defines the table columns, loads the rows and binds them to
 * the list. Each row gets a customer name and code looked up by ctypeid in t_base_btype. The path
 * menu item opens the overlay for the whole range, and tapping a row opens it for that row's date.
 */
package com.nordenia.wlbcommon.report;

import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.storemanagement.OverlayFunc;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.adapter.TableAdapter;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SigninDetailsReportActivity extends ActivitySupportParent {

	private TableAdapter mAdapter;
	private ListView mListView;
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	private String startDate, endDate; // 开始日期 结束日期
	private String employeeid; // 业务员ID
	private TextView tv_emplloyee;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWlbMiddlewareApplication().addActivity(this);
		setContentView(R.layout.activity_signindetailsreport);
		
		getActionBar().setTitle(R.string.select_signin_details);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getIntentData();
		initView();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = new MenuInflater(mContext);
		mi.inflate(R.menu.menu_signdetail, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The path covers the full range received in the extras.
		if (id == R.id.actionbutton_signinpath) {
			OverlayFunc.ShowOverlayByOperater(mContext, employeeid, startDate, endDate);
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Must run before initView, since getListData binds these three values as query arguments;
	 * they come from SigininReportCound.toReportActivity.
	 */
	private void getIntentData(){
		startDate = getIntent().getStringExtra("startDate");
		endDate = getIntent().getStringExtra("endDate");
		employeeid = getIntent().getStringExtra("employeeid");
	}
	
	private void initView(){
		tv_emplloyee = (TextView) findViewById(R.id.tv_emplloyee);
		mListView = (ListView) findViewById(R.id.listView);
		mAdapter = new TableAdapter(this, mListView, true);
		addTableField();
		mAdapter.initAdapter((LinearLayout) findViewById(R.id.title_layout));
		getListData();
		mAdapter.setTableData(mList);
		mListView.setAdapter(mAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's own date is passed as both start and end of the overlay range.
				String date = mList.get(position).get("date").toString();
				OverlayFunc.ShowOverlayByOperater(mContext, employeeid, date, date);
			}
		});
	}


	private void addTableField() {
		// Each key must match a key put into the row maps by getListData; the number is passed as
		// the column width.
		mAdapter.addField("date", getRString(R.string.signdate), 300);
		mAdapter.addField("address", getRString(R.string.signinaddress), 200);
		mAdapter.addField("fullname", getRString(R.string.signcustomername), 200);
		mAdapter.addField("usercode", getRString(R.string.signincustomercode), 200);
		mAdapter.addField("signfrom", getRString(R.string.signin_from), 200);
		mAdapter.addField("details", getRString(R.string.billmemo), 300);
	}
	
	
	/**
	 * 获取签到方式
	 */
	private String dealWithSignfrom(String fromInEn){
		// Translates a stored signfrom code into its Chinese label; codes matching none of the
		// three constants give an empty string.
		String str = "";
		// 手动签到
		if(fromInEn.equals(Constants.SIGN_MANUAL)){
			str = "手动签到";
		}
		// 自动签到
		else if(fromInEn.equals(Constants.SIGN_AUTO)){
			str = "自动签到";
		}
		// 单据生成
		else if(fromInEn.equals(Constants.SIGN_BILL)){
			str = "单据生成";
		}
		return str;
	}
	

	/**
	 * 获取主页获取的数据
	 */
	private void getListData() {
		// SQLite compares the date column against the bounds as text.
		List<Map<String, Object>> tempMainList = db.queryForList(new SQLiteTemplate.RowMapper<Map<String, Object>>() {
			@Override
			public Map<String, Object> mapRow(Cursor cursor, int index) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("date", cursor.getString(cursor.getColumnIndex("date")));
				map.put("address", cursor.getString(cursor.getColumnIndex("address")));
				map.put("details", cursor.getString(cursor.getColumnIndex("details")));
				// 签到方式
				map.put("signfrom", dealWithSignfrom(cursor.getString(cursor.getColumnIndex("signfrom"))));
				map.put("ctypeid", cursor.getString(cursor.getColumnIndex("ctypeid")));
				// Runs once per row, so the header ends up showing the loginname of the last row
				// mapped; with no rows it stays unchanged.
				tv_emplloyee.setText(cursor.getString(cursor.getColumnIndex("loginname")));
				return map;
			}
		}, "select date,address,details,loginname,date,signfrom,ctypeid from t_store_signin s " +
				" where s.date>=? and s.date<= ? and s.loginid=?  " , new String[]{startDate,endDate,employeeid});
		
		// queryForObject's return value is ignored, because mapRow adds fullname and usercode
		// straight into the row map. When no t_base_btype row matches, those two keys stay absent.
		for (int i = 0; i < tempMainList.size(); i++) {
			final Map<String, Object> map = tempMainList.get(i);
			final String typeid = (String)map.get("ctypeid");
			db.queryForObject(new SQLiteTemplate.RowMapper<Map<String,Object>>() {
				@Override
				public Map<String, Object> mapRow(Cursor cursor, int index) {
					map.put("fullname", cursor.getString(cursor.getColumnIndex("fullname")));
					map.put("usercode", cursor.getString(cursor.getColumnIndex("usercode")));
					return map;
				}
			}, "select fullname,usercode from t_base_btype where typeid=? ", new String[]{typeid});
			
			// Each row is added whether or not a customer matched.
			mList.add(map);
		}
		
		
	}
}
