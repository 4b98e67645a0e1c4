/*
 * Edits one product line of a stock-check bill by filling the hooks of CheckBillDetailParent: view
 * setup, read-only state, clearing, the product lookup SQL, binding a found product, validation,
 * building the list item, and reloading a saved item. Only quantity and comment are entered.
 * Price, discount and total are written as 0. A barcode scan finds a product, adds it, and may
 * restore the block number and production date typed for that same product last time. A
 * TextWatcher on the block-number field keeps that value in lasttimeBlockno.
 */
package com.nordenia.wlbstockmanage.stockcheck;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbstockmanage.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class StockCheckDetail extends CheckBillDetailParent {

    EditText edtcomment;

    @Override
    protected void setDifferentVisible() {
        // 初始化控件
        edtType.setEnabled(false);
        // The screen itself watches the quantity field, so its afterTextChanged below runs on
        // every quantity edit.
        edtQty.addTextChangedListener(this);
    }

    @Override
    protected void initDiffrentView() {
        edtBlockNo.addTextChangedListener(new BlockNoTextChanged());
        edtQty = (EditText) findViewById(R.id.ptype_qty);
        edtType = (EditText) findViewById(R.id.ptype_type);
        edtcomment = (EditText) findViewById(R.id.ptype_comment);
        // 获取全局单位配置
        defaultUnit = getConfigByInteger("idefaultunit") + 1;
        if (defaultUnit != 1 && defaultUnit != 2){
            defaultUnit = 1;
        }
    }

    @Override
    protected void setReadonlyDifferentVisible() {
        edtQty.setEnabled(false);
        edtQty.setSelectAllOnFocus(false);
        edtcomment.setEnabled(false);
    }

    @Override
    protected void clearDifferentData() {
        edtType.setText("");
        edtQty.setText("");
        edtcomment.setText("");
    }

    @Override
    protected String getSearchInfoSQL(String wherename) {
        // wherename is pasted in as a column name, while the searched value is bound as a
        // parameter. blockno and prodate are returned empty, so a freshly found product starts
        // without them.
        return "SELECT [typeid],[barcode],[usercode],[fullname],[standard],[unit1],[unit2],[type],unitrate1,bblockno,'' as blockno,'' as prodate FROM [t_base_ptype] " +
                "WHERE " + wherename + " = ?";
    }

    @Override
    protected void bandingDifferentDataInfo(JSONObject jObj) {
        try {
            edtType.setText(jObj.getString("type"));
            // bblockno equal to 1 enables the block number, the production-date picker and the
            // change button together; any other value disables all three. If "type" is missing,
            // the exception skips this step, yet quantity still becomes 1.
            edtBlockNo.setEnabled(jObj.getInt("bblockno") == 1);
            ll_prodate.setClickable(edtBlockNo.isEnabled());
            btnChangeBlockNo.setEnabled(edtBlockNo.isEnabled());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        edtQty.setText("1");
        edtcomment.setText("");
    }

    @Override
    protected void OnSearchPtypeClick() {
        String ptypename = edtPtype.getText().toString().trim();
        Ptype(ptypename);
    }

    /**
     * 检查数据的其他信息
     *
     * @return 校验是否通过
     */
    @Override
    protected boolean CheckData(boolean isScan) {
        // Returns false with no message when nothing at all has been entered. Otherwise the first
        // failing check shows its message: missing product, zero quantity, then quantity above
        // 100,000,000.
        if (typeid.equals("")
                && edtPtype.getText().toString().equals("")
                && edtQty.getText().toString().equals("")
                && edtcomment.getText().toString().equals("")) {
            return false;
        } else if (edtPtype.getText().toString().equals("") || typeid.equals("")) {
            showToast(R.string.PtypeDetailInfo_msg_wrongempty);
            edtPtype.setFocusable(true);
            return false;
        } else {
            // 100000000 itself passes while 100000000.5 is rejected. Negative quantities pass both
            // checks.
            if (ComFunc.StringToDouble(edtQty.getText().toString()) == 0) {
                showToast(R.string.PtypeDetailInfo_msg_wrongzerocunhuo);
                edtQty.setFocusable(true);
                return false;
            } else if ((ComFunc.StringToDouble(edtQty.getText().toString())) > 100000000) {
                Toast.makeText(this, R.string.CheckBill_msg_wronglargecunhuo, Toast.LENGTH_LONG).show();
                edtQty.setFocusable(true);
                return false;
            }
        }
        return true;
    }

    @Override
    protected void putDifferentListItem(HashMap<String, Object> item) {
        // Quantity is stored as formatted text, and the value fields are fixed at 0, so the item
        // carries no amount.
        item.put("qty", ComFunc.QtyZeroToEmpty(ComFunc.StringToDouble(edtQty.getText().toString())));
        item.put("price", 0);
        item.put("discount", 0);
        item.put("total", 0);
        item.put("comment", edtcomment.getText().toString());
        // 自定义信息为当前修改的单据属性
        item.put("userdefined01", userDefined01);
        item.put("userdefined02", userDefined02);
        item.put("goodsno", goodsno);
    }

    @Override
    protected void displayDiffDetailInfo(HashMap<String, Object> list_item) {
        // 显示单据的用户自定义信息
        userDefined01 = list_item.get("userdefined01").toString();
        userDefined02 = list_item.get("userdefined02").toString();
        goodsno = Integer.parseInt(list_item.get("goodsno").toString());
        // The watcher is detached while qty is filled in, so the loaded value is not put through
        // editStringToDouble, and is attached again afterwards.
        edtQty.removeTextChangedListener(this);
        edtType.setText((String) list_item.get("type"));
        edtcomment.setText((String) list_item.get("comment"));
        edtQty.setText(list_item.get("qty").toString());
        edtQty.requestFocus();
        edtQty.selectAll();
        edtQty.addTextChangedListener(this);
        // Block-number editing is allowed only when the screen is not read-only and the product
        // tracks block numbers.
        edtBlockNo.setEnabled(!isReadonly && Integer.valueOf(list_item.get("bblockno").toString()) == 1);
        ll_prodate.setClickable(edtBlockNo.isEnabled());
        btnChangeBlockNo.setEnabled(edtBlockNo.isEnabled());
    }

    @Override
    protected void addPtypeByBarcode(String barCode) {
        // 通过条码扫描，查询出一个商品
        String temptypeid = db.getStringFromSQL(
                "select a.typeid from t_base_ptype a " +
                        "left join t_base_ptypelimit pl on a.typeid = pl.typeid and pl.loginid=? " +
                        "where a.barcode = ? and a.sonnum = 0 and (?='0' or not pl.rowid is null)",
                new String[]{Constants.OPERATORID, barCode,isContorlPtype?"1":"0"});
        if (temptypeid.compareTo("") == 0) {
            ToastUtil.showMessage(mContext, getRString(R.string.BillParent_msg_noptypebybarcode));
        } else {
            typeid = temptypeid;
            addOnePtype();
            // Runs after addOnePtype, so a restored block number and date are applied to the
            // product just added.
            LoadPreviousBlockNo(typeid);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s == edtQty.getEditableText()) {
            // Only edits to the quantity field go through editStringToDouble; other fields that
            // report to this watcher are ignored.
            editStringToDouble(s, 4);
        }
    }

    @Override
    protected void diffSetAfterAddPtype() {
        // Each repeated add of the product raises the quantity by one, for example "3" becomes 4.
        edtQty.setText(ComFunc.QtyZeroToEmpty(ComFunc.StringToDouble(edtQty.getText().toString()) + 1));
    }


    /**
     * 载入该商品上次保存的批号和生产日期
     */
    private void LoadPreviousBlockNo(String ptypeid) {
        // Restoring happens only when the same product is scanned twice in a row. The
        // previousblockno setting must be on and the block number must be editable. A different
        // product clears the remembered values and becomes the new reference, so its first scan
        // never restores anything.
        if (lasttimePtypeid.equals(ptypeid)) {
            if (getConfigByBoolean("previousblockno") && edtBlockNo.isEnabled()) {
                setBlockNoText(lasttimeBlockno);
                SetProDateText(lasttimeProdate);
            }
        } else {
            lasttimeBlockno = "";
            lasttimeProdate = "";
            lasttimePtypeid = ptypeid;
        }
    }


    /**
     * Records the typed block number only while blocknoChanged is set and a product is selected;
     * this is the value LoadPreviousBlockNo restores.
     */
    class BlockNoTextChanged implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (blocknoChanged && typeid.compareTo("") != 0) {
                lasttimeBlockno = edtBlockNo.getText().toString();
            }
        }

    }
}
