/*
 * Runs the stock-check bill screen, type 500, on top of the shared bill screen. It shows an
 * end-date row, hides the customer, second-store, department and user-defined rows, and relabels
 * the rest. Lines are added or edited in StockCheckDetail, and both routes return through
 * TO_EDIT_DETAIL. On save, the header goes into dlyndx first, and its row id then becomes the
 * vchcode of every line written to bakdly. The end date lives on textview_enddate twice: as a Date
 * tag for the picker and as text that saving and validation parse.
 */
package com.nordenia.wlbstockmanage.stockcheck;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenia.wlbcommon.bills.AllBillParent;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbstockmanage.R;
import com.nordenia.wlbstockmanage.common.CommFunc;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class StockCheckBill extends AllBillParent {

    private TextView textview_enddate, label_etype, label_date,
            label_summary;
    /**
     * Working copy of the end date while the picker dialog is open; SetEndDate copies it onto
     * textview_enddate.
     */
    private Date mEndDate;
    private LinearLayout ll_enddate;

    public StockCheckBill() {
    }

    @Override
    protected void setDifferentView2() {
        super.setDifferentView2();

        // 500 is also the key StockCheckBillList maps to this class, and it is written to dlyndx
        // and passed to the detail screen.
        vchtype = 500;
        datedialogName = R.string.stockcheck_dateselecter;

        ll_enddate = (LinearLayout) this.findViewById(R.id.ll_enddate);

        label_etype = (TextView) this.findViewById(R.id.label_efullname);
        label_date = (TextView) this.findViewById(R.id.label_arivedate);
        label_summary = (TextView) this.findViewById(R.id.label_summary);
        textview_enddate = (TextView) this.findViewById(R.id.textview_enddate);

        textview_enddate.setOnClickListener(new EndDateOnClick());
    }

    @Override
    protected void setVisible() {
        ll_enddate.setVisibility(View.VISIBLE);

        ll_customer.setVisibility(View.GONE);
        ll_kfullname2.setVisibility(View.GONE);
        ll_dfullname.setVisibility(View.GONE);
        ll_userdefined01.setVisibility(View.GONE);
        ll_userdefined02.setVisibility(View.GONE);
        ll_userdefined03.setVisibility(View.GONE);

        label_kfullname.setText(R.string.stockcheck_stock);
        label_date.setText(R.string.stockcheck_date);
        label_etype.setText(R.string.stockcheck_checker);
        label_summary.setText(R.string.stockcheck_summary);
    }

    @Override
    protected void setDifferentReadonly() {
        textview_enddate.setEnabled(false);
    }

    @Override
    protected void addDetail() {
        // editListItem applies the same checkIsGathering guard, so neither route opens the detail
        // screen while it reports true.
        if (!checkIsGathering())
            addCheckPtype();
    }

    private void addCheckPtype() {
        Intent it = new Intent();
        it.setClass(mContext, StockCheckDetail.class);
        // Adding sends the whole list with isAdd true and no selectedIndex; editing sends
        // selectedIndex and minIndex instead.
        it.putExtra("listItem", listItem);
        it.putExtra("ktypeid", outktypeid);
        it.putExtra("vchtype", vchtype);
        it.putExtra("readonly", this.isReadonly);
        it.putExtra("isAdd", true);
        // TO_EDIT_DETAIL is shared with editListItem, so adding and editing return through the
        // same result handling.
        startActivityForResult(it, TO_EDIT_DETAIL);
    }

    @Override
    protected void editListItem(int selectedIndex, int minIndex) {
        if (!checkIsGathering()) {
            Intent it = new Intent();
            it.setClass(mContext, StockCheckDetail.class);
            it.putExtra("listItem", listItem);
            it.putExtra("ktypeid", outktypeid);
            it.putExtra("selectedIndex", selectedIndex);
            it.putExtra("minIndex", minIndex);
            it.putExtra("vchtype", vchtype);
            it.putExtra("readonly", this.isReadonly);
            startActivityForResult(it, TO_EDIT_DETAIL);
        }
    }

    @Override
    protected int getResource() {
        return R.layout.item_checkbilldetail;
    }

    @Override
    protected String[] getFrom() {
        // Paired with getTo by position: namedisp to the name view, qty to the quantity view and
        // unitname to the unit view; calcDisplayField fills namedisp and unitname.
        return new String[]{"namedisp", "qty", "unitname",};
    }

    @Override
    protected int[] getTo() {
        return new int[]{R.id.textview_pfullname, R.id.textview_qty,
                R.id.textview_unit};
    }

    class EndDateOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            LayoutInflater factory = LayoutInflater.from(mContext);
            final View alertSetDialogView = factory.inflate(
                    R.layout.date_select, null);
            DatePicker datePicker = (DatePicker) alertSetDialogView
                    .findViewById(R.id.datePicker);
            // The tag must already hold a Date, set by setSelfDefaultData, SetEndDate or
            // displaySelfBillTitle, because Calendar.setTime cannot take null.
            Date date = (Date) textview_enddate.getTag();
            mEndDate = date;
            Calendar cd = Calendar.getInstance();
            cd.setTime(date);
            datePicker.init(cd.get(Calendar.YEAR), cd.get(Calendar.MONTH), cd
                            .get(Calendar.DAY_OF_MONTH),
                    new DatePicker.OnDateChangedListener() {
                        @Override
                        public void onDateChanged(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                            // This Date constructor counts years from 1900 and months from 0, and
                            // DatePicker's monthOfYear is also 0-based, so only the year needs
                            // shifting.
                            mEndDate = new Date(year - 1900, monthOfYear, dayOfMonth);
                        }
                    });

            // Only the button labelled ok stores the date; the other leaves the tag and text
            // unchanged.
            AlertDialog dlg = new AlertDialog.Builder(mContext)
                    .setTitle(R.string.stockcheck_enddate)
                    .setView(alertSetDialogView)
                    .setNegativeButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    // mEndDate holds the date the picker shows: the one it
                                    // opened on, or the last one chosen in it.
                                    if (mEndDate != null) {
                                        SetEndDate(mEndDate);
                                    }
                                }
                            })
                    .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create();
            dlg.show();
        }
    }

    private void SetEndDate(Date date) {
        // The tag feeds the next picker; the text is what insertDataBaseNdxData saves and
        // checkTitleData parses.
        textview_enddate.setTag(date);

        textview_enddate.setText(ComFunc.DateToString(date));
    }

    @Override
    public void RefreshTotal() {
        // Sums the qty strings of all lines, so "2" and "3.5" give 5.5; when QtyZeroToEmpty turns
        // the total into "", the caption is cleared as well.
        double qtyall = 0;
        String sQty;
        for (HashMap<String, Object> item : listItem) {
            qtyall += ComFunc.StringToDouble(item.get("qty").toString());
        }
        sQty = ComFunc.QtyZeroToEmpty(qtyall);
        if (!sQty.equals("")) {
            textview_qtyallshow
                    .setText(getRString(R.string.BillParent_sub_qtyall));
        } else {
            textview_qtyallshow.setText("");
        }
        textview_qtyall.setText(sQty);
    }

    @Override
    protected void insertDataBaseNdxData(SQLiteDatabase db, boolean isTemplet) {
        ContentValues cv = new ContentValues();
        cv.put("vchtype", vchtype);
        // The end date goes into the date column and the check date into arrivedate;
        // displaySelfBillTitle and StockCheckBillList read them back from those columns.
        cv.put("date",
                textview_enddate.getText().toString());
        cv.put("arrivedate",
                textview_arivedate.getText().toString());
        cv.put("loginid", Constants.OPERATORID);
        // Columns this bill does not use get empty strings; submitcount 0 marks the bill as
        // unsubmitted, which the list screen filters on.
        cv.put("btypeid", "");
        cv.put("dtypeid", "");
        cv.put("etypeid", etypeid);
        cv.put("ktypeid", outktypeid);
        cv.put("ktypeid2", "");
        cv.put("userdefined01", "");
        cv.put("userdefined02", "");
        cv.put("userdefined03", "");
        cv.put("submitcount", 0);
        cv.put("summary",
                textview_summary.getText().toString());
        // The new row id becomes vchcode, which insertDatabaseRowData stamps on every line, so
        // this insert has to run before the lines are written.
        vchcode = db.insert("dlyndx", null, cv);
    }

    @Override
    protected void insertDatabaseRowData(SQLiteDatabase db,
                                         HashMap<String, Object> row, boolean isTemplet) {
        ContentValues cv = new ContentValues();
        cv.put("vchcode", vchcode);
        cv.put("ptypeid", row.get("typeid").toString());
        cv.put("atypeid", "");
        // A count line has no value, so price, discount and total are stored as zero.
        cv.put("qty", ComFunc.StringToDouble(row.get("qty").toString()));
        cv.put("blockno", row.get("blockno").toString());
        cv.put("prodate", row.get("prodate").toString());
        cv.put("price", 0);
        cv.put("discount", 0);
        cv.put("total", 0);
        // The Integer casts require unit and goodsno in the row to be Integer objects; a String
        // there throws ClassCastException.
        cv.put("unit", (Integer) row.get("unit"));
        cv.put("comment", row.get("comment").toString());
        cv.put("goodsno", (Integer)row.get("goodsno"));
        cv.put("userdefined01", row.get("userdefined01").toString());
        cv.put("userdefined02", row.get("userdefined02").toString());
        db.insert("bakdly", null, cv);
    }

    @Override
    protected void displaySelfBillTitle(Cursor c) {
        // Each stored date is restored both as a Date tag for its picker and as text exactly as
        // stored.
        textview_arivedate.setTag(ComFunc.StringToDate(c.getString(c
                .getColumnIndex("arrivedate"))));
        textview_arivedate.setText(c.getString(c
                .getColumnIndex("arrivedate")));
        textview_enddate.setTag(ComFunc.StringToDate(c.getString(c
                .getColumnIndex("date"))));
        textview_enddate.setText(c.getString(c.getColumnIndex("date")));
    }

    @Override
    protected void setSelfDefaultData() {
        // A new bill starts with today as both the check date and the end date, and with no store
        // chosen.
        mDate = new Date();
        SetAriveDate(mDate);
        mEndDate = new Date();
        SetEndDate(mEndDate);
        outktypeid = "";
    }

    @Override
    protected void submitToServer(List<Integer> vchcodeList) {
        StockCheckBillFactory scf = new StockCheckBillFactory(mContext, db);
        // StockCheckBillList submits through the same factory under the same method name.
        scf.submitBill(vchcodeList, "SubmitStorageCheck", false, new SumbitSuccess());
    }

    @Override
    protected void calcDisplayField(HashMap<String, Object> row) {
        calcDisplayName(row);

        // unit picks the name: unit 1 with unit1 "pcs" gives "pcs", and unit 2 with an empty unit2
        // gives "".
        int unit = Integer.parseInt(row.get("unit").toString());
        String unit1 = row.get("unit1").toString();
        String unit2 = row.get("unit2").toString();

        if (unit == 1 && !unit1.equals("")) {
            row.put("unitname", unit1);
        } else if (unit == 2 && !unit2.equals("")) {
            row.put("unitname", unit2);
        } else {
            row.put("unitname", "");
        }
    }

    @Override
    protected boolean checkTitleData() {
        boolean isOk = false;
        // Checks stop at the first failure with one toast, in this order: checker, store limit,
        // both dates, then lines.
        if (ll_efullname.getVisibility() == View.VISIBLE
                && etypeid.compareTo("") == 0) {
            showToast(getRString(R.string.CheckBill_msg_etypeerror));
        } else if (ll_kfullname.getVisibility() == View.VISIBLE
                && !CommFunc.hasKtypeLimit(this.db, this.isContorlKtype)) {
            showToast(getRString(R.string.CheckBill_msg_ktypelimit));
        } else {
            // 验证：日期不能早于最小日期
            try {
                Date mindate = ComFunc.StringToDate("1989-12-30");

                Date date = ComFunc.StringToDate(textview_arivedate.getText()
                        .toString());
                // Both date checks depend on ll_date being visible; a date before the minimum
                // makes daysBetween negative.
                if (ll_date.getVisibility() == View.VISIBLE) {
                    if (ComFunc.daysBetween(mindate, date) < 0) {
                        showToast(getRString(R.string.CheckBill_msg_dateerror));
                        return isOk;
                    }
                }
                date = ComFunc.StringToDate(textview_enddate.getText()
                        .toString());
                if (ll_date.getVisibility() == View.VISIBLE) {
                    if (ComFunc.daysBetween(mindate, date) < 0) {
                        showToast(getRString(R.string.CheckBill_msg_enddateerror));
                        return isOk;
                    }
                }
            } catch (Exception e) {
                // Any exception while parsing or comparing the dates is only logged, and
                // validation still goes on to checkDetailData.
                e.printStackTrace();
            }

            isOk = checkDetailData();
        }
        return isOk;
    }

    @Override
    protected boolean checkDetailData() {
        boolean isOk = false;
        // An empty list fails. Otherwise every qty must be nonzero, and index is 1-based, so a
        // zero on the third line is reported as 3.
        if (this.listItem.size() == 0) {
            ToastUtil.showMessage(mContext,
                    getRString(R.string.pleasechooseptype));
        } else {
            int index = 1;
            for (HashMap<String, Object> row : listItem) {
                if (ComFunc.StringToDouble(row.get("qty").toString()) == 0)// 数量不能为0
                {
                    showToast(String.format(
                            getRString(R.string.Bill_msg_emptyqty), index));
                    return isOk;
                }
                index++;
            }
            isOk = true;
        }
        return isOk;
    }

    @Override
    protected void loadPrint(Intent it) {
        it.setClass(mContext, StockCheckBillPrint.class);
    }

    @Override
    protected void gatherDifferentDetail(HashMap<String, Object> curRow) {
        // Lines merge only when typeid, unit, blockno and prodate all match. An existing "3" plus
        // an incoming "2" becomes "5", and then unitname is recomputed.
        String typeid = curRow.get("typeid").toString();
        String blockno = curRow.get("blockno").toString();
        String prodate = curRow.get("prodate").toString();
        int unit = Integer.parseInt(curRow.get("unit").toString());

        HashMap<String, Object> foundRow = findSameFromList(listItem, typeid, unit, blockno, prodate);
        if (foundRow == null) {
            foundRow = new HashMap<String, Object>();
            // Appending a copy keeps later changes to curRow out of the stored list entry.
            foundRow.putAll(curRow);
            listItem.add(foundRow);
        } else {
            foundRow.put("qty", ComFunc.QtyZeroToEmpty(ComFunc.StringToDouble(foundRow.get("qty").toString())
                    + ComFunc.StringToDouble(curRow.get("qty").toString())));
            calcDisplayField(foundRow);
        }
    }
}
