package com.nordenia.wlbmiddleware.common;

import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Values shared by the whole client: which system it is, the current server and the logged-in
 * operator (written at login and logout), and the built-in demo server.
 */
public class Constants {

	/** Which system this client is: "stockmanage" for this app. */
	public static String CONNECTSYS = "stockmanage";

	public static String OPERATORID = "";
	public static String LOGINNAME = "";
	public static String LOGINCODE = "";
	public static boolean ISMANAGER = false;
	public static String SERVERNAME = "";
	public static String SERVERADDRESS = "";
	public static String SERVERPORT = "";
	public static String CURRSERVERGUID = "";
	public static int CURRSERVERID = 0;
	public static String NEWUPDATETIME = "";

	public static final String SAVE_FILENAME = "wlbstockmanage";
	public static final boolean ISPLUGIN = false;
	public static final boolean DEFINED_ACTIONBAR = false;
	public static String THEMES = "";

	/**
	 * The built-in demo server. Its address and port are settings (system properties erpstub.host and
	 * erpstub.port) that point at this machine.
	 */
	public static final String TESTSERVERNAME = "演示服务器";
	public static final String TESTSERVERIP = System.getProperty("erpstub.host", "127.0.0.1");
	public static final String TESTSERVERPORT = System.getProperty("erpstub.port", "8099");
	public static final String TESTSERVERGUID = "demo";
	public static int TESTSERVERID = 0;

	/** Default date range, "yyyy-MM-dd HH:mm": the first of this month to now. */
	public static final String STARTDATE;
	public static final String ENDDATE;
	static {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		Calendar calendar = Calendar.getInstance();
		ENDDATE = format.format(calendar.getTime());
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		STARTDATE = format.format(calendar.getTime());
	}

	/** Where a sign-in comes from (t_store_signin.signfrom). */
	public static final String SIGN_MANUAL = "manual";
	public static final String SIGN_AUTO = "auto";
	public static final String SIGN_BILL = "bill";

	public static final String apkSavepath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/wlb/apk";

	public static String GetWebService() {
		return String.format("http://%s:%s/uPhoneServer.pas", SERVERADDRESS, SERVERPORT);
	}

	/** The server names the file to download; it is served under /download/ of the current server. */
	public static String GetDownloadUrl(String apkDownloadUrl) {
		if (apkDownloadUrl.startsWith("http://"))
			return apkDownloadUrl;
		return String.format("http://%s:%s/download/%s", SERVERADDRESS, SERVERPORT, apkDownloadUrl);
	}
}
