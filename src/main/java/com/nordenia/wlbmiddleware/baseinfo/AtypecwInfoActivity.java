/*
 * Lists cash and bank accounts from t_base_atypecw for the BaseInfoActivity screen, choosing one
 * of three queries in buildBaseData. When the cashorbank flag is set it searches leaf rows marked
 * cashorbank=1. Otherwise it either browses the children of the current parid or searches all leaf
 * rows. returnPreParid finds the level above for moving back up.
 */
package com.nordenia.wlbmiddleware.baseinfo;

import android.database.Cursor;
import android.os.Bundle;

import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.model.BaseInfo;

/**
 * 现金银行
 */
public class AtypecwInfoActivity extends BaseInfoActivity {

	Boolean isCashOrBank = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so the flag is already set for any work the base onCreate
		// does.
		isCashOrBank = getIntent().getBooleanExtra("cashorbank", false);
		super.onCreate(savedInstanceState);
		
		getActionBar().setTitle(R.string.atypecwtitle);
	}

	@Override
	public void buildBaseData(int vcount) {

		String sql = null;
		String [] selectionArgs = null;

		// The cashorbank flag takes priority over isList. Leaf rows are those with sonnum=0.
		if (isCashOrBank) {

			sql = "select typeid,parid,sonnum,usercode,fullname,name from t_base_atypecw"
					+ " where sonnum=0 and cashorbank=1 and (usercode like ? or fullname like ?) order by usercode";
			selectionArgs = new String[] { SearchStr, SearchStr };
		} else if (isList != true) {

			sql = "select typeid,parid,sonnum,usercode,fullname,name from t_base_atypecw where parid = ? order by usercode";
			selectionArgs = new String[] { parid };
		} else {

			sql = "select typeid,parid,sonnum,usercode,fullname,name from t_base_atypecw"
					+ " where sonnum=0 and (usercode like ? or fullname like ?) order by usercode";
			selectionArgs = new String[] { SearchStr, SearchStr };
		}

		// Each call appends one page, starting at vcount and holding countPerPage rows. Custom1 is
		// the shortcut label followed by name.
		mList.addAll(db.queryForList(new SQLiteTemplate.RowMapper<BaseInfo>() {

			@Override
			public BaseInfo mapRow(Cursor rs, int rowNum) {
				BaseInfo ai = new BaseInfo();
				ai.setBaseFullName(rs.getString(rs.getColumnIndex("fullname")));
				ai.setBaseUserCode(rs.getString(rs.getColumnIndex("usercode")));
				ai.setBaseCustom1(getRString(R.string.AtypecwInfoActivity_shortcut)
						+ rs.getString(rs.getColumnIndex("name")));
				ai.setBaseSonnum(rs.getString(rs.getColumnIndex("sonnum")));

				ai.setBaseParid(rs.getString(rs.getColumnIndex("parid")));

				ai.setBaseTypeid(rs.getString(rs.getColumnIndex("typeid")));

				return ai;
			}

		}, sql, selectionArgs, vcount, countPerPage));

		// Passes the total row count of the same query so the list can tell when every page has
		// been loaded.
		mListView.loadComplete(db.getCount(sql, selectionArgs));

	}

	@Override
	public String returnPreParid() {
		// Returns the parent of the current parid, which is the id to browse when going up one
		// level.
		return db.getStringFromSQL("select parid from t_base_atypecw where typeid = ? ", new String[]{parid});
	}
}
