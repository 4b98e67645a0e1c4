/*
 * Runs the inspection screen for a bill downloaded from a source order, filling the AllBillParent
 * hooks with inspection-specific SQL, list columns, totals, view setup and saving. Saved detail
 * rows live in inspectionbakdly with isdownload=1 and are reloaded by getDetailDataSQL. Barcode
 * scans instead read the isdownload=0 rows of the same bill and source, and add one to inspectqty
 * as long as inspectqty plus inspectedqty stays within needinspectqty. Saving deletes the
 * isdownload=1 rows for vchcode in beforeSaveClearData, inserts one row per list item, and updates
 * the existing inspectiondlyndx header row. The ids inspecterid and inspectionktypeid are kept
 * apart from the names shown for them.
 */
package com.nordenia.wlbstockmanage.inspection;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenia.wlbcommon.bills.AllBillParent;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.util.DisPlayUtil;
import com.nordenia.wlbstockmanage.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyOrderInspection extends AllBillParent implements
		View.OnClickListener {

	private LinearLayout ll_billselect;
	private LinearLayout include_bottom;
	private LinearLayout include_inspectiontitle;
	private LinearLayout include_inspectionbottom;
	private TextView textview_billselect;
	private LinearLayout ll_inspectiondate;
	private TextView textview_inspectiondate;
	/**
	 * Text built by SetSelectDate and handed back to SelectDateOnClick as the current value; the
	 * saved header takes its inspection date from ComFunc.getNowDateNoSecounds() instead.
	 */
	private String inspectiondate;
	private TextView textview_inspecterfullname;
	private TextView textview_inspectionkfullname;
	private TextView textview_inspectionsummary;
	/**
	 * Set from the loaded header or from the user picker, where it receives the loginname;
	 * initBaseFullname shows it unchanged as the inspecter's name.
	 */
	private String inspecterid;
	/**
	 * Stock typeid chosen for inspection; its fullname is looked up in t_base_stock for display
	 * and the id itself is written to the header on save.
	 */
	private String inspectionktypeid;
	private LinearLayout ll_inspectionkfullname;
	/**
	 * Refilled from t_sys_loginuser on each click of the inspecter field; GetUser maps a dialog
	 * position back into this list, so the list must not change while the dialog is open.
	 */
	private List<UserInfo> mLoginUserInfoList = new ArrayList<UserInfo>();

	/**
	 * Read from the launching intent, 0 when the extra is absent; a nonzero sourcevchcode locks
	 * the header fields, and both values are written to saved rows and filter the barcode lookup.
	 */
	int sourcevchtype;
	int sourcevchcode;

	/**
	 * Bound inside include_inspectionbottom by initDifferentView; each pair gets a label ("show")
	 * and a summed value from RefreshTotal.
	 */
	TextView textview_needinspectqtyallshow;
	TextView textview_needinspectqtyall;
	TextView textview_inspectedqtyallshow;
	TextView textview_inspectedqtyall;
	TextView textview_inspectqtyallshow;
	TextView textview_inspectqtyall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sourcevchtype = getIntent().getIntExtra("sourcevchtype", 0);
		sourcevchcode = getIntent().getIntExtra("sourcevchcode", 0);

		// A source code of 0 means no source bill was passed, so the header fields stay editable.
		if (sourcevchcode != 0) {
			afterSelectBillSetEnabled();
		}
	}

	@Override
	protected void calcDisplayField(HashMap<String, Object> aListTemp) {
		calcDisplayName(aListTemp);

		int unit = Integer.parseInt(aListTemp.get("unit").toString());
		String unit1 = aListTemp.get("unit1").toString();
		String unit2 = aListTemp.get("unit2").toString();
		if (unit == 1 && !unit1.equals("")) {
			aListTemp.put("unitname", String.format("%s", unit1));
		} else if (unit == 2 && !unit2.equals("")) {
			aListTemp.put("unitname", String.format("%s", unit2));
		} else {
			aListTemp.put("unitname", "");
		}
	}

	@Override
	protected int getResource() {
		return R.layout.inspection_detail;
	}

	@Override
	protected String[] getFrom() {
		// Positions must match getTo one for one: namedisp goes to textview_pfullname, unitname to
		// textview_unitdisp, and so on.
		String from[] = new String[] { "namedisp", "unitname", "inspectedqty",
				"inspectqty", "needinspectqty" };
		return from;
	}

	@Override
	protected int[] getTo() {
		int to[] = new int[] { R.id.textview_pfullname, R.id.textview_unitdisp,
				R.id.textview_inspectedqty, R.id.textview_inspectqty,
				R.id.textview_needinspectqty };
		return to;
	}

	@Override
	protected void displayDetailDifferentData(HashMap<String, Object> aListTemp,
			Cursor aCursor) {
		aListTemp.put("needinspectqty", ComFunc.PriceZeroToEmpty(aCursor
				.getDouble(aCursor.getColumnIndex("needinspectqty"))));
		aListTemp.put("inspectedqty", ComFunc.PriceZeroToEmpty(aCursor
				.getDouble(aCursor.getColumnIndex("inspectedqty"))));
		aListTemp.put("inspectqty", ComFunc.PriceZeroToEmpty(aCursor
				.getDouble(aCursor.getColumnIndex("inspectqty"))));
		aListTemp.put("sourcedlyorder",
				aCursor.getInt(aCursor.getColumnIndex("sourcedlyorder")));

		aListTemp
				.put("blockno", aCursor.getString(aCursor.getColumnIndex("blockno")));
		aListTemp
				.put("prodate", aCursor.getString(aCursor.getColumnIndex("prodate")));
		aListTemp.put("bblockno",
				aCursor.getInt(aCursor.getColumnIndex("bblockno")));
		displaySelfBillDetail(aCursor, aListTemp);
	}

	@Override
	protected String getDetailDataSQL() {
		// Only isdownload=1 rows are loaded, which are the rows insertDatabaseRowData writes; the
		// single parameter is the bill's vchcode.
		return "select a.needinspectqty, a.inspectedqty,a.inspectqty,"
				+ "a.ptypeid,b.usercode as pusercode,b.fullname as pfullname,"
				+ "b.bblockno,a.blockno,a.prodate,"
				+ "a.qty,a.unit,a.comment,b.unit1,b.unit2,b.unitrate1,b.barcode,"
				+ "b.standard,b.type," + "a.sourcedlyorder "
				+ "from inspectionbakdly a "
				+ "left join t_base_ptype b on a.ptypeid=b.typeid "
				+ "where a.vchcode = ? and a.isdownload=1";
	}


	/**
	 * JSON counterpart of the cursor version: inspectqty goes through TotalZeroToEmpty,
	 * needinspectqty stays a raw double, and sourcedlyorder is not set. If a key is missing, the
	 * JSONException is caught, values put before it stay in the map and later ones are not set.
	 */
	protected void displayDetailDifferentData(
			HashMap<String, Object> aListTemp, JSONObject js) {
		try {

			aListTemp.put("inspectedqty",
					ComFunc.PriceZeroToEmpty(js.getDouble("inspectedqty")));
			aListTemp.put("inspectqty",
					ComFunc.TotalZeroToEmpty(js.getDouble("inspectqty")));
			aListTemp.put("needinspectqty", js.getDouble("needinspectqty"));
			aListTemp.put("blockno", js.getString("blockno"));
			aListTemp.put("prodate", js.getString("prodate"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}



	/**
	 * Called from onCreate when a source bill is given; each header field is disabled and given
	 * the sel_edit_input background.
	 */
	private void afterSelectBillSetEnabled() {
		textview_kfullname.setEnabled(false);
		textview_kfullname.setBackgroundResource(R.drawable.sel_edit_input);
		textview_summary.setEnabled(false);
		textview_summary.setBackgroundResource(R.drawable.sel_edit_input);
		textview_arivedate.setEnabled(false);
		textview_arivedate.setBackgroundResource(R.drawable.sel_edit_input);
		textview_userdefined01.setEnabled(false);
		textview_userdefined01.setBackgroundResource(R.drawable.sel_edit_input);
		textview_userdefined02.setEnabled(false);
		textview_userdefined02.setBackgroundResource(R.drawable.sel_edit_input);
		textview_userdefined03.setEnabled(false);
		textview_userdefined03.setBackgroundResource(R.drawable.sel_edit_input);
		textview_bfullname.setEnabled(false);
		textview_bfullname.setBackgroundResource(R.drawable.sel_edit_input);
		textview_kfullname2.setEnabled(false);
		textview_kfullname2.setBackgroundResource(R.drawable.sel_edit_input);

		textview_dfullname.setEnabled(false);
		textview_dfullname.setBackgroundResource(R.drawable.sel_edit_input);
		textview_efullname.setEnabled(false);
		textview_efullname.setBackgroundResource(R.drawable.sel_edit_input);
		textview_billselect.setEnabled(false);
		textview_billselect.setBackgroundResource(R.drawable.sel_edit_input);
	}



	/**
	 * The ids must be assigned before initBaseFullname runs, because it resolves the names from
	 * those fields.
	 */
	protected void displayDifferentNdxData(JSONObject js){
		try {
			textview_billselect.setText(js.getString("number"));
			inspecterid = js.getString("inspecterid");
			textview_inspectionsummary.setText(js.getString("inspectionsummary"));
			inspectionktypeid = js.getString("inspectionktypeid");
			initBaseFullname();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Shows the inspecter id as its own name and looks up the stock name by typeid; a null or
	 * empty id leaves its label untouched, and any exception clears both labels.
	 */
	private void initBaseFullname() {
		try {
			if (inspecterid != null && !inspecterid.equals("")) {
				textview_inspecterfullname.setText(inspecterid);
			}
			if (inspectionktypeid != null && !inspectionktypeid.equals("")) {
				textview_inspectionkfullname
						.setText(db.getStringFromSQL(
								"select fullname from t_base_stock where typeid = ?",
								new String[] { inspectionktypeid }));
			}

		} catch (Exception e) {
			textview_inspecterfullname.setText("");
			textview_inspectionkfullname.setText("");
		}
	}

	@Override
	protected void setDifferentReadonly() {
		textview_billselect.setEnabled(false);
		textview_inspecterfullname.setEnabled(false);
		textview_inspectionsummary.setEnabled(false);
		textview_inspectionkfullname.setEnabled(false);
		db.getIntFromSQL(
				"select submitcount from inspectiondlyndx "
						+ "where vchcode = ? and vchtype= ?", new String[] {
						String.valueOf(vchcode), String.valueOf(vchtype) });

	}

	@Override
	protected void displaySelfBillTitle(Cursor aCursor) {
		Log.v("displaySelfBillTitle", "1");
		textview_billselect
				.setText(aCursor.getString(aCursor.getColumnIndex("number")));
		inspecterid = aCursor.getString(aCursor.getColumnIndex("inspecterid"));
		textview_inspectionsummary
				.setText(aCursor.getString(aCursor
						.getColumnIndex("inspectionsummary")));
		inspectionktypeid = aCursor.getString(aCursor
				.getColumnIndex("inspectionktypeid"));
		initBaseFullname();
	}

	@Override
	protected String getDisplayNdxDataSQL() {
		// Left joins keep the header row even when a referenced base record is missing; the joined
		// names then come back null.
		return "select a.inspecterid,a.inspectionsummary,a.inspectionktypeid,"
				+ "a.number, a.date, a.arrivedate,a.btypeid,b.fullname as bfullname,"
				+ "a.ktypeid,c.fullname as kfullname,a.userdefined01,a.userdefined02,"
				+ "a.userdefined03,a.summary,"
				+ "a.submitcount,a.ktypeid2,d.fullname as kfullname2,"
				+ "a.dtypeid,e.fullname as dfullname,a.etypeid,f.fullname as efullname "
				+ "from inspectiondlyndx a "
				+ "left join t_base_btype b on a.btypeid=b.typeid "
				+ "left join t_base_stock c on c.typeid=a.ktypeid "
				+ "left join t_base_stock d on d.typeid=a.ktypeid2 "
				+ "left join t_base_department e on e.typeid=a.dtypeid "
				+ "left join t_base_employee f on f.typeid=a.etypeid "

				+ "where a.vchcode = ?";
	}

	@Override
	protected void addInspection() {
		// A bill number is required. When vchcode is still 0 it is looked up by that number in
		// inspectiondlyndx, and parseInt throws if the lookup does not return a numeric string.
		// The detail screen receives the whole listItem with isAdd set.
		if (textview_billselect.getText().toString().equals("")) {
			showToast(R.string.selectbill);
		} else {
			if (vchcode == 0) {
				vchcode = Integer.parseInt(db.getStringFromSQL(
						"select vchcode from inspectiondlyndx "
								+ "where number = ?",
						new String[] { textview_billselect.getText()
								.toString() }));
			}
			Intent intent = new Intent(mContext, InspectionDetail.class);
			intent.putExtra("vchtype", vchtype);
			intent.putExtra("vchcode", (int) vchcode);
			intent.putExtra("isAdd", true);
			intent.putExtra("listItem", listItem);
			// Adding and editing share TO_EDIT_DETAIL.
			startActivityForResult(intent, TO_EDIT_DETAIL);
		}
	}

	@Override
	protected void editListItem(int selectedIndex, int minIndex) {
		Intent intent = new Intent();
		intent.setClass(mContext, InspectionDetail.class);

		intent.putExtra("listItem", listItem);
		intent.putExtra("selectedIndex", selectedIndex);
		intent.putExtra("minIndex", minIndex);
		intent.putExtra("vchtype", vchtype);
		intent.putExtra("vchcode", (int) vchcode);
		intent.putExtra("readonly", isReadonly);
		startActivityForResult(intent, TO_EDIT_DETAIL);
	}

	@Override
	protected void addDetail() {
		addInspection();
	}

	@Override
	protected void initDifferentView() {
		checkbox_gather = (CheckBox) findViewById(R.id.include_inspectionbottom)
				.findViewById(R.id.checkbox_gather);

		setBtypeText();
		setKtypeVisible();
		textview_needinspectqtyallshow = (TextView) findViewById(R.id.include_inspectionbottom)
				.findViewById(R.id.textview_needinspectqtyallshow);
		textview_needinspectqtyall = (TextView) findViewById(R.id.include_inspectionbottom)
				.findViewById(R.id.textview_needinspectqtyall);
		textview_inspectedqtyallshow = (TextView) findViewById(R.id.include_inspectionbottom)
				.findViewById(R.id.textview_inspectedqtyallshow);
		textview_inspectedqtyall = (TextView) findViewById(R.id.include_inspectionbottom)
				.findViewById(R.id.textview_inspectedqtyall);
		textview_inspectqtyallshow = (TextView) findViewById(R.id.include_inspectionbottom)
				.findViewById(R.id.textview_inspectqtyallshow);
		textview_inspectqtyall = (TextView) findViewById(R.id.include_inspectionbottom)
				.findViewById(R.id.textview_inspectqtyall);
	}

	private void setBtypeText() {
		// Only vchtype 10000, 10001 and 10002 relabel the partner field; for example 10003 keeps
		// whatever label was already set.
		if (vchtype == 10000
				|| vchtype == 10001
				|| vchtype == 10002) {

			label_bfullname.setText(R.string.vendorname);
		}
	}

	private void setKtypeVisible() {
		// Exactly one of the two stock rows is visible: ll_kfullname2 for vchtype 10000, 10001 or
		// 10005, and ll_kfullname otherwise.
		if (vchtype == 10000
				|| vchtype == 10001
				|| vchtype == 10005) {
			ll_kfullname2.setVisibility(View.VISIBLE);
			ll_kfullname.setVisibility(View.GONE);
		} else {
			ll_kfullname2.setVisibility(View.GONE);
			ll_kfullname.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected boolean checkTitleData() {
		boolean flag = false;
		if (ll_customer.getVisibility() == View.VISIBLE
				&& btypeid.compareTo("") == 0) {
			showToast(R.string.BillParent_msg_entervtype);
		} else if (textview_billselect.getText().toString().equals("")) {
			showToast(R.string.BillParent_msg_enternumber);
		} else {
			flag = true;
		}
		return flag;
	}

	@Override
	protected void loadPrint(Intent intent) {
		intent.setClass(mContext, InspectionPrint.class);
	}

	@Override
	protected void selectBType() {
		Btype();
	}

	@Override
	protected void setDifferentView2() {
		super.setDifferentView2();
		ll_billselect = (LinearLayout) findViewById(R.id.ll_billselect);
		include_bottom = (LinearLayout) findViewById(R.id.include_bottom);
		include_inspectiontitle = (LinearLayout) findViewById(R.id.include_inspectiontitle);
		include_inspectionbottom = (LinearLayout) findViewById(R.id.include_inspectionbottom);

		textview_billselect = (TextView) findViewById(R.id.textview_billselect);
		textview_inspectiondate = (TextView) findViewById(R.id.textview_inspectiondate);

		ll_inspectiondate = (LinearLayout) findViewById(R.id.ll_inspectiondate);
		ll_inspectiondate.setVisibility(View.GONE);

		textview_inspecterfullname = (TextView) findViewById(R.id.include_inspectiontitle)
				.findViewById(R.id.textview_inspecterfullname);
		textview_inspecterfullname.setOnClickListener(this);

		ll_inspectionkfullname = (LinearLayout) findViewById(R.id.ll_inspectionkfullname);
		if (vchtype == 10000
				|| vchtype == 10003) {
			ll_inspectionkfullname.setVisibility(View.VISIBLE);

		} else {
			ll_inspectionkfullname.setVisibility(View.GONE);
		}
		textview_inspectionkfullname = (TextView) findViewById(R.id.include_inspectiontitle)
				.findViewById(R.id.textview_inspectionkfullname);
		textview_inspectionkfullname.setOnClickListener(this);

		textview_inspectionsummary = (TextView) findViewById(R.id.include_inspectiontitle)
				.findViewById(R.id.textview_inspectionsummary);

		SelectDataInit();
	}

	@Override
	protected void SetSelectDate() {
		// Month, day, hour and minute each pass through DisPlayUtil.toDdbit and are joined as
		// year-month-day hour:minute, and the same string is shown in textview_inspectiondate.
		inspectiondate = mYear + "-" + DisPlayUtil.toDdbit(mMonthOfYear) + "-"
				+ DisPlayUtil.toDdbit(mDayOfMonth) + " "
				+ DisPlayUtil.toDdbit(mHour) + ":"
				+ DisPlayUtil.toDdbit(mMinute);
		textview_inspectiondate.setText(inspectiondate);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.textview_inspectiondate) {
			SelectDateOnClick(1, true, inspectiondate);
		} else if (id == R.id.textview_inspecterfullname) {
			// The user list is reloaded just before the dialog is built, so dialog positions and
			// list positions match.
			setLoginUserInfoList();
			GetUser();
		} else if (id == R.id.textview_inspectionkfullname) {
			KtypeInspection();
		}
	}

	@Override
	protected void onDiffActivityResult(int requestCode, int resultCode,
			Intent data) {
		// TO_SELECT_STOCK_ABOUTINSPECTION returns the picked stock: the id is kept for saving and
		// only the name is shown. The extras must be present, since they are read without a check.
		if (requestCode == TO_SELECT_STOCK_ABOUTINSPECTION) {
			inspectionktypeid = data.getExtras().getString("typeid");
			textview_inspectionkfullname
					.setText(data.getExtras().getString("name"));
		}
	}

	private void GetUser() {

		// Names are copied in list order, so the dialog's which index addresses the same UserInfo.
		// The first item is preselected, and an empty list gives a dialog with no choices.
		String[] list = new String[mLoginUserInfoList.size()];
		for (int i = 0; i < mLoginUserInfoList.size(); i++) {
			list[i] = mLoginUserInfoList.get(i).loginname;
		}
		new AlertDialog.Builder(BuyOrderInspection.this)
				.setTitle(R.string.selectinspecter)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(list, 0,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Both the label and inspecterid receive the loginname; loginid is
								// not used here.
								textview_inspecterfullname
										.setText(mLoginUserInfoList.get(which).loginname);
								inspecterid = mLoginUserInfoList.get(which).loginname;
								dialog.dismiss();
							}
						}).setNegativeButton(getRString(R.string.label_cancel), null)
				.show();
	}

	private void setLoginUserInfoList() {
		// Replaces the whole list with one UserInfo per t_sys_loginuser row, in query order.
		mLoginUserInfoList = db.queryForList(new SQLiteTemplate.RowMapper<UserInfo>() {

			@Override
			public UserInfo mapRow(Cursor cursor, int rowNum) {
				UserInfo user = new UserInfo();
				user.loginid = cursor.getString(cursor
						.getColumnIndex("loginid"));
				user.loginname = cursor.getString(cursor
						.getColumnIndex("loginname"));
				return user;
			}
		}, "select loginid, loginname from t_sys_loginuser", null);
	}

	/**
	 * Holds one login row for the inspecter picker.
	 */
	private class UserInfo {
		private String loginid;
		private String loginname;

		private UserInfo() {
		}

		private UserInfo(String loginid, String loginname) {
			this.loginid = loginid;
			this.loginname = loginname;
		}
	}

	@Override
	protected void setSelfVisible() {
		super.setSelfVisible();
		// Runs after super.setSelfVisible so these settings win: the gather checkbox and the
		// standard bottom are hidden, and the inspection title, bottom bar and bill selector are
		// shown.
		checkbox_gather.setVisibility(View.GONE);
		include_inspectiontitle.setVisibility(View.VISIBLE);
		include_inspectionbottom.setVisibility(View.VISIBLE);
		ll_billselect.setVisibility(View.VISIBLE);
		include_bottom.setVisibility(View.GONE);
	}

	@Override
	protected void RefreshTotal() {
		SetSumValue("inspectedqty", R.string.sum_inspectedqty,
				textview_inspectedqtyallshow, textview_inspectedqtyall);
		SetSumValue("inspectqty", R.string.detail_inspectqty,
				textview_inspectqtyallshow, textview_inspectqtyall);
		SetSumValue("needinspectqty", R.string.detail_needinspectqty,
				textview_needinspectqtyallshow, textview_needinspectqtyall);
	}

	/**
	 * Adds the named field of every row through ComFunc.StringToDouble; for example rows holding
	 * "2" and "3" give 5, which is then formatted by ComFunc.QtyZeroToEmpty. If that formatting
	 * returns "", the label shows "0". Every row must contain qtyname, or toString throws.
	 */
	private void SetSumValue(String qtyname, int showtext, TextView qtyshow,
			TextView qtyvalue) {
		double sum = 0d;
		String stt_sum = "";
		for (HashMap<String, Object> row : listItem) {
			sum += ComFunc.StringToDouble(row.get(qtyname).toString());
		}
		stt_sum = ComFunc.QtyZeroToEmpty(sum);
		if (stt_sum.equals("")) {
			stt_sum = "0";
		}
		qtyshow.setText(showtext);
		qtyvalue.setText(stt_sum);
	}

	@Override
	protected void gatherDifferentDetail(HashMap<String, Object> aListTemp) {
		String ptypeid = aListTemp.get("typeid").toString();
		int unit = Integer.parseInt(aListTemp.get("unit").toString());
		int sourcedlyorder = Integer.parseInt(aListTemp.get("sourcedlyorder")
				.toString());
		HashMap<String, Object> hmTemp = findSameFromList(listItem, ptypeid, unit, sourcedlyorder);
		Log.v("gatherDifferentDetail", "3");
		if (hmTemp == null) {
			HashMap<String, Object> newMap = new HashMap<String, Object>();
			newMap.putAll(aListTemp);
			listItem.add(newMap);
		} else {
			hmTemp.put("inspectedqty", ComFunc.QtyZeroToEmpty(ComFunc
					.StringToDouble(hmTemp.get("inspectedqty").toString())
					+ ComFunc.StringToDouble(aListTemp.get("inspectedqty")
							.toString())));
			hmTemp.put("inspectqty", ComFunc.QtyZeroToEmpty(ComFunc
					.StringToDouble(hmTemp.get("inspectqty").toString())
					+ ComFunc.StringToDouble(aListTemp.get("inspectqty")
							.toString())));
			calcDisplayField(hmTemp);
		}
	}

	/**
	 * Linear scan returning the first row whose typeid, unit and sourcedlyorder all match, or
	 * null.
	 */
	private HashMap<String, Object> findSameFromList(
			ArrayList<HashMap<String, Object>> list, String ptypeid, int unit,
			int sourcedlyorder) {
		HashMap<String, Object> hmReturn = null;
		for (HashMap<String, Object> hmTemp : list) {
			if (hmTemp.get("typeid").toString().equals(ptypeid)
					&& Integer.parseInt(hmTemp.get("unit").toString()) == unit
					&& Integer.parseInt(hmTemp.get("sourcedlyorder").toString()) == sourcedlyorder) {
				hmReturn = hmTemp;
				break;
			}
		}
		return hmReturn;
	}
	
	/**
	 * Same as findSameFromList but ignores unit, so a scan lands on the first row for that product
	 * and source line whatever unit it uses.
	 */
	private HashMap<String, Object> findSameFromListByScan(
			ArrayList<HashMap<String, Object>> list, String ptypeid,
			int sourcedlyorder) {
		HashMap<String, Object> hmReturn = null;
		for (HashMap<String, Object> hmTemp : list) {
			if (hmTemp.get("typeid").toString().equals(ptypeid)
					&& Integer.parseInt(hmTemp.get("sourcedlyorder").toString()) == sourcedlyorder) {
				hmReturn = hmTemp;
				break;
			}
		}
		return hmReturn;
	}

	@Override
	protected void setDefaultData() {
		// A new bill starts with the current login name as inspecter.
		textview_inspecterfullname.setText(Constants.LOGINNAME);
	}

	@Override
	protected void beforeSaveClearData(SQLiteDatabase db) {
		// Only isdownload=1 rows for this vchcode are removed; the isdownload=0 source rows stay,
		// because the barcode lookup reads them.
		db.delete("inspectionbakdly", "vchcode = ? and isdownload =1 ",
				new String[] { String.valueOf(vchcode) });
	}

	@Override
	protected void insertDataBaseNdxData(SQLiteDatabase db,
			boolean isHandwriting) {
		ContentValues aInspectionbakndxRow = new ContentValues();
		aInspectionbakndxRow.put("vchtype", vchtype);
		aInspectionbakndxRow.put("date", ComFunc.DateToString(new Date()));
		aInspectionbakndxRow.put("arrivedate", textview_arivedate.getText()
				.toString());
		aInspectionbakndxRow.put("loginid", Constants.OPERATORID);
		aInspectionbakndxRow.put("btypeid", btypeid);
		aInspectionbakndxRow.put("dtypeid", dtypeid);
		aInspectionbakndxRow.put("etypeid", etypeid);
		aInspectionbakndxRow.put("ktypeid", outktypeid);
		aInspectionbakndxRow.put("ktypeid2", inktypeid);
		aInspectionbakndxRow.put("inspectiondate", ComFunc.getNowDateNoSecounds());
		// The label text is stored, not the inspecterid field.
		aInspectionbakndxRow.put("inspecterid", textview_inspecterfullname
				.getText().toString());
		aInspectionbakndxRow.put("inspectionsummary",
				textview_inspectionsummary.getText().toString());
		aInspectionbakndxRow.put("inspectionktypeid", inspectionktypeid);

		aInspectionbakndxRow.put("sourcevchtype", sourcevchtype);
		aInspectionbakndxRow.put("sourcevchcode", sourcevchcode);
		aInspectionbakndxRow.put("userdefined01", textview_userdefined01
				.getText().toString());
		aInspectionbakndxRow.put("userdefined02", textview_userdefined02
				.getText().toString());
		aInspectionbakndxRow.put("userdefined03", textview_userdefined03
				.getText().toString());
		aInspectionbakndxRow.put("submitcount", 0);
		aInspectionbakndxRow.put("summary", textview_summary.getText()
				.toString());
		aInspectionbakndxRow.put("over", 1);
		aInspectionbakndxRow.put("number", textview_billselect.getText()
				.toString());

		String whereClause1 = "vchcode=?";
		String[] params = { String.valueOf(vchcode) };
		db.update("inspectiondlyndx", aInspectionbakndxRow, whereClause1,
				params);
	}

	@Override
	protected void insertDatabaseRowData(SQLiteDatabase db,
			HashMap<String, Object> row, boolean isHandwriting) {
		ContentValues aInspectionbakdlyRow = new ContentValues();
		aInspectionbakdlyRow.put("vchcode", vchcode);
		aInspectionbakdlyRow.put("vchtype", vchtype);
		aInspectionbakdlyRow.put("sourcevchcode", sourcevchcode);
		aInspectionbakdlyRow.put("sourcevchtype", sourcevchtype);
		aInspectionbakdlyRow.put("sourcedlyorder", Integer.parseInt(row
				.get("sourcedlyorder").toString()));
		aInspectionbakdlyRow.put("ptypeid", row.get("typeid")
				.toString());
		aInspectionbakdlyRow.put("needinspectqty", ComFunc
				.StringToDouble(row.get("needinspectqty")
						.toString()));
		aInspectionbakdlyRow.put("inspectedqty", ComFunc
				.StringToDouble(row.get("inspectedqty")
						.toString()));
		aInspectionbakdlyRow.put("qty", ComFunc
				.StringToDouble(row.get("qty").toString()));
		aInspectionbakdlyRow.put("inspectqty", ComFunc
				.StringToDouble(row.get("inspectqty").toString()));
		aInspectionbakdlyRow.put("unit", Integer.parseInt(row
				.get("unit").toString()));
		aInspectionbakdlyRow.put("comment", row.get("comment")
				.toString());

		aInspectionbakdlyRow.put("isdownload", 1);
		aInspectionbakdlyRow.put("blockno", row
				.get("blockno").toString());
		aInspectionbakdlyRow.put("prodate", row
				.get("prodate").toString());

		db.insert("inspectionbakdly", null, aInspectionbakdlyRow);
	}

	@Override
	protected void clearDifferentData() {
		textview_billselect.setText("");
		inspecterid = "";
		inspectionktypeid = "";
		textview_inspecterfullname.setText("");
		textview_inspectionkfullname.setText("");
		textview_inspectionsummary.setText("");
	}

	@Override
	protected void submitOver() {

		finish();

	}

	@Override
	protected void submitToServer(List<Integer> submitlist) {		
			new InspectionFactory(mContext,db).submitBill(submitlist,"SubmitBillValidate",false, new SumbitSuccess());
	}
	
	// Filled in by the row mapper of the last barcode lookup
	 String ptypeidByScan;
	 int sourcedlyorderByScan;
	 int unitByScan;
	@Override
	protected void addPtypeByBarcode(String aBarcode) {
		// Reset before the query, so a ptypeidByScan still empty afterwards means no row matched.
		ptypeidByScan = "";
		sourcedlyorderByScan = 0;
		// At most one row is mapped (limit 1), and the mapper also sets the ByScan fields as a
		// side effect. Candidates are isdownload=0 rows of this bill and source, with a matching
		// barcode and sonnum 0. When isContorlPtype is false, the bound '0' passes every row.
		// Otherwise the operator needs a t_base_ptypelimit row whose typeid starts with the
		// product's typeid.
		List<HashMap<String, Object>> bk = db.queryForList(
				new SQLiteTemplate.RowMapper<HashMap<String, Object>>() {
					@Override
					public HashMap<String, Object> mapRow(Cursor cursor,
		        			int rowNum) {
						HashMap<String, Object> hmTemp = new HashMap<String, Object>();
						sourcedlyorderByScan = Integer.parseInt(cursor
								.getString(cursor
										.getColumnIndex("sourcedlyorder")));
						ptypeidByScan = cursor.getString(cursor
								.getColumnIndex("typeid"));
						unitByScan = Integer.parseInt(cursor.getString(cursor
								.getColumnIndex("unit")));
						
						hmTemp.put("typeid", cursor.getString(cursor
								.getColumnIndex("typeid")));
						hmTemp.put("fullname", cursor.getString(cursor
								.getColumnIndex("fullname")));
						hmTemp.put("usercode", cursor.getString(cursor
								.getColumnIndex("usercode")));
						hmTemp.put("unit", cursor.getString(cursor
								.getColumnIndex("unit")));
						hmTemp.put("unit1", cursor.getString(cursor
								.getColumnIndex("unit1")));
						hmTemp.put("unit2", cursor.getString(cursor
								.getColumnIndex("unit2")));
						hmTemp.put("standard", cursor.getString(cursor
								.getColumnIndex("standard")));
						hmTemp.put("type", cursor.getString(cursor
								.getColumnIndex("type")));

						hmTemp.put("comment", cursor.getString(cursor
								.getColumnIndex("comment")));
						hmTemp.put("inspectedqty", cursor.getString(cursor
								.getColumnIndex("inspectedqty")));
						hmTemp.put("inspectqty", cursor.getString(cursor
								.getColumnIndex("inspectqty")));
						hmTemp.put("needinspectqty", cursor.getString(cursor
								.getColumnIndex("needinspectqty")));
						hmTemp.put("sourcedlyorder", cursor.getString(cursor
								.getColumnIndex("sourcedlyorder")));
						hmTemp.put("qty", cursor.getString(cursor
								.getColumnIndex("qty")));
						hmTemp.put("barcode", cursor.getString(cursor
								.getColumnIndex("barcode")));
						
						hmTemp.put("blockno", cursor.getString(cursor
								.getColumnIndex("blockno")));
						hmTemp.put("prodate", cursor.getString(cursor
								.getColumnIndex("prodate")));

						
						calcDisplayField(hmTemp);
						return hmTemp;
					}
				},
				"select  c.sourcedlyorder, "
						+ "a.typeid,c.unit,a.unit1,a.unit2,a.fullname,a.usercode,a.standard,a.type,a.bblockno, "
						+ "c.comment, c.inspectedqty,c.inspectqty,c.needinspectqty,c.qty,a.barcode,c.blockno,c.prodate "
						+ "  from inspectionbakdly  c left join t_base_ptype a on a.typeid=c.ptypeid "
						+ "left join t_base_ptypelimit b on a.typeid = substr(b.typeid,1,length(a.typeid)) and b.loginid = ? "
						+ "where c.isdownload=0 and c.vchcode=" + vchcode
						+ " and c.vchtype=" + vchtype + " and c.sourcevchcode="
						+ sourcevchcode + "" + " and c.sourcevchtype="
						+ sourcevchtype
						+ " and a.barcode = ? and a.sonnum = 0   " +
					    "and (?='0' or not b.rowid is null) order by a.usercode limit 1 "
						,
				new String[] { Constants.OPERATORID,aBarcode,
						isContorlPtype?"1":"0" });

		if (ptypeidByScan.compareTo("") == 0) {
			showToast(R.string.BillParent_msg_noptypebybarcode);
		} else {
			HashMap<String, Object> hmTemp = findSameFromListByScan(listItem,
					ptypeidByScan, sourcedlyorderByScan);
			// First scan of this product and source line: the fetched row's inspectqty is raised
			// by one and then checked. For example, with needinspectqty 10, inspectedqty 9 and
			// inspectqty 0, the new value 1 makes a total of 10, which is not above 10, so the row
			// is added.
			if (hmTemp == null) {
				bk.get(0).put("inspectqty",
						ComFunc.QtyZeroToEmpty(ComFunc.StringToDouble(bk.get(
								0).get("inspectqty").toString()) + 1));
				if (ComFunc.StringToDouble(bk.get(0).get("inspectqty")
						.toString())
						+ ComFunc.StringToDouble(bk.get(0).get("inspectedqty")
								.toString()) > ComFunc.StringToDouble(bk.get(0)
						.get("needinspectqty").toString())) {
					showToast(R.string.inspectionqtybiger);
					return;

				} else {
					listItem.add(bk.get(0));
				}
			} else {

				// Checked before incrementing. Continuing the example, inspectqty 1 plus
				// inspectedqty 9 plus 1 gives 11, which exceeds 10, so the toast is shown and the
				// row stays unchanged.
				if (ComFunc.StringToDouble(hmTemp.get("inspectqty").toString())
						+ ComFunc.StringToDouble(hmTemp.get("inspectedqty")
								.toString()) + 1 > ComFunc.StringToDouble(hmTemp
						.get("needinspectqty").toString())) {
					showToast(R.string.inspectionqtybiger);
					return;
				}
				hmTemp.put("inspectqty",
						ComFunc.QtyZeroToEmpty(ComFunc
								.StringToDouble(hmTemp.get("inspectqty")
										.toString()) + 1));
				calcDisplayField(hmTemp);
			}
			// Reached only when a row was added or incremented; rejected scans return before the
			// list is refreshed.
			refreshListView();
		}
	}
}
