/*
 * Activity that lists inspection vouchers of the current vchtype one page at a time, showing each
 * voucher's quantity progress and submit status. Before every load it rebuilds the scratch table
 * inspectionbakdlytemp from inspectionbakdly. The list query then sums that table by source
 * voucher to show needed, already inspected, remaining and this-time quantities. Delete and submit
 * act on the checked rows through InspectionFactory. A new bill is started by opening
 * DownloadBill, and a successful return refreshes the list.
 */
package com.nordenia.wlbstockmanage.inspection;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.nordenia.wlbcommon.bills.BillList;
import com.nordenia.wlbmiddleware.adapter.TableAdapter;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbstockmanage.R;
import com.nordenia.wlbstockmanage.bills.DownloadBill;

import java.util.HashMap;
import java.util.Map;

public class InspectionList extends BillList {
	
	/**
	 * Request code used to match the DownloadBill result in onActivityResult.
	 */
	protected static final int TO_DOWNLOADBILL_REQUESTCODE = 100;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Builds the scratch table once on creation; getBillListData rebuilds it again before each
		// page is read.
		getTempData();
	}

	
	@Override
	protected void setViewTitle() {
		getActionBar().setTitle(R.string.inspectionlist);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void deleteSelectBill() {
		// A new factory is created on each call, and it receives the vchcodes of the rows
		// currently checked.
		new InspectionFactory(mContext, db).deleteBill(getCheckedRowVchcode());
	}

	@Override
	protected void submitToServer() {
		// Submits the checked vouchers through the base factory flow, passing SubmitSuccess as the
		// callback.
		new InspectionFactory(mContext, db).submitBill(getCheckedRowVchcode(),
				"SubmitBillValidate", false, new SubmitSuccess());
	}
	
	@Override
	protected void initTableAdapterField() {
		// Each key added here must match a key put into the row map by getBillListData's mapper.
		tableAdapter.addField("number", getRString(R.string.billnumber), 150);
		tableAdapter.addField("date", getRString(R.string.BillList_sub_fielddate), 150);
		tableAdapter.addField("bfullname", getRString(R.string.BillList_sub_fieldbfullname));
		tableAdapter.addField("status", getRString(R.string.BillList_sub_fieldstatus), 150);
		tableAdapter.addField("over", getRString(R.string.BillList_sub_fieldover), 150);
		tableAdapter.addField("qty", getRString(R.string.BillList_sub_fieldsourceqty), 150);
		tableAdapter.addField("inspectedqty", getRString(R.string.BillList_sub_fieldinspectedqty), 150);
		tableAdapter.addField("notinspectqty", getRString(R.string.BillList_sub_fieldnotinspectqty), 150);
		tableAdapter.addField("inspectqty", getRString(R.string.BillList_sub_fieldinspectqty), 150);
		tableAdapter.addField("vchname", getRString(R.string.BillList_sub_fieldvchname), 150);
		tableAdapter.addField("loginname", getRString(R.string.BillList_sub_fieldloginname), 120);
		tableAdapter.addField("summary", getRString(R.string.BillList_sub_fieldsummary));
		
		// The three STRING fields added with false carry ids rather than user-facing labels.
		tableAdapter.addField(TableAdapter.ColType.STRING, "sourcevchtype", "sourcevchtype", 120, false);
		tableAdapter.addField(TableAdapter.ColType.STRING, "sourcevchcode", "sourcevchcode", 120, false);
		tableAdapter.addField(TableAdapter.ColType.STRING, "vchcode", "vchcode", 120, false);
	}
	
	@Override
	protected void initBillDictionary() {
		// Every supported vchtype, 10000 to 10005, opens BuyOrderInspection; newBill does nothing
		// for a vchtype missing from this map.
		billMap = new HashMap<>();
		billMap.put(10000, BuyOrderInspection.class);
		billMap.put(10001, BuyOrderInspection.class);
		billMap.put(10002, BuyOrderInspection.class);
		billMap.put(10003, BuyOrderInspection.class);
		billMap.put(10004, BuyOrderInspection.class);
		billMap.put(10005, BuyOrderInspection.class);
	}
	
	
	// 重建临时表，按来源单据明细汇总应检、已检和本次检验数量
	private void getTempData()
	{
		// Clearing the table first keeps repeated rebuilds from stacking duplicate rows.
		db.execSQL("delete from inspectionbakdlytemp ");
		// dly holds the rows not yet downloaded (isdownload<1), giving each grouping's max needed
		// and summed inspected quantities. bi holds the downloaded rows, giving summed this-time
		// inspectqty, and is matched on product, source voucher, source line and vchtype but not
		// on unit. Needed and inspected quantities are converted into bi's unit. Example with
		// unitrate1 12: a dly unit 0 need of 24 against a bi unit 2 row becomes 24/12 = 2. The
		// cast to double avoids integer division. Equal units, no bi row, or two different non-2
		// units keep the value unchanged, and a missing bi row makes inspectqty 0.
		db.execSQL("insert into [inspectionbakdlytemp]("
				+ "vchcode ,vchtype , sourcevchcode ,sourcevchtype , sourcedlyorder ,ptypeid ,needinspectqty ,   inspectedqty ,inspectqty  ) "
				+ "SELECT dly.vchcode,dly.vchtype, dly.sourcevchcode,dly.sourcevchtype,dly.sourcedlyorder, dly.ptypeid,"
				+ " case when (bi.unit = 2 and dly.unit=2) then dly.needinspectqty"
				+ " when (bi.unit = 1 and dly.unit=1) then dly.needinspectqty "
				+ " when (bi.unit = 0 and dly.unit=0) then dly.needinspectqty "
				+ "when (bi.unit=2 and dly.unit<>2) then dly.needinspectqty/cast(ai.unitrate1 as double) "
				+ " when (bi.unit<>2 and dly.unit=2) then dly.needinspectqty*ai.unitrate1 "
				+ "else dly.needinspectqty end as needinspectqty, "
				+ "case when (bi.unit = 2 and dly.unit=2) then dly.inspectedqty"
				+ " when (bi.unit = 1 and dly.unit=1) then dly.inspectedqty "
				+ " when (bi.unit = 0 and dly.unit=0) then dly.inspectedqty "
				+ "when (bi.unit=2 and dly.unit<>2) then dly.inspectedqty/cast(ai.unitrate1 as double) "
				+ " when (bi.unit<>2 and dly.unit=2) then dly.inspectedqty*ai.unitrate1 "
				+ "else dly.inspectedqty end as inspectedqty, "
				+ " ifnull(bi.inspectqty,0) as inspectqty "
				+ " FROM (select vchcode,vchtype, sourcevchcode, sourcevchtype,sourcedlyorder,ptypeid,max(needinspectqty) as needinspectqty,sum(inspectedqty) as inspectedqty,unit "
				+ "from inspectionbakdly   " 
				+ " where isdownload<1   " 
				+ " group by sourcevchcode,sourcevchtype,vchcode,vchtype,unit,sourcedlyorder,ptypeid    ) dly "
				+ " left join (select vchcode,vchtype,sourcevchcode, sourcevchtype,sourcedlyorder,ptypeid, sum(inspectedqty) as inspectedqty,sum(inspectqty) as inspectqty,max(comment) as comment,"
				+ " sourcedlyorder,unit from inspectionbakdly "
				+ " where isdownload>0 "
				+ " group by ptypeid,vchcode,vchtype,sourcedlyorder,unit  " 
				+ " ,sourcevchcode, sourcevchtype) bi on bi.ptypeid=dly.ptypeid and bi.sourcevchcode = dly.sourcevchcode and bi.sourcevchtype = dly.sourcevchtype and bi.sourcedlyorder=dly.sourcedlyorder and bi.vchtype=dly.vchtype "
				+ " left join t_base_ptype ai on ai.typeid=dly.ptypeid ");
	}
	
	@Override
	protected void getBillListData(int offset) {
		String loginid = Constants.OPERATORID;
		
		// The order must match the placeholders. Four loginids go to the btype, two stock and
		// ptype limit joins. vchtype is used twice: 0 selects every type with d.type=2, otherwise
		// it must match exactly. A checked box restricts the list to unsubmitted vouchers. Without
		// canViewOther only the operator's own vouchers appear. The customer limit is for saletype
		// 1, the vendor limit for saletype -1, the stock limit is used twice for ktypeid and
		// ktypeid2, and the product limit is last.
		final String[] args = { loginid, loginid, loginid, loginid,
								String.valueOf(vchtype), String.valueOf(vchtype), checkbox_All.isChecked() ? "1" : "0",
								canViewOther ? "1" : "0", loginid,
								controlCtypeLimit ? "1" : "0", controlVtypeLimit ? "1" : "0",
								controlKtypeLimit ? "1" : "0", controlKtypeLimit ? "1" : "0",
								controlPtypeLimit ? "1" : "0"};
		// Rebuilding before every page keeps the summed quantities in step with the latest detail
		// rows.
		getTempData();
		mListItem.addAll(db.queryForList(
		new SQLiteTemplate.RowMapper<Map<String, Object>>() {
			@Override
			public Map<String, Object> mapRow(Cursor rs, int rowNum) {
				Map<String, Object> row = new HashMap<String, Object>();

				row.put("checked", false);
				row.put("number", rs.getString(rs.getColumnIndex("number")));
				row.put("date", rs.getString(rs.getColumnIndex("date")));
				row.put("bfullname", rs.getString(rs.getColumnIndex("bfullname")));
				int count = rs.getInt(rs.getColumnIndex("submitcount"));
				int isdownload = rs.getInt(rs.getColumnIndex("isdownload"));
				// A summed isdownload of 0 means no detail row has been downloaded yet, and this
				// takes precedence over the submit count.
				if( isdownload == 0 )
				{
					row.put("status", getRString(R.string.BillList_sub_download));
				}
				else
				{
					if (count == 0) {
						row.put("status", getRString(R.string.BillList_sub_unsubmit));
					} else {
						// A count above 0 is formatted into the "submitted n times" text.
						row.put("status", String.format(getRString(R.string.BillList_sub_submittimes),
								count));
					}
				}
				int over = rs.getInt(rs.getColumnIndex("over"));
				// The SQL gives 0 when needed minus inspected minus this-time is below 1e-8, a
				// negative remainder included. Example: 10-6-4 = 0 gives 0, while 10-3-2 = 5 gives
				// 1.
				if(over==0)
				{
					row.put("over", getRString(R.string.over));
				}else{
					row.put("over", getRString(R.string.notover));
				}
				
				// The displayed inspected quantity is prior plus this-time, and the remaining
				// quantity is the absolute value of the difference.
				row.put("qty", ComFunc.RemoveZero(rs.getDouble(rs.getColumnIndex("qty"))));
				row.put("inspectedqty", ComFunc.RemoveZero(rs.getDouble(rs.getColumnIndex("inspectedqty"))));
				row.put("notinspectqty", ComFunc.RemoveZero(rs.getDouble(rs.getColumnIndex("notinspectqty"))));
				row.put("inspectqty", ComFunc.RemoveZero(rs.getDouble(rs.getColumnIndex("inspectqty"))));
				row.put("vchname", rs.getString(rs.getColumnIndex("vchname")));
				row.put("loginname", rs.getString(rs.getColumnIndex("loginname")));
				row.put("summary", rs.getString(rs.getColumnIndex("summary")));
				// Ids are kept as ints so that diffViewBillParam can cast them back to Integer.
				row.put("vchtype", rs.getInt(rs.getColumnIndex("vchtype")));
				row.put("vchcode", rs.getInt(rs.getColumnIndex("vchcode")));

				row.put("sourcevchtype", rs.getInt(rs.getColumnIndex("sourcevchtype")));
				row.put("sourcevchcode", rs.getInt(rs.getColumnIndex("sourcevchcode")));

				return row;
			}
		}, "select a.number,a.date,a.vchtype,a.vchcode,"
		+"b.fullname as bfullname,a.submitcount, "
		+"c.needinspectqty as qty,(c.inspectedqty+c.inspectqty) as inspectedqty,c.inspectqty," 
		+"abs(c.needinspectqty-c.inspectedqty-c.inspectqty) as notinspectqty, "
		+" case when (c.needinspectqty-c.inspectedqty-c.inspectqty)<0.00000001 then 0 else 1 end as over, "
		+"d.vchname,f.loginname,a.summary,a.sourcevchtype,a.sourcevchcode,c3.isdownload from inspectiondlyndx a "
		+"left join t_base_btype b on a.btypeid=b.typeid "
		+"left join ( "
						+" select sourcevchcode,sourcevchtype,sum(ifnull(inspectedqty,0)) as inspectedqty,sum(needinspectqty) as needinspectqty,sum(inspectqty) as inspectqty "
						+" from inspectionbakdlytemp detail group by sourcevchcode,sourcevchtype"
						+") c on a.sourcevchcode=c.sourcevchcode and a.sourcevchtype=c.sourcevchtype "
						
						+" left join (select vchcode,sum(isdownload) as isdownload from inspectionbakdly group by vchcode) c3 on c3.vchcode=a.vchcode "
						+"left join t_base_vchtype d on a.vchtype=d.vchtype "
						+"left join t_sys_loginuser f on a.loginid=f.loginid left join t_base_btypelimit bl on a.btypeid = bl.typeid and bl.loginid=? left join t_base_stocklimit sl on a.ktypeid = sl.typeid and sl.loginid=? left join t_base_stocklimit sl2 on a.ktypeid2 = sl2.typeid and sl2.loginid=? left join (select distinct vchcode from inspectionbakdly dly left join t_base_ptypelimit pl "
						+"           on dly.ptypeid = pl.typeid and pl.loginid=? "
						+"           where dly.ptypeid <> '' and pl.rowid is null) bak on a.vchcode=bak.vchcode"
		+" where ((?='0' and d.type=2)"
		+" or ?=a.vchtype)"
		+" and (?='0' or a.submitcount=0) "
		+" and (?='1' or a.loginid = ?)"
		+" and (d.saletype=0 or (d.saletype=1 and (?='0' or a.btypeid = '' or not bl.rowid is null))"
		+" or "
		+"	 (d.saletype=-1 and (?='0' or a.btypeid = '' or not bl.rowid is null))) "
		+" and (?='0' or a.ktypeid = '' or not sl.rowid is null)"
		+" and (?='0' or a.ktypeid2 = '' or not sl2.rowid is null)"
		+" and (?='0' or bak.vchcode is null)"
		,args, offset, 20));

		// The count repeats the list query's joins and filters with the same args, so the reported
		// total matches the rows that can be paged.
		listView.loadComplete(db.getCount("select a.number "
				
				+ "from inspectiondlyndx a "
					+"left join t_base_btype b on a.btypeid=b.typeid "
					+"left join ( "
					+" select sourcevchcode,sourcevchtype,sum(inspectedqty) as inspectedqty,sum(needinspectqty) as needinspectqty,sum(inspectqty) as inspectqty "
					+" from inspectionbakdlytemp detail group by sourcevchcode,sourcevchtype"
					+") c on a.sourcevchcode=c.sourcevchcode and a.sourcevchtype=c.sourcevchtype "
					
					+" left join (select vchcode,sum(isdownload) as isdownload from inspectionbakdly group by vchcode) c3 on c3.vchcode=a.vchcode "
					+"left join t_base_vchtype d on a.vchtype=d.vchtype "
					+"left join t_sys_loginuser f on a.loginid=f.loginid left join t_base_btypelimit bl on a.btypeid = bl.typeid and bl.loginid=? left join t_base_stocklimit sl on a.ktypeid = sl.typeid and sl.loginid=? left join t_base_stocklimit sl2 on a.ktypeid2 = sl2.typeid and sl2.loginid=? left join (select distinct vchcode from inspectionbakdly dly left join t_base_ptypelimit pl "
					+"           on dly.ptypeid = pl.typeid and pl.loginid=? "
					+"           where dly.ptypeid <> '' and pl.rowid is null) bak on a.vchcode=bak.vchcode"
		+" where ((?='0' and d.type=2)"
		+" or ?=a.vchtype)"
		+" and (?='0' or a.submitcount=0) "
		+" and (?='1' or a.loginid = ?)"
		+" and (d.saletype=0 or (d.saletype=1 and (?='0' or a.btypeid = '' or not bl.rowid is null))"
		+" or "
		+"	 (d.saletype=-1 and (?='0' or a.btypeid = '' or not bl.rowid is null))) "
		+" and (?='0' or a.ktypeid = '' or not sl.rowid is null)"
		+" and (?='0' or a.ktypeid2 = '' or not sl2.rowid is null)"
		+" and (?='0' or bak.vchcode is null)",args));
	}
	
	@Override
	protected void diffViewBillParam(Map<String, Object> row, Intent intent) {
		// The source voucher ids stored by the row mapper are forwarded to the opened bill.
		intent.putExtra("sourcevchtype", (Integer)row.get("sourcevchtype"));
		intent.putExtra("sourcevchcode", (Integer)row.get("sourcevchcode"));
	}

	@Override
	protected void newBill() {
		// A new bill is created by downloading a source voucher, and the partner and store extras
		// are sent empty.
		if (billMap.containsKey(vchtype)) {
			Intent intent = new Intent();
			intent.setClass(mContext, DownloadBill.class);
			intent.putExtra("vchtype", vchtype);
			intent.putExtra("btypeid", "");
			intent.putExtra("bfullname", "");
			intent.putExtra("outktypeid", "");
			intent.putExtra("outkfullname", "");
			intent.putExtra("inktypeid", "");
			intent.putExtra("inkfullname", "");
			
			startActivityForResult(intent, TO_DOWNLOADBILL_REQUESTCODE);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TO_DOWNLOADBILL_REQUESTCODE:
			// The list is reloaded only when DownloadBill reports success; every result is still
			// passed on to the superclass afterwards.
			if (resultCode == RESULT_OK) {
				refreshList();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
