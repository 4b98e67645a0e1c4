/*
 * Lists employees from the local t_base_employee table one page at a time, either as a tree
 * browsed by parent class or as a flat search. buildBaseData picks a select and count pair by
 * isList and maps each row into a BaseInfo appended to the shared mList. It then reports the total
 * to the list view. returnPreParid looks up the parent needed to move up a level.
 */
package com.nordenia.wlbmiddleware.baseinfo;

import android.database.Cursor;
import android.os.Bundle;

import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.model.BaseInfo;

//职员列表
public class EmloyeeInfoActivity extends BaseInfoActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getActionBar().setTitle(R.string.employeetitle);
	}

	/**
	 * 创建基本信息
	 */
	@Override
	public void buildBaseData(int beginNum)
	{
		String sqlSelect = "";
		String sqlCount = "";
		String[] arg;
		// Browsing returns both the sub-classes and the employees directly under parid, so classes
		// can be opened from the same list.
		if (!isList)
		{
			sqlSelect = "select typeid,parid,sonnum,usercode,fullname,tel from t_base_employee where parid = ? order by usercode";
			// The count query yields one row per match, so its row count equals the number of rows
			// the select can page through.
			sqlCount = "select 1 from t_base_employee where parid = ?";
			arg = new String[]
				{ parid };
		}
		else
		{
			// Search ignores the tree and matches only leaf employees, by code, name or namepy.
			sqlSelect = "select typeid,parid,sonnum,usercode,fullname,tel from t_base_employee where sonnum = 0 and (usercode like ? or fullname like ? or namepy like ?) order by usercode";
			sqlCount = "select 1 from t_base_employee where sonnum = 0 and (usercode like ? or fullname like ? or namepy like ?)";
			arg = new String[]
				{ SearchStr, SearchStr, SearchStr };
		}
		// beginNum and countPerPage go to queryForList for paging; each page's rows are added
		// after those already loaded into mList.
		mList.addAll(db.queryForList(new SQLiteTemplate.RowMapper<BaseInfo>()
									{
										public BaseInfo mapRow(Cursor c, int rowNum)
										{
											BaseInfo model = new BaseInfo();
											if (c.getInt(c.getColumnIndex("sonnum")) == 0)
											{
												model.setBaseFullName(c.getString(c.getColumnIndex("fullname")));
											}
											else
											{
												// The "+" marks classes with children.
												// BaseInfoActivity strips it when a class is chosen.
												model.setBaseFullName("+" + c.getString(c.getColumnIndex("fullname")));
											}
											model.setBaseUserCode(c.getString(c.getColumnIndex("usercode")));
											// Custom1 carries the label string followed by the
											// employee's phone number.
											model.setBaseCustom1(getRString(R.string.EmloyeeInfoActivity_telphone) + c.getString(c.getColumnIndex("tel")));
											model.setBaseSonnum(c.getString(c.getColumnIndex("sonnum")));
											model.setBaseParid(c.getString(c.getColumnIndex("parid")));
											model.setBaseTypeid(c.getString(c.getColumnIndex("typeid")));
											return model;
										}
									}
									, sqlSelect, arg, beginNum, countPerPage));
		// 分页更新，list,总数量
		mListView.loadComplete(db.getCount(sqlCount, arg));
	}

	@Override
	public String returnPreParid()
	{
		// Returns the parent of the class currently listed, used to move up one level.
		return db.getStringFromSQL("select parid from t_base_employee where typeid = ? ", new String[]
			{ parid });
	}
}
