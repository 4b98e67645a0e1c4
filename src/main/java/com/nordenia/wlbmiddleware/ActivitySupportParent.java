/*
 * Base activity for the app's screens: on creation it registers with the application object,
 * reopens the shared static databases, checks external storage and loads server and login state
 * from shared preferences into the static fields of Constants. Subclasses call super.onCreate
 * first, because hideTitle requests the custom title feature there, which Android accepts only
 * before setContentView. After setting content they call one Title method, which installs the
 * title layout and binds the back button and action buttons. Picker dialogs write into the mYear
 * to mMinute fields and call the SetSelectDate hook. The selector launchers start list activities
 * with request codes that a result handler tells apart.
 */
package com.nordenia.wlbmiddleware;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.nordenia.wlbmiddleware.baseinfo.AtypecwInfoActivity;
import com.nordenia.wlbmiddleware.baseinfo.BtypeInfoActivity;
import com.nordenia.wlbmiddleware.baseinfo.DepartmentInfoActivity;
import com.nordenia.wlbmiddleware.baseinfo.EmloyeeInfoActivity;
import com.nordenia.wlbmiddleware.baseinfo.PtypeInfoActivity;
import com.nordenia.wlbmiddleware.baseinfo.StockInfoActivity;
import com.nordenia.wlbmiddleware.bluetooth.MyBluetoothManager;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.util.DialogFactory;
import com.nordenia.wlbmiddleware.util.ImageTools;
import com.nordenia.wlbmiddleware.util.SharePreferenceUtil;

import java.util.Calendar;
import java.util.List;

@SuppressLint("NewApi")
public class ActivitySupportParent extends FragmentActivity {

	/**
	 * Request codes passed to startActivityForResult; a result handler can tell requests apart
	 * only by this number. The values shown are distinct: decimal 1 to 21, and hex 0x1e to 0x2e
	 * without 0x2a.
	 */
	protected static final int REQUESTCODE_TO_CHECKUSER = 0x29;
	protected static final int TO_ADD_BILL = 9;
	protected static final int TO_ADD_INSPECTION = 14;
	protected static final int TO_ADD_ONEPTYPE = 8;
	protected static final int TO_ADD_OR_EDIT_ACTIVITY = 0x27;
	protected static final int TO_ADD_OR_EDIT_NOTICE = 0x26;
	protected static final int TO_ADD_OR_EDIT_SCHEDULE = 0x28;
	protected static final int TO_AGREE = 0x23;
	protected static final int TO_AND_OR_EDIT_TASK = 0x25;
	public static final int TO_AUDITBILLNDXLIST = 0x2b;
	public static final int TO_BACK_MODIFY_SCHEDULE = 0x2c;
	public static final int TO_BACK_SCHEDULE = 0x2d;
	protected static final int TO_BILLTEMPLET = 0x2e;
	protected static final int TO_BACK = 0x24;
	protected static final int TO_BLUETOOTH_RESULT = 13;
	protected static final int TO_DETAIL = 0x21;
	protected static final int TO_EDIT = 0x1f;
	protected static final int TO_EDIT_DETAIL = 7;
	protected static final int TO_GET_BARCODE = 12;
	protected static final int TO_INSERT = 0x1e;
	protected static final int TO_REPLY = 0x20;
	protected static final int TO_SELECTUSER = 0x22;
	protected static final int TO_SELECT_ATYPE = 11;
	protected static final int TO_SELECT_BLOCKNO = 19;
	protected static final int TO_SELECT_BUESS = 5;
	protected static final int TO_SELECT_BUESS_CUSTOMER = 17;
	protected static final int TO_SELECT_CashOrBankATYPE = 18;
	protected static final int TO_SELECT_CashOrBankATYPE2 = 20;
	protected static final int TO_SELECT_CUSTOMER = 6;
	protected static final int TO_SELECT_CUSTOMERCLASS = 21;
	protected static final int TO_SELECT_DEPARTMENT = 4;
	protected static final int TO_SELECT_EMPLOYEE = 2;
	protected static final int TO_SELECT_EMPLOYEE_ABOUTINSPECTION = 15;
	protected static final int TO_SELECT_PTYPE = 1;
	protected static final int TO_SELECT_STOCK = 3;
	protected static final int TO_SELECT_STOCK2 = 10;
	protected static final int TO_SELECT_STOCK_ABOUTINSPECTION = 16;
	/**
	 * Static, so one handle is shared by every live instance of this class and its subclasses;
	 * each onCreate frees and replaces it, which changes what already-open screens see.
	 */
	protected static SQLiteTemplate db;
	/**
	 * Set only by createFragment; the static changeFragment overloads use it, so they act on
	 * whichever activity called createFragment last.
	 */
	public static FragmentManager fm;
	/**
	 * Time in milliseconds of the last warning toast from isDoubleClick; static, so a press on one
	 * screen counts toward a second press on another.
	 */
	public static long firstTime = 0;
	protected static SQLiteTemplate sysDb;
	private Button btn_action_first;
	private Button btn_action_second;
	private Button btn_action_third;
	private Button btn_title_back;
	/**
	 * Records which field a date dialog was opened for, so a SetSelectDate override can decide
	 * where to write the picked value.
	 */
	protected int dateTag;
	private RelativeLayout flattheme_actionbar;
	
