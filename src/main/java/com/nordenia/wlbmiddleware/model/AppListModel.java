package com.nordenia.wlbmiddleware.model;

/**
 * One app of the plugin list: what the list shows, the package and start activity that open it,
 * and the package download that installs it.
 */
public class AppListModel {
	public String appname = "";
	public String discription = "";
	public String imageurl = "";
	public String pakagename = "";
	public String startactivity = "";
	public String downurl = "";
	public String version = "";
	public String apksize = "";
	public String apkname = "";
	public String apklog = "";
	public int apkcode;
}
