/*
 * Checks the server for a newer APK and offers to download it. Automatic checks run at most once
 * per day, while manual checks (isAccord) always run. checkDownload optionally shows a progress
 * dialog, requests UpdateVersion data through HttpUtils, builds an ApkInfo and compares its code
 * with the version code stored in SharedPreferences. Every outcome goes to showMessage, which
 * dismisses the progress dialog and then either opens the notice dialog or, for manual checks
 * only, shows a toast. The notice dialog's download button passes the URL and save path to
 * DownloadAsyncTask with a DownloadInstall callback.
 */
package com.nordenia.wlbmiddleware.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.WindowManager;
import android.widget.Toast;

import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.model.ApkInfo;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <p>Description: 下载apk管理器</p>
 */

public class DownloadManage {

	private AlertDialog noticeDialog;
	/**
	 * This dialog is only created for manual checks, so it stays null otherwise.
	 */
	private ProgressDialog progressDialog;
	
	private boolean isAccord;//是否手动更新
	private Context mContext;
	/**
	 * Dates are stored and compared at day granularity, so "checked today" is a plain string
	 * match.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Filled in the success callback; showNoticeDialog reads it, so it may only run after the
	 * server data has arrived.
	 */
	private ApkInfo apkinfo;//安装包对象
	
	/**
	 * These result codes are handed to showMessage; each one picks a dialog or a toast.
	 */
	static final int CHECK_FAIL = 0;
	static final int CHECK_SUCCESS = 1;
	static final int CHECK_NOUPGRADE = 2;
	static final int CHECK_NETFAIL = 3;
	
	interface UpdateShared{
		/**
		 * The CONNECTSYS suffix gives each connected system its own preference file.
		 */
		String SETTING_UPDATE_APK_INFO = "cbt_upgrade_setting"+Constants.CONNECTSYS;
		String CHECK_DATE = "checkdate";
		String UPDATE_DATE = "updatedate";
		String APK_VERSION = "apkversion";
		/**
		 * Holds the local version code that checkApkVercode compares against; in this class it is
		 * written only on the first check.
		 */
		String APK_VERCODE = "apkvercode";

	}
	
	/** 
	 * @param context 上下文
	 * @param isAccord 是否手动更新
	 */

	public DownloadManage(Context context,boolean isAccord){
		this.mContext = context;
		this.isAccord = isAccord;
	}
	
