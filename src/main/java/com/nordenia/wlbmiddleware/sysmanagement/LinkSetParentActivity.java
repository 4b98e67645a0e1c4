/*
 * Lets the user manage the server list kept in t_sys_serverlist of the system database: test a
 * server, add one, edit one, or refresh base data from one. Each selection dialog is filled by
 * getData, which refills the parallel intlist/strlist, so the tapped position maps back to a row
 * _id. Add and edit open ServerConfig, and test opens TestServerAddress. Refresh builds the server
 * URL and calls downloadDiff. That call requests full or differential data and hands the stream to
 * an async loader, whose completion records the update time and may auto-login on first use.
 * initDemoServer and saveInfoToshare seed the demo server and make it current in preferences.
 */
package com.nordenia.wlbmiddleware.sysmanagement;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.task.BaseInfoAsyncLoaderParent;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.FirstInUtil;
import com.nordenia.wlbmiddleware.util.HttpUtils;
import com.nordenia.wlbmiddleware.util.SharePreferenceUtil;

import java.io.InputStream;
import java.util.ArrayList;

public class LinkSetParentActivity extends ActivitySupportParent
{
	private Button btnTestserver;
	private Button btnAddserver;
	private Button btnEditserver;
	private Button btnUpdateserver;
	/**
	 * Replaced in InitParams by the intent extra "isLogin", which defaults to false when absent.
	 * editServer reads it to block editing the current server when not logged in.
	 */
	private boolean isLogin = true;
	/**
	 * Set by downloadDiff and read only later in the loader's onLoaded callback, which runs after
	 * downloadDiff has returned, so the value has to live in a field.
	 */
	private boolean loginFlag = false;
	protected SharePreferenceUtil util;
	class SeverInfo
	{
		private int id;
		private String name;
		private String address;
		private String port;
		private String guid;
	}

	/**
	 * Parallel lists: item i of the last dialog shows strlist[i] and intlist[i] is that row's _id.
	 * getData clears and refills both, so they describe only the most recently built dialog.
	 */
	ArrayList<Integer> intlist = new ArrayList<Integer>();
	ArrayList<String> strlist = new ArrayList<String>();

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWlbMiddlewareApplication().addActivity(this);
		setContentView(R.layout.activity_linkset);
		// The isBo build uses the custom title and hides the update button; other builds use the
		// platform action bar with up navigation.
		if (ComFunc.isBo())
		{
			Title(R.string.menu_detail_linkset);

			findViewById(R.id.btn_updateserver).setVisibility(View.INVISIBLE);

		} else
		{
			getActionBar().setTitle(R.string.menu_detail_linkset);
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		setupViews();
		// InitParams creates util, which doDownloadDiffSuccess later uses to store the update time
		// and read the current server address.
		InitParams();
	}

	/**
	 * Adds the demo server row and the demo database's login user when no row has sys='no', then
	 * reads the demo row's _id from sysDb into Constants.TESTSERVERID. It makes the demo server
	 * current only when the row was just created.
	 */
	public void initDemoServer(SQLiteTemplate aSysDb, SharePreferenceUtil aUtil)
	{
		String name = Constants.TESTSERVERNAME;
		String address = Constants.TESTSERVERIP;
		String port = Constants.TESTSERVERPORT;
		String guid = Constants.TESTSERVERGUID;
		boolean hasDemoServer = aSysDb.getBooleanFromSQL("select 1 from t_sys_serverlist where sys=?", new String[]
			{ "no" });
		// 服务器列表中不包含演示数据。
		if (!hasDemoServer)
		{
			// The demo row gets current=0, sys='no' and deletebaseinfo='False'. The value sys='no'
			// is how editServer and ServerConfig recognise it, and getData's edit filter (sys is
			// null) leaves it out.
			aSysDb.execSQL("insert into t_sys_serverlist (name,address,port,guid,current,sys,deletebaseinfo) "
					+ "select '" + name + "','" + address + "','" + port + "','" + guid + "',0,'no','False'"
					+ " where not exists (select 1 from t_sys_serverlist where sys='no')");
			// If no database instance exists for the demo guid, seeding of the login user is
			// skipped.
			SQLiteTemplate db = SQLiteTemplate.getDBInstance(Constants.TESTSERVERGUID);
			if (db != null)
			{
				// TODO 演示数据的登陆名。
				db.execSQL("insert into t_sys_loginuser (loginid,loginname,password,logincode,ismanager) "
						+ "select '1','超级管理员','d4703f297aedf447c7dd85db46a3d075','00000',1");
			}
		}
		// 演示数据的ID。
		Constants.TESTSERVERID = sysDb.getIntFromSQL(
				"select _id from t_sys_serverlist where name=? and address=? and port=? ", new String[]
					{ name, address, port });
		// Limited to first creation so that later calls keep whatever server the user has since
		// made current.
		if (!hasDemoServer)
			saveInfoToshare(aUtil);

	}

