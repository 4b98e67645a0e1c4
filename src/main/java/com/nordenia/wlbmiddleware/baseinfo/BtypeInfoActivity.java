/*
 * Lists trading-partner records from t_base_btype, filtered by the isclient extra, where "2" adds
 * no isclient filter. When a server flag turns on limits, it keeps only records the operator may
 * see through t_base_btypelimit. onCreate stores isclient before super.onCreate, because the base
 * onCreate calls the setupViews override, which reads it. setupViews also loads the caller's
 * search text, so the list can open in search mode. buildBaseData picks one of eight query pairs
 * from the limit flag, search mode and isclient.
 */
package com.nordenia.wlbmiddleware.baseinfo;

import android.database.Cursor;
import android.os.Bundle;

import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.model.BaseInfo;

//往来单位列表
public class BtypeInfoActivity extends BaseInfoActivity
{
	private String isclient;
	private String search = "";
	private boolean controlLimit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Must run before super.onCreate, which calls setupViews; the caller must supply isclient,
		// since compareTo is called on it.
		isclient = getIntent().getStringExtra("isclient");

		super.onCreate(savedInstanceState);
		getActionBar().setTitle(R.string.btypetitle);
	}

	/**
	 * 控件渲染
	 */
	@Override
	protected void setupViews()
	{
		// 取得输入框（查询条件）内容
		search = getIntent().getStringExtra("searchtext");
		// The caller must supply searchtext. If it is non-empty, the screen opens in search mode;
		// for example, "abc" gives SearchStr "%abc%" and isList true.
		if (!search.equals(""))
		{
			isList = search.compareTo("") == 0 ? false : true;
			SearchStr = "%" + search + "%";
		}

		/**
		 * 是否有 权限限制控制参数
		 */
		if (isclient.compareTo("1") == 0 || isclient.compareTo("2") == 0)
		{
			// isclient "1" or "2" reads the basic_kehu flag; any other value reads
			// basic_gongyingshang.
			controlLimit = getServerConfigByBoolean(getRString(R.string.basic_kehu));
		}
		else
		{
			controlLimit = getServerConfigByBoolean(getRString(R.string.basic_gongyingshang));
		}
		// The flags are set before the base setup, which builds the list. mtxtSearch exists only
		// after it returns, so it is filled afterwards.
		super.setupViews();
		mtxtSearch.setText(search);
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
		// Equivalent to isSelectClass || !controlLimit: class selection, or no limit flag, uses
		// the unrestricted queries.
		if (isSelectClass || (!isSelectClass && !controlLimit))
		{
			if (!isList)
			{
				if (isclient.compareTo("2") == 0)
				{
					// Tree mode: the children of the current parid. isclient "2" leaves out the
					// isclient condition.
					sqlSelect = "select typeid,parid,sonnum,usercode,fullname,name,isclient,telandaddress from t_base_btype where parid = ? order by usercode";
					sqlCount = "select 1 from t_base_btype where parid = ?";
					arg = new String[]
						{ parid };
				}
				else
				{
					sqlSelect = "select typeid,parid,sonnum,usercode,fullname,name,isclient,telandaddress from t_base_btype where parid = ? and isclient = ? order by usercode";
					sqlCount = "select 1 from t_base_btype where parid = ? and isclient = ?";
					arg = new String[]
						{ parid, isclient };
				}
			}
			else
			{
				if (isclient.compareTo("2") == 0)
				{
					// Search mode lists only leaves (sonnum = 0) whose code, full name or namepy
					// matches the pattern, ignoring the tree position.
					sqlSelect = "select typeid,parid,sonnum,usercode,fullname,name,isclient,telandaddress from t_base_btype where sonnum = 0 and (usercode like ? or fullname like ? or namepy like ?) order by usercode";
					sqlCount = "select 1 from t_base_btype where sonnum = 0 and (usercode like ? or fullname like ? or namepy like ?)";
					arg = new String[]
						{ SearchStr, SearchStr, SearchStr };
				}
				else
				{
					sqlSelect = "select typeid,parid,sonnum,usercode,fullname,name,isclient,telandaddress from t_base_btype where sonnum = 0 and (usercode like ? or fullname like ? or namepy like ?) and isclient = ? order by usercode";
					sqlCount = "select 1 from t_base_btype where sonnum = 0 and (usercode like ? or fullname like ? or namepy like ?) and isclient = ?";
					arg = new String[]
						{ SearchStr, SearchStr, SearchStr, isclient };
				}
			}
		}
		else
		{
			if (!isList)
			{
				if (isclient.compareTo("2") == 0)
				{
					// A row matches when its typeid is a prefix of a permitted typeid, so branches
					// above permitted records stay visible. For example, a.typeid "00001" matches
					// b.typeid "0000100002". distinct stops several permitted descendants from
					// repeating one branch.
					sqlSelect = "select distinct a.typeid,a.parid,a.sonnum,a.usercode,a.fullname,a.name,a.isclient,a.telandaddress from t_base_btype a inner join t_base_btypelimit b on "
								+ "a.typeid = substr(b.typeid,1,length(a.typeid)) where a.parid = ? and b.loginid = ? order by a.usercode";
					sqlCount = "select distinct a.typeid from t_base_btype a inner join t_base_btypelimit b on "
								+ "a.typeid = substr(b.typeid,1,length(a.typeid)) where a.parid = ? and b.loginid = ?";
					arg = new String[]
						{ parid, Constants.OPERATORID };
				}
				else
				{
					sqlSelect = "select distinct a.typeid,a.parid,a.sonnum,a.usercode,a.fullname,a.name,a.isclient,a.telandaddress from t_base_btype a inner join t_base_btypelimit b on "
								+ "a.typeid = substr(b.typeid,1,length(a.typeid)) where a.parid = ? and a.isclient = ? and b.loginid = ? order by a.usercode";
					sqlCount = "select distinct a.typeid from t_base_btype a inner join t_base_btypelimit b on "
								+ "a.typeid = substr(b.typeid,1,length(a.typeid)) where a.parid = ? and a.isclient = ? and b.loginid = ?";
					arg = new String[]
						{ parid, isclient, Constants.OPERATORID };
				}
			}
			else
			{
				if (isclient.compareTo("2") == 0)
				{
					// In search mode under limits, the typeid must match exactly, so only directly
					// permitted leaves appear.
					sqlSelect = "select a.typeid,a.parid,a.sonnum,a.usercode,a.fullname,a.name,a.isclient,a.telandaddress from t_base_btype a inner join t_base_btypelimit b on "
								+ "a.typeid = b.typeid where a.sonnum = 0 and (a.usercode like ? or a.fullname like ? or a.namepy like ?) and b.loginid = ? order by a.usercode";
					sqlCount = "select 1 from t_base_btype a inner join t_base_btypelimit b on "
								+ "a.typeid = b.typeid where a.sonnum = 0 and (a.usercode like ? or a.fullname like ? or a.namepy like ?) and b.loginid = ?";
					arg = new String[]
						{ SearchStr, SearchStr, SearchStr, Constants.OPERATORID };
				}
				else
				{
					sqlSelect = "select a.typeid,a.parid,a.sonnum,a.usercode,a.fullname,a.name,a.isclient,a.telandaddress from t_base_btype a inner join t_base_btypelimit b on "
								+ "a.typeid = b.typeid where a.sonnum = 0 and (a.usercode like ? or a.fullname like ? or a.namepy like ?) and a.isclient = ? and b.loginid = ? order by a.usercode";
					sqlCount = "select 1 from t_base_btype a inner join t_base_btypelimit b on "
								+ "a.typeid = b.typeid where a.sonnum = 0 and (a.usercode like ? or a.fullname like ? or a.namepy like ?) and a.isclient = ? and b.loginid = ?";
					arg = new String[]
						{ SearchStr, SearchStr, SearchStr, isclient, Constants.OPERATORID };
				}
			}
		}
		// Appends one page (countPerPage rows from beginNum) to the shared list. Branch names get
		// a "+" prefix, which the base class's class button strips.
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
												model.setBaseFullName("+" + c.getString(c.getColumnIndex("fullname")));
											}
											model.setBaseUserCode(c.getString(c.getColumnIndex("usercode")));
											// The secondary line shows a label followed by
											// telandaddress.
											model.setBaseCustom1(getRString(R.string.BtypeInfoActivity_address) + c.getString(c.getColumnIndex("telandaddress")));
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
		// Looks up the parent of the current level, moving the view up one step.
		return db.getStringFromSQL("select parid from t_base_btype where typeid = ? ", new String[]
			{ parid });
	}

	@Override
	protected String getAutoBaseUserCode(String id)
	{
		// Class selection sends back a code built by ComFunc for t_base_btype with the condition
		// "isclient = 1", not the raw id.
		return ComFunc.AutoBaseUserCode("t_base_btype", id, "isclient = 1");
	}
}
