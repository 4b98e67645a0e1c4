/*
 * Sends the two summary choices of the purchase report filter to the shared PBuy and VBuy report
 * activities. The detail choice goes to StockManageBuyDetailReportActivity, whose rows open bills
 * through StockManageBillFactory.
 */
package com.nordenia.wlbstockmanage.report;

import com.nordenia.wlbcommon.report.PBuyReportActivity;
import com.nordenia.wlbcommon.report.PBuyReportCound;
import com.nordenia.wlbcommon.report.VBuyReportActivity;

public class StockManagePBuyReportCound extends PBuyReportCound{

	@Override
	protected void GatheClickP() {
		toReportActivity(PBuyReportActivity.class);
	}

	@Override
	protected void GatheClickV() {
		toReportActivity(VBuyReportActivity.class);
	}

	@Override
	protected void DetailsClick() {
		toReportActivity(StockManageBuyDetailReportActivity.class);
		
	}

}
