/*
 * Checks the stock limit table for the current operator. With control off the result is true; with
 * it on, the result is true only if t_base_stocklimit has a row for Constants.OPERATORID.
 */
package com.nordenia.wlbstockmanage.common;

import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;

public class CommFunc {

	public static boolean hasKtypeLimit(SQLiteTemplate db, boolean isControlLimit)
	{
		boolean hasKtypeLimit =true;
		
		if(isControlLimit)
		{
			hasKtypeLimit = db.isExistsBySQL("select 1 from t_base_stocklimit where loginid = ?", new String[]{Constants.OPERATORID});
		}
		
		return hasKtypeLimit;
	}
}
