/*
 * Runs the login screen: it keeps the chosen server and user in SharePreferenceUtil, lists servers
 * from the system database, and lists users from a per-server database picked by the server GUID.
 * onCreate fills the fields from preferences and, if the auto-password flag is set and the screen
 * is not a reload, logs in without input. A manual login goes onClick → beforeLogin → submit →
 * isPasswordRight → loginSuccess, which copies the preferences into the static Constants. It then
 * asks the server for its version before toMain opens the main screen. The two lists, the
 * preferences and loginid are shared by the dialogs and the checks.
 */
package com.nordenia.wlbstockmanage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.sysmanagement.LinkSetParentActivity;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.update.DownloadManage;
import com.nordenia.wlbmiddleware.util.DialogFactory;
import com.nordenia.wlbmiddleware.util.FirstInUtil;
import com.nordenia.wlbmiddleware.util.HttpUtils;
import com.nordenia.wlbmiddleware.util.SharePreferenceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 *
 */
public class LoginSysActivity extends LinkSetParentActivity implements
        View.OnClickListener {

	private Context mContext = null;
	private Button btnLogin = null;
	private TextView btnLoginWebConfigure = null;	
	private ImageButton btnAccountImageBut = null;
	private ImageButton btnUserImageBut = null;
	private EditText etServerName = null;
	private EditText etUserName = null;
	private EditText etPassword = null;
	private SQLiteTemplate sysDb = null;
	/**
	 * Replaced by setServerInfoList on each refresh; read by getAccount for the dialog and by
	 * checkLocalServer to validate the typed server name.
	 */
	private List<SeverInfo> mServerInfoList = null;
	/**
	 * Users of the server whose GUID is in preferences; setLoginUserInfoList clears it when no
	 * GUID is stored.
	 */
	private List<UserInfo> mLoginUserInfoList = null;
	private SharePreferenceUtil util = null;
	private FirstInUtil firstInUtil = null;
	/**
	 * Read from the "isReload" intent extra; when true, onCreate skips auto-login even if a
	 * password is saved.
	 */
	private boolean isReload = false;
	/**
	 * Set only when a user is picked from the dialog; while empty, submit finds the user by login
	 * name alone.
	 */
	private String loginid = "";
	
	// 服务器列表信息内部类
	class SeverInfo {
		/**
		 * Copied into preferences by setServerID when this server is chosen.
		 */
		private int id;
		private String name;//服务器名称
		private String address;//服务器地址
		private String port;//服务器端口
		/**
		 * Picks the per-server database through SQLiteTemplate.getDBInstance; rows with an empty
		 * guid are never loaded.
		 */
		private String guid;
	}
	
	// 用户信息列表内部类
	class UserInfo {
		private String loginid;
		private String loginname;
		private String logincode;
		/**
		 * True only when the ismanager column holds 1; any other value maps to false.
		 */
		private boolean ismanager;
		UserInfo(){}
		UserInfo(String loginid, String loginname, String logincode, boolean ismanager){
			this.loginid = loginid;
			this.loginname = loginname;
			this.logincode = logincode;
			this.ismanager = ismanager;
		}
	}

	/**
	 * 初始化函数
	 * 
	 */	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		setContentView(R.layout.login_layout);
		
		// 加入应用的activity列表
		 WlbMiddlewareApplication.getInstance().addActivity(this);

		mContext = this;
		sysDb = SQLiteTemplate.getSysDBInstance();

		mServerInfoList = new ArrayList<SeverInfo>();
		mLoginUserInfoList = new ArrayList<UserInfo>();
		util = new SharePreferenceUtil(mContext, Constants.SAVE_FILENAME);
		firstInUtil = new FirstInUtil(mContext, Constants.SAVE_FILENAME + "firstin");
		// When the demo server row's sys column reads "no", first-in is forced to "true" before
		// initDemoServer runs.
		if(sysDb.getStringFromSQL("select sys from t_sys_serverlist where name = ? and address = ? and port = ? ", new String[]{Constants.TESTSERVERNAME, Constants.TESTSERVERIP, Constants.TESTSERVERPORT}).equals("no"))
			firstInUtil.setFirstIn("true");
		initDemoServer(sysDb, util);
		
		// saveInfoToshare runs only on first-in and before the install flag exists;
		// setIsFirstInstall right after makes it a one-time step.
		if(firstInUtil.getFirstIn().equals("true") && !util.hasIsFirstInstall())
			saveInfoToshare(util);
		util.setIsFirstInstall();
		// Widgets must exist before InitParams writes into them, and the server list must be
		// loaded before the auto-login check calls checkLocalServer.
		initWidget();
		InitParams();
		setServerInfoList();
		
		isReload = getIntent().getBooleanExtra("isReload", false);
		
		// Auto-login rebuilds the user from saved preferences; isPasswordRight then compares the
		// saved password with the database value instead of hashing the text field.
		if (util.getIsAutoPasswd()  && !isReload) {
			UserInfo user = new UserInfo(util.getOperatorid(), util.getLoginName(), util.getLoginCode(), util.getIsManager());
			if(checkLocalServer() && isPasswordRight(user))
				loginSuccess();
		}
	}

	private void beforeLogin(){
		
		//如果未联网且为演示服务器
		if(!ComFunc.isNetworkAvailable(mContext) && util.getServerAddress().equals(Constants.TESTSERVERIP) && util.getServerPort().equals(Constants.TESTSERVERPORT)){
			// The query yields "1" only when a DBVersion row exists, so existversion is false on a
			// demo database that was never synced.
			boolean existversion = db.getStringFromSQL("select 1 from t_sys_serverconfig where name = 'DBVersion' ", null).equals("1");
			// The stored DBVersion must equal "9", the same literal VersionJudge sends as its
			// version parameter.
			boolean localequalserver = db.getStringFromSQL("select value from t_sys_serverconfig where name = 'DBVersion' ", null).equals("9");
			if(!existversion){
				showToast("请先联网同步演示服务器数据");
				return;
			}
			if(!localequalserver){
				showToast("演示服务器版本和当前手机端版本不匹配，请联网升级");
				return;
			}
		}
		
		if(firstInUtil.getFirstIn().equals("true") || !util.getServerAddress().equals(Constants.TESTSERVERIP)){
			setServerInfoList();
			setLoginUserInfoList();
			submit();
		}else{
			String guid = util.getServerGUID();
			String url = String.format("http://%s:%s/uPhoneServer.pas", util.getServerAddress(), util.getServerPort());
			if(guid != null && !guid.equals(""))
				downloadDiff(url, guid, true);
		}
	}
	
	/**
	 * Returns true only when the file exists under external storage + "/wlb" + the db_dir string +
	 * "/", e.g. name "a.db" gives ".../wlb<db_dir>/a.db". It returns false on a missing file or
	 * any exception.
	 */
	public boolean fileIsExists(String name){     
	    try{
	    	String dbPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wlb" + mContext.getString(R.string.db_dir) +"/";
	        File f=new File(dbPath + name);
	        if(!f.exists()){
	            return false;
	        }
	
	    }catch (Exception e) {
	        return false;
	    }
	    return true;
	}
	
	/**
	 * 初始化控件
	 * 
	 */
	private void initWidget() {
		btnLogin = (Button) findViewById(R.id.login_btn_login);
		btnLogin.setOnClickListener(this);
		btnLoginWebConfigure = (TextView) findViewById(R.id.login_btn_settings);
		btnLoginWebConfigure.setOnClickListener(this);
		LinearLayout login_ll_account = (LinearLayout) findViewById(R.id.login_ll_account);
		login_ll_account.setOnClickListener(this);
		LinearLayout login_ll_user = (LinearLayout) findViewById(R.id.login_ll_user);
		login_ll_user.setOnClickListener(this);
		btnAccountImageBut = (ImageButton) findViewById(R.id.login_imgbtn_account);
		btnAccountImageBut.setOnClickListener(this);
		btnUserImageBut = (ImageButton) findViewById(R.id.login_imgbtn_user);
		btnUserImageBut.setOnClickListener(this);
		etServerName = (EditText) findViewById(R.id.login_edittext_ac);
		// Focus moves server → user name → password.
		etServerName.setNextFocusDownId(R.id.login_edittext_id);
		etUserName = (EditText) findViewById(R.id.login_edittext_id);
		etUserName.setNextFocusDownId(R.id.login_edittext_psw);
		etPassword = (EditText) findViewById(R.id.login_edittext_psw);
		
		etUserName.addTextChangedListener(new TextWatcher(){

			public void afterTextChanged(Editable s) {
				
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// count > 0 means existing characters are being replaced or deleted, so editing a
				// filled name turns off auto-password. Typing into an empty field, including
				// InitParams' setText on an empty field, leaves it on.
				if(count > 0)
					util.setIsAutoPasswd(false);		
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
		});
		etPassword.addTextChangedListener(new TextWatcher(){

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if(count > 0)
					util.setIsAutoPasswd(false);		
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
		});

	}
	

	private void InitParams(){
		etServerName.setText(util.getServerName());
		etUserName.setText(util.getLoginName());
		// The password field is refilled only in auto mode, and then holds the stored value that
		// saveToLocal took from the database, not typed text.
		if (util.getIsAutoPasswd())  {
			etPassword.setText(util.getLoginPassword());
		}	
	}

	
	
	public void updateServer(View v){
		updateServerData();
	}
	
	
	/**
	 * 设置服务器信息列表
	 * 
	 */
	private void setServerInfoList() {
		// Reloads every server with a non-empty guid; the current column is selected but not
		// mapped.
		mServerInfoList = SQLiteTemplate.getSysDBInstance().queryForList(
				new SQLiteTemplate.RowMapper<SeverInfo>() {
					@Override
					public SeverInfo mapRow(Cursor cursor, int index) {
						SeverInfo info = new SeverInfo();
						info.id = cursor.getInt(cursor.getColumnIndex("_id"));
						info.name = cursor.getString(cursor.getColumnIndex("name"));
						info.address = cursor.getString(cursor.getColumnIndex("address"));
						info.port =cursor.getString(cursor.getColumnIndex("port"));
						info.guid = cursor.getString(cursor.getColumnIndex("guid"));
						return info;
					}
				}, "select _id, name, address, port, guid, current from t_sys_serverlist where guid<>'' ", null);
	}
	
	/**
	 * 设置登录用户信息列表
	 * 
	 */
	private void setLoginUserInfoList(){
		
		//获取GUID从数据库中查询用户
		if (TextUtils.isEmpty(util.getServerGUID())) {
			showToast(R.string.nolocaldatabasefound);
			mLoginUserInfoList.clear();
			return;
		}
		
		SQLiteTemplate db = SQLiteTemplate.getDBInstance(util.getServerGUID());
		if (db != null) {
			// If the database for the GUID is null, the previous list is kept. The password column
			// is not mapped; getRightPasswordFromDB reads it separately.
			mLoginUserInfoList = db.queryForList(new SQLiteTemplate.RowMapper<UserInfo>() {

				@Override
				public UserInfo mapRow(Cursor cursor, int index) {
					UserInfo user = new UserInfo();
					user.loginid = cursor.getString(cursor.getColumnIndex("loginid"));//用户ID
					user.loginname = cursor.getString(cursor.getColumnIndex("loginname"));//用户名
					user.logincode = cursor.getString(cursor.getColumnIndex("logincode"));//用户编号
					user.ismanager = cursor.getInt(cursor.getColumnIndex("ismanager")) == 1;//是否管理员
					return user;
				}
			}, "select loginid, logincode, loginname, password, ismanager from t_sys_loginuser  ", null);
		}
	}
	
	/**
	 * 显示服务器列表对话框
	 * 
	 */
	private void getAccount() {
		// Indexes in list match mServerInfoList, so the dialog's which selects the same entry. An
		// empty list still shows an empty dialog after the toast.
		String[] list = new String[mServerInfoList.size()];
		for(int i = 0; i < mServerInfoList.size(); i++){
			list[i] = mServerInfoList.get(i).name;
		}
		if(mServerInfoList.size() == 0) showToast(R.string.nolocaldatabasefound);
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.pleasechooseserver))
				.setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(list, 0,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Choosing a server clears the user fields, the saved login name
								// and auto-password, so a user from the previous server cannot be
								// reused. Address, port, GUID and id go to preferences for later
								// database and HTTP use.
								etServerName.setText(mServerInfoList.get(which).name);
								etUserName.setText("");
								etPassword.setText("");
								util.setIsAutoPasswd(false);
								
								util.setServerName(mServerInfoList.get(which).name);
								util.setServerAddress(mServerInfoList.get(which).address);
								util.setServerPort(mServerInfoList.get(which).port);
								util.setServerGUID(mServerInfoList.get(which).guid);
								util.setServerID(mServerInfoList.get(which).id);
								util.setLoginName("");
								dialog.dismiss();
							}
						}).setNegativeButton(getString(R.string.cancel), null).show();
	}
	
	/**
	 * 显示用户信息列表对话框
	 * 
	 */
	private void getUser_2() {
		// A user can only be picked after a server name is filled in, since the user list comes
		// from that server's database.
		if(etServerName.getText().toString().trim().compareTo("")==0)
			showToast(R.string.pleasechooseserver);
		else{
			if(mLoginUserInfoList.size() > 0){
				String[] list = new String[mLoginUserInfoList.size()];
				for(int i = 0; i < mLoginUserInfoList.size(); i++){
					list[i] = mLoginUserInfoList.get(i).loginname;
				}
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.pleasechooseuser))
						.setIcon(android.R.drawable.ic_dialog_info)
						.setSingleChoiceItems(list, 0,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										etUserName.setText(mLoginUserInfoList.get(which).loginname);
										etPassword.setText("");
										util.setIsAutoPasswd(false);
										// Keeping loginid lets submit match by id and name
										// together, which tells apart users that share a login
										// name.
										loginid = mLoginUserInfoList.get(which).loginid;
										util.setLoginName(mLoginUserInfoList.get(which).loginname);
										util.setOperatorid(mLoginUserInfoList.get(which).loginid);
										dialog.dismiss();
									}
								}).setNegativeButton(getString(R.string.cancel), null).show();
			}else{
				showToast(R.string.nolocaldatabasefound);
			}
		}
	}
	
	/**
	 * 从本地数据库取得用户的正确的密码
	 * 
	 */
	private String getRightPasswordFromDB(String loginId){		
		// Returns null when the server database cannot be opened, "" when no row or a null
		// password is found, and otherwise the stored value.
		String rightPassword = "";
		String guid = util.getServerGUID();
		SQLiteTemplate db = SQLiteTemplate.getDBInstance(guid);
		if (db == null)
			return null;
		
		rightPassword = db.queryForObject(new SQLiteTemplate.RowMapper<String>() {
		
			@Override
			public String mapRow(Cursor cursor, int index) {
				return cursor.getString(cursor.getColumnIndex("password"));
			}
			
		}, "SELECT [password] FROM [t_sys_loginuser] WHERE [loginid] = ?", new String[]{loginId});
		
		if (rightPassword == null) {
			rightPassword = "";
		}
		
		return rightPassword;
		
	}
	
	/**
	 * 启动连接设置界面
	 * 
	 */
	private void Setting() {
		// Opens the connection settings screen with isLogin=true; this activity stays open
		// underneath.
		Intent intent = new Intent();
		intent.setClass(mContext, LinkSetParentActivity.class);
		intent.putExtra("isLogin", true);
		mContext.startActivity(intent);
	}

	// 设置静态变量的值
	private void setConstantsFromShare() {
		// Other screens read the session from these static fields, so this must run after
		// saveToLocal has written the verified user.
		Constants.SERVERNAME = util.getServerName();
		Constants.SERVERADDRESS = util.getServerAddress();
		Constants.SERVERPORT = util.getServerPort();
		Constants.CURRSERVERGUID = util.getServerGUID();
		Constants.OPERATORID = util.getOperatorid();
		Constants.LOGINNAME = util.getLoginName();
		Constants.NEWUPDATETIME = util.getNewUpdateTime();
		Constants.CURRSERVERID = util.getServerID();
		Constants.LOGINCODE = util.getLoginCode();
		Constants.ISMANAGER = util.getIsManager();
	}
	

	//检查本地服务器
	private Boolean checkLocalServer(){
		
		// True only when the trimmed server field exactly equals the name of a loaded server; an
		// empty list always gives false.
		boolean result = false;
		for(int i = 0; i < mServerInfoList.size(); i++){
			if(mServerInfoList.get(i).name.equals(etServerName.getText().toString().trim())){
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * 比较版本号，查看是否需要升级程序
	 * 
	 */
	private void VersionJudge() {
		// Sends FuncType=getversion plus version=9. "accountbigger" and "mobilebigger" turn off
		// auto-password and show a message; "serverbigger" starts the download check without
		// entering the main screen. Any other value, and any HTTP error, goes to toMain. A reply
		// without "version" shows an error toast.
		HttpUtils.httpGetObject(mContext,
						new String[] { "FuncType" },
						new String[] { "getversion" },
						-1,
						new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {// 执行成功后返回的结果集处理。
							public void doHttpSucess(JSONObject result) {
								try {
									if (result.getString("version").equals(
											"accountbigger")) {
										util.setIsAutoPasswd(false);
										ToastUtil.showMessage(mContext,
												result.getString("msg"));
									} else if (result.getString("version")
											.equals("mobilebigger")) {
										util.setIsAutoPasswd(false);
										ToastUtil.showMessage(mContext,
												R.string.mobilebigger);
									} else if(result.getString("version")
											.equals("serverbigger")){
										DownloadManage downManger = new DownloadManage(mContext, true);
										downManger.checkDownload();
									}else {
										// 跳转主界面
										toMain();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									ToastUtil.showMessage(mContext, R.string.HttpAsyncTaskBase_sub_wrongback);
								}
							}
						}, new HttpAsyncTaskBase.OnHttpProcessListener() {// 添加请求参数
							public boolean doHttpProcess(List<NameValuePair> data) {
								data.add(new BasicNameValuePair("version", "9"));
								return true;
							}
						}, new HttpAsyncTaskBase.OnHttpErroListener() {
							public void doHttpError() {
								// 跳转主界面
								toMain();
							}
						}, false);
	}
	
	private UserInfo getUserUseLoginName(String loginName){
		
		// Returns the first user whose login name matches exactly, or null.
		UserInfo result = null;
		for(UserInfo item: mLoginUserInfoList){
			if(loginName.equals(item.loginname)){
				result = item;
				break;
			}
		}
		return result;
	}
	
	/**
	 * 获取用户信息
	 * 
	 */
	protected UserInfo getUserUseLoginid(String loginid) {
		
		if (mLoginUserInfoList.size() < 0)
			setLoginUserInfoList();
		
		UserInfo result = null;
		for(UserInfo item : mLoginUserInfoList){
			// Both id and the current name field must match; if the name was retyped after
			// picking, this returns null and submit falls back to name lookup.
			if(loginid.equals(item.loginid) && etUserName.getText().toString().trim().equals(item.loginname)){
				result = item;
				break;
			}
		}
		
		return result;
	}
	
	//登录提交
	private void submit() {

		// The password may be empty here; isPasswordRight then compares the MD5 of "" with the
		// stored value.
		String loginName = etUserName.getText().toString().trim();
		String loginPassword = etPassword.getText().toString().trim();
		
		// Checks run in order: known server, non-empty name, then a user looked up by id first and
		// by name second.
		if(checkLocalServer() == false){
			showToast(R.string.nolocalserverfound);
		}else if (TextUtils.isEmpty(loginName)) {
			DialogFactory.ToastDialog(mContext, R.string.login,
					R.string.usernamepswdnotnull);
		}
		else {
			UserInfo user = null;
			if(!loginid.equals(""))
				user = getUserUseLoginid(loginid);
			if(user == null)
				user = getUserUseLoginName(loginName);
			if (user == null) {
				showToast(R.string.nousername);
				// An unknown user wipes the saved credentials and auto-password but keeps the
				// server choice.
				clearLocalUserInfo();
			} else {
				if(isPasswordRight(user))
					loginSuccess();
			}
		}
	}
	
	/**
	 * 检查用户的密码是否正确
	 * 
	 */
	public boolean isPasswordRight(UserInfo user){
		boolean result = false;
		// A user with an empty loginid fails without a toast.
		if (!user.loginid.equals("")) {
			String rightPassword = getRightPasswordFromDB(user.loginid);
			// In auto mode the saved password is compared as is, because it was stored from the
			// database. Otherwise the typed text is hashed, e.g. stringToMD5("abc") must equal the
			// stored string. A null from getRightPasswordFromDB never matches, so it counts as a
			// wrong password.
			if (util.getIsAutoPasswd()) {
				if (!util.getLoginPassword().equals(rightPassword)){//密码错误
					util.setIsAutoPasswd(false);
					showToast(R.string.pswdwrong);
					return result;
				}
			} else if (!ComFunc.stringToMD5(etPassword.getText().toString().trim())
					.equals(rightPassword)) {//密码错误
				showToast(R.string.pswdwrong);
				return result;
			}
			
			// The database value is saved as the password, which lets later auto-login compare it
			// directly.
			saveToLocal(user.loginid, user.loginname, rightPassword, user.logincode, user.ismanager);
			result = true;
		}
		return result;
	}

	//登录成功处理
	public void loginSuccess(){
		// 设置静态变量的值
		setConstantsFromShare();
		// Constants are set before the version request, so they are already filled when toMain
		// opens the main screen.
		VersionJudge();
	}
	
	private void toMain(){
		// 为自动登录做的配置
		util.setIsAutoPasswd(true);
		// 启动登录成功后的主界面
		Intent intent = new Intent();
		intent.setClass(mContext, StockManageMainActivity.class);
		mContext.startActivity(intent);
		finish();
	}

	/**
	 * md5Password receives the value read from the database, not a hash computed here.
	 */
	public void saveToLocal(String loginid, String loginName,
			String md5Password, String logincode, boolean ismanager) {
		util.setOperatorid(loginid);
		util.setLoginName(loginName);
		util.setLoginPassword(md5Password);
		util.setLoginCode(logincode);
		util.setIsManager(ismanager);
	}

	private void clearLocalUserInfo() {
		// Only user data is reset; server name, address, port and GUID stay in preferences.
		util.setOperatorid("");
		util.setLoginName("");
		util.setLoginPassword("");
		util.setIsAutoPasswd(false);
		util.setLoginCode("");
		util.setIsManager(false);
	}
	
	// 双击返回键时退出
	@Override
	public void onBackPressed() {
		// super.onBackPressed is never called, so one press does not close the screen; only
		// isDoubleClick returning true leads to doLogOut.
		if (isDoubleClick(mContext) == true) {
			doLogOut();
		} else
			return;
	}
	
	//登录界面按钮事件
	@Override
	public void onClick(View v) {
		
		int id = v.getId();

		if (id == R.id.login_btn_login) {// 登录按钮
			beforeLogin();
		} else if (id == R.id.login_ll_account) {// 账套列表编辑区域
			// The list is reloaded before each dialog so it reflects the current database rows;
			// the area and the image button behave the same.
			setServerInfoList();
			getAccount();
		} else if (id == R.id.login_imgbtn_account) {// 账套列表
			setServerInfoList();
			getAccount();
		} else if (id == R.id.login_ll_user) {// 用户列表编辑区域
			// The user list is reloaded from the selected server's database before the dialog, so
			// it follows the last server choice.
			setLoginUserInfoList();
			getUser_2();
		} else if (id == R.id.login_imgbtn_user) {// 用户列表
			setLoginUserInfoList();
			getUser_2();
		} else if (id == R.id.login_btn_settings) {// 连接设置
			Setting();
		}
	}

}