	protected WlbMiddlewareApplication industrytradeApplication;
	protected Context mContext = null;
	private Toast mToast;
	/**
	 * mMonthOfYear is kept 1-based (1 to 12), while Calendar and DatePicker count months from 0,
	 * so every crossing adds or subtracts 1. mLastDay is set only by SelectDataInit.
	 */
	protected int mYear, mMonthOfYear, mDayOfMonth, mLastDay, mHour = 0,mMinute = 0;
	protected View title_back;
	protected TextView txt_title;
	private SharePreferenceUtil util;

	/**
	 * Reads the flag with a default of true and then always writes false, so it returns true only
	 * on the first call for a given preference file. The file name includes Constants.CONNECTSYS,
	 * so each value of that field keeps its own flag.
	 */
	private boolean isFirstEnter() {
		Boolean isFirstIn = false;
		SharedPreferences pref = mContext.getSharedPreferences(
				"myActivityName" + Constants.CONNECTSYS, MODE_PRIVATE);
		isFirstIn = pref.getBoolean("isFirstIn", true);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("isFirstIn", false);
		editor.commit();
		return isFirstIn;
	}

	private boolean checkColumnExists(SQLiteDatabase db, String tableName,
			String columnName) {
		boolean result = false;
		Cursor cursor = null;
		try {
			// The column test is a substring match on the table's stored CREATE statement, so the
			// name appearing anywhere in that text counts as a match.
			String sql = "select * from sqlite_master where name = ? and sql like ?";
			cursor = db.rawQuery(sql, new String[] { tableName,
					"%" + columnName + "%" });
			// moveToFirst succeeds only if sqlite_master returned at least one row. If the query
			// throws, the empty catch leaves the result false.
			result = null != cursor && cursor.moveToFirst();
		} catch (Exception e) {
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		try {
			industrytradeApplication = (WlbMiddlewareApplication) getApplication();
			industrytradeApplication.addActivity(this);
		} catch (Exception e) {
			industrytradeApplication = null;
		}
		// Frees the shared database instance and drops both static references, so the getInstance
		// calls below open fresh handles. If external storage is missing they stay null until
		// getConfig or a similar lookup reopens db.
		SQLiteTemplate.freeDBInstance();
		db = null;
		sysDb = null;
		// isFirstEnter runs first, so the flag is cleared on the first launch even when the column
		// check below finds the column.
		boolean mFirst = isFirstEnter();
		// The system database is opened here, before the storage check below. On first launch, if
		// t_sys_serverlist has no version column, everything under the external wlb folder is
		// deleted through ImageTools.deleteAllPhoto.
		if (mFirst
				&& !checkColumnExists(SQLiteTemplate.getSysDBInstance()
						.getDatabase(), "t_sys_serverlist", "version")) {
			String dbPath;
			dbPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/wlb" + "/";
			ImageTools.deleteAllPhoto(dbPath);
		}

		// Without mounted external storage the screen shows a toast and asks the application to
		// exit, and it skips loading Constants and opening the databases.
		if (!android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			Toast.makeText(mContext, R.string.nosd, Toast.LENGTH_SHORT).show();
			WlbMiddlewareApplication.getInstance().exit();
		} else {
			// Outside plugin mode, Constants is reloaded from preferences only while
			// CURRSERVERGUID is empty. That happens after the process restarts (static fields
			// start over) or after doLogOut cleared it.
			if (!Constants.ISPLUGIN) {
				if (Constants.CURRSERVERGUID.equals("")) {
					Log.v("Constants.CURRSERVERGUID null", "1");
					util = new SharePreferenceUtil(mContext,
							Constants.SAVE_FILENAME);
					setConstantsFromShare(util);
					Log.v("Constants.CURRSERVERGUID null", "2");
				}
				sysDb = SQLiteTemplate.getSysDBInstance();
				db = SQLiteTemplate.getDBInstance();
			} else {
				// Plugin mode always reloads Constants from another package's preferences and
				// opens the plugin databases instead.
				initConstants();
				sysDb = SQLiteTemplate.getPluginSysDBInstance();
				db = SQLiteTemplate.getPluginDBInstance();
			}
			// Requests the custom title feature; a Title method must later supply its layout
			// through setFeatureInt.
			if (Constants.DEFINED_ACTIONBAR)
				hideTitle();

		}
	}

	public static void changeFragment(Fragment f) {
		changeFragment(f, false);
	}

	public static void initFragment(Fragment f) {
		changeFragment(f, true);
	}

	/**
	 * Must run before either static changeFragment overload, because those dereference fm, which
	 * is null until this sets it.
	 */
	public void createFragment(Fragment f) {
		setContentView(R.layout.activity_fragementparent);
		fm = getSupportFragmentManager();
		initFragment(f);
	}

	/**
	 * Replaces whatever sits in content_frame. The first fragment (init true) is not put on the
	 * back stack, so Back does not pop to an empty frame.
	 */
	public static void changeFragment(Fragment f, boolean init) {
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.content_frame, f);
		// 如果不是第一次则使用回退栈管理
		if (!init)
			ft.addToBackStack(null);
		ft.commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action-bar home item closes this screen; the call still falls through to the
		// superclass handler.
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds a context for another installed package to read its preference file. If that package
	 * is absent, the stack trace is printed and Constants keeps its current values.
	 */
	private void initConstants() {
		try {
			Context context = createPackageContext("com.nordenia.wlbcarsalemenu",
					Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
			util = new SharePreferenceUtil(context, Constants.SAVE_FILENAME);
			setConstantsFromShare(util);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the saved server, operator and login values into the global static fields of
	 * Constants, which the config lookups and getHasLimitByID read, and which doLogOut blanks.
	 */
	private void setConstantsFromShare(SharePreferenceUtil util) {
		Constants.SERVERNAME = util.getServerName();
		Log.v("Constants.SERVERNAME===========", Constants.SERVERNAME);
		Constants.SERVERADDRESS = util.getServerAddress();
		Constants.SERVERPORT = util.getServerPort();
		Constants.CURRSERVERGUID = util.getServerGUID();
		Log.v("Constants.CURRSERVERGUID=============",
				Constants.CURRSERVERGUID);
		Constants.OPERATORID = util.getOperatorid();
		Log.v("Constants.OPERATORID==============", Constants.OPERATORID);
		Constants.LOGINNAME = util.getLoginName();
		Constants.LOGINCODE = util.getLoginCode();
		Constants.ISMANAGER = util.getIsManager();
		Constants.NEWUPDATETIME = util.getNewUpdateTime();
	}

	protected void BackTitleClick() {
		finish();
	}

	protected void hideTitle() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	}

	/**
	 * When Constants.THEMES equals "flattheme" the flat title layout is used, otherwise
	 * title_back. Both paths end in SetTitleValues, so the chosen layout must contain txt_title
	 * and btn_title_back.
	 */
	protected void Title(int title) {
		if (Constants.THEMES.equals("flattheme"))
			FlatTitle(title);
		else {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.title_back);
			SetTitleValues(title);
		}
	}

	protected void FlatTitle(String title) {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.flatthemes_title_bar);
		SetTitleValues(title);
	}

	protected void FlatTitle(int title) {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.flatthemes_title_bar);
		SetTitleValues(title);
	}

