/*
 * Return bill screen on AllBillParent. It relabels the partner and total fields for a vendor and a
 * payable total, picks the partner through Btype, and defaults the partner from local config. It
 * also shows, checks and saves the account total.
 */
package com.nordenia.wlbstockmanage.bills;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;

import com.nordenia.wlbcommon.bills.AllBillParent;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbstockmanage.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退货单
 */
public class PurchasesBackBill extends AllBillParent {

	@Override
	protected void setSelfVisible() {
		super.setSelfVisible();
		label_bfullname.setText(getRString(R.string.vendorname));
		label_accounttotal.setText(getRString(R.string.payaccounttotal));
	}

	@Override
	protected void selectBType() {
		Btype();		
	}

	@Override
	protected void setSelfDefaultData() {
		isContorlBtype	= getServerConfigByBoolean(getString(R.string.basic_gongyingshang));
		// The default partner id is read from the local t_sys_config row named 'btype' and set
		// before super.setSelfDefaultData runs.
		btypeid 		= db.getStringFromSQL("select value from t_sys_config where name = 'btype'",null);	// 本地缓存客户id
		super.setSelfDefaultData();
	}

	@Override
	protected boolean checkTitleData() {
		// Checks run in order and stop at the first failure: first a visible partner row with an
		// empty id, then a visible total above 1000000000, so 1000000001 is refused while
		// 1000000000 passes. Only after both pass are the detail lines checked.
		if(ll_customer.getVisibility()==View.VISIBLE && btypeid.compareTo("") == 0){
			showToast(getRString(R.string.BillParent_msg_entervtype));
		}else if(ll_accounttotal.getVisibility() == View.VISIBLE && ComFunc.StringToDouble(textview_accounttotal.getText().toString()) > 1000000000){
			showToast(getRString(R.string.BillParent_msg_aptotalmaxerror));
		}else{
			return checkDetailData();
		}
		return false;
	}

	@Override
	protected void setBillTitleVisible(int datatype, boolean isvisible) {
		if(isvisible){
			switch(datatype){
			// Only datatype 14 is handled here; it shows the account total row.
			case 14 : 
				ll_accounttotal.setVisibility(View.VISIBLE);break;
			}
		}
	}

	@Override
	protected void displaySelfBillTitle(Cursor cursor) {
		textview_accounttotal.setText(ComFunc.TotalZeroToEmpty(cursor.getDouble(cursor.getColumnIndex("accounttotal"))));
	}

	@Override
	protected void displayDifferentNdxData(JSONObject title) {
		try {
			textview_accounttotal.setText(ComFunc.TotalZeroToEmpty(title.getDouble("accounttotal")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void insertDataBaseNdxData(ContentValues ndx) {
		ndx.put("account", getConfigByString("payaccount"));
        // The account comes from the "payaccount" setting, and the total is saved as the text
        // shown in the field.
        ndx.put("accountTotal", textview_accounttotal.getText().toString());
    }
}
