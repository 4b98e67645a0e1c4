/*
 * Adds wipe-zero and real-received totals to the shared bill editor for sale bills. RefreshTotal
 * sums the rows' "total" values into fSumTotal, and the two editable totals are then tied together
 * by afterTextChanged, so that editing one sets the other to fSumTotal minus the typed value. The
 * fields are linked only when the wipe-zero permission is held and the server config
 * "defaultotype" is positive; otherwise both are disabled. Every programmatic setText clears
 * isCanChange first, so the watcher ignores changes the code makes itself. The totals are saved by
 * insertDataBaseNdxData and restored from a cursor or from JSON.
 */
package com.nordenia.wlbcommon.bills;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/*
          * Description：XSD
          * 有抹零权限且服务端配置允许时，抹零合计与实收合计可互相联动修改
          * 否则两者均不可编辑
          */
public class SaleBill extends AllBillParent implements TextWatcher {

    /**
     * Re-entry guard for afterTextChanged: while false, text changes made by code are not
     * recomputed. This stops the two linked fields from updating each other endlessly.
     */
    Boolean isCanChange = true;
    /**
     * Rebuilt by RefreshTotal and is the base for both derived totals.
     */
    Double fSumTotal = 0d;       // 应收合计
    Double fWipezeroTotal = 0d;  // 抹零合计
    Double fRealTotal = 0d;      // 实收合计

    private LinearLayout ll_wipezerototal;
    private LinearLayout ll_realtotal;
    private EditText textview_wipezerototal;
    private EditText textview_realtotal;


    @Override
    protected void initDifferentView() {
        super.initDifferentView();
        ll_wipezerototal = (LinearLayout) findViewById(R.id.ll_wipezerototal);
        ll_realtotal = (LinearLayout) findViewById(R.id.ll_realtotal);
        textview_wipezerototal = (EditText) findViewById(R.id.textview_wipezerototal);
        textview_realtotal = (EditText) findViewById(R.id.textview_realtotal);
        //---------用来判断金额是否能改变--------------

        boolean salewipezero = getHasLimit(WlbMiddlewareApplication.getInstance().
                getString(R.string.Bill_permission_allowsalewipezero))
                && getServerConfigByInteger("defaultotype") > 0;
        // Without both conditions, the fields get no watcher and are disabled, so the totals stay
        // as loaded or computed.
        if(salewipezero){
            textview_wipezerototal.addTextChangedListener(this);
            textview_realtotal.addTextChangedListener(this);
        }else{
            textview_wipezerototal.setEnabled(false);
            textview_realtotal.setEnabled(false);
        }
    }