	/**
	 * Makes the demo server the current server, with its built-in login. The ID stored is whatever
	 * Constants.TESTSERVERID holds at call time; initDemoServer calls this after it refreshes
	 * that value.
	 */
	protected void saveInfoToshare(SharePreferenceUtil aUtil)
	{
		aUtil.setServerName(Constants.TESTSERVERNAME);
		aUtil.setServerAddress(Constants.TESTSERVERIP);
		aUtil.setServerPort(Constants.TESTSERVERPORT);
		aUtil.setServerGUID(Constants.TESTSERVERGUID);
		aUtil.setServerID(Constants.TESTSERVERID);
		aUtil.setLoginName("超级管理员");
		// TODO 演示数据的登陆名。
		aUtil.setOperatorid("1");
		aUtil.setLoginCode("00000");
		aUtil.setIsManager(true);
		aUtil.setLoginPassword("d4703f297aedf447c7dd85db46a3d075");
	}

	private void changeToFlatthmeBackground()
	{
		btnTestserver.setText("");
		btnAddserver.setText("");
		btnEditserver.setText("");
		btnTestserver.setBackgroundResource(R.drawable.flattheme_linkset_testserver);
		btnAddserver.setBackgroundResource(R.drawable.flattheme_linkset_addserver);
		btnEditserver.setBackgroundResource(R.drawable.flattheme_linkset_editserver);
	}

	private void setupViews()
	{
		btnTestserver = (Button) findViewById(R.id.btn_testserver);
		btnTestserver.setOnClickListener(new TestserverOnClick());
		btnAddserver = (Button) findViewById(R.id.btn_addserver);
		btnAddserver.setOnClickListener(new AddserverOnClick());
		btnEditserver = (Button) findViewById(R.id.btn_editserver);
		btnEditserver.setOnClickListener(new EditserverOnClick());
		btnUpdateserver = (Button) findViewById(R.id.btn_updateserver);
		// The update button works only outside OA/BO builds; there it is hidden instead.
		if (!(ComFunc.isOAorBo()))
			btnUpdateserver.setOnClickListener(new UpdateserverOnClick());
		else
			btnUpdateserver.setVisibility(View.INVISIBLE);
	}

	private void InitParams()
	{
		isLogin = getIntent().getBooleanExtra("isLogin", false);
		util = new SharePreferenceUtil(mContext, Constants.SAVE_FILENAME);
	}

