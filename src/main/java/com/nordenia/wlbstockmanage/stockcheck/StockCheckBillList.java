/*
 * Lists the locally stored stock-check bills page by page and submits the checked ones.
 * getBillListData fills mListItem from dlyndx, joined to store, checker and operator names. It
 * filters by submission state, operator, store limits and product limits. countSql repeats the
 * same filters so that the total matches the rows shown. billMap opens type 500 bills in
 * StockCheckBill.
 */
package com.nordenia.wlbstockmanage.stockcheck;

import android.annotation.SuppressLint;
import android.database.Cursor;

import com.nordenia.wlbcommon.bills.BillList;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbstockmanage.R;
import com.nordenia.wlbstockmanage.common.CommFunc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StockCheckBillList extends BillList {

    @Override
    protected void setViewTitle() {
        this.getActionBar().setTitle(R.string.stockchecklist);
        this.getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @SuppressLint("UseSparseArrays")
    @Override
    protected void initBillDictionary() {
        billMap = new HashMap<>();
        // 500 is the vchtype that StockCheckBill sets for its bills.
        billMap.put(500, StockCheckBill.class);
    }

    @Override
    protected void initTableAdapterField() {
        // Each field name is a key that mapRow puts into a row; only date and status are given a
        // width.
        tableAdapter.addField("date",
                getRString(R.string.BillList_sub_fielddate), 150);
        tableAdapter
                .addField("kfullname", getRString(R.string.CheckBillList_sub_fieldkfullname));
        tableAdapter.addField("efullname", getRString(R.string.CheckBillList_sub_fieldefullname));
        tableAdapter.addField("enddate", getRString(R.string.CheckBillList_sub_fieldenddate));
        tableAdapter
                .addField("status",
                        getRString(R.string.BillList_sub_fieldstatus), 150);
        tableAdapter.addField("summary", getRString(R.string.CheckBillList_sub_fieldendsummary));
    }

    @Override
    protected void submitToServer() {
        StockCheckBillFactory factory = new StockCheckBillFactory(mContext, db);
        factory.submitBill(this.getCheckedRowVchcode(), "SubmitStorageCheck", false, new SubmitSuccess());
    }

    @Override
    protected void getBillListData(int curPage) {
        // enddate comes from dlyndx.date and checkdate from arrivedate, matching how
        // StockCheckBill stores them. bak lists each bill with a non-blank product line that has
        // no ptypelimit row for this operator.
        String sql = "select a.date as enddate,a.vchtype,a.vchcode,a.submitcount,a.arrivedate as checkdate,k.fullname as kfullname,e.fullname as efullname,f.loginname,a.summary "
                + "from dlyndx a "
                + " left join t_base_stock k on a.ktypeid=k.typeid left join t_base_employee e on a.etypeid=e.typeid left join t_sys_loginuser f on a.loginid=f.loginid "
                + "left join t_base_stocklimit sl on a.ktypeid = sl.typeid and sl.loginid=? "
                + "left join (select distinct vchcode from bakdly dly "
                + "left join t_base_ptypelimit pl "
                + "           on dly.ptypeid = pl.typeid and pl.loginid=? "
                + "           where dly.ptypeid <> '' and pl.rowid is null) bak on a.vchcode=bak.vchcode"
                + " where a.vchtype=? and"
                + " (?='0' or a.submitcount=0)" + " and"
                + " (?='1' or a.loginid = ?)" + " and"
                + " (?='0' or a.ktypeid = '' or not sl.rowid is null)" + " and"
                + " ?='1' and"
                + " (?='0' or bak.vchcode is null)";

        // countSql keeps the same placeholders in the same order as sql, so one param array binds
        // both; a filter changed in one query must change in the other.
        String countSql = "select a.vchcode from dlyndx a "
                + "left join t_base_stock k on a.ktypeid=k.typeid "
                + "left join t_base_stocklimit sl on a.ktypeid = sl.typeid and sl.loginid=? "
                + "left join (select distinct vchcode from bakdly dly "
                + "left join t_base_ptypelimit pl "
                + "           on dly.ptypeid = pl.typeid and pl.loginid=? "
                + "           where dly.ptypeid <> '' and pl.rowid is null) bak on a.vchcode=bak.vchcode"
                + " where a.vchtype=? and"
                + " (?='0' or a.submitcount=0)" + " and"
                + " (?='1' or a.loginid = ?)" + " and"
                + " (?='0' or a.ktypeid = '' or not sl.rowid is null)" + " and"
                + " ?='1' and"
                + " (?='0' or bak.vchcode is null)";

        // "1" from the box (only unsubmitted bills) hides submitted bills. canViewOther "1" shows
        // every operator's bills.
        // controlKtypeLimit "1" keeps only bills with a blank or permitted store. A "0" from
        // hasKtypeLimit returns no rows at all. controlPtypeLimit "1" hides the bills listed in
        // bak.
        String[] param = {Constants.OPERATORID, Constants.OPERATORID,
                String.valueOf(vchtype),
                checkbox_All.isChecked() ? "1" : "0",
                canViewOther ? "1" : "0",
                Constants.OPERATORID,
                controlKtypeLimit ? "1" : "0",
                CommFunc.hasKtypeLimit(db,
                        controlKtypeLimit) ? "1" : "0",
                controlPtypeLimit ? "1" : "0"};
        SQLiteTemplate.RowMapper<Map<String, Object>> rm = new SQLiteTemplate.RowMapper<Map<String, Object>>() {

            @Override
            public Map<String, Object> mapRow(Cursor c, int index) {
                Map<String, Object> row = new HashMap<String, Object>();
                row.put("checked", false);
                // The list's date column shows the check date (arrivedate), while enddate is shown
                // separately.
                row.put("date", c.getString(c.getColumnIndex("checkdate")));
                row.put("kfullname",
                        c.getString(c.getColumnIndex("kfullname")));
                row.put("efullname",
                        c.getString(c.getColumnIndex("efullname")));
                row.put("enddate", c.getString(c.getColumnIndex("enddate")));

                // status reads as unsubmitted at zero; otherwise the submit count is formatted
                // into the submit-times text.
                int submitCount = c.getInt(c.getColumnIndex("submitcount"));
                if (submitCount == 0) {
                    row.put("status",
                            getRString(R.string.BillList_sub_unsubmit));
                } else {
                    row.put("status", String.format(
                            getRString(R.string.BillList_sub_submittimes),
                            submitCount));
                }

                row.put("summary", c.getString(c.getColumnIndex("summary")));
                row.put("vchtype", c.getInt(c.getColumnIndex("vchtype")));
                row.put("vchcode", c.getInt(c.getColumnIndex("vchcode")));
                return row;
            }
        };

        // Loads page curPage with 20 rows per page and appends them; the count over the same
        // filters tells the list view how many rows exist in all.
        List<Map<String, Object>> rows = db.queryForList(rm, sql, param, curPage, 20);
        mListItem.addAll(rows);
        listView.loadComplete(db.getCount(countSql, param));
    }
}
