/*
 * Lists stock locations from t_base_stock page by page, browsed by parent class or searched by
 * code, name or namepy. When the server setting read in setupViews limits stock access, the
 * queries join t_base_stocklimit to the logged-in operator's grants. Class selection and the
 * receiving stock of a transfer are exempt. buildBaseData appends the mapped rows to mList and
 * passes the count to the list view; returnPreParid gives the parent for moving up.
 */
package com.nordenia.wlbmiddleware.baseinfo;

import android.database.Cursor;
import android.os.Bundle;

import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.model.BaseInfo;

//仓库列表
public class StockInfoActivity extends BaseInfoActivity
{
	// 开单的单据类型，选收货仓库时传入（Ktype2(int)）
	private int vchtype = 0;
	private boolean controlLimit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Defaults to 0 when the caller passes no vchtype, so only the server setting then decides
		// controlLimit.
		vchtype = getIntent().getIntExtra("vchtype", 0);

		super.onCreate(savedInstanceState);
		getActionBar().setTitle(R.string.stocktitle);
	}

	/**
	 * 控件渲染
	 */
	@Override
	protected void setupViews()
	{
		// controlLimit must be set before super.setupViews, which triggers the first load. The
		// receiving stock of a transfer (vchtype 21) is not limited, as in the bill list
		// (BillList: "a.vchtype = 21 or ... sl2 ...").
		controlLimit = vchtype != 21 && getServerConfigByBoolean(getRString(R.string.basic_cangku));
		super.setupViews();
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
		// Class selection and unlimited access list the whole tree with no grant join, the same
		// way as the employee list.
		if (isSelectClass || !controlLimit)
		{
			if (!isList)
			{
				sqlSelect = "select typeid,parid,sonnum,usercode,fullname,name from t_base_stock where parid = ? order by usercode";
				sqlCount = "select 1 from t_base_stock where parid = ?";
				arg = new String[]
					{ parid };
			}
			else
			{
				sqlSelect = "select typeid,parid,sonnum,usercode,fullname,name from t_base_stock where sonnum = 0 and (usercode like ? or fullname like ? or namepy like ?) order by usercode";
				sqlCount = "select 1 from t_base_stock where sonnum = 0 and (usercode like ? or fullname like ? or namepy like ?)";
				arg = new String[]
					{ SearchStr, SearchStr, SearchStr };
			}
		}
		else
		{
			if (!isList)
			{
				// A class is shown when any granted typeid starts with its typeid; distinct
				// collapses several grants under one class into one row.
				sqlSelect = "select distinct a.typeid,a.parid,a.sonnum,a.usercode,a.fullname,a.name from t_base_stock a inner join t_base_stocklimit b on "
							+ "a.typeid = substr(b.typeid,1,length(a.typeid)) where a.parid = ? and b.loginid = ? order by a.usercode";
				// The count also selects distinct typeid, so it matches the number of rows the
				// select returns; without it, a class with two granted children would count twice.
				sqlCount = "select distinct a.typeid from t_base_stock a inner join t_base_stocklimit b on "
							+ "a.typeid = substr(b.typeid,1,length(a.typeid)) where a.parid = ? and b.loginid = ?";
				// Example: a class with typeid 0001 is shown to an operator granted 00010003,
				// because the first 4 characters of that grant are 0001.
				arg = new String[]
					{ parid, Constants.OPERATORID };
			}
			else
			{
				// Search lists only leaves, so the grant must match the typeid exactly.
				sqlSelect = "select a.typeid,a.parid,a.sonnum,a.usercode,a.fullname,a.name from t_base_stock a inner join t_base_stocklimit b on "
							+ "a.typeid = b.typeid where a.sonnum = 0 and (a.usercode like ? or a.fullname like ? or a.namepy like ?) and b.loginid = ? order by a.usercode";
				// The count has the same join and filters as the select, so the paging total
				// agrees with the rows listed.
				sqlCount = "select 1 from t_base_stock a inner join t_base_stocklimit b on "
							+ "a.typeid = b.typeid where a.sonnum = 0 and (a.usercode like ? or a.fullname like ? or a.namepy like ?) and b.loginid = ?";
				arg = new String[]
					{ SearchStr, SearchStr, SearchStr, Constants.OPERATORID };
			}
		}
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
											// stock's short name.
											model.setBaseCustom1(getRString(R.string.StockInfoActivity_name) + c.getString(c.getColumnIndex("name")));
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
		return db.getStringFromSQL("select parid from t_base_stock where typeid = ? ", new String[]
			{ parid });
	}
}