	private void showMessage(int msg){
		
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
		
		switch(msg){
		case CHECK_SUCCESS:
			showNoticeDialog();
			break;
		case CHECK_FAIL:
			// Automatic checks fail silently, and only manual checks tell the user.
			if(isAccord){
				Toast.makeText(mContext, R.string.DownloadManage_msg_wrongdatagetfail, Toast.LENGTH_SHORT).show();
			}
			break;
		case CHECK_NOUPGRADE:
			if(isAccord){
				Toast.makeText(mContext, R.string.DownloadManage_msg_wronghaslatest, Toast.LENGTH_SHORT).show();
			}
			break;
		case CHECK_NETFAIL:
			if(isAccord){
				Toast.makeText(mContext, R.string.DownloadManage_msg_wrongnetconnect, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	/**
	 * 检查更新
	 */
	
	public void checkDownload(){
		if(isAccord){
			progressDialog=ProgressDialog.show(mContext, "",
					WlbMiddlewareApplication.getInstance().getString(R.string.DownloadManage_sub_progresscontent) + "...");
		}
		// Without a connection no request is made, and the net-fail result is reported at once.
		if(!IntentUtil.isConnect(mContext)){
			showMessage(CHECK_NETFAIL);
		}else{
			//今天是否已经检查过更新
			if(checkTodayUpdate()||isAccord){
				//如果未检查过，去服务器请求apk信息
				HttpUtils.httpGetObject(mContext, new String[]{"FuncType"}, new String[]{"UpdateVersion"},
					0,
					new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {
						
						@Override
						public void doHttpSucess(JSONObject result) {
							try {
								String apkVersion = result.getString("apkVersion");
								int apkCode = result.getInt("apkVerCode");
								String apkSize = result.getString("apkSize");
								String apkName = result.getString("apkName");
								// apkName is later joined to apkSavepath, so any name with
								// directory parts is rejected before it can leave that directory.
								if(!isPlainFileName(apkName)){
									showMessage(CHECK_FAIL);
									return;
								}
								String downloadUrl = result.getString("apkDownloadUrl");
								
								downloadUrl = Constants.GetDownloadUrl(downloadUrl);
								
								// A missing key in any of these getString or getInt calls throws
								// JSONException, and the check ends as CHECK_FAIL.
								String apkLog = result.getString("apklog");
								
								apkinfo = new ApkInfo(downloadUrl, apkVersion, apkSize, apkCode, apkName, apkLog);
								//服务器的版本比本地高，则显示弹框
								if(checkApkVercode()){
									alreayCheckTodayUpdate();
									showMessage(CHECK_SUCCESS);
								}else{
									showMessage(CHECK_NOUPGRADE);
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
								showMessage(CHECK_FAIL);
							}
						}
					}, 
					null,
					new HttpAsyncTaskBase.OnHttpErroListener() {
						
						@Override
						public void doHttpError() {
							showMessage(CHECK_FAIL);
						}
					}, false);
			}
		}
	}
	
	
	private void showNoticeDialog(){
		StringBuffer sb = new StringBuffer();
		sb.append(WlbMiddlewareApplication.getInstance().getString(R.string.DownloadManage_sub_apkversion)+ "："+ apkinfo.getApkVersion() + "\n");
		sb.append(WlbMiddlewareApplication.getInstance().getString(R.string.DownloadManage_sub_apksize) + "："+ apkinfo.getApkSize() + "\n");
		sb.append(WlbMiddlewareApplication.getInstance().getString(R.string.DownloadManage_sub_apklog) + "："+ "\n" + apkinfo.getApkLog());

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setIcon(R.drawable.upgrade).setTitle(R.string.DownloadManage_sub_title).setMessage(sb.toString());

		builder.setPositiveButton(R.string.DownloadManage_sub_download,new DialogInterface.OnClickListener() {
			/**
			 * 立即下载
			 */
			public void onClick(DialogInterface dialog, int which) {
				
				// The save path is the configured directory plus the validated file name.
				String apkPath = Constants.apkSavepath+File.separator+apkinfo.getApkName();
				
				DownloadCallback downCallback = new DownloadInstall(mContext, apkPath, 
						apkinfo.getApkVersion(), 
						apkinfo.getApkCode());
				DownloadAsyncTask request = new DownloadAsyncTask(downCallback);
				// DownloadAsyncTask receives its arguments in order: the URL first, then the local
				// path.
				request.execute(new String[]{apkinfo.getDownloadUrl(),apkPath});
				dialog.dismiss();
			}
		});

		builder.setNegativeButton(R.string.DownloadManage_sub_cancel,new DialogInterface.OnClickListener() {
			/**
			 * 稍后下载
			 */
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		noticeDialog = builder.create();
		// TYPE_SYSTEM_ALERT lets the dialog show even when mContext is not an Activity; this
		// window type needs the system-alert-window permission.
		noticeDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		noticeDialog.show();
	}
		
	/**
	 * 判断今天是否已经检查过更新apk信息
	 * @return false 检查过，true 未检查过
	 */
	private boolean checkTodayUpdate(){
		
		SharedPreferences sharedPreference = mContext.getSharedPreferences(UpdateShared.SETTING_UPDATE_APK_INFO, Context.MODE_PRIVATE);
		
		String checkDate = sharedPreference.getString(UpdateShared.CHECK_DATE, "");
		String updateDate = sharedPreference.getString(UpdateShared.UPDATE_DATE, "");

		// On the first run both dates are empty. The code records today and the installed version
		// and returns true so that a check takes place.
		if("".equals(checkDate) && "".equals(updateDate)){//首次检查
			int verCode = IntentUtil.getCurrentVersionCode(mContext);
			String versionName = IntentUtil.getCurrentVersionName(mContext);
			String dateStr = sdf.format(new Date());
			
			sharedPreference.edit().putString(UpdateShared.CHECK_DATE, dateStr)
					.putString(UpdateShared.UPDATE_DATE, dateStr)
					.putString(UpdateShared.APK_VERSION, versionName)
					.putInt(UpdateShared.APK_VERCODE, verCode)
					.commit();
			return true;
		}else{
			try {
				Date current = new Date();
				Date update = sdf.parse(updateDate);
				// Integer division gives whole days elapsed. For example, midnight 36 hours ago
				// gives 1, while a date in the future gives a negative value and falls through to
				// false.
				int days = (int) ((current.getTime() - update.getTime()) / 1000 / 3600 / 24);
				if(days>=0){
					
					// The stored check date is compared with today's formatted date as text.
					if(checkDate.equalsIgnoreCase(sdf.format(new Date()))){
						return false;//今天检查过apk信息
					}
					return true;
				}
			} catch (Exception e) {
				// An unparseable stored date makes the method return false, which skips automatic
				// checks.
				e.printStackTrace();
			}
		}
		return false;
	}
	
	//安装包名称只能是单个文件名，不能包含目录
	private static boolean isPlainFileName(String name){
		// "app.apk" passes. "sub/app.apk" fails because getName returns only "app.apk", and the
		// empty string, "." and ".." fail as well.
		return name.length() > 0 && !".".equals(name) && !"..".equals(name)
				&& name.equals(new File(name).getName());
	}
	
	//请求更新数据且成功之后，设置今天已检查
	private void alreayCheckTodayUpdate(){
		String date = sdf.format(new Date());
		SharedPreferences sharedPreference = mContext.getSharedPreferences(UpdateShared.SETTING_UPDATE_APK_INFO, Context.MODE_PRIVATE);
		// Only CHECK_DATE changes here, so UPDATE_DATE keeps its first-run value.
		sharedPreference.edit().putString(UpdateShared.CHECK_DATE, date).commit();
	}
	
	//判断服务器的apk版本比本地记录的版本是否要高
	private boolean checkApkVercode(){
		SharedPreferences sharedPreference = mContext.getSharedPreferences(UpdateShared.SETTING_UPDATE_APK_INFO, Context.MODE_PRIVATE);
		// The default of 0 means any positive server code counts as newer when nothing was stored.
		int verCode = sharedPreference.getInt(UpdateShared.APK_VERCODE, 0);
		return (apkinfo.getApkCode()>verCode);
	}	
}
