/*
 * Vendor purchase summary: kind buy grouped by btype, with the vendor caption on the name column.
 */
package com.nordenia.wlbcommon.report;

import com.nordenia.wlbcommon.R;

/**
 * 供应商进货统计
 */
public class VBuyReportActivity extends GatherReportActivity {

	public VBuyReportActivity() {
		super("buy", "btype", R.string.report_vbuy, R.string.report_label_vendor);
	}
}
