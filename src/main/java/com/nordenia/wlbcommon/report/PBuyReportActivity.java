/*
 * Product purchase summary: kind buy grouped by ptype, with the product caption on the name
 * column.
 */
package com.nordenia.wlbcommon.report;

import com.nordenia.wlbcommon.R;

/**
 * 商品进货统计
 */
public class PBuyReportActivity extends GatherReportActivity {

	public PBuyReportActivity() {
		super("buy", "ptype", R.string.report_pbuy, R.string.report_label_ptype);
	}
}
