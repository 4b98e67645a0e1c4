package com.nordenia.wlbcommon.auditbill.model;

import java.io.Serializable;

/**
 * The head of a bill sent for audit: names and the detail texts of bill, unit and employee.
 */
public class AuditBillNdxModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public String billname;
	public String btypename;
	public String employee;
	public String billdetail;
	public String btypedetail;
	public String employeedetail;
	public String billdetailinfo;
	public String btypedetailinfo;
	public String employeedetailinfo;
}
