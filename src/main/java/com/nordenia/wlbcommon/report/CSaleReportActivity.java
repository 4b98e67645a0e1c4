/*
 * Customer sale summary: GatherReportActivity set up with sale, btype and customer labels.
 */
package com.nordenia.wlbcommon.report;

import com.nordenia.wlbcommon.R;

/**
 * 客户销售统计
 */
public class CSaleReportActivity extends GatherReportActivity {

	public CSaleReportActivity() {
		super("sale", "btype", R.string.report_csale, R.string.report_label_customer);
	}
}
