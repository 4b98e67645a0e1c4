/*
 * Sets up the buy detail report on ReportActivity: its title, the GetReportBuyDetail request type
 * and nine table columns. Each addField call gives the reply row key, a header text from the
 * string resources and a width, in order from date and bill number through supplier, warehouse and
 * product to qty, price and total.
 */
package com.nordenia.wlbcommon.report;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.adapter.TableAdapter;

/**
 * 进货明细（GetReportBuyDetail）：已过账进货单、进货退货单的每一行，退货为负数。
 * 每行有vchtype和vchcode，子类点击时据此打开单据。
 */
public class BuyDetailReportActivity extends ReportActivity {

	@Override
	protected int getReportTitle() {
		return R.string.report_buydetail;
	}

	@Override
	protected String getFuncType() {
		return "GetReportBuyDetail";
	}

	@Override
	protected void addTableField(TableAdapter adapter) {
		adapter.addField("date", getRString(R.string.report_label_date), 200);
		adapter.addField("number", getRString(R.string.report_label_number), 260);
		adapter.addField("vchname", getRString(R.string.report_label_billtype), 200);
		adapter.addField("bfullname", getRString(R.string.report_label_vendor), 260);
		adapter.addField("kfullname", getRString(R.string.report_label_ktype), 160);
		adapter.addField("pfullname", getRString(R.string.report_label_ptype), 260);
		adapter.addField("qty", getRString(R.string.report_label_qty), 140);
		adapter.addField("price", getRString(R.string.report_label_price), 140);
		adapter.addField("total", getRString(R.string.report_label_total), 160);
	}
}
