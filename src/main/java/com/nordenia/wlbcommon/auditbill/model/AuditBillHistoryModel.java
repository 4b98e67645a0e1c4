package com.nordenia.wlbcommon.auditbill.model;

import java.io.Serializable;

/**
 * One step of a bill's audit history.
 */
public class AuditBillHistoryModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public String auditer;
	public String type;
	public String date;
	public String content;
}
