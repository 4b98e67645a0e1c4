package com.nordenia.wlbcommon.model;

import java.io.Serializable;

/**
 * A schedule entry as a schedule message carries it.
 */
public class ScheduleDetailModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public String rec;
	public String title;
	public String content;
	public String starttime;
	public String endtime;
	public String createtime;
	public String repeattype;
	public String repeatenddate;
	public String remindtype;
	public String sourceid;
}
