/*
 * Builds the printable text of one inspection bill, identified by vchcode, and shows it in
 * billcontext. setLabelText stores a label resource in bname, and displayBillData reads bname, so
 * the label must be chosen before the bill data is displayed. displayBillData runs three queries
 * in order: the header row, the detail lines and their totals. A footer with the operator and the
 * print time follows. All of it is written into a single TicketFormater sized to charPerLine, so
 * the order of the calls is the order of the printed lines.
 */
package com.nordenia.wlbstockmanage.inspection;

import android.database.Cursor;

import com.nordenia.wlbcommon.bills.BillPrint;
import com.nordenia.wlbmiddleware.bluetooth.TicketFormater;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbstockmanage.R;

import java.util.ArrayList;
import java.util.Date;

public class InspectionPrint extends BillPrint{

	@Override
	protected void setLabelText() {
		// Types 10000, 10001 and 10002 give the bfullname column the v label, and every other
		// vchtype gives it the b label.
		if (this.vchtype == 10000 || this.vchtype == 10001 || this.vchtype == 10002) {
			bname = R.string.BillPrint_sub_fieldvfullname;
		} else {
			bname = R.string.BillPrint_sub_fieldbfullname;
		}
	}

	@Override
	protected void displayBillData() {
		billtitle.setText(String.format("【%s】", getVchName(vchtype)));

		// This one formater collects the header, the table, the totals and the footer, so its
		// final getResult holds the whole ticket.
		final TicketFormater formater = new TicketFormater();
		formater.setTicketWidth(charPerLine);

        // Reads the header row of inspectiondlyndx for this vchcode. The left joins keep the bill
        // even when a partner, stock, department or employee id has no match, and the joined name
        // is then null.
        db.queryForObject(new SQLiteTemplate.RowMapper<Cursor>() {
            @Override
            public Cursor mapRow(Cursor cursor, int rowNum) {
				addField("number", getRString(R.string.oldnumber), cursor, formater);
				addField("date", getRString(R.string.BillPrint_sub_fielddate), cursor, formater);
				addField("arrivedate", getRString(R.string.BillPrint_sub_fieldarrivedate), cursor, formater);
				addField("bfullname", getRString(bname), cursor, formater);
				addField("kfullname", getRString(R.string.BillPrint_sub_fieldkfullname), cursor, formater);
                addField("dfullname", getRString(R.string.BillPrint_sub_fielddfullname), cursor, formater);
                addField("efullname", getRString(R.string.BillPrint_sub_fieldefullname), cursor, formater);
				// The three user-defined fields use the custom01–custom03 labels taken from the
				// base class, not string resources.
				addField("userdefined01", custom01, cursor, formater);
				addField("userdefined02", custom02, cursor, formater);
				addField("userdefined03", custom03, cursor, formater);
				addField("summary", getRString(R.string.BillPrint_sub_fieldsummary), cursor, formater);
				formater.deleteLastEmptyRow();
				return cursor;
            }
        }, "select a.number,a.date,a.arrivedate,b.fullname as bfullname,c.fullname as kfullname," +
                "a.userdefined01,a.userdefined02,a.userdefined03,a.summary," +
                "e.fullname as dfullname,f.fullname as efullname from inspectiondlyndx a " +
                "left join t_base_btype b on a.btypeid=b.typeid " +
                "left join t_base_stock c on c.typeid=a.ktypeid " +
                "left join t_base_department e on e.typeid=a.dtypeid " +
                "left join t_base_employee f on f.typeid=a.etypeid " +
                "where a.vchcode = ?", new String[] {String.valueOf(vchcode)});

        // Each row has four entries in the same order as the four title columns: product name,
        // quantity still to inspect, quantity already inspected, and quantity inspected in this
        // bill.
        final ArrayList<ArrayList<String>> list = new ArrayList<ArrayList<String>>();
		ArrayList<String> title = new ArrayList<String>();
		title.add(getRString(R.string.BillPrint_sub_name));
		title.add(getRString(R.string.print_needinspectqty));
        title.add(getRString(R.string.print_inspectedqty));
        title.add(getRString(R.string.print_inspectqty));

        // Only detail lines with isdownload=1 are printed. Each quantity is passed through
        // ComFunc.QtyZeroToEmpty before it goes into the row.
        db.queryForList(new SQLiteTemplate.RowMapper<Cursor>() {
            @Override
            public Cursor mapRow(Cursor cursor, int rowNum) {
                ArrayList<String> row = new ArrayList<String>();
                row.add(getPrintPtypeName(cursor, true));
                row.add(ComFunc.QtyZeroToEmpty(cursor.getDouble(cursor.getColumnIndex("needinspectqty"))));
                row.add(ComFunc.QtyZeroToEmpty(cursor.getDouble(cursor.getColumnIndex("inspectedqty"))));
                row.add(ComFunc.QtyZeroToEmpty(cursor.getDouble(cursor.getColumnIndex("inspectqty"))));
                list.add(row);
                return cursor;
            }
        }, "select b.fullname,b.usercode,b.barcode,b.standard,a.blockno,a.prodate,a.needinspectqty," +
                "a.inspectedqty,a.qty,a.inspectqty,a.unit,b.unit1,b.unit2 from inspectionbakdly a " +
                "left join t_base_ptype b on a.ptypeid=b.typeid where a.isdownload=1 and a.vchcode = ?",
                new String[] {String.valueOf(vchcode)});

        // These are the column shares of the line width, in title order, and they add up to 1.0
        // (0.4 + 0.2 + 0.2 + 0.2).
        formater.addBillDetail(list, title, new double[] {0.4, 0.2, 0.2, 0.2});

        // An aggregate query without GROUP BY always returns one row, so the three total lines are
        // printed even when no line matches. Its isdownload=1 filter is the same as the table's,
        // so the totals cover exactly the rows printed above.
        db.queryForList(new SQLiteTemplate.RowMapper<Cursor>() {
            @Override
            public Cursor mapRow(Cursor cursor, int rowNum) {
                formater.addNormal(getRString(R.string.BillPrint_sub_needinspectqtyAll)
                        + ComFunc.QtyZeroToEmpty(cursor.getDouble(cursor.getColumnIndex("needinspectqty"))));
                formater.addNormal(getRString(R.string.BillPrint_sub_inspectedqtyAll)
                        + ComFunc.QtyZeroToEmpty(cursor.getDouble(cursor.getColumnIndex("inspectedqty"))));
                formater.addNormal(getRString(R.string.BillPrint_sub_inspectqtyAll)
                        + ComFunc.QtyZeroToEmpty(cursor.getDouble(cursor.getColumnIndex("inspectqty"))));
                return cursor;
            }
        }, "select sum(needinspectqty) as needinspectqty, sum(inspectedqty) as inspectedqty," +
                " sum(qty) as qty, sum(inspectqty) as inspectqty from inspectionbakdly" +
                " where isdownload=1 and vchcode = ?", new String[] {String.valueOf(vchcode)});

		formater.deleteLastEmptyRow();
		// Separates the totals from the footer, which shows the logged-in operator and the current
		// time.
		formater.CreateLine();
		formater.addNormal(getRString(R.string.BillPrint_sub_operator) + Constants.LOGINNAME);
		formater.addNormal(getRString(R.string.BillPrint_sub_printtime) + ComFunc.DateTimeToString(new Date()));
		formater.deleteLastEmptyRow();

		// 填充
		billcontext.setText(formater.getResult());
	}

}
