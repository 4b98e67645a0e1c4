/*
 * Opens the bill behind a tapped row of the purchase detail report through StockManageBillFactory,
 * always with the draft flag set to false.
 */
package com.nordenia.wlbstockmanage.report;

import com.nordenia.wlbcommon.bills.BillFactory;
import com.nordenia.wlbcommon.report.BuyDetailReportActivity;
import com.nordenia.wlbstockmanage.bills.StockManageBillFactory;

import java.util.HashMap;
import java.util.Map;

public class StockManageBuyDetailReportActivity extends BuyDetailReportActivity{
	@Override
	protected void onListItemClick(int listLocation) {
		Map<String, Object> curmap = new HashMap<String, Object>();
		curmap = mList.get(listLocation);

		BillFactory factory = new StockManageBillFactory(this.mContext, db);
		// The row map must hold vchtype and vchcode. A missing key throws NullPointerException,
		// and a non-numeric value throws NumberFormatException.
		Integer vchtype = Integer.valueOf(curmap.get("vchtype").toString());
		Integer vchcode = Integer.valueOf(curmap.get("vchcode").toString());
		factory.viewRemoteBill(vchtype, vchcode, false);
	}
}