	protected void testServer()
	{
		// Item 0 is preselected. Tapping an item maps its position through intlist and opens
		// TestServerAddress for that row.
		AlertDialog dlg = new AlertDialog.Builder(mContext).setTitle(R.string.selectserver).setSingleChoiceItems(
				getData(false, false), 0, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						int id = intlist.get(whichButton);
						Intent intent = new Intent();
						intent.setClass(mContext, TestServerAddress.class);
						intent.putExtra("id", id);
						mContext.startActivity(intent);
						dialog.dismiss();
					}
				}).create();
		dlg.show();
	}

	protected void addServer()
	{
		Intent intent = new Intent();
		intent.setClass(mContext, ServerConfig.class);
		intent.putExtra("isAdd", true);
		// Id 0 together with isAdd=true tells ServerConfig to insert a new row.
		intent.putExtra("id", 0);
		mContext.startActivity(intent);
	}

	protected void editServer()
	{
		boolean demoExits = sysDb.isExistsBySQL("select * from t_sys_serverlist where sys=?", new String[]
			{ "no" });
		int count = sysDb.getCount("select * from t_sys_serverlist ", new String[] {});
		// Editing is refused when the demo row is the only row. For example, demo plus no others
		// gives count 1 and a toast; demo plus one other gives count 2 and a dialog listing only
		// the non-demo row.
		if (demoExits && count <= 1)
		{
			ToastUtil.showMessage(mContext, getRString(R.string.linkset_noservercanedit));
		} else
		{
			AlertDialog dlg = new AlertDialog.Builder(mContext).setTitle(R.string.selectserver).setSingleChoiceItems(
					getData(false, true), 0, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							int id = intlist.get(whichButton);
							// When not logged in, choosing the current server
							// (Constants.CURRSERVERID) shows a toast and leaves the dialog open.
							if (!isLogin && Constants.CURRSERVERID == id)
							{
								Toast.makeText(mContext, R.string.ServerConfig_msg_wrongdelete, Toast.LENGTH_LONG)
										.show();
							} else
							{
								Intent intent = new Intent();
								intent.setClass(mContext, ServerConfig.class);
								intent.putExtra("isAdd", false);
								intent.putExtra("id", id);
								mContext.startActivity(intent);
								dialog.dismiss();
							}
						}
					}).create();
			dlg.show();
		}
	}

	private String[] getData(Boolean update, boolean edit)
	{
		String guidState = "";
		intlist.clear();
		strlist.clear();
		// update is tested first, so (true, true) behaves as update: rows with a non-empty guid.
		// edit alone gives rows with sys null; neither flag lists every row.
		if (update)
		{
			guidState = " where guid<>'' ";
		} else if (edit)
		{
			guidState = " where sys is null";
		}
		sysDb.queryForList(new SQLiteTemplate.RowMapper<Cursor>()
		{
			public Cursor mapRow(Cursor cursor, int index)
			{
				intlist.add(cursor.getInt(cursor.getColumnIndex("_id")));
				strlist.add(cursor.getString(cursor.getColumnIndex("name")));
				return cursor;
			}
		}, "select _id, name, address, port from t_sys_serverlist  " + guidState, new String[] {});
		int size = strlist.size();
		return strlist.toArray(new String[size]);
	}

	protected void updateServerData()
	{
		AlertDialog dlg = new AlertDialog.Builder(mContext).setTitle(R.string.selectserver).setSingleChoiceItems(
				getData(true, false), 0, new DialogInterface.OnClickListener()
				{
					public void onClick(final DialogInterface dialog, int whichButton)
					{
						sysDb.queryForObject(new SQLiteTemplate.RowMapper<Cursor>()
						{
							public Cursor mapRow(Cursor cursor, int index)
							{
								String guid = cursor.getString(cursor.getColumnIndex("guid"));
								String address = cursor.getString(cursor.getColumnIndex("address"));
								String port = cursor.getString(cursor.getColumnIndex("port"));

								String url = String.format("http://%s:%s/uPhoneServer.pas", address, port);
								// A row without a guid gets a hint toast instead of a download.
								// The dialog is dismissed either way.
								if (guid != null && !guid.equals(""))
								{
									downloadDiff(url, guid, false);
								} else
								{
									showToast(R.string.LinkSetActivity_msg_testserver);
								}
								dialog.dismiss();
								return cursor;
							}
						}, "select guid, address, port,deletebaseinfo from t_sys_serverlist where _id = ? ",
								new String[]
									{ String.valueOf(intlist.get(whichButton)) });
					}
				}).create();
		dlg.show();
	}

	protected SQLiteTemplate getDatabase(String dbguid)
	{
		return SQLiteTemplate.getDBInstance(dbguid);
	}

	/**
	 * 按本地基础资料的最大updatetag向服务器请求全部或差异数据
	 */
	protected void downloadDiff(String url, final String dbguid, boolean aLoginFlag)
	{
		loginFlag = aLoginFlag;
		SQLiteTemplate database = getDatabase(dbguid);
		// Differential mode applies only when t_sys_config's usediffupdate is exactly "true"; any
		// other value requests GetAllData.
		final boolean diffupdate = database.getStringFromSQL("select value from t_sys_config where name=?",
				new String[]
					{ "usediffupdate" }).equals("true");
		String funType = "GetAllData";
		if (diffupdate)
		{
			funType = "GetDiffData";
		}
		// Each base table's max(updatetag) is sent under its own parameter name, alongside a fixed
		// version "9" and the database guid.
		HttpUtils.httpGetStream(this, url, new String[]
			{ "connectsys", "FuncType", "guid", "version", "Ptype", "Btype", "Etype", "Stock", "Department", "Atypecw" },
				new String[]
					{
							Constants.CONNECTSYS,
							funType,
							dbguid,
							"9",
							database.getStringFromSQL("select max(updatetag) from t_base_ptype", new String[] {}),
							database.getStringFromSQL("select max(updatetag) from t_base_btype", new String[] {}),
							database.getStringFromSQL("select max(updatetag) from t_base_employee", new String[] {}),
							database.getStringFromSQL("select max(updatetag) from t_base_stock", new String[] {}),
							database.getStringFromSQL("select max(updatetag) from t_base_department", new String[] {}),
							database.getStringFromSQL("select max(updatetag) from t_base_atypecw", new String[] {}) },
				0, 0, new HttpAsyncTaskBase.OnHttpSucessListener<InputStream>()
				{
					@Override
					public void doHttpSucess(InputStream result)
					{
						doDownloadDiffSuccess(dbguid, diffupdate, result);
					}
				}, null, false);
	}

	/**
	 * The loader consumes the stream asynchronously. Auto-login happens only when CONNECTSYS is
	 * carsale or stockmanage, loginFlag is true, the first-in flag is not yet "true", and the
	 * current server address equals the demo IP. Setting the flag makes that happen once.
	 */
	protected void doDownloadDiffSuccess(final String dbguid, final boolean f_IsUseDiffUpdate, InputStream in)
	{
		new BaseInfoAsyncLoaderParent(mContext, dbguid, f_IsUseDiffUpdate, new BaseInfoAsyncLoaderParent.OnLoaded()
		{
			@Override
			public void onLoaded()
			{
				Constants.NEWUPDATETIME = ComFunc.getNowDate();
				util.setNewUpdateTime(Constants.NEWUPDATETIME);
				if ((Constants.CONNECTSYS.equals("carsale") || Constants.CONNECTSYS.equals("stockmanage"))
						&& loginFlag)
				{
					// 首次使用自动登录
					FirstInUtil firstInUtil = new FirstInUtil(mContext, Constants.SAVE_FILENAME + "firstin");
					if (!firstInUtil.getFirstIn().equals("true") && util.getServerAddress().equals(
							Constants.TESTSERVERIP))
					{
						firstInUtil.setFirstIn("true");
						showToast(R.string.login_success);
						Intent intent = new Intent();
						// The main activity is chosen by class name per CONNECTSYS, then this
						// screen finishes.
						if (Constants.CONNECTSYS.equals("stockmanage"))
							intent
									.setClassName(mContext,
											"com.nordenia.wlbstockmanage.StockManageMainActivity");
						else if (Constants.CONNECTSYS.equals("carsale"))
							intent.setClassName(mContext, "com.nordenia.wlbcarsale.CarSaleMainActivity");
						mContext.startActivity(intent);
						finish();
					}
				}
			}
		}).execute(in);
	}

	class TestserverOnClick implements View.OnClickListener
	{
		public void onClick(View v)
		{
			testServer();
		}
	}

	class AddserverOnClick implements View.OnClickListener
	{
		public void onClick(View v)
		{
			addServer();
		}
	}

	class EditserverOnClick implements View.OnClickListener
	{
		public void onClick(View v)
		{
			editServer();
		}
	}

	class UpdateserverOnClick implements View.OnClickListener
	{
		public void onClick(View v)
		{
			updateServerData();
		}
	}

}
