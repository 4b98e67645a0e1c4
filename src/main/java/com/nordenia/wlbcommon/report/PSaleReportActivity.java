/*
 * Product sales summary: kind sale grouped by ptype, with the product caption on the name column.
 */
package com.nordenia.wlbcommon.report;

import com.nordenia.wlbcommon.R;

/**
 * 商品销售统计
 */
public class PSaleReportActivity extends GatherReportActivity {

	public PSaleReportActivity() {
		super("sale", "ptype", R.string.report_psale, R.string.report_label_ptype);
	}
}
