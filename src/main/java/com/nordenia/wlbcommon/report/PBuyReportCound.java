/*
 * Purchase condition screen that picks its title from pageparam. On search it routes to one of
 * three abstract handlers, chosen by the gather radio button and pageparam; subclasses supply
 * those handlers.
 */
package com.nordenia.wlbcommon.report;

import android.widget.RadioButton;

import com.nordenia.wlbcommon.R;

/**
 * 进货统计条件：日期范围、供应商、仓库，汇总或明细。汇总时pageparam 1按商品、2按供应商。
 */
public abstract class PBuyReportCound extends ReportCound {

	@Override
	protected int getLayout() {
		return R.layout.activity_pbuyreportcound;
	}

	@Override
	protected int getReportTitle() {
		// Any pageparam other than 2, including the default 0, gets the product title.
		return pageparam == 2 ? R.string.report_vbuy : R.string.report_pbuy;
	}

	@Override
	protected void selectBtype() {
		Btype();
	}

	@Override
	protected void onSearch() {
		// When the detail radio button is checked, pageparam is ignored.
		if (((RadioButton) findViewById(R.id.radiobtn_selectgather)).isChecked()) {
			if (pageparam == 2) {
				GatheClickV();
			} else {
				GatheClickP();
			}
		} else {
			DetailsClick();
		}
	}

	/** 按商品汇总 */
	protected abstract void GatheClickP();

	/** 按供应商汇总 */
	protected abstract void GatheClickV();

	/** 进货明细 */
	protected abstract void DetailsClick();
}
