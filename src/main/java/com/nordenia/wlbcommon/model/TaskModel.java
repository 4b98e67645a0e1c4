/*
 * Carries a task's fields as received, every one kept as a String, including flags, counts and
 * times, so callers convert them where they need numbers. It implements Serializable so a whole
 * task can be written as one object.
 */
package com.nordenia.wlbcommon.model;

import java.io.Serializable;

/**
 * A task as a task message carries it.
 */
public class TaskModel implements Serializable {
	/**
	 * A fixed serialVersionUID keeps already serialized tasks readable after compatible field
	 * changes under Java serialization rules.
	 */
	private static final long serialVersionUID = 1L;
	public String operatorid;
	public String rec;
	public String isover;
	public String userpicname;
	public String userpicpath;
	public String operatorname;
	public String title;
	public String content;
	public String executor;
	public String createtime;
	public String executorname;
	public String leadercode;
	public String leadername;
	public String taskfrom;
	public String modifytime;
	public String replaycount;
	public String sourceid;
	public String iscmsend;
	public String ordertime;
	public String hasschedule;
	public String picpath;
	public String picname;
	public String remindtype;
	public String starttime;
	public String endtime;
	public String prioritytype;
	public String recordcount;
}
