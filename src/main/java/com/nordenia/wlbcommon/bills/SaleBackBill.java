/*
 * Sale return form built on AllBillParent. It adds an account total that is filled from either a
 * cursor or a JSON title, and shown only for data type 14. The form checks the customer and a
 * limit on that total, and writes the receive account and total into the bill's index row.
 */
package com.nordenia.wlbcommon.bills;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.common.ComFunc;

import org.json.JSONException;
import org.json.JSONObject;

public class SaleBackBill extends AllBillParent 
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void displaySelfBillTitle(Cursor cursor) {
        // Fills the account total from the header row; ComFunc.TotalZeroToEmpty formats the
        // number.
        textview_accounttotal.setText(ComFunc.TotalZeroToEmpty(cursor.getDouble(cursor.getColumnIndex("accounttotal"))));
    }	 	
    
    @Override
    protected void displayDifferentNdxData(JSONObject title) {
    	try {
			// A JSON title without "accounttotal" throws, and the exception is only printed,
			// leaving the field as it was.
			textview_accounttotal.setText(ComFunc.TotalZeroToEmpty(title.getDouble("accounttotal")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    @Override
    protected void setSelfVisible() {
        super.setSelfVisible();
        label_kfullname.setText(getRString(R.string.BillParent_sub_receipt));
    }

    @Override
    protected void setSelfDefaultData() {
        // Moves the default warehouse to outktypeid before the parent's defaults run, so they see
        // the moved value.
        outktypeid = inktypeid;
        inktypeid = "";
        super.setSelfDefaultData();
    }

    @Override
    protected void setBillTitleVisible(int datatype,boolean isvisible)
    {
        if(isvisible){
            switch (datatype){
            // Only data type 14 with isvisible set shows the account total row; all other calls
            // leave visibility unchanged.
            case 14:
            	ll_accounttotal.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    @Override
    protected boolean checkTitleData()
    {
        if(ll_customer.getVisibility() == View.VISIBLE){
            if(btypeid.compareTo("") == 0){
                //请选择客户
                showToast(getRString(R.string.BillParent_msg_enterctype));
                return false;
            }
        }
        // A shown account total above 1000000000 is refused; exactly 1000000000 passes.
        if(ll_accounttotal.getVisibility() == View.VISIBLE&&
                ComFunc.StringToDouble(textview_accounttotal.getText().toString()) > 1000000000){
            //应收帐应小于10亿
            showToast(getRString(R.string.BillParent_msg_artotalmaxerror));
            return false;
        }
        return super.checkTitleData();
    }
    
    @Override
    protected void insertDataBaseNdxData(ContentValues ndx)
    {
        // The account comes from the local "receiveaccount" config, and accountTotal is stored as
        // the field's displayed text.
        ndx.put("account", getConfigByString("receiveaccount"));
        ndx.put("accountTotal", textview_accounttotal.getText().toString());
    }
}
