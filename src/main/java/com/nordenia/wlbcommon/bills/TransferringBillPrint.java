/*
 * Builds the printable ticket text for a transfer bill, sized to charPerLine. Header fields come
 * from one dlyndx row joined to the outgoing and incoming stock, department and employee names. A
 * three-column detail table of name, unit and quantity follows from bakdly, optionally merged per
 * product and batch. Then come the bill's total quantity, the operator and the print time, and the
 * finished text goes into billcontext.
 */
package com.nordenia.wlbcommon.bills;

import android.database.Cursor;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.bluetooth.TicketFormater;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;

import java.util.ArrayList;
import java.util.Date;

public class TransferringBillPrint extends BillPrint {

	@Override
	protected void displayBillData() {
		billtitle.setText(String.format("【%s】", getVchName(vchtype)));
		final TicketFormater formater = new TicketFormater();
		formater.setTicketWidth(charPerLine);
		// The header query matches one bill by vchcode, and each addField call adds a labelled
		// value from that row to the formatter.
		db.queryForObject(new SQLiteTemplate.RowMapper<Cursor>() {

			@Override
			public Cursor mapRow(Cursor c, int i) {
				addField("date", getRString(R.string.BillPrint_sub_fielddate), c, formater);
				addField("kfullname", getRString(R.string.BillPrint_sub_fieldkfullname), c, formater);
				addField("kfullname2", getRString(R.string.BillPrint_sub_fieldkfullname2), c, formater);
				addField("dfullname", getRString(R.string.BillPrint_sub_fielddfullname), c, formater);
				addField("efullname", getRString(R.string.BillPrint_sub_fieldefullname), c, formater);
				addField("summary", getRString(R.string.BillPrint_sub_fieldsummary), c, formater);
				addField("userdefined01", custom01, c, formater);
				addField("userdefined02", custom02, c, formater);
				addField("userdefined03", custom03, c, formater);
				formater.deleteLastEmptyRow();
				return c;
			}

		}, "select a.date,c1.fullname as kfullname,c2.fullname as kfullname2,a.userdefined01,a.userdefined02,a.userdefined03"
				+ ",a.summary,e.fullname as dfullname,f.fullname as efullname from dlyndx a left join t_base_stock c1 on a.ktypeid=c1.typeid left join t_base_stock c2 on c2.typeid=a.ktypeid2 left join t_base_department e on e.typeid=a.dtypeid"
				+" left join t_base_employee f on f.typeid=a.etypeid"
				+ " where a.vchcode = ?", new String[] { String.valueOf(vchcode) });
		
		// Each inner list is one printed detail row, in the same order as the three titles.
		final ArrayList<ArrayList<String>> list = new ArrayList<ArrayList<String>>();
		ArrayList<String> title = new ArrayList<String>();
		title.add(getRString(R.string.BillPrint_sub_name));
		title.add(getRString(R.string.field_unit1));
		title.add(getRString(R.string.BillPrint_sub_quantity));
		
		String sql = "select b.fullname,b.usercode,b.barcode,b.standard,a.blockno,a.prodate,a.qty,a.unit,b.unit1,b.unit2"
				+ " from bakdly a left join t_base_ptype b on a.ptypeid=b.typeid where a.vchcode = ?";
		// When isgather is set, lines sharing product, batch, production date and unit are summed
		// into one printed line.
		if (isgather) {
			sql = "select b.fullname,b.usercode,b.barcode,b.standard,a.blockno,a.prodate,sum(a.qty) as qty,a.unit,b.unit1,b.unit2 from bakdly a "
					+ " left join t_base_ptype b on a.ptypeid=b.typeid "
					+ " where a.vchcode = ? "
					+ " group by b.fullname,b.usercode,b.barcode,b.standard,a.blockno,a.prodate,a.unit,b.unit1,b.unit2 ";
		}
		
		
		db.queryForList(new SQLiteTemplate.RowMapper<Cursor>() {

			@Override
			public Cursor mapRow(Cursor c, int i) {
				ArrayList<String> items = new ArrayList<String>();
				items.add(getPrintPtypeName(c, false));
				// A unit value of 1 prints the unit1 name; any other value prints unit2.
				items.add(c.getInt(c.getColumnIndex("unit")) == 1 ? c.getString(c.getColumnIndex("unit1")) : c.getString(c.getColumnIndex("unit2")));
				items.add(ComFunc.QtyZeroToEmpty(c.getDouble(c.getColumnIndex("qty"))));
				list.add(items);
				return c;
			}
			
		}, sql, new String[] { String.valueOf(vchcode) });
		
		// The three numbers are the width shares given to the name, unit and quantity columns.
		formater.addBillDetail(list, title, new double[] { 0.4, 0.2, 0.2 });
		
		
		// The total is summed over all bakdly rows of the bill, so it matches the detail
		// quantities whether or not they were grouped.
		db.queryForList(new SQLiteTemplate.RowMapper<Cursor>() {

			@Override
			public Cursor mapRow(Cursor c, int i) {
				formater.addNormal(getRString(R.string.BillPrint_sub_quantityAll) + ComFunc.QtyZeroToEmpty(c.getDouble(c.getColumnIndex("qty"))));
				return c;
			}
			
		}, "select sum(qty) as qty from bakdly where vchcode = ?", new String[] { String.valueOf(vchcode) });
		
		formater.deleteLastEmptyRow();
		formater.CreateLine();
		formater.addNormal(getRString(R.string.BillPrint_sub_operator) + Constants.LOGINNAME);
		// The print time is the device's current time, not the bill date printed in the header.
		formater.addNormal(getRString(R.string.BillPrint_sub_printtime) + ComFunc.DateTimeToString(new Date()));
		formater.deleteLastEmptyRow();
		billcontext.setText(formater.getResult());
	}

}
