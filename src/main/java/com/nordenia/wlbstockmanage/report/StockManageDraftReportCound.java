/*
 * A filter screen that fills the bill type choices when it is created. On select, it packs the
 * entered criteria into an Intent and starts either the draft report or the process report.
 */
package com.nordenia.wlbstockmanage.report;

import android.content.Intent;
import android.os.Bundle;

import com.nordenia.wlbcommon.report.DraftReportCound;

public class StockManageDraftReportCound extends DraftReportCound{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//单据类型数据
		getBillTypeData();		
	}
	
	/**
	 * intlist and strlist are parallel lists: the code at each position belongs to the name at the
	 * same position, so entries must be added in matching order. Both lists are cleared first so a
	 * second call does not duplicate them.
	 */
	private void getBillTypeData(){
		intlist.clear();
		strlist.clear();
		
		//进货订单
		intlist.add(150);
		//进货单
		intlist.add(34);
		//进货退货单
	    intlist.add(6);
	    //销售订单
	    intlist.add(151);
	    //销售单
	    intlist.add(11);
	    //销售退货单
	    intlist.add(45);
	    //调拨单
	    intlist.add(21);
	    
	    strlist.add("进货订单");
	    strlist.add("进货单");
	    strlist.add("进货退货单");
	    strlist.add("销售订单");
	    strlist.add("销售单");
	    strlist.add("销售退货单");
	    strlist.add("调拨单");
	    
	    // billtypeArray is the array form of strlist, in the same order as the codes in intlist.
	    billtypeArray = strlist.toArray(new String[strlist.size()]);
	}
	
	
	@Override
	protected void onSelectClickListener(){
		//获取各控件值
		billnumber = edtBillNumber.getText().toString().trim();
		memo = edtMemo.getText().toString().trim();
		
		//将选中条件添加到Intent
		Intent intent = new Intent();
		intent.putExtra("begindate", startDate);
		intent.putExtra("enddate", endDate);
		intent.putExtra("btypeid", btypeid);
		intent.putExtra("ktypeid", ktypeid);
		intent.putExtra("vchtype", vchtype);
		intent.putExtra("number", billnumber);
		intent.putExtra("summary", memo);
		
		//启动Activity
		if (pageparam == 0){
			intent.setClass(mContext, StockManageDraftReportActivity.class);
		}
		else{
			intent.setClass(mContext, StockManageProcessReportActivity.class);	
		}
		
		mContext.startActivity(intent);
	}

}