	/**
	 * The int overload sets the flat layout itself, while the String overload goes through
	 * FlatTitle. Both then reveal the scan button, which the layout holds but does not show on its
	 * own.
	 */
	protected void FlatTitleWithScan(int title) {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.flatthemes_title_bar);
		SetTitleValues(title);
		btn_action_first = (Button) findViewById(R.id.ptype_button_scan);
		btn_action_first.setVisibility(View.VISIBLE);
	}

	protected void FlatTitleWithScan(String title) {
		FlatTitle(title);
		btn_action_first = (Button) findViewById(R.id.ptype_button_scan);
		btn_action_first.setVisibility(View.VISIBLE);
	}

	/**
	 * Stores the scan button from the scan layout but leaves its visibility as that layout defines
	 * it.
	 */
	protected void TitleWithScan(int title) {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_backandscan);
		SetTitleValues(title);
		btn_action_first = (Button) findViewById(R.id.ptype_button_scan);
	}

	protected void TitleWithScan(String title) {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_backandscan);
		SetTitleValues(title);
		btn_action_first = (Button) findViewById(R.id.ptype_button_scan);
	}

	/**
	 * Only the first action button is made visible; the caller must show btn_action_second itself
	 * if it is used.
	 */
	protected void FlatTitleWithTwoAcitonBtn(int title) {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.flatthemes_title_bar);
		SetTitleValues(title);
		flattheme_actionbar = (RelativeLayout) findViewById(R.id.flattheme_title_bar);
		btn_action_first = (Button) findViewById(R.id.ptype_button_scan);
		btn_action_second = (Button) findViewById(R.id.btn_action_second);
		btn_action_first.setVisibility(View.VISIBLE);
	}

	/**
	 * As with two buttons, only the first is made visible; the second and third keep the layout's
	 * visibility.
	 */
	protected void FlatTitleWithThreeActionBtn(int title) {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.flatthemes_title_bar);
		SetTitleValues(title);
		flattheme_actionbar = (RelativeLayout) findViewById(R.id.flattheme_title_bar);
		btn_action_first = (Button) findViewById(R.id.ptype_button_scan);
		btn_action_second = (Button) findViewById(R.id.btn_action_second);
		btn_action_third = (Button) findViewById(R.id.btn_action_third);
		btn_action_first.setVisibility(View.VISIBLE);
	}

	/**
	 * @param title
	 *            设定标题栏有两个操作
	 *            btn_action_third为过滤按钮，btn_action_second为查询条件选择按钮
	 * */
	protected void FlatTitleWithOPFun(int title) {
		// Uses a different layout whose sort and get buttons back getSortButton and getGetButton.
		// The scan field is left untouched, so getScanButton returns whatever an earlier call
		// stored, or null.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.layout_titlebar);
		SetTitleValues(title);
		flattheme_actionbar = (RelativeLayout) findViewById(R.id.flattheme_title_bar);
		btn_action_third = (Button) findViewById(R.id.btn_sort);
		btn_action_second = (Button) findViewById(R.id.btn_get);
	}

	/**
	 * This and the button getters below return null until the matching Title method has bound
	 * them.
	 */
	protected RelativeLayout getFlatthemeActionbar() {
		return flattheme_actionbar;
	}

	protected Button getScanButton() {
		return btn_action_first;
	}

	protected Button getSortButton() {
		return btn_action_third;
	}

	protected Button getGetButton() {
		return btn_action_second;
	}

	protected Button getBackButton() {
		// Looks the view up again on each call instead of relying on an earlier Title call.
		btn_title_back = (Button) findViewById(R.id.btn_title_back);
		return btn_title_back;
	}

	/**
	 * Neither override calls the superclass; the text goes only into the custom txt_title and is
	 * dropped if no Title method has bound it yet.
	 */
	@Override
	public void setTitle(int resid) {
		if (txt_title != null)
			txt_title.setText(resid);
	}

	@Override
	public void setTitle(CharSequence text) {
		if (txt_title != null)
			txt_title.setText(text);
	}

	/**
	 * Throws NullPointerException if the installed title layout lacks txt_title or btn_title_back.
	 */
	private void SetTitleValues(int title) {
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(title);
		DealBackButton();
	}

	private void SetTitleValues(String title) {
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(title);
		DealBackButton();

	}

	private void DealBackButton() {
		btn_title_back = (Button) findViewById(R.id.btn_title_back);
		// The click goes through BackTitleClick rather than calling finish directly, so subclasses
		// can override what back does.
		btn_title_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BackTitleClick();
			}
		});
	}

	protected void Title(String title) {
		if (Constants.THEMES.equals("flattheme"))
			FlatTitle(title);
		else {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.title_back);
			SetTitleValues(title);
		}
	}

	/**
	 * Needs a Title method to have run first, because btn_title_back is null until DealBackButton
	 * sets it.
	 */
	protected void hideBackButton() {
		btn_title_back.setVisibility(View.INVISIBLE);
	}

	protected String getRString(int rStringID) {
		return mContext.getResources().getString(rStringID).toString();
	}

	public void isExit() {
		new AlertDialog.Builder(mContext)
				.setTitle(getRString(R.string.confirm_out))
				.setNeutralButton(getRString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// doLogOut already asks the application to exit; System.exit then
								// also ends the whole process.
								doLogOut();
								System.exit(0);
							}
						})
				.setNegativeButton(getRString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).show();
	}

	protected void ApplicationExit() {
		industrytradeApplication.exit();
	}

	/**
	 * Only turns off the stored auto-password flag; the session state in Constants is left as it
	 * is.
	 */
	protected void changeUser() {
		SharePreferenceUtil util = new SharePreferenceUtil(mContext,
				Constants.SAVE_FILENAME);
		util.setIsAutoPasswd(false);
	}

	/**
	 * Tears down the session in order: Bluetooth manager, notifications, then the blanked
	 * Constants fields, and finally the application service and exit. With CURRSERVERGUID empty,
	 * the next onCreate in this process reloads the values from preferences. NEWUPDATETIME is not
	 * cleared.
	 */
	protected void doLogOut() {

		MyBluetoothManager.destroy();
		NotificationManager nm = (NotificationManager) (mContext
				.getSystemService(Context.NOTIFICATION_SERVICE));
		nm.cancelAll();
		Constants.SERVERNAME = "";
		Constants.SERVERADDRESS = "";
		Constants.SERVERPORT = "";
		Constants.CURRSERVERGUID = "";
		Constants.OPERATORID = "";
		Constants.LOGINNAME = "";
		Constants.LOGINCODE = "";
		Constants.ISMANAGER = false;

		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();

		industrytradeApplication.stopService();
		industrytradeApplication.exit();
	}

	/**
	 * Static counterpart for callers without an activity instance, such as fragments; it needs the
	 * context and application passed in and clears the same Constants fields.
	 */
	protected static void doFragmentLogOut(Context context,WlbMiddlewareApplication app) {

		MyBluetoothManager.destroy();
		NotificationManager nm = (NotificationManager) (context
				.getSystemService(Context.NOTIFICATION_SERVICE));
		nm.cancelAll();
		Constants.SERVERNAME = "";
		Constants.SERVERADDRESS = "";
		Constants.SERVERPORT = "";
		Constants.CURRSERVERGUID = "";
		Constants.OPERATORID = "";
		Constants.LOGINNAME = "";
		Constants.LOGINCODE = "";
		Constants.ISMANAGER = false;
		app.stopService();
		app.exit();
	}

	protected void clostDataBase() {
		// The static db and sysDb fields keep their references. Later lookups reopen only when db
		// or its getDatabase() is null.
		SQLiteTemplate.freeDBInstance();
	}

	/**
	 * Shows a dialog only when storage is not mounted: one button opens system settings, the other
	 * exits the application.
	 */
	public void checkMemoryCard() {
		if (false == Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			new AlertDialog.Builder(mContext)
					.setTitle(R.string.prompt)
					.setMessage(getRString(R.string.check_sdcard))
					.setPositiveButton(R.string.menu_settings,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
									Intent intent = new Intent(
											Settings.ACTION_SETTINGS);
									mContext.startActivity(intent);
								}
							})
					.setNegativeButton(getRString(R.string.exit),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
									ApplicationExit();
								}
							}).create().show();
		}
	}

	public void openWirelessSet() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
		dialogBuilder
				.setTitle(R.string.prompt)
				.setMessage(mContext.getString(R.string.check_connection))
				.setPositiveButton(R.string.menu_settings,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								Intent intent = new Intent(
										Settings.ACTION_WIRELESS_SETTINGS);
								mContext.startActivity(intent);
							}
						})
				.setNegativeButton(R.string.close,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						});
		dialogBuilder.show();

	}

	/**
	 * Reuses one Toast per activity, so rapid calls replace the visible text instead of queueing
	 * several toasts.
	 */
	public void showToast(String text, int longint) {
		if (mToast == null) {
			mToast = Toast.makeText(mContext, text, longint);
		} else {
			mToast.setText(text);
			mToast.setDuration(longint);
		}
		mToast.show();
	}

	/**
	 * The boxed Integer parameter marks a string resource id; an int argument boxes to this
	 * overload rather than the String one.
	 */
	public void showToast(Integer text, int longint) {
		showToast(mContext.getString(text), longint);
	}

	public void showToast(String text) {
		showToast(text, Toast.LENGTH_SHORT);
	}

	public void showToast(Integer text) {
		showToast(text, Toast.LENGTH_SHORT);
	}

	/**
	 * The dialog is built on the given context, but the settings screen is started from this
	 * activity.
	 */
	protected void toast(Context context) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.prompt)
				.setMessage(R.string.nonetwork)
				.setPositiveButton(R.string.open,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						Intent intent = new Intent(
								Settings.ACTION_WIRELESS_SETTINGS);
						startActivity(intent);
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.create().show();
	}

	/**
	 * 判断当前是否已经联接网络
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			// Returns true as soon as any network reports CONNECTED; a null service or list counts
			// as offline.
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	protected void ToastDialog(int titleSource, int msgSource) {
		DialogFactory.ToastDialog(mContext, titleSource, msgSource);
	}

	public void closeInput() {
		InputMethodManager inputMethodManager = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		if (inputMethodManager != null) {
			// Does nothing when no view has focus, because the window token comes from the focused
			// view.
			if (this.getCurrentFocus() != null) {
				inputMethodManager.hideSoftInputFromWindow(this
						.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	public WlbMiddlewareApplication getWlbMiddlewareApplication() {
		return WlbMiddlewareApplication.getInstance();
	}

	protected String getConfigByString(String configName) {
		// Returns the raw value from t_sys_config, or whatever queryForObject yields when no row
		// has that name.
		return getConfig(configName);
	}

	protected Integer getConfigByInteger(String configName) {
		Integer integer;
		try {
			// Any failure, including a missing value or text like "abc", returns 0 instead of
			// throwing.
			integer = Integer.parseInt(getConfig(configName));
		} catch (Exception e) {
			return 0;
		}
		return integer;
	}

	protected Boolean getConfigByBoolean(String configName) {
		String value = getConfig(configName);

		// True for "true" in any letter case or for "1". Any other text, and null, gives false.
		return Boolean.parseBoolean(value) || "1".equals(value) ? true : false;
	}

	protected double getConfigByFloat(String configName) {
		// Parses as float and widens to double, so "2.5" returns 2.5. A missing or non-numeric
		// value throws NumberFormatException or NullPointerException.
		return Float.parseFloat(getConfig(configName));
	}

	private String getConfig(String configName) {
		String configValue;
		// Reopens the shared handle lazily, because onCreate or clostDataBase may have left it
		// null or freed.
		if (db == null || db.getDatabase() == null)
			db = SQLiteTemplate.getDBInstance();
		configValue = db.queryForObject(new SQLiteTemplate.RowMapper<String>() {

			@Override
			public String mapRow(Cursor cursor, int index) {
				return cursor.getString(cursor
						.getColumnIndex("value"));
			}

		}, "select [value] from t_sys_config where name = ?",
				new String[] { configName });
		return configValue;
	}

	protected void setConfig(String configName, String configValue) {
		// Only updates an existing row; if the name is not in t_sys_config, nothing is written. It
		// uses db without the reopen check done by the readers.
		db.execSQL("update t_sys_config set value = ? where name = ?",
				new Object[] { configValue, configName });
	}

	protected String getVchName(int vchtype) {
		if (db == null || db.getDatabase() == null)
			db = SQLiteTemplate.getDBInstance();
		return db.getStringFromSQL(
				"select vchname from t_base_vchtype where vchtype = ?",
				new String[] { String.valueOf(vchtype) });
	}
	
	protected String getServerConfigByString(String configName) {
		return getServerConfig(configName);
	}

	/**
	 * A missing row becomes "" in getServerConfig and is mapped to 0 here. Text that is not a
	 * number still throws NumberFormatException.
	 */
	protected Integer getServerConfigByInteger(String configName) {
		String value = getServerConfig(configName);
		if(value.equals("")) value = "0";
		return Integer.parseInt(value);
	}

	protected Boolean getServerConfigByBoolean(String configName) {
		String value = getServerConfig(configName);

		// An empty value, meaning a missing row, gives false; only "true" in any case or "1" gives
		// true.
		return Boolean.parseBoolean(value) || value.equals("1") ? true : false;
	}

	protected double getServerConfigByFloat(String configName) {
		String value = getServerConfig(configName);
		if(value.equals("")) value = "0";
		return Float.parseFloat(value);
	}

	private String getServerConfig(String configName) {
		String configValue;
		if (db == null || db.getDatabase() == null)
			db = SQLiteTemplate.getDBInstance();
		configValue = db.queryForObject(new SQLiteTemplate.RowMapper<String>() {

			@Override
			public String mapRow(Cursor cursor, int index) {
				return cursor.getString(cursor
						.getColumnIndex("value"));
			}

		}, "select [value] from t_sys_serverconfig where name = ?",
				new String[] { configName });
		// Unlike getConfig, a missing row is turned into "", so the numeric readers above can test
		// for an empty string.
		if (configValue == null)
			configValue = "";
		return configValue;
	}

	/**
	 * Two lookups: the menu name is first mapped to its menuid, and the permission is then checked
	 * against the current operator.
	 */
	protected boolean getHasLimit(String limitName) {
		String limitID;
		if (db == null || db.getDatabase() == null)
			db = SQLiteTemplate.getDBInstance();
		limitID = db.getStringFromSQL(
				"select menuid from t_base_menu where menuname = ?",
				new String[] { limitName });
		return getHasLimitByID(limitID);

	}

	protected boolean getHasLimitByID(String limitID) {
		if (db == null || db.getDatabase() == null)
			db = SQLiteTemplate.getDBInstance();
		// True only when a t_base_menulimit row pairs the menu id with Constants.OPERATORID, which
		// is blank after logout.
		return db
				.isExistsBySQL(
						"select 1 from t_base_menulimit where menuid = ? and loginid = ?",
						new String[] { limitID, Constants.OPERATORID });
	}

	/**
	 * 初始化日期和时间数据
	 */
	protected void SelectDataInit() {
		// Calendar.MONTH is 0 for January, so the +1 makes mMonthOfYear 1. mLastDay becomes 28,
		// 29, 30 or 31 for the current month. The hook then lets subclasses show the fields.
		Calendar calendar = Calendar.getInstance();
		mYear = calendar.get(Calendar.YEAR);
		mMonthOfYear = calendar.get(Calendar.MONTH) + 1;
		mDayOfMonth = calendar.get(Calendar.DATE);
		mLastDay = calendar.getActualMaximum(Calendar.DATE);
		SetSelectDate();
	}

	/**
	 * 派生类重写此事件来显示时间
	 */
	protected void SetSelectDate() {

	}
	
	protected void SelectDateOnClick(Context context, int tag , boolean hasMinuteAndSeconds, String datetime) {
		dateTag = tag;
		View view = LayoutInflater.from(context).inflate(R.layout.layout_datetimepicker, null);
		
		DatePicker dPicker = (DatePicker) view.findViewById(R.id.datePicker);
		TimePicker tPicker = (TimePicker) view.findViewById(R.id.timePicker);
		tPicker.setIs24HourView(true);
		//转换成年月日
		String[] datetimes = datetime.split(" ");
		if(datetimes.length > 1){
			String[] dates = datetimes[0].split("-");
			String[] times = datetimes[1].split(":");
			mYear = Integer.valueOf(dates[0]);
			mMonthOfYear = Integer.valueOf(dates[1]);
			mDayOfMonth = Integer.valueOf(dates[2]);
			mHour = Integer.valueOf(times[0]);
			mMinute = Integer.valueOf(times[1]);
		}

		// Subtracts 1 because DatePicker months start at 0; the listener adds it back. The
		// listeners update the fields on every change, so edits stay in the fields even if the
		// dialog is cancelled.
		dPicker.init(mYear, mMonthOfYear -1, mDayOfMonth, new DatePicker.OnDateChangedListener(){
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				mYear = year;
				mMonthOfYear = monthOfYear + 1;
				mDayOfMonth = dayOfMonth;
			}
		});
		
		// The 24-hour view lets the stored hour from 0 to 23 go in directly.
		tPicker.setCurrentHour(mHour);
		tPicker.setCurrentMinute(mMinute);
		tPicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				mHour = hourOfDay;
				mMinute = minute;
				
			}
		});



		// Confirm calls SetSelectDate through DialogInterfaceOnLeftClick, and cancel does nothing
		// further. dateTag tells the hook which field to fill.
		new AlertDialog.Builder(context).setView(view)
				.setTitle(R.string.date)
				.setPositiveButton(R.string.confirm, new DialogInterfaceOnLeftClick())
				.setNegativeButton(R.string.cancel, new DialogInterfaceOnExitClick())
				.create().show();
	}
	
	/**
	 * Same flow as the overload above, but it builds the view and the dialog on this activity's
	 * own context.
	 */
	protected void SelectDateOnClick(int tag, boolean hasMinuteAndSeconds, String datetime) {
		dateTag = tag;
		View view = LayoutInflater.from(
				mContext).inflate(R.layout.layout_datetimepicker,null);
		
		DatePicker dPicker = (DatePicker)view.findViewById(R.id.datePicker);
		TimePicker tPicker = (TimePicker)view.findViewById(R.id.timePicker);
		tPicker.setIs24HourView(true);
		//转换成年月日
		String[] datetimes = datetime.split(" ");
		if(datetimes.length > 1){
			String[] dates = datetimes[0].split("-");
			String[] times = datetimes[1].split(":");
			mYear = Integer.valueOf(dates[0]);
			mMonthOfYear = Integer.valueOf(dates[1]);
			mDayOfMonth = Integer.valueOf(dates[2]);
			mHour = Integer.valueOf(times[0]);
			mMinute = Integer.valueOf(times[1]);
		}

		dPicker.init(mYear, mMonthOfYear -1, mDayOfMonth, new DatePicker.OnDateChangedListener(){
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				mYear = year;
				mMonthOfYear = monthOfYear + 1;
				mDayOfMonth = dayOfMonth;
			}
		});
		
		tPicker.setCurrentHour(mHour);
		tPicker.setCurrentMinute(mMinute);
		tPicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				mHour = hourOfDay;
				mMinute = minute;
				
			}
		});



		new AlertDialog.Builder(mContext).setView(view)
				.setTitle(R.string.date)
				.setPositiveButton(R.string.confirm, new DialogInterfaceOnLeftClick())
				.setNegativeButton(R.string.cancel, new DialogInterfaceOnExitClick())
				.create().show();
	}

	protected void SelectDateOnClick(int tag, String date) {
		dateTag = tag;
		LayoutInflater factory = LayoutInflater.from(mContext);
		View alertSetDialogView = factory.inflate(R.layout.date_select, null);
		DatePicker datePicker = (DatePicker) alertSetDialogView
				.findViewById(R.id.datePicker);
		//转换成年月日
		String[] dates = date.split("-");
		// Takes year, month and day only when the text splits into at least three "-" parts;
		// otherwise the picker opens on the current field values.
		if(dates.length > 2){
			mYear = Integer.valueOf(dates[0]);
			mMonthOfYear = Integer.valueOf(dates[1]);
			mDayOfMonth = Integer.valueOf(dates[2]);
		}

		datePicker.init(mYear, mMonthOfYear -1, mDayOfMonth,
				new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						mYear = year;
						mMonthOfYear = monthOfYear + 1;
						mDayOfMonth = dayOfMonth;
					}
				});
		// Here confirm sits in the negative button slot and cancel in the positive one; the
		// listeners follow the labels, so confirm still calls SetSelectDate.
		AlertDialog dlg = new AlertDialog.Builder(mContext)
				.setTitle(R.string.date).setView(alertSetDialogView)
				.setNegativeButton(R.string.confirm,
						new DialogInterfaceOnLeftClick()).setPositiveButton(
						R.string.cancel, new DialogInterfaceOnExitClick())
				.create();
		dlg.show();

	}

	/**
	 * Shared confirm handler for all date dialogs; it runs the overridable SetSelectDate hook.
	 */
	class DialogInterfaceOnLeftClick implements
			DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int whichButton) {

			SetSelectDate();
		}

	}

	/**
	 * Empty on purpose of behaviour: the dialog dismisses itself, and the fields keep whatever the
	 * picker listeners already wrote.
	 */
	class DialogInterfaceOnExitClick implements
			DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {

		}

	}

	/**
	 * Looks at the top activity of the first running task: a package other than this app's means
	 * the app is not in front. An empty task list gives false.
	 */
	public boolean isApplicationBroughtToBackground() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True only when the top activity of the first running task is this exact component.
	 */
	protected boolean isLockScreen() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (topActivity.equals(this.getComponentName())) {
				return true;
			}
		}
		return false;

	}

	/**
	 * Each launcher sends one flag and one request code: isclient "0" with TO_SELECT_BUESS here,
	 * "1" with TO_SELECT_CUSTOMER in Ctype, and "2" with TO_SELECT_BUESS_CUSTOMER in BCtype. A
	 * result handler matches on the code.
	 */
	public void Btype() {
		Intent intent = new Intent(this, BtypeInfoActivity.class);
		intent.putExtra("isclient", "0");
		intent.putExtra("searchtext", "");
		startActivityForResult(intent, TO_SELECT_BUESS);
	}

	public void Ctype() {
		Intent intent = new Intent(mContext, BtypeInfoActivity.class);
		intent.putExtra("isclient", "1");
		intent.putExtra("searchtext", "");
		startActivityForResult(intent, TO_SELECT_CUSTOMER);
	}

	public void Ctype(String searchText) {
		Intent intent = new Intent(this, BtypeInfoActivity.class);
		intent.putExtra("isclient", "1");
		intent.putExtra("searchtext", searchText);
		startActivityForResult(intent, TO_SELECT_CUSTOMER);
	}

	public void BCtype() {
		Intent intent = new Intent(this, BtypeInfoActivity.class);
		intent.putExtra("isclient", "2");
		intent.putExtra("searchtext", "");
		startActivityForResult(intent, TO_SELECT_BUESS_CUSTOMER);
	}

	public void BCtype(String searchText) {
		Intent intent = new Intent(this, BtypeInfoActivity.class);
		intent.putExtra("isclient", "2");
		intent.putExtra("searchtext", searchText);
		startActivityForResult(intent, TO_SELECT_BUESS_CUSTOMER);
	}

	/**
	 * The Ptype overloads all use TO_SELECT_PTYPE and differ only in the extras they pass: search
	 * text, an extra string, or vchtype and vchcode.
	 */
	public void Ptype() {
		Intent intent = new Intent(this, PtypeInfoActivity.class);
		intent.putExtra("searchtext", "");
		startActivityForResult(intent, TO_SELECT_PTYPE);
	}

	public void Ptype(String searchText) {
		Intent intent = new Intent(this, PtypeInfoActivity.class);
		intent.putExtra("searchtext", searchText);
		startActivityForResult(intent, TO_SELECT_PTYPE);
	}
	
	public void Ptype(String searchText, String extra) {
		Intent intent = new Intent(this, PtypeInfoActivity.class);
		intent.putExtra("searchtext", searchText);
		intent.putExtra("extra", extra);
		startActivityForResult(intent, TO_SELECT_PTYPE);
	}
	
	public void Ptype(String searchText, int vchtype, int vchcode) {
		Intent intent = new Intent(this, PtypeInfoActivity.class);
		intent.putExtra("searchtext", searchText);
		intent.putExtra("vchtype", vchtype);
		intent.putExtra("vchcode", vchcode);
		startActivityForResult(intent, TO_SELECT_PTYPE);
	}

	public void Dtype() {
		Intent intent = new Intent(this, DepartmentInfoActivity.class);
		startActivityForResult(intent, TO_SELECT_DEPARTMENT);
	}

	public void Etype() {
		Intent intent = new Intent(this, EmloyeeInfoActivity.class);
		startActivityForResult(intent, TO_SELECT_EMPLOYEE);
	}

	public void EtypeInspection() {
		Intent intent = new Intent(this, EmloyeeInfoActivity.class);
		startActivityForResult(intent, TO_SELECT_EMPLOYEE_ABOUTINSPECTION);
	}

	public void Ktype() {
		Intent intent = new Intent(this, StockInfoActivity.class);
		startActivityForResult(intent, TO_SELECT_STOCK);
	}

	/**
	 * Differs from Ktype only in its request code, so one screen can fill two separate stock
	 * fields from the same list.
	 */
	public void Ktype2() {
		Intent intent = new Intent(this, StockInfoActivity.class);
		startActivityForResult(intent, TO_SELECT_STOCK2);
	}

	public void Ktype2(int aVchtype) {
		Intent intent = new Intent(this, StockInfoActivity.class);
		intent.putExtra("vchtype", aVchtype);
		startActivityForResult(intent, TO_SELECT_STOCK2);
	}

	public void KtypeInspection() {
		Intent intent = new Intent(this, StockInfoActivity.class);
		startActivityForResult(intent, TO_SELECT_STOCK_ABOUTINSPECTION);
	}

	public void CashorBankAtype() {
		Intent intent = new Intent(this, AtypecwInfoActivity.class);
		intent.putExtra("cashorbank", true);
		startActivityForResult(intent, TO_SELECT_CashOrBankATYPE);
	}

	/**
	 * Same list and extra as CashorBankAtype, with a second request code so that a second cash or
	 * bank field can be told apart.
	 */
	public void CashorBankAtype2() {
		Intent intent = new Intent(this, AtypecwInfoActivity.class);
		intent.putExtra("cashorbank", true);
		startActivityForResult(intent, TO_SELECT_CashOrBankATYPE2);
	}

	protected void initBaidu() {
		// 地图管理类
		if (getWlbMiddlewareApplication().mBMapManager != null) {
			getWlbMiddlewareApplication().mBMapManager = null;
		}
		if (getWlbMiddlewareApplication().mBMapManager == null) {
			getWlbMiddlewareApplication().mBMapManager = new BMapManager(
					getApplicationContext());
			getWlbMiddlewareApplication().mBMapManager.init(
					WlbMiddlewareApplication.strKey,
					new WlbMiddlewareApplication.MyGeneralListener());
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

	}

	/**
	 * 关闭键盘
	 */
	public void closeKeybord() {
		// Acts only when the soft input mode is unspecified. It needs a focused view, because
		// getCurrentFocus returning null would throw here.
		if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(getCurrentFocus()
					.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public static boolean isDoubleClick(Context mContext) {
		return isDoubleClick(mContext, "再按一次退出程序");
	}

	public static boolean isDoubleClickToBack(Context mContext) {
		return isDoubleClick(mContext, "再按一次后台运行");
	}

	public static boolean isDoubleClick(Context mContext, String toastText) {
		// A 2000 ms window. The first press shows the toast, stores the time and returns false; a
		// press 1500 ms later returns true, and one 2500 ms later shows the toast again. firstTime
		// is not reset on true, so further presses inside the window also return true.
		if (System.currentTimeMillis() - firstTime > 2000) {
			Toast.makeText(mContext, toastText, Toast.LENGTH_SHORT).show();
			firstTime = System.currentTimeMillis();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 监听sd卡是否可用
	 */

	protected void sdExists() {
		// Unlike checkMemoryCard, this gives no choice: it shows a toast through the application
		// context and asks the application to exit at once.
		if (!Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) { // 判断sd卡是否存在
			Toast.makeText(WlbMiddlewareApplication.getInstance(),
					"sd卡未安装好或被u盘模式占用,请检查", Toast.LENGTH_SHORT).show();
			WlbMiddlewareApplication.getInstance().exit();
		}
	}
}
