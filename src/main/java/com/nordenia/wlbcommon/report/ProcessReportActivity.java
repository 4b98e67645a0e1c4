/*
 * Reuses the draft bill list with isDraft cleared in the constructor, which runs before onCreate.
 */
package com.nordenia.wlbcommon.report;

/**
 * 服务器上的过账单据列表（GetReportBillList，isdraft 0）
 */
public class ProcessReportActivity extends DraftReportActivity {

	public ProcessReportActivity() {
		isDraft = false;
	}
}
