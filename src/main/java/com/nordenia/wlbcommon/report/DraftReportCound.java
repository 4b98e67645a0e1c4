/*
 * Adds to ReportCound's query form a bill-type picker plus bill number and memo fields; the
 * picker's names come from billtypeArray and its codes from intlist, and the choice is kept in
 * vchtype. Search calls the subclass's onSelectClickListener, which reaches these values through
 * their protected fields.
 */
package com.nordenia.wlbcommon.report;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nordenia.wlbcommon.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 草稿/过账单据查询条件：日期范围、往来单位、仓库、单据类型、单据编号、备注。
 * pageparam 0为草稿，1为过账；单据类型由子类填入intlist/strlist/billtypeArray，
 * 查询由子类的onSelectClickListener打开报表。
 */
public abstract class DraftReportCound extends ReportCound {

	// 单据类型编号和名称，位置一一对应
	protected List<Integer> intlist = new ArrayList<Integer>();
	/**
	 * The picker reads names from billtypeArray and codes from intlist by the same index, so both
	 * must be filled in the same order, and intlist must hold at least as many codes as
	 * billtypeArray has names.
	 */
	protected List<String> strlist = new ArrayList<String>();
	protected String[] billtypeArray = new String[0];
	// 0为全部类型
	protected int vchtype = 0;
	protected String billnumber = "", memo = "";
	protected EditText edtBillNumber, edtMemo;
	private TextView textview_billselect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		edtBillNumber = (EditText) findViewById(R.id.edt_billnumber);
		edtMemo = (EditText) findViewById(R.id.edt_memo);
		textview_billselect = (TextView) findViewById(R.id.textview_billselect);
		// The activity itself is the listener; onClick handles the picker label and passes every
		// other view to ReportCound.
		textview_billselect.setOnClickListener(this);
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_draftreportcound;
	}

	@Override
	protected int getReportTitle() {
		// pageparam comes from ReportCound: 0 gives the draft title, any other value the
		// posted-bill title.
		return pageparam == 0 ? R.string.menu_detail_search_draft : R.string.menu_detail_search_process;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.textview_billselect) {
			selectBillType();
		} else {
			super.onClick(v);
		}
	}

	/**
	 * 第一项为全部，其后为billtypeArray；选中位置减一即intlist中的位置
	 */
	private void selectBillType() {
		// Slot 0 is All and the names follow from slot 1, so the list is one longer than
		// billtypeArray.
		final String[] items = new String[billtypeArray.length + 1];
		items[0] = getRString(R.string.report_label_all);
		System.arraycopy(billtypeArray, 0, items, 1, billtypeArray.length);
		new AlertDialog.Builder(mContext).setTitle(R.string.report_label_billtype)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 gives vchtype 0; item i gives intlist.get(i - 1), e.g. tapping
						// the third item picks intlist's second code.
						vchtype = which == 0 ? 0 : intlist.get(which - 1);
						// The chosen name is shown on the picker label itself.
						textview_billselect.setText(items[which]);
					}
				}).show();
	}

	@Override
	protected void onSearch() {
		onSelectClickListener();
	}

	protected abstract void onSelectClickListener();
}
