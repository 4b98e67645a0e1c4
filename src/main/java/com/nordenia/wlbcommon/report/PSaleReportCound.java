/*
 * Sales condition screen: pageparam 2 selects the customer title and CSaleReportActivity, and
 * anything else selects the product ones.
 */
package com.nordenia.wlbcommon.report;

import com.nordenia.wlbcommon.R;

/**
 * 销售统计条件：日期范围、客户、仓库。pageparam 1按商品、2按客户汇总。
 */
public class PSaleReportCound extends ReportCound {

	@Override
	protected int getLayout() {
		return R.layout.activity_psalereportcound;
	}

	@Override
	protected int getReportTitle() {
		return pageparam == 2 ? R.string.report_csale : R.string.report_psale;
	}

	@Override
	protected void selectBtype() {
		Ctype();
	}

	@Override
	protected void onSearch() {
		// The checked date range and the chosen ids go along as extras through toReportActivity.
		toReportActivity(pageparam == 2 ? CSaleReportActivity.class : PSaleReportActivity.class);
	}
}
