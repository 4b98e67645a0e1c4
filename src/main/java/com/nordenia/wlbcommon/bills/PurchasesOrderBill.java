/*
 * Purchase order form built on AllBillParent, filling its hooks for this bill type. It shows the
 * arrival date and sets the default supplier from the 'btype' system config. The default warehouse
 * is moved into outktypeid. The warehouse labels are renamed, and the supplier and arrival date
 * are checked before the item lines.
 */
package com.nordenia.wlbcommon.bills;

import android.database.Cursor;
import android.view.View;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.util.CommonUtil;
import com.nordenia.wlbmiddleware.common.ComFunc;

import java.util.Date;

public class PurchasesOrderBill  extends AllBillParent 
{	
	@Override
	protected void displaySelfBillTitle(Cursor cursor) {
		// The tag keeps the parsed arrival date and the text keeps the raw string.
		textview_arivedate.setTag(ComFunc.StringToDate(cursor.getString(cursor.getColumnIndex("arrivedate"))));
		textview_arivedate.setText(cursor.getString(cursor.getColumnIndex("arrivedate")));
	}
	
	@Override
	protected void selectBType(){
		Btype();
	}

	@Override
	protected void setSelfDefaultData() {
		mDate = new Date();
		SetAriveDate(mDate);
		// The default supplier comes from t_sys_config and is cleared when
		// CommonUtil.hasCtypeLimit rejects it under the supplier control setting.
		btypeid = db.getStringFromSQL("select value from t_sys_config where name = 'btype'", null);
        // The default warehouse moves from inktypeid to outktypeid and inktypeid is emptied; the
        // pair is then checked with hasKtypeLimit.
        outktypeid = inktypeid;
        inktypeid = "";
		isContorlBtype = getServerConfigByBoolean(getString(R.string.basic_gongyingshang));
		if(btypeid.compareTo("") != 0){
			if(CommonUtil.hasCtypeLimit(db, btypeid, isContorlBtype)){
				textview_bfullname.setText(db.getStringFromSQL("select fullname from t_base_btype where typeid = ?", new String[]{btypeid}));
			}else{
				btypeid = "";
			}
		}
		if(outktypeid.compareTo("") != 0){
			if(CommonUtil.hasKtypeLimit(db, outktypeid, isContorlKtype)){
				textview_kfullname.setText(db.getStringFromSQL("select fullname from t_base_stock where typeid = ?", new String[]{outktypeid}));
			}else{
				outktypeid = "";
			}
		}
	}

	
	@Override
	protected void setSelfVisible() {
		ll_kfullname2.setVisibility(View.GONE);
		label_bfullname.setText(getRString(R.string.vendorname));
		label_kfullname.setText(getRString(R.string.BillParent_sub_receipt));
	}

	@Override
	protected boolean checkTitleData(){
		if(ll_customer.getVisibility() == View.VISIBLE){
			if(btypeid.compareTo("") == 0){
				//请选择供应商
				showToast(getRString(R.string.BillParent_msg_entervtype));
				return false;
			}
		}
		
		try {
			// An arrival date before 1989-12-30 is refused when the date row is shown. Any parse
			// or compare exception is only printed, and the check goes on to checkDetailData.
			Date mindate = ComFunc.StringToDate("1989-12-30");
			Date date = ComFunc.StringToDate(textview_arivedate.getText().toString());		
			if(ll_date.getVisibility() == View.VISIBLE){
				if(ComFunc.daysBetween(mindate, date)<0){
					//到货日期早于1989-12-30
					showToast(getRString(R.string.BillParent_msg_dateerror));
					return false;
				}				
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return checkDetailData();
	}
}
