/*
 * Transfer bill screen that moves quantities from an outgoing stock to an incoming stock without
 * prices. It fills AllBillParent's hooks: rows show name and quantity, and the total is a quantity
 * sum only. Product picking is tied to the outgoing stock, and price, discount and total are
 * blanked, never fetched. Defaults clear the counterpart and drop stocks the operator may not use.
 * Checks require both visible stocks filled and different, plus valid detail rows.
 */
package com.nordenia.wlbcommon.bills;

import android.content.Intent;
import android.view.View;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.util.CommonUtil;
import com.nordenia.wlbmiddleware.baseinfo.PtypeInfoActivity;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.ToastUtil;

import java.util.HashMap;

public class TransferringBill extends AllBillParent {

	@Override
 	protected int getResource() {
		return R.layout.bill_detail_pqty;
	}

	@Override
	protected String[] getFrom() {
		return new String[] { "namedisp", "qtydisp" };
	}

	@Override
	protected int[] getTo() {
		return new int[] { R.id.textview_pfullname, R.id.textview_qty };
	}
	
	@Override
	public void RefreshTotal() {
		// Sums "qty" over every row, e.g. rows of 2 and 3.5 give 5.5; the label is cleared
		// whenever QtyZeroToEmpty returns an empty string.
		double qty = 0;
		for (HashMap<String, Object> data : listItem) {
			qty += ComFunc.StringToDouble(data.get("qty").toString());
		}

		String sqty = ComFunc.QtyZeroToEmpty(qty);
		if (!sqty.equals("")) {
			textview_qtyallshow.setText(getRString(R.string.BillParent_sub_qtyall));
		} else {
			textview_qtyallshow.setText("");
		}
		textview_qtyall.setText(sqty);
	}

	@Override
	protected void selectPtype() {
		// The empty branch means nothing is opened while checkIsGathering returns true.
		if(checkIsGathering());
		else {
			Intent intent = new Intent(mContext,PtypeInfoActivity.class);
			intent.putExtra("btypeid", btypeid);
			// The outgoing stock is passed as ktypeid, so product selection works against the
			// stock being sent from.
			intent.putExtra("ktypeid", outktypeid);
			intent.putExtra("isMulSelect", true);
			intent.putExtra("displayQty", true);
			startActivityForResult(intent, TO_SELECT_PTYPE);
		}
	}

	@Override
	protected void addSelfMutilPtype(HashMap<String, Double> pricemap,
			HashMap<String, Double> discountmap, HashMap<String, Object> map,
			String typeid, double unitrate) {
		// Discount is 0.0 and price and total empty strings; with getPrePrice returning 0 and
		// needGetPriceFromServer false, no price is ever filled in.
		map.put("discount", 0.0);
		map.put("price", "");
		map.put("total", "");
	}

	@Override
	protected double getPrePrice(String ptypeid) {
		return 0.0;
	}

	@Override
	protected boolean needGetPriceFromServer(String ptypeid) {
		return false;
	}

	@Override
	protected void addSelfOnePtypeByPrice(double price,
			double discount, HashMap<String, Object> data,double unitrate) {
		data.put("discount", 0.0);
		data.put("price", "");
		data.put("total", "");
	}

	@Override
	protected void setSelfDefaultData() {
		btypeid = "";// 清空往来单位
		// Each stock is kept and its name shown only if hasKtypeLimit passes; otherwise it is
		// cleared, so checkTitleData later asks for it.
		if(inktypeid.compareTo("")!=0)
		{
			if(CommonUtil.hasKtypeLimit(db,inktypeid,isContorlKtype))
			{
				textview_kfullname2.setText(db.getStringFromSQL("select fullname from t_base_stock where typeid = ?",new String[]{inktypeid}));
			}else
			{
				inktypeid = "";
			}
		}
		if(outktypeid.compareTo("")!=0)
		{
			if(CommonUtil.hasKtypeLimit(db,outktypeid,isContorlKtype))
			{
				textview_kfullname.setText(db.getStringFromSQL("select fullname from t_base_stock where typeid = ?",new String[]{outktypeid}));
			}else
			{
				outktypeid = "";
			}
		}
	}

	@Override
	protected boolean checkTitleData() {
		// Tested in order: missing out stock, missing in stock, then both equal (e.g. both "K1"
		// gives diffoutktype); missing stocks only count when their row is visible.
		if(outktypeid.compareTo("")==0&&ll_kfullname.getVisibility()==View.VISIBLE){
			showToast(getRString(R.string.BillParent_msg_enteroutktype));
			return false;
		}
		else if(inktypeid.compareTo("")==0&&ll_kfullname2.getVisibility()==View.VISIBLE){
			showToast(getRString(R.string.BillParent_msg_enterinktype));
			return false;
		}
		else if(outktypeid.compareTo("")!=0&&inktypeid.compareTo("")!=0&&outktypeid.compareTo(inktypeid)==0){
			showToast(getRString(R.string.BillParent_msg_diffoutktype));
			return false;
		}
		return checkDetailData();
	}

	@Override
	protected boolean checkDetailData() {
		if(listItem.size()==0){
			ToastUtil.showMessage(mContext, getRString(R.string.pleasechooseptype));
			return false;
		}
		if(billCommonInf.IsControlBlockNoBill(vchtype)){
			// i is the 1-based row number put into the message; a row with bblockno 1 and an empty
			// blockno stops the save.
			int i=1;
			for(HashMap<String, Object> data:listItem){
				if(Integer.valueOf(data.get("bblockno").toString())==1&&data.get("blockno").toString().compareTo("")==0){
					showToast(String.format(getRString(R.string.Bill_msg_emptyblockno), i));
					return false;
				}
				i++;
			}
		}
		return true;
	}

	@Override
	protected void loadPrint(Intent intent) {
		intent.setClass(mContext, TransferringBillPrint.class);
	}

	@Override
	protected void setSelfVisible() {
		ll_date.setVisibility(View.GONE);
		ll_customer.setVisibility(View.GONE);
	}
}
