/*
 * Builds the printable text of one stock-check bill and shows it on screen. It does this with
 * three queries keyed by vchcode, run in order. The first reads the header from dlyndx joined to
 * stock, department and employee names. The second reads the detail lines from bakdly. The third
 * sums their quantity. Every query writes into the same TicketFormater, sized to charPerLine, so
 * the order of the calls is the order of the sections on the ticket. A footer with the operator
 * and the print time follows, and the finished text goes into billcontext.
 */
package com.nordenia.wlbstockmanage.stockcheck;

import android.database.Cursor;

import com.nordenia.wlbcommon.bills.BillPrint;
import com.nordenia.wlbmiddleware.bluetooth.TicketFormater;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate.RowMapper;
import com.nordenia.wlbstockmanage.R;

import java.util.ArrayList;
import java.util.Date;

public class StockCheckBillPrint extends BillPrint {

    protected void displayBillData() {
        billtitle.setText(String.format("【%s】", getVchName(vchtype)));
        final TicketFormater formater = new TicketFormater();
        formater.setTicketWidth(charPerLine);
        // 获取基本信息
        db.queryForObject(new RowMapper<Cursor>() {
            @Override
            public Cursor mapRow(Cursor cursor, int index) {
                // The query aliases a.arrivedate as date and a.date as enddate, so the field with
                // the bill-date label shows the arrival date.
                addField("date", getRString(R.string.BillList_sub_fielddate), cursor, formater);
                addField("kfullname", getRString(R.string.CheckBillList_sub_fieldkfullname), cursor, formater);
                addField("efullname", getRString(R.string.CheckBillList_sub_fieldefullname), cursor, formater);
                addField("enddate", getRString(R.string.CheckBillList_sub_fieldenddate), cursor, formater);
                addField("summary", getRString(R.string.CheckBillList_sub_fieldendsummary), cursor, formater);
                // Drops the last empty row the header fields leave before the detail table is
                // appended.
                formater.deleteLastEmptyRow();
                return cursor;
            }

        }, "select a.date as enddate,a.arrivedate as date,b.fullname as bfullname,c.fullname as kfullname," +
                "a.userdefined01,a.userdefined02,a.userdefined03,a.summary,e.fullname as dfullname,f.fullname as efullname " +
                "from dlyndx a " +
                "left join t_base_btype b on a.btypeid=b.typeid " +
                "left join t_base_stock c on c.typeid=a.ktypeid " +
                "left join t_base_department e on e.typeid=a.dtypeid " +
                "left join t_base_employee f on f.typeid=a.etypeid " +
                "where a.vchcode = ?", new String[]{String.valueOf(vchcode)});

        // 商品明细
        final ArrayList<ArrayList<String>> list = new ArrayList<>();
        // The three titles match the three cells added per row below and the three width fractions
        // passed to addBillDetail, in the same order.
        final ArrayList<String> title = new ArrayList<>();
        title.add(getRString(R.string.BillPrint_sub_name));
        title.add(getRString(R.string.field_unit1));
        title.add(getRString(R.string.BillPrint_sub_quantity));


        String sql = "select b.fullname,b.usercode,b.barcode,b.standard,a.blockno,a.prodate," +
                "a.qty,a.unit,b.unit1,b.unit2 from bakdly a left join t_base_ptype b on a.ptypeid=b.typeid where a.vchcode = ?";


        //如果需要合并
        if (isgather) {
            // When gathering, quantities are summed over rows that agree on every other selected
            // column. For example, two lines of one product with the same unit, block number and
            // production date, with qty 3 and 2, print as one row of 5. The same product with a
            // different block number stays on its own row.
            sql = "select b.fullname,b.usercode,b.barcode,b.standard,a.blockno,a.prodate," +
                    "sum(a.qty) as qty,a.unit,b.unit1,b.unit2 from bakdly a  " +
                    "left join t_base_ptype b on a.ptypeid=b.typeid  where a.vchcode = ?  " +
                    "group by b.fullname,b.usercode,b.barcode,b.standard,a.blockno,a.prodate,a.unit,b.unit1,b.unit2 ";
        }

        db.queryForList(new RowMapper<Cursor>() {
                            @Override
                            public Cursor mapRow(Cursor cursor, int index) {
                                ArrayList<String> row = new ArrayList<>();
                                row.add(getPrintPtypeName(cursor, false));
                                // A unit value of 1 prints the product's unit1 name. Any other
                                // value, including 0, prints unit2.
                                row.add(cursor.getInt(cursor.getColumnIndex("unit")) == 1 ? cursor.getString(cursor.getColumnIndex("unit1")) : cursor.getString(cursor.getColumnIndex("unit2")));
                                row.add(ComFunc.QtyZeroToEmpty(cursor.getDouble(cursor.getColumnIndex("qty"))));
                                list.add(row);
                                return cursor;
                            }
                        }, sql,
                new String[]{String.valueOf(vchcode)});

        // Width fractions are given per column in title order: name 0.4, unit 0.2, quantity 0.2.
        formater.addBillDetail(
                list
                , title, new double[]{0.4, 0.2, 0.2});

        //数量合计
        db.queryForList(new RowMapper<Cursor>() {
                            @Override
                            public Cursor mapRow(Cursor cursor, int index) {
                                // The total is summed over every bakdly row of the bill without
                                // grouping, so it is the same whether or not isgather merged the
                                // detail rows.
                                formater.addNormal(getRString(R.string.BillPrint_sub_quantityAll)
                                        + ComFunc.QtyZeroToEmpty(cursor.getDouble(cursor.getColumnIndex("qty"))));
                                return cursor;
                            }
                        }, "select sum(qty) as qty, sum(total) as total from bakdly where vchcode = ?",
                new String[]{String.valueOf(vchcode)});


        // Footer: a separator line, the logged-in operator name and the current time, with the
        // trailing empty row removed again.
        formater.deleteLastEmptyRow();
        formater.CreateLine();
        formater.addNormal(getRString(R.string.BillPrint_sub_operator) + Constants.LOGINNAME);
        formater.addNormal(getRString(R.string.BillPrint_sub_printtime) + ComFunc.DateTimeToString(new Date()));
        formater.deleteLastEmptyRow();

        // The whole ticket is built before anything is set, so billcontext receives the finished
        // text in one call.
        billcontext.setText(formater.getResult());
    }

}
