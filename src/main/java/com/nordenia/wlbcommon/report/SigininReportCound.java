/*
 * Builds and runs a sign-in report search: the user picks a date range, can name an employee by
 * typing or from the login users stored on the device, and can filter by sign-in source. The radio
 * button chooses between the summary report and the detail report. For a typed name, a server
 * lookup by full name first resolves `employeeid`. getDataFromServer then posts the filter as
 * JSON, and saveData replaces the local t_store_signin table with the rows that come back. Last,
 * the chosen report activity starts, with the dates and employee id as extras. The date bounds are
 * static, so they persist across instances of this screen in the same process, while `employeeid`
 * and `spinnerSelect` are read when the request is built.
 */
package com.nordenia.wlbcommon.report;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.DisPlayUtil;
import com.nordenia.wlbmiddleware.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SigininReportCound extends ActivitySupportParent implements View.OnClickListener{
	/**
	 * Static, so a range picked here is kept the next time this screen opens in the same process;
	 * SetSelectDate is the method that overwrites these bounds.
	 */
	private static String startDate = Constants.STARTDATE;
	private static String endDate = Constants.ENDDATE;

	private TextView textview_startdate, textview_enddate;
	private EditText et_salesman;
	// 业务员ID
	public String employeeid = "";
	private ImageButton btn_salesmanselcet;//店员选择按钮
	/**
	 * Loaded from t_sys_loginuser in onCreate, and GetUser's dialog relies on list positions
	 * matching the order of this list.
	 */
	private List<UserInfo> mLoginUserInfoList = new ArrayList<UserInfo>();
	
	private LinearLayout login_ll_user;
	
	// 类型 单据生成 手动签到 自动签到
    private Spinner spinner_signfrom;
    // 类型字段
    private String spinnerSelect = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWlbMiddlewareApplication().addActivity(this);
		setContentView(R.layout.activity_signinreportcound);
		//设置标题
		getActionBar().setTitle(R.string.menu_detail_signinreport);
		// 返回按钮
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		textview_startdate = (TextView) findViewById(R.id.textview_startdate);
		textview_enddate = (TextView) findViewById(R.id.textview_enddate);
		SelectDataInit();
		textview_startdate.setOnClickListener(this);
		textview_enddate.setOnClickListener(this);
		
		et_salesman = (EditText) findViewById(R.id.et_salesman);
		btn_salesmanselcet = (ImageButton) findViewById(R.id.btn_salesmanselcet);
		
		login_ll_user = (LinearLayout)findViewById(R.id.login_ll_user);
		login_ll_user.setOnClickListener(this);
		
		btn_salesmanselcet.setOnClickListener(this);
		setLoginUserInfoList();
		// With no stored login users the picker button is hidden, but tapping login_ll_user still
		// calls GetUser, which then shows an empty list.
		if (mLoginUserInfoList.size() <= 0) {
			btn_salesmanselcet.setVisibility(View.GONE);
		} 
		// 签到方式 begin
        spinner_signfrom = (Spinner) findViewById(R.id.spinner_signfrom);
        // The four adapter positions, 0 to 3, are the cases handled in OnSpinnerItemSelect.
        ArrayAdapter<String> signFromAdapter = new ArrayAdapter<String>(mContext,
                R.layout.wlb_item_spinner, new String[] { "全部", "单据生成", "手动签到", "自动签到" });
        spinner_signfrom.setAdapter(signFromAdapter);
        spinner_signfrom.setOnItemSelectedListener(new OnSpinnerItemSelect());
	}
	
	/**
	 * OnSpinnerItem选择
	 */
	class OnSpinnerItemSelect implements AdapterView.OnItemSelectedListener {
        /**
         * Turns the spinner position into the signfrom value sent by postParams. Position 0 sets
         * an empty string, which replaces the initial "0"; other positions take the matching
         * Constants value.
         */
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0:
                    spinnerSelect = "";
                    break;
                case 1:
                    spinnerSelect = Constants.SIGN_BILL;
                    break;
                case 2:
                    spinnerSelect = Constants.SIGN_MANUAL;
                    break;
                case 3:
                    spinnerSelect = Constants.SIGN_AUTO;
                    break;
                default:
                    break;
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    // 签到方式 end

	
	/**
	 * 重写menu菜单加载xml
	 * */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = new MenuInflater(mContext);
		mi.inflate(R.menu.menu_signreport, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean re = false;
		
		int id = item.getItemId();
		// What the home button does depends on Constants.CONNECTSYS: "oa" opens the OA main screen
		// with type 6, "carsale" opens the location overlay, and in either case this screen
		// finishes. Any other value starts nothing here.
		if(id == android.R.id.home) {
			//标题栏的返回按钮
			if(Constants.CONNECTSYS.equals("oa")){
        		Intent intent=new Intent();
            	intent.setClassName(mContext, "com.nordenia.wlboamenu.OAMainActivity");
        		intent.putExtra("type", 6);
    			mContext.startActivity(intent);
    			((Activity)mContext).finish();
        	}
        	if(Constants.CONNECTSYS.equals("carsale")){
        		Intent intent=new Intent();
        		intent.setClassName(mContext,"com.nordenia.wlbcommon.storemanagement.LocationOverlayActivity");
    			mContext.startActivity(intent);
    			((Activity)mContext).finish();
        	}
        }
		else if (id == R.id.actionbutton_signreport_search) {
			// 搜索按钮
			if (!isDateRight()) {
				// An invalid range returns before super.onOptionsItemSelected is called, and the
				// toast from isDateRight is the only feedback.
				return false;
			}
			// A typed name clears `employeeid` and resolves it on the server, so an id picked
			// earlier in GetUser is replaced by the lookup result. With an empty field the search
			// runs at once.
			if (!et_salesman.getText().toString().trim().equals("")) {
				employeeid = "";
				HttpUtils.httpGetArray(mContext, new String[]{"FuncType","fullname"}, new String[]{"getRecByFullName",et_salesman.getText().toString().trim()}, -1, 
						new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>() {
							@Override
							public void doHttpSucess(JSONArray result) {
								try {
									// With no match, a toast is shown and no report opens.
									if (result.length() <= 0) {
										employeeid = "";
										ToastUtil.showMessage(mContext, R.string.nodatafound);
									} else {
										// Only the first match is used when several employees
										// share the full name.
										JSONObject jObj = result.getJSONObject(0);
										employeeid = jObj.getString("rec");
										if(((RadioButton) findViewById(R.id.radiobtn_signin)).isChecked()){
											searchSignReport();
										}else{
											searchSignReportDetail();
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
					}, new HttpAsyncTaskBase.OnHttpProcessListener() {
							@Override
							public boolean doHttpProcess(List<NameValuePair> nameValuePairs) {
								return true;
							}
					}, new HttpAsyncTaskBase.OnHttpErroListener(){
								@Override
								public void doHttpError() {
									ToastUtil.showMessage(mContext, R.string.nodatafound);	
								}}, false);
			} else {
				if(((RadioButton) findViewById(R.id.radiobtn_signin)).isChecked()){
					searchSignReport();
				}else{
					searchSignReportDetail();
				}
			}	
		}
		// Reached for the home action, for a search and for any other item.
		re = super.onOptionsItemSelected(item);
		
		
		return re;
	}
	@Override
    public void onBackPressed() { 
		// super.onBackPressed is never called, so when CONNECTSYS is neither "oa" nor "carsale"
		// the back key leaves the screen open.
		if(Constants.CONNECTSYS.equals("oa")){
    		Intent intent=new Intent();
        	intent.setClassName(mContext, "com.nordenia.wlboamenu.OAMainActivity");
    		intent.putExtra("type", 6);
			mContext.startActivity(intent);
			((Activity)mContext).finish();
    	}
    	if(Constants.CONNECTSYS.equals("carsale")){
    		Intent intent=new Intent();
    		intent.setClassName(mContext,"com.nordenia.wlbcommon.storemanagement.LocationOverlayActivity");
			mContext.startActivity(intent);
			((Activity)mContext).finish();
    	}
    	
    }

	@Override
	protected void SetSelectDate() {
		// Builds a "year-MM-dd HH:mm" string, with toDdbit padding single digits, so month 3 and
		// minute 5 become "03" and "05".
		String date = mYear + "-" + DisPlayUtil.toDdbit(mMonthOfYear) + "-"
				+ DisPlayUtil.toDdbit(mDayOfMonth) + " " + DisPlayUtil.toDdbit(mHour) + ":"
				+ DisPlayUtil.toDdbit(mMinute);
		// dateTag 1 and 2 come from the values passed to SelectDateOnClick in onClick. Any other
		// tag sets the bounds to the whole month, from day 01 00:00 to mLastDay 23:59.
		switch (dateTag) {
		case 1:// 开始日期
			startDate = date;
			break;
		case 2:// 结束日期
			endDate = date;
			break;
		default:// 默认显示本月
			startDate = mYear + "-" + DisPlayUtil.toDdbit(mMonthOfYear) + "-"
					+ "01 00:00";
			endDate = mYear + "-" + DisPlayUtil.toDdbit(mMonthOfYear) + "-"
					+ mLastDay + " 23:59";
			break;
		}
		textview_startdate.setText(startDate);
		textview_enddate.setText(endDate);
	}
	
	/**
	 * The dialog items are the login names in list order, so `which` indexes straight back into
	 * mLoginUserInfoList. A tap fills both the name field and `employeeid`.
	 */
	private void GetUser() {
		String[] list = new String[mLoginUserInfoList.size()];
		for (int i = 0; i < mLoginUserInfoList.size(); i++) {
			list[i] = mLoginUserInfoList.get(i).loginname;
		}
		new AlertDialog.Builder(SigininReportCound.this)
		.setTitle(R.string.SigininReportCound_sub_title)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setSingleChoiceItems(list, 0,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					et_salesman.setText(mLoginUserInfoList.get(which).loginname);
					employeeid = mLoginUserInfoList.get(which).loginid;
					dialog.dismiss();
				}
			}).setNegativeButton(getRString(R.string.label_cancel), null).show();
		
	}
	
	private void setLoginUserInfoList() {
		// Replaces the list object, not its contents, with every row of t_sys_loginuser.
		mLoginUserInfoList = db.queryForList(new SQLiteTemplate.RowMapper<UserInfo>() {
			@Override
			public UserInfo mapRow(Cursor cursor, int index) {
				UserInfo userInfo = new UserInfo();
				userInfo.loginid = cursor.getString(cursor.getColumnIndex("loginid"));
				userInfo.loginname = cursor.getString(cursor.getColumnIndex("loginname"));
				userInfo.password = cursor.getString(cursor.getColumnIndex("password"));
				return userInfo;
			}
		}, "select loginid, loginname, password from t_sys_loginuser", null);
	}
	
	/**
	 * 比较日期是否正确
	 * @return
	 */
	private boolean isDateRight() {
		// Both bounds are compared as milliseconds, so equal start and end pass.
		if (DisPlayUtil.formatDateToMillisLong(startDate) > DisPlayUtil.formatDateToMillisLong(endDate)) {
			ToastUtil.showMessage(mContext, R.string.startdatebiggerthanenddate);
			return false;
		}
		return true;
	}
	

	/**
	 * 搜索列表签到
	 */
	private void searchSignReport() {
		// Both branches fetch the summary; an empty name also clears `employeeid`, so an empty
		// userrec is posted.
		if (et_salesman.getText().toString().trim().equals("")) {
			employeeid = "";
			getDataFromServer(false);
		}else{
			getDataFromServer(false);
		}
	}
	/**
	 * 搜索列表签到明细
	 */
	private void searchSignReportDetail() {
		// The detail report needs an employee, so an empty name field only shows a toast.
		if (et_salesman.getText().toString().trim().equals("")) {
			showToast(R.string.select_emplloyee);
		}else{
			getDataFromServer(true);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Tags 1 and 2 select which bound SetSelectDate overwrites.
		if (id == R.id.textview_startdate) {
			SelectDateOnClick(1, true, startDate);
		} else if (id == R.id.textview_enddate) {
			SelectDateOnClick(2, true, endDate);
		} else if (id == R.id.btn_salesmanselcet) {
			GetUser();
		} else if (id == R.id.login_ll_user) {
			GetUser();
		}
	}

	

	
	/**
	 * One row of t_sys_loginuser, filled field by field in setLoginUserInfoList.
	 */
	private class UserInfo {
		private String loginid;
		private String loginname;
		private String password;
		
		private UserInfo(){
			
		}
		private UserInfo(String loginid, String loginname, String password) {
			this.loginid = loginid;
			this.loginname = loginname;
			this.password = password;
		}
	}

	
	/**
	 * start the activity by the class name
	 * @param clazz
	 */
	private void toReportActivity(Class<?> clazz){
		Intent intent = new Intent();
		// The text views, not the static fields, supply the extras; SetSelectDate keeps both
		// sources equal.
		intent.putExtra("startDate", textview_startdate.getText().toString().trim());
		intent.putExtra("endDate", textview_enddate.getText().toString().trim());
		intent.putExtra("employeeid", employeeid);	
		intent.setClass(mContext, clazz);
		mContext.startActivity(intent);
	}
	
	/**
	 * get data from http server
	 */
	private void getDataFromServer(final boolean detailsReportClicked){
		// On success the rows are stored locally before the report opens, because both report
		// activities read from t_store_signin. On error only a toast is shown, and the table keeps
		// its previous contents.
		HttpUtils.httpGetArray(mContext, new String[]{"FuncType"},
				new String[]{"GetSignList"}, R.string.uploading, 
				 new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>() {
					@Override
					public void doHttpSucess(JSONArray result) {
						saveData(result);
						if(detailsReportClicked){
							toReportActivity(SigninDetailsReportActivity.class);
						}else{
							toReportActivity(SigninReportActivity.class);
						}
					}},
				new HttpAsyncTaskBase.OnHttpProcessListener() {
					@Override
					public boolean doHttpProcess(List<NameValuePair> nameValuePairs) {
						// The whole filter travels as a single "json" parameter, and postParams
						// builds it when the request is prepared.
						nameValuePairs.add(new BasicNameValuePair("json", postParams()));
						return true;
					}},
				new HttpAsyncTaskBase.OnHttpErroListener(){
					@Override
					public void doHttpError() {
						ToastUtil.showMessage(mContext, R.string.nodatafound);	
					}}, false);	
	}
	
	//储存获取到的数据
	private void saveData(JSONArray result){
		if (result.length() < 0) {
			Toast.makeText(mContext, R.string.nodatafound, Toast.LENGTH_SHORT).show();
		} else {
			// The table is cleared before the new rows are inserted, so it holds only the latest
			// result. The delete runs before beginTransaction, so it is outside the transaction.
			db.execSQL("delete from t_store_signin");
			db.getDatabase().beginTransaction();
			// If any row throws, setTransactionSuccessful is skipped and endTransaction rolls back
			// every insert from this batch.
			try {
				for (int i = 0; i < result.length(); i++) {
					JSONObject jObj = result.getJSONObject(i);
					ContentValues cv = new ContentValues();
					cv.put("loginid", jObj.getString("userrec"));
					cv.put("loginname", jObj.getString("efullname"));
					cv.put("details", jObj.getString("comment"));
					cv.put("address", jObj.getString("address"));
					// signdate is stored as the string from millisToFormatDate;
					// SigninDetailsReportActivity later compares that string against its date
					// bounds.
					cv.put("date", DisPlayUtil.millisToFormatDate(jObj.getString("signdate")));
					cv.put("mobileno", jObj.getString("mobileno"));
					cv.put("baidux", jObj.getString("x"));
					cv.put("baiduy", jObj.getString("y"));
					// Optional keys fall back to "" or 0, while a missing required key throws
					// JSONException and aborts the batch.
					cv.put("ctypeid",jObj.has("ctypeid") ? jObj.getString("ctypeid") : "");
					cv.put("vchcode",jObj.has("vchcode") ? jObj.getInt("vchcode") : 0);
					cv.put("vchtype",jObj.has("vchtype") ? jObj.getInt("vchtype") : 0);
					cv.put("signfrom",jObj.has("signfrom") ? jObj.getString("signfrom") : "");
					db.insert("t_store_signin", cv);
				}
				db.getDatabase().setTransactionSuccessful();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				db.getDatabase().endTransaction();
			}
			
		}
	}
	
	/**
	 * 类型转换为相应的json格式，方面调用接口
	 */
	private String postParams() {
		// If put throws, the exception is only printed and the JSON built so far is returned.
		JSONObject emp = new JSONObject();
		try {
			emp.put("begindate", textview_startdate.getText().toString().trim());
			emp.put("enddate", textview_enddate.getText().toString().trim());
			emp.put("userrec", employeeid);
			//获取所选到数据
			emp.put("signfrom", spinnerSelect);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return emp.toString();
	}
}