    @Override
    protected void setBillTitleVisible(int datatype, boolean isvisible) {
        // Only showing is handled; a false isvisible leaves the rows as they are.
        if (isvisible) {
            switch (datatype) {
                case 14:
                    ll_accounttotal.setVisibility(View.VISIBLE);
                    break;
                case 15:
                    ll_wipezerototal.setVisibility(View.VISIBLE);
                    break;
                case 16:
                    ll_realtotal.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    protected boolean isSupportRemotePrint(){
        return getConfigByBoolean("useprompteprint");
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Example: fSumTotal 100 and the user types 95 into real total, so wipe-zero becomes 5 and
        // is written into its field. That setText fires this method again, but isCanChange is
        // false, so nothing is recomputed. The finally block restores the flag even if parsing
        // throws.
        if (isCanChange) {
            isCanChange = false;
            try {

                // The Editable is compared by identity to tell which of the two watched fields
                // changed.
                if (s == textview_realtotal.getEditableText()) {
                    fRealTotal = editStringToDouble(s, 2);
                    fWipezeroTotal = fSumTotal - fRealTotal;
                    textview_wipezerototal.setText(ComFunc.TotalZeroToEmpty(fWipezeroTotal));
                } else if (s == textview_wipezerototal.getEditableText()) {
                    fWipezeroTotal = editStringToDouble(s, 2);
                    fRealTotal = fSumTotal - fWipezeroTotal;
                    textview_realtotal.setText(ComFunc.TotalZeroToEmpty(fRealTotal));
                }
            } finally {
                isCanChange = true;
            }
        }


    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    protected void RefreshTotal() {
        super.RefreshTotal();
        fSumTotal = 0d;
        // Adds up each row's "total" string as a double.
        for (HashMap<String, Object> row : listItem) {
            fSumTotal += ComFunc.StringToDouble(row.get("total").toString());
        }
        // Wipe-zero is kept and real total is derived from it. Example: rows 30 and 70 with
        // wipe-zero 5 give a real total of 95.
        isCanChange = false;
        fRealTotal = fSumTotal - fWipezeroTotal;
        textview_realtotal.setText(ComFunc.TotalZeroToEmpty(fRealTotal));
        isCanChange = true;
    }

    /**
     * Parses the field and cuts its text to the given number of decimals by deleting the single
     * character just past the limit. Empty text gives 0.
     */
    private double editStringToDouble(Editable edit, int digit) {
        double dblReturn = 0d;
        String temp = edit.toString();
        if (temp.compareTo("") == 0)
            dblReturn = 0d;
        else {
            int posDot = temp.indexOf(".");
            // Leading-dot input: ".123" with digit 2 loses the char at index 3, becoming ".12",
            // and is parsed as "0.120", which gives 0.12.
            if (posDot == 0) {
                if (temp.length() - 1 > digit) {
                    edit.delete(digit + 1, digit + 2);
                }

                dblReturn = ComFunc.StringToDouble(String.format("0%s0", edit.toString()));
            } else {
                // Example: "12.345" has posDot 2 and three decimals, so the char at index 5 is
                // deleted, leaving "12.34".
                if (posDot > 0 && (temp.length() - posDot - 1) > digit) {
                    edit.delete(posDot + digit + 1, posDot + digit + 2);
                }
                dblReturn = ComFunc.StringToDouble(edit.toString());
            }
        }
        return dblReturn;

    }

    @Override
    protected boolean checkTitleData() {
        // Checks run in order and the first failure shows a toast and returns false. Only totals
        // in visible rows are limited to 1000000000, and only when every check passes does the
        // base validation run.
        boolean result = false;
        if (ll_customer.getVisibility() == View.VISIBLE && btypeid.compareTo("") == 0) {
            showToast(getRString(R.string.BillParent_msg_enterctype));
        } else if (ll_accounttotal.getVisibility() == View.VISIBLE
                && ComFunc.StringToDouble(textview_accounttotal.getText().toString()) > 1000000000) {
            showToast(getRString(R.string.BillParent_msg_artotalmaxerror));
        } else if (ll_wipezerototal.getVisibility() == View.VISIBLE && fWipezeroTotal > 1000000000) {
            showToast(getRString(R.string.BillParent_msg_wztotalmaxerror));
        } else if (ll_realtotal.getVisibility() == View.VISIBLE && fRealTotal > 1000000000) {
            showToast(getRString(R.string.BillParent_msg_rtotalmaxerror));
        } else {
            result = super.checkTitleData();
        }
        return result;
    }

    @Override
    protected void insertDataBaseNdxData(ContentValues ndx) {
        ndx.put("account", getConfigByString("receiveaccount"));
        ndx.put("accounttotal", textview_accounttotal.getText().toString());
        // The stored numbers, not the field texts, are written for wipe-zero and real total.
        ndx.put("wipezerototal", fWipezeroTotal);
        ndx.put("realtotal", fRealTotal);
    }

    @Override
    protected void clearDifferentData() {
        fSumTotal=0d;
        // The fields are cleared before the numbers are zeroed, so the fields end at zero whatever
        // the watcher computes from the empty text.
        textview_wipezerototal.setText("");
        textview_realtotal.setText("");
        fWipezeroTotal=0d;
        fRealTotal=0d;
    }

    @Override
    protected void displaySelfBillTitle(Cursor c){
        // The guard is off, so the three loaded values are shown as stored instead of recomputing
        // one another. fWipezeroTotal is restored so that a later RefreshTotal derives the real
        // total from it.
        isCanChange = false;
        textview_accounttotal.setText(ComFunc.TotalZeroToEmpty(c.getDouble(c.getColumnIndex("accounttotal"))));
        textview_wipezerototal.setText(ComFunc.TotalZeroToEmpty(c.getDouble(c.getColumnIndex("wipezerototal"))));
        textview_realtotal.setText(ComFunc.TotalZeroToEmpty(c.getDouble(c.getColumnIndex("realtotal"))));
        fWipezeroTotal = c.getDouble(c.getColumnIndex("wipezerototal"));
        isCanChange = true;
    }

    @Override
    protected void displayDifferentNdxData(JSONObject title){
        try {
            // Same loading rule as displaySelfBillTitle, with JSON as the source. A missing key is
            // caught and only printed.
            isCanChange = false;
            textview_accounttotal.setText(ComFunc.TotalZeroToEmpty(title.getDouble("accounttotal")));
            textview_wipezerototal.setText(ComFunc.TotalZeroToEmpty(title.getDouble("wipezerototal")));
            textview_realtotal.setText(ComFunc.TotalZeroToEmpty(title.getDouble("realtotal")));
            fWipezeroTotal = title.getDouble("wipezerototal");
            isCanChange = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setDifferentReadonly(){
        textview_wipezerototal.setEnabled(false);
        textview_realtotal.setEnabled(false);
    }
}
