/*
 * Sets up ReportActivity for the server bill list: one request type, GetReportBillList, serves
 * both draft and posted bills, told apart by the isdraft parameter, and the same flag picks the
 * title. Eight columns cover date, bill type, number, unit, warehouse, quantity, total and memo.
 */
package com.nordenia.wlbcommon.report;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.adapter.TableAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器上的草稿单据列表（GetReportBillList，isdraft 1）。每行有vchtype和vchcode，
 * 子类点击时据此打开单据。
 */
public class DraftReportActivity extends ReportActivity {

	/**
	 * Setting it false switches both the title to the posted-bill search and the isdraft parameter
	 * to "0".
	 */
	protected boolean isDraft = true;

	@Override
	protected int getReportTitle() {
		return isDraft ? R.string.menu_detail_search_draft : R.string.menu_detail_search_process;
	}

	@Override
	protected String getFuncType() {
		return "GetReportBillList";
	}

	@Override
	protected void putParams(JSONObject params) throws JSONException {
		params.put("isdraft", isDraft ? "1" : "0");
	}

	@Override
	protected void addTableField(TableAdapter adapter) {
		adapter.addField("date", getRString(R.string.report_label_date), 200);
		adapter.addField("vchname", getRString(R.string.report_label_billtype), 200);
		adapter.addField("number", getRString(R.string.report_label_number), 260);
		adapter.addField("bfullname", getRString(R.string.report_label_btype), 260);
		adapter.addField("kfullname", getRString(R.string.report_label_ktype), 160);
		adapter.addField("qty", getRString(R.string.report_label_qty), 140);
		adapter.addField("total", getRString(R.string.report_label_total), 160);
		adapter.addField("summary", getRString(R.string.report_label_memo), 260);
	}
}
