package com.nordenia.wlbcommon.auditbill.model;

import java.io.Serializable;

/**
 * One detail line of a bill sent for audit; the value is coloured from valuecolorbgnidx to
 * valuecolorendidx.
 */
public class AuditBillListModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public String left;
	public String right;
	public String title;
	public String price;
	public String total;
	public int valuecolorbgnidx;
	public int valuecolorendidx;
}
