/*
 * Static helpers for operator permission checks against local limit tables and for building
 * picture URLs from the configured server. They hold no state of their own beyond the Constants
 * they read.
 */
package com.nordenia.wlbcommon.util;

import android.content.Context;

import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;

import java.util.ArrayList;

public class CommonUtil {

	/**
	 * 权限控制时，当前操作员在limitTable中有该typeid的记录才返回true；不控制时总是true
	 */
	private static boolean hasLimit(SQLiteTemplate db, String limitTable, String typeid,
			boolean isControl) {
		if (!isControl)
			return true;
		// limitTable is concatenated into the SQL, and only the fixed table names passed by the
		// public methods reach it. typeid and the current OPERATORID are bound as parameters.
		return db.isExistsBySQL("select 1 from " + limitTable
				+ " where typeid = ? and loginid = ?", new String[] { typeid, Constants.OPERATORID });
	}

	// 客户权限
	public static boolean hasCtypeLimit(SQLiteTemplate db, String btypeid, boolean isControl) {
		return hasLimit(db, "t_base_btypelimit", btypeid, isControl);
	}

	// 供应商权限（与客户共用往来单位权限表）
	public static boolean hasVtypeLimit(SQLiteTemplate db, String btypeid, boolean isControl) {
		return hasLimit(db, "t_base_btypelimit", btypeid, isControl);
	}

	// 仓库权限
	public static boolean hasKtypeLimit(SQLiteTemplate db, String ktypeid, boolean isControl) {
		return hasLimit(db, "t_base_stocklimit", ktypeid, isControl);
	}

	/**
	 * 图片地址列表：picname为逗号分隔的文件名，图片在当前服务器的picpath目录下
	 */
	public static ArrayList<String> getImageUrlList(Context context, String picpath,
			String picname) {
		ArrayList<String> list = new ArrayList<String>();
		if (picname == null)
			return list;
		// Each name is trimmed and blank names between commas are dropped. For example, picpath
		// pics/ and picname "a.jpg, ,b.jpg" give two URLs ending in pics/a.jpg and pics/b.jpg; a
		// null picpath adds nothing.
		for (String name : picname.split(",")) {
			if (name.trim().length() > 0)
				list.add(String.format("http://%s:%s/%s%s", Constants.SERVERADDRESS,
						Constants.SERVERPORT, picpath == null ? "" : picpath, name.trim()));
		}
		return list;
	}
}
