/*
 * Runs a login screen that picks a server from a system database, picks or types a user, and
 * checks the password against that server's own local database. It then asks the server for a
 * version check before it opens the stock main screen. onCreate loads saved settings from shared
 * preferences into the fields and may log in automatically. The login button goes through
 * beforeLogin, which can block offline demo logins or download diff data; otherwise it reloads
 * both lists and calls submit. submit finds the user and isPasswordRight saves the credentials.
 * loginSuccess copies the preferences into the Constants globals and VersionJudge decides between
 * a warning, an update download or toMain. The preferences in util, the two lists and loginid are
 * shared by all of these steps.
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

import com.baidu.mobstat.StatService;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.sysmanagement.LinkSetParentActivity;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.update.DownloadManage;
import com.nordenia.wlbmiddleware.util.DialogFactory;
import com.nordenia.wlbmiddleware.util.EverInstallUtil;
import com.nordenia.wlbmiddleware.util.HttpUtils;
import com.nordenia.wlbmiddleware.util.SharePreferenceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginSysActivityOLd extends LinkSetParentActivity implements
		View.OnClickListener {
	/**
	 * Rows of t_sys_serverlist that have a GUID. Each call to setServerInfoList replaces this
	 * list, and its positions match the items of the server picker dialog.
	 */
	private List<SeverInfo> mServerInfoList = null;
	/**
	 * Users of the currently chosen server's database. setLoginUserInfoList replaces this list, or
	 * clears it when no server GUID is saved.
	 */
	private List<UserInfo> mLoginUserInfoList = null;
	private Button btnLogin;
	private EditText etServerName;
	private EditText etUserName;
	private EditText etPassword;
	private ImageButton btnAccountImageBut,btnUserImageBut;
	private TextView btnLoginWebConfigure;
	private Context mContext;
 
	private SQLiteTemplate sysDb;// 系统数据库,保存服务器列表

	private SharePreferenceUtil util;

	private EverInstallUtil everinstallUtil;
 
	/**
	 * Set from the "isReload" intent extra; when true, the remembered-password auto login in
	 * onCreate is skipped.
	 */
	private boolean isReload = false;

	/**
	 * Login id picked in the user dialog; empty means the name was typed, so submit looks the user
	 * up by name instead.
	 */
	private String loginid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoginSysActivityOLd.this.getActionBar().hide();// 隐藏ActionBar  
		setContentView(R.layout.login_layout);
		WlbMiddlewareApplication.getInstance().addActivity(this);
		mContext = this;
		sysDb = SQLiteTemplate.getSysDBInstance();
 		mServerInfoList = new ArrayList<SeverInfo>();
		mLoginUserInfoList = new ArrayList<UserInfo>();
		util = new SharePreferenceUtil(mContext,Constants.SAVE_FILENAME);
		everinstallUtil = new EverInstallUtil(mContext,
				Constants.SAVE_FILENAME + "firstin");
		// If the demo server's row has "no" in its sys column, the ever-install flag is set before
		// initDemoServer runs.
		if (sysDb
				.getStringFromSQL(
						"select sys from t_sys_serverlist where name = ? and address = ? and port = ? ",
						new String[] { Constants.TESTSERVERNAME,
								Constants.TESTSERVERIP,
								Constants.TESTSERVERPORT })
				.equals("no"))
			everinstallUtil.setEverInstall(true);
		initDemoServer(sysDb, util);
		if (everinstallUtil.getEverInstall() && !util.hasIsFirstInstall())
			saveInfoToshare(util);
		util.setIsFirstInstall();
		// 控件
		initWidget();
		// Must run before setServerInfoList and the auto-login check, because checkLocalServer
		// compares the server name now placed in etServerName.
		InitParams();
		// 初始化列表
		setServerInfoList();
		// 自动登录检测

		isReload = getIntent().getBooleanExtra("isReload",false);
		// Auto login needs the remembered-password flag, no reload extra, a saved server name
		// found in the server list and a password that still matches the database.
		if (util.getIsAutoPasswd() && !isReload) {
			// User built only from preferences; in auto mode isPasswordRight compares the saved
			// password, not the text field.
			UserInfo user = new UserInfo(util.getOperatorid(),util.getLoginName(), util.getLoginCode(), util.getIsManager());
			if (checkLocalServer() && isPasswordRight(user)) {
				loginSuccess();
			}
		}
	}

	private void beforeLogin() {
		// 判定新的演示服务器数据是否已下载，没下载,不许登录
			if (!ComFunc.isNetworkAvailable(mContext) && util.getServerAddress().equals(Constants.TESTSERVERIP)
					&& util.getServerPort().equals(Constants.TESTSERVERPORT)) {
				boolean existversion = db.getStringFromSQL("select 1 from t_sys_serverconfig where name = 'DBVersion' ", null)
						.equals("1");
				boolean localequalserver = db.getStringFromSQL("select value from t_sys_serverconfig where name = 'DBVersion' ", null)
						.equals("14");
				if (!existversion) {
					showToast("请先联网同步演示服务器数据");
					return;
				}else if(!localequalserver){//服务器版本和当前手机端版本不匹配
					showToast("演示服务器版本和当前手机端版本不匹配，请联网升级");
					return;
				}
			}

			// 演示服务器：下载差异数据
			if (!everinstallUtil.getEverInstall()
					&& util.getServerAddress().equals(
							Constants.TESTSERVERIP)) {
				String guid = util.getServerGUID();
				String url = String.format("http://%s:%s/uPhoneServer.pas",util.getServerAddress(),util.getServerPort());
				if (null != guid && !guid.equals("")) 
					downloadDiff(url, guid,true);
			} else {
				// Both lists are reloaded first so that submit matches against the server
				// currently saved in preferences.
				setServerInfoList();
				setLoginUserInfoList();
				submit();
			}
	}

	/**
	 * Checks for a file under external storage + "/wlb" + the db_dir string + "/" + name; any
	 * exception is reported as false.
	 */
	public boolean fileIsExists(String name) {
		try {
			String dbPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/wlb"
					+ mContext.getString(R.string.db_dir) + "/";
			File f = new File(dbPath + name);
			return f.exists() ? true : false;
		} catch (Exception e) {
			return false;
		}
	}

	private void initWidget() {
		btnLogin = (Button) findViewById(R.id.login_btn_login);
		btnLogin.setOnClickListener(this);

		btnLoginWebConfigure = (TextView) findViewById(R.id.login_btn_settings);
		btnLoginWebConfigure.setOnClickListener(this);

		LinearLayout login_ll_account = (LinearLayout)findViewById(R.id.login_ll_account);
		login_ll_account.setOnClickListener(this);
		LinearLayout login_ll_user = (LinearLayout)findViewById(R.id.login_ll_user);
		login_ll_user.setOnClickListener(this);
		btnAccountImageBut = (ImageButton)findViewById(R.id.login_imgbtn_account);
		btnAccountImageBut.setOnClickListener(this);
		btnUserImageBut = (ImageButton)findViewById(R.id.login_imgbtn_user);
		btnUserImageBut.setOnClickListener(this);
		
		etServerName = (EditText) findViewById(R.id.login_edittext_ac);
		etServerName.setNextFocusDownId(R.id.login_edittext_id);
		etUserName = (EditText) findViewById(R.id.login_edittext_id);
		etUserName.setNextFocusDownId(R.id.login_edittext_psw);
		etPassword = (EditText) findViewById(R.id.login_edittext_psw);
		// beforeTextChanged gets a count above zero only when existing characters are deleted or
		// replaced, so editing the name drops the remembered password. Appending text to an empty
		// field leaves it on.
		etUserName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				if (count > 0)
					util.setIsAutoPasswd(false);
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		etPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				if (count > 0)
					util.setIsAutoPasswd(false);
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * The password field is filled only in remembered mode; it then holds the stored database
	 * hash, which isPasswordRight does not read in that mode.
	 */
	private void InitParams() {
		etServerName.setText(util.getServerName());
		etUserName.setText(util.getLoginName());
		if (util.getIsAutoPasswd())
			etPassword.setText(util.getLoginPassword());
	}

	public void updateServer(View v) {
		updateServerData();
	}
	
	/**
	 * Only rows with guid<>'' are loaded; SQL also drops NULL GUIDs, because NULL<>'' is not true.
	 */
	private void setServerInfoList(){
		mServerInfoList = SQLiteTemplate.getSysDBInstance().queryForList(
				new SQLiteTemplate.RowMapper<LoginSysActivityOLd.SeverInfo>() {
					public LoginSysActivityOLd.SeverInfo mapRow(
							Cursor cursor, int index) {
						SeverInfo info = new SeverInfo();
						info.id = cursor.getInt(cursor.getColumnIndex("_id"));
						info.name = cursor.getString(cursor
								.getColumnIndex("name"));
						info.address = cursor.getString(cursor
								.getColumnIndex("address"));
						info.port = cursor.getString(cursor
								.getColumnIndex("port"));
						info.guid = cursor.getString(cursor
								.getColumnIndex("guid"));
						return info;
					}
				},
				"select _id, name, address, port, guid, current from t_sys_serverlist where guid<>'' ",
				null);
	}
	
	/**
	 * With no saved GUID the user list is emptied. If the server database can't be opened, the
	 * previous list stays as it was. The password column is selected but the mapper ignores it.
	 */
	private void setLoginUserInfoList() {
		if (TextUtils.isEmpty(util.getServerGUID())) {
			showToast(R.string.nolocaldatabasefound);
			mLoginUserInfoList.clear();
		} else {
			SQLiteTemplate template = SQLiteTemplate
					.getDBInstance(util.getServerGUID());
			if (template != null) {
				mLoginUserInfoList = template
						.queryForList(
								new SQLiteTemplate.RowMapper<UserInfo>() {
									public UserInfo mapRow(Cursor cursor,int index) {
										UserInfo user = new UserInfo();
										user.loginid = cursor.getString(cursor.getColumnIndex("loginid"));
										user.loginname = cursor.getString(cursor.getColumnIndex("loginname"));
										user.logincode = cursor.getString(cursor.getColumnIndex("logincode"));
										user.ismanager = cursor.getInt(cursor.getColumnIndex("ismanager")) == 1;
										return user;
									}
								},
								"select loginid, logincode, loginname, password, ismanager from t_sys_loginuser  ",
								null);
			}
		}
	}
	
	/**
	 * The dialog opens even when the list is empty, after the toast. Picking a server stores its
	 * name, address, port, GUID and id in preferences and resets the user fields.
	 */
	private void getAccount() {// 账套
		String[] list = new String[mServerInfoList.size()];
		for (int i = 0; i < mServerInfoList.size(); i++) {
			list[i] = mServerInfoList.get(i).name;
		}
		if (mServerInfoList.size() == 0) {
			showToast(R.string.nolocaldatabasefound);
		}
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.pleasechooseserver))
				.setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(list, 0,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int position) {
								etServerName.setText(mServerInfoList
										.get(position).name);
								// Clearing the non-empty user fields fires beforeTextChanged,
								// which turns the remembered password off as well.
								etUserName.setText("");
								etPassword.setText("");
								util.setIsAutoPasswd(false);
								util.setServerName(mServerInfoList
										.get(position).name);
								util.setServerAddress(mServerInfoList.get(
										position).address);
								util.setServerPort(mServerInfoList.get(position).port);
								util.setServerGUID(mServerInfoList.get(position).guid);
								util.setServerID(mServerInfoList.get(position).id);
								util.setLoginName("");
								dialog.dismiss();
							}
						}).setNegativeButton(getString(R.string.cancel), null)
				.show();
	}
	
    /**
     * A non-blank server name is required before any user can be chosen; an empty user list only
     * shows a toast.
     */
    private void getUser_2() {
        if (etServerName.getText().toString().trim().compareTo("")== 0) {
            showToast(R.string.pleasechooseserver);
            return;
        }
        if (mLoginUserInfoList.size() > 0) {
            String[] list = new String[mLoginUserInfoList.size()];
            for (int i = 0; i < mLoginUserInfoList.size(); i++) {
                list[i] = mLoginUserInfoList.get(i).loginname;
            }

            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.alert_chooseuser))
                    .setSingleChoiceItems(list,
                            0,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                                    int position) {
                                    etUserName.setText(mLoginUserInfoList
                                            .get(position).loginname);
                                    etPassword.setText("");
                                    util.setIsAutoPasswd(false);
                                    // The id is kept so that submit can match the chosen user by
                                    // id first. It is also saved as the operator id, which auto
                                    // login reads.
                                    loginid = mLoginUserInfoList.get(position).loginid;
                                    util.setLoginName(mLoginUserInfoList
                                            .get(position).loginname);
                                    util.setOperatorid(mLoginUserInfoList
                                            .get(position).loginid);// 自动登录时，取用这条

                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton(getString(R.string.cancel), null)
                    .show();

        } else {
            showToast(R.string.nolocaldatabasefound);
        }
    }

    /**
     * Returns null when the database for the saved GUID can't be opened, "" when no row has this
     * login id, and the stored password hash otherwise.
     */
    private String getRightPasswordFromDB(String loginId) {
        String value = null;
		String guid = util.getServerGUID();
        SQLiteTemplate db = SQLiteTemplate.getDBInstance(guid);
        if (db == null)
            value = null;
        else {
            value = db.queryForObject(new SQLiteTemplate.RowMapper<String>() {

                        @Override
                        public String mapRow(Cursor cursor, int rowNum) {
                            return cursor.getString(cursor
                                    .getColumnIndex("password"));
                        }
                    },
                    "SELECT [password] FROM [t_sys_loginuser] WHERE [loginid] = ?",
                    new String[]{loginId});
            if (value == null)
                value = "";
        }
        return value;
    }

	private void Setting() {
		Intent intent = new Intent();
		intent.setClass(mContext, LinkSetParentActivity.class);
		intent.putExtra("isLogin", true);
		mContext.startActivity(intent);// 启动

	}

	/**
	 * loginSuccess calls this first, so the static Constants fields reflect what isPasswordRight
	 * has just saved.
	 */
	private void setWlbMiddlewareApplicationFromShare() {//读取本地设置信息，赋予给全局变量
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
	
	/**
	 * Exact match of the trimmed server name against list names; an empty list gives false.
	 */
	private Boolean checkLocalServer() {
		 for (int i = 0; i < mServerInfoList.size(); i++) {
            if (mServerInfoList.get(i).name.equals(etServerName.getText().toString().trim())) {
                return true;
            }
        }
        return false;
    }

	// 解析版本获取结果
	private void VersionJudge() {
		// Sends FuncType=getversion with version 14. On "accountbigger" or "mobilebigger" it turns
		// auto login off and shows a message. On "serverbigger" it starts the update download. Any
		// other value, or an HTTP error, goes to the main screen. A reply with no "version" key
		// throws JSONException, so an error toast is shown and the screen stays.
		HttpUtils.httpGetObject(mContext, new String[] { "FuncType" },
				new String[] { "getversion" }, -1,
				new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {

					@Override
					public void doHttpSucess(JSONObject result) {
						try {
							if (result.getString("version").equals(
									"accountbigger")) {
								util.setIsAutoPasswd(false);
								ToastUtil.showMessage(mContext,
										result.getString("msg"));
							} else if (result.getString("version").equals(
									"mobilebigger")) {
								util.setIsAutoPasswd(false);
								ToastUtil.showMessage(mContext,
										R.string.mobilebigger);
							} else if (result.getString("version").equals(
									"serverbigger")) {
								DownloadManage downManger = new DownloadManage(
										mContext, true);
								downManger.checkDownload();
							} else
								toMain();
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.showMessage(mContext, R.string.HttpAsyncTaskBase_sub_wrongback);
						}
					}

				}, new HttpAsyncTaskBase.OnHttpProcessListener() {

					@Override
					public boolean doHttpProcess(List<NameValuePair> nameValuePairs) {
						nameValuePairs
								.add(new BasicNameValuePair(
										"version",
										"14"));
						return true;
					}
				}, new HttpAsyncTaskBase.OnHttpErroListener() {

					@Override
					public void doHttpError() {
						toMain();
					}

				}, false);
	}

    /**
     * Returns the first user whose login name equals the given name, or null when none does.
     */
    private UserInfo getUserUseLoginName(String name) {
        UserInfo user = null;
        for (UserInfo item : mLoginUserInfoList) {
            if (name.equals(item.loginname)) {
                user = item;
                break;
            }
        }
        return user;
    }

	/**
	 * A user matches only if both the id and the current text of etUserName agree. So if the user
	 * was picked and the name then edited, this returns null and submit falls back to a lookup by
	 * name.
	 */
	protected UserInfo getUserUseLoginid(String id) {
		if (mLoginUserInfoList.size() < 0){
			setLoginUserInfoList();
		}
		UserInfo user = null;
		for (UserInfo item : mLoginUserInfoList) {
			if (id.equals(item.loginid)) {
				if (etUserName.getText().toString().trim()
						.equals(item.loginname)) {
					user = item;
					break;
				}
			}
		}
		return user;
	}
	
	/**
	 * Steps in order: the server must be in the list, the name must be non-empty, the user is
	 * resolved, then the password is checked.
	 */
	private void submit() {
		String loginName = etUserName.getText().toString().trim();//用户输入的帐号
		String loginPassword = etPassword.getText().toString().trim();// 用户输入原文
		UserInfo user;
		if (!checkLocalServer()) {
			showToast(R.string.nolocalserverfound);
			return;
		}
		// 判断用户信息
		if (TextUtils.isEmpty(loginName)) {
			DialogFactory.ToastDialog(mContext, R.string.login,R.string.usernamepswdnotnull);
			return;
		} else if (TextUtils.isEmpty(loginPassword)) {
		}
		user = loginid.equals("") ? null : getUserUseLoginid(loginid);
		if (user == null)// 手输，或选过的用户已换
			user = getUserUseLoginName(loginName);

		// 匹配用户名
		if (user == null) {
			showToast(R.string.nousername);
			clearLocalUserInfo();
			return;
    		}
    		// 匹配密码
    		if (isPasswordRight(user)) {
    			loginSuccess();
    		}
    	}

    /**
     * An empty login id always fails. In remembered mode the saved password must equal the
     * database value, and a mismatch turns that mode off. Otherwise the MD5 of the trimmed field
     * must equal it. A null from getRightPasswordFromDB never matches. On success the database
     * value itself is saved, so the next auto login compares like with like.
     */
    public boolean isPasswordRight(UserInfo user) {
		if (user.loginid.equals(""))
			return false;
		String rightPassword = getRightPasswordFromDB(user.loginid);
		if (util.getIsAutoPasswd()) {
			if (!util.getLoginPassword().equals(rightPassword)) {
				util.setIsAutoPasswd(false);
				showToast(R.string.pswdwrong);
				return false;
			}
		} else if (!ComFunc.stringToMD5(etPassword.getText().toString().trim())
				.equals(rightPassword)) {
			showToast(R.string.pswdwrong);
			return false;
		}
		saveToLocal(user.loginid, user.loginname, rightPassword, user.logincode, user.ismanager);
		return true;
	}

	public void loginSuccess() {
		setWlbMiddlewareApplicationFromShare();
		VersionJudge();

	}

	/**
	 * Turns auto login on for the next launch, starts the main screen and finishes this one.
	 */
	private void toMain() {
		util.setIsAutoPasswd(true);
		Intent intent = new Intent();
		intent.setClass(mContext, StockManageMainActivity.class);
		mContext.startActivity(intent);
		finish();
	}

	public void saveToLocal(String operatorid, String loginName, String md5Password, String logincode, boolean ismanager) {
		util.setOperatorid(operatorid);
		util.setLoginName(loginName);
		util.setLoginPassword(md5Password);
		util.setLoginCode(logincode);
		util.setIsManager(ismanager);
	}

	private void clearLocalUserInfo() {
		util.setOperatorid("");
		util.setLoginName("");
		util.setLoginPassword("");
		util.setIsAutoPasswd(false);
		util.setLoginCode("");
		util.setIsManager(false);
	}

	@Override
	public void onBackPressed() {
		// Logout happens only when isDoubleClick reports true for this back press.
		if (isDoubleClick(mContext))
			doLogOut();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The row and its image button do the same thing; each click reloads the list first, so
		// the dialog reflects the database.
		if (id == R.id.login_btn_login)
			beforeLogin();
		else if (id == R.id.login_ll_account) {
			setServerInfoList();
			getAccount();
		} else if(id == R.id.login_imgbtn_account) {
			setServerInfoList();
			getAccount();
		} else if (id == R.id.login_ll_user) {
			setLoginUserInfoList();
			getUser_2();
		} else if(id == R.id.login_imgbtn_user) {
			setLoginUserInfoList();
			getUser_2();
		} else if (id == R.id.login_btn_settings)
			Setting();
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPause uses the same page name, so each StatService start is paired with an end.
		StatService.onPageStart(this, "LoginSysActivityp");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "LoginSysActivityp");
	}


    /**
     * One server row; id, name, address, port and guid are copied into preferences when the server
     * is picked.
     */
    class SeverInfo {
        private int id;
        private String name;
        private String address;
        private String port;
        private String guid;
    }

    /**
     * One login user; the no-argument constructor is filled by the row mapper, and the
     * four-argument one by auto login from preferences.
     */
    class UserInfo {
        private String loginid;
        private String loginname;
        private String logincode;
        private boolean ismanager;

        UserInfo() {

        }
        UserInfo(String loginid, String loginname, String logincode, boolean ismanager) {
            this.loginid = loginid;
            this.loginname = loginname;
            this.logincode = logincode;
            this.ismanager = ismanager;
        }

    }
}
