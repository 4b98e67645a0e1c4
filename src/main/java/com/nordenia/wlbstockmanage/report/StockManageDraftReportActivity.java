/*
 * Opens the bill behind a tapped row of the draft report through StockManageBillFactory, reading
 * the type and code from that row's map.
 */
package com.nordenia.wlbstockmanage.report;

import com.nordenia.wlbcommon.bills.BillFactory;
import com.nordenia.wlbcommon.report.DraftReportActivity;
import com.nordenia.wlbstockmanage.bills.StockManageBillFactory;

import java.util.HashMap;
import java.util.Map;

public class StockManageDraftReportActivity extends DraftReportActivity{

	@Override
	protected void onListItemClick(int listLocation) {
		Map<String, Object> curmap = new HashMap<String, Object>();
		curmap = mList.get(listLocation);

		BillFactory factory = new StockManageBillFactory(this.mContext, db);
		Integer vchtype = Integer.valueOf(curmap.get("vchtype").toString());
		Integer vchcode = Integer.valueOf(curmap.get("vchcode").toString());
		// The draft flag comes from the base class's isDraft field rather than a fixed value.
		factory.viewRemoteBill(vchtype, vchcode, isDraft);		
	}

}
