/*
 * Connects the application's service start and stop callbacks to the background services and push
 * message handling that suit the configured Constants.CONNECTSYS value. initService installs both
 * listeners. The start listener registers MessageReceiver and starts the notification, sign-in and
 * floating window services as the flags allow, and the stop listener undoes each step for the same
 * system values. MessageReceiver parses each pushed audit, task or schedule message as JSON, picks
 * the activity to open and fills the matching model. It then marks the message read on the server
 * through setMsgRead and passes the result to the application to show a notification. The static
 * msgid and the activity field carry state between these steps.
 */
package com.nordenia.wlbcommon.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.auditbill.model.AuditBillHistoryModel;
import com.nordenia.wlbcommon.auditbill.model.AuditBillListModel;
import com.nordenia.wlbcommon.auditbill.model.AuditBillNdxModel;
import com.nordenia.wlbcommon.model.ScheduleDetailModel;
import com.nordenia.wlbcommon.model.TaskModel;
import com.nordenia.wlbcompanyplatform.service.NotificationService;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.service.FloatWindowService;
import com.nordenia.wlbmiddleware.service.SigninService;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;
import com.nordenia.wlbmiddleware.util.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceHelper {
	/**
	 * One receiver instance is kept so the stop listener unregisters the same object the start
	 * listener registered.
	 */
	private MessageReceiver receiver = new MessageReceiver();

	SharePreferenceUtil util;
	/**
	 * Static, so it is shared by all instances; each handler sets it just before calling
	 * setMsgRead, whose request parameters read it, and grouped (moremsg) messages use "-1".
	 */
	private static String msgid = "";
	/**
	 * Target activity for the notification, chosen in onReceive before the set*Data methods run,
	 * because they read it when posting.
	 */
	Class<?> activity;
	/**
	 * vchtype, vchcode and vchname are filled from each audit message by setDetailData and passed
	 * on with the notification.
	 */
	private String vchtype;
	private int vchcode;
	private String vchname;
	/**
	 * Assigned a fresh list for each audit message rather than cleared, so this class never
	 * modifies a list it has already passed on.
	 */
	private ArrayList<AuditBillListModel> detailList = new ArrayList<AuditBillListModel>();
	private ArrayList<AuditBillHistoryModel> historyList = new ArrayList<AuditBillHistoryModel>();
	private AuditBillNdxModel ndxModel = new AuditBillNdxModel();
	WlbMiddlewareApplication industrytradeApplication = WlbMiddlewareApplication
			.getInstance();
	Context mContext;
	/**
	 * Only the context and preference helper are stored; the application field keeps the value
	 * from WlbMiddlewareApplication.getInstance().
	 */
	public ServiceHelper(WlbMiddlewareApplication industrytradeApplication,Context context, 
			SharePreferenceUtil util) {

		this.mContext = context;
		this.util = util;
	}

	/**
	 * Only installs the listeners, so it must run before the application fires its start or stop
	 * callbacks; each callback then acts on the Constants.CONNECTSYS value current at that time.
	 */
	public void initService() {
		industrytradeApplication = WlbMiddlewareApplication.getInstance();
		industrytradeApplication
				.setOnExecuteStartServiceListenner(new WlbMiddlewareApplication.OnExecuteStartServiceListenner() {

					@Override
					public void onExecuteChildStartService(boolean autoSigh,
							boolean autoMessage, boolean hasMenu) {
						// Push messages are handled only for "bossoffice" and "oa": both get audit
						// messages, and "oa" also gets task and schedule messages.
						if (Constants.CONNECTSYS.equals("bossoffice")
								|| Constants.CONNECTSYS.equals("oa")) {
							IntentFilter filter = new IntentFilter();

							if (Constants.CONNECTSYS.equals("oa")
									|| Constants.CONNECTSYS.equals("bossoffice"))
								filter.addAction("com.nordenia.wlb.service.MESSAGE_AUDIT");
							if (Constants.CONNECTSYS.equals("oa")) {
								filter.addAction("com.nordenia.wlb.service.MESSAGE_TASK");
								filter.addAction("com.nordenia.wlb.service.MESSAGE_SCHEDULE");
							}
							// Priority 10 places this receiver among ordered-broadcast receivers,
							// so it can run before lower-priority ones and stop them with
							// abortBroadcast.
							filter.setPriority(10);
							// The sender must hold NotificationService.PERMISSION_MESSAGE, and
							// RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
							industrytradeApplication.registerReceiver(receiver,
									filter, NotificationService.PERMISSION_MESSAGE, null,
									Context.RECEIVER_NOT_EXPORTED);
							startAutoMessage(autoMessage);
						}

						// Sign-in service runs for "carsale" and "oa", the floating window for
						// "carsale" and "stockmanage", so one system value can match more than one
						// of these blocks.
						if (Constants.CONNECTSYS.equals("carsale")
								|| Constants.CONNECTSYS.equals("oa")) {
							startAutoSign(autoSigh);
						}

						if (Constants.CONNECTSYS.equals("carsale")
								|| Constants.CONNECTSYS.equals("stockmanage")) {
							startFloatWindowService(hasMenu, mContext);
						}
					}
				});
		industrytradeApplication
				.setOnExecuteStopServiceListenner(new WlbMiddlewareApplication.OnExecuteStopServiceListenner() {

					@Override
					public void onExecuteChildStopService() {
						if (Constants.CONNECTSYS.equals("bossoffice")
								|| Constants.CONNECTSYS.equals("oa")) {
							// unregisterReceiver throws IllegalArgumentException when the receiver
							// is not registered, for example on a stop callback with no earlier
							// start, so that case is only logged.
							try {
								industrytradeApplication
										.unregisterReceiver(receiver);
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							}
							// Passing false stops the notification service; startAutoSign(false)
							// below stops the sign-in service the same way.
							startAutoMessage(false);
						}

						if (Constants.CONNECTSYS.equals("carsale")
								|| Constants.CONNECTSYS.equals("oa")) {
							startAutoSign(false);
						}
						if (Constants.CONNECTSYS.equals("carsale")
								|| Constants.CONNECTSYS.equals("stockmanage")) {
						
							// Stopped directly because startFloatWindowService does nothing when
							// hasMenu is false and so cannot stop the service.
							Intent serviceIntent = new Intent();
							serviceIntent.setClass(mContext,
									FloatWindowService.class);
							mContext.stopService(serviceIntent);
						}
					}
				});
	}

	/**
	 * True starts NotificationService on the application instance and false stops it; the stop
	 * listener uses false.
	 */
	public static void startAutoMessage(boolean autoMessage) {
		if (autoMessage) {
			NotificationService.actionStart(WlbMiddlewareApplication
					.getInstance());
		} else {
			NotificationService.actionStop(WlbMiddlewareApplication
					.getInstance());
		}
	}

	public void startAutoSign(boolean autoSigh) {
		if (autoSigh) {
			SigninService.actionStart(WlbMiddlewareApplication.getInstance());
		} else {
			SigninService.actionStop(WlbMiddlewareApplication.getInstance());
		}
	}

	/**
	 * Starts the floating window service only when hasMenu is true; false leaves any running
	 * instance as it is.
	 */
	public static void startFloatWindowService(boolean hasMenu, Context context) {
		if (hasMenu) {
			Intent serviceIntent = new Intent();
			serviceIntent.setClass(context, FloatWindowService.class);
			context.startService(serviceIntent);
		}
	}

	/**
	 * Description: 判断是否有权限
	 * 
	 * @param menuid
	 *            （菜单id）
	 * @return boolean （true：有权限）
	 */
	private boolean hasPermission(String menuid) {
		// True when t_base_menulimit has a row for this menu id and the current
		// Constants.OPERATORID, that is, when the logged-in operator may use that menu.
		return SQLiteTemplate.getDBInstance().isExistsBySQL(
				"select 1 from t_base_menulimit where menuid=? and loginid=?",
				new String[] { menuid, Constants.OPERATORID });
	}

	/**
	 * Handles one pushed message per broadcast. Any exception is caught and only printed, so that
	 * message posts no notification: a missing JSON key, a null action or message, or a class name
	 * Class.forName cannot load.
	 */
	private class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action;
			try {
				action = intent.getAction();

				if (action.equals("com.nordenia.wlb.service.MESSAGE_AUDIT")
						|| action.equals("com.nordenia.wlb.service.MESSAGE_SCHEDULE")
						|| action.equals("com.nordenia.wlb.service.MESSAGE_TASK")) {
					// Ends the ordered broadcast here so lower-priority receivers of the same
					// action do not also handle it.
					abortBroadcast();
					String title = intent.getStringExtra("title");
					String message = intent.getStringExtra("message");
					if (action.equals("com.nordenia.wlb.service.MESSAGE_TASK")) {
						JSONObject jsonObject = new JSONObject(message);
						// Notification id 4 is used for tasks; schedule and audit messages both
						// use 5.
						int id = 4;
						// A moremsg of "true" marks a grouped message, which opens the menu
						// activity; otherwise the task detail activity opens.
						if (jsonObject.getString("moremsg").equals("true")) {
							activity = Class
									.forName("com.nordenia.wlboamenu.OAMainActivity");
						} else {
							activity = Class
									.forName("com.nordenia.wlboa.taskmanage.TaskDetailActivity");
						}
						// A message addressed to another operator is dropped, after the broadcast
						// has already been aborted.
						if (jsonObject.getString("operatorid").equals(
								Constants.OPERATORID)) {
							String typeNo = jsonObject.getString("vchtype");
							String codeNo = jsonObject.getString("vchcode");
							if (jsonObject.getString("moremsg")
									.equals("true")) {
								// A grouped message is marked read with msgid "-1" and posts only
								// its content text, without a task model.
								msgid = "-1";
								setMsgRead(typeNo,codeNo);
								WlbMiddlewareApplication.getInstance()
								.setNotiType(title,
												jsonObject.getString("content"),
												activity, id);
							} else {
								setTaskData(jsonObject, title, id,typeNo,codeNo);
							}

						}

					} else if (action
							.equals("com.nordenia.wlb.service.MESSAGE_SCHEDULE")) {
						// Same flow as the task branch, with the schedule add activity as the
						// target for a single message.
						JSONObject jsonObject = new JSONObject(message);
						int id = 5;
						if (jsonObject.getString("moremsg").equals("true")) {
							activity = Class
									.forName("com.nordenia.wlboamenu.OAMainActivity");
						} else {
							activity = Class
									.forName("com.nordenia.wlboa.schedule.AddScheduleActivity");
						}
						if (jsonObject.getString("operatorid").equals(
								Constants.OPERATORID)) {
							String typeNo = jsonObject.getString("vchtype");
							String codeNo = jsonObject.getString("vchcode");
							if (jsonObject.getString("moremsg")
									.equals("true")) {
								msgid = "-1";
								setMsgRead(typeNo,codeNo);
								WlbMiddlewareApplication
										.getInstance()
										.setNotiType(
												title,
												jsonObject.getString("content"),
												activity, id);
							} else {
								setScheduleData(jsonObject, title, id,typeNo,codeNo);

							}
						}

					} else if (action
							.equals("com.nordenia.wlb.service.MESSAGE_AUDIT")) {
						JSONObject jsonObject = new JSONObject(message);
						int id = 5;
						if (jsonObject.getString("moremsg").equals("true")) {
							// A grouped audit message opens the menu activity in "oa" and the
							// audit list activity in every other system.
							if (Constants.CONNECTSYS.equals("oa")) {
								activity = Class
										.forName("com.nordenia.wlboamenu.OAMainActivity");
							} else {
								activity = Class
										.forName("com.nordenia.wlbcommon.auditbill.AuditBillMain");
							}
						} else {
							activity = Class
									.forName("com.nordenia.wlbcommon.auditbill.AuditBillDetail");
						}
						// Audit messages also need the current operator to have permission for
						// menu "610".
						if (jsonObject.getString("operatorid").equals(
								Constants.OPERATORID) && hasPermission("610")) {
							if (jsonObject.getString("moremsg")
									.equals("true")) {
								msgid = "-1";
								// Grouped audit messages use the variant without vchtype and
								// vchcode, so the request carries only operatorid and msgid "-1".
								setMsgRead();
								WlbMiddlewareApplication
										.getInstance()
										.setNotiTypeByParam(
												title,
												jsonObject.getString("content"),
												activity, id,5);
							} else {
								setDetailData(jsonObject, title,message, id);

							}
						}
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		}

	}

	/**
	 * Builds a ScheduleDetailModel from the message's "data" object, takes msgid from the message,
	 * marks it read and posts a notification carrying the model. result.length() counts top-level
	 * keys, so an empty object is skipped. A missing key throws JSONException, which is logged,
	 * and nothing is posted.
	 */
	private void setScheduleData(JSONObject result,String title,int id,String vchtype,String vchcode){
		try {
			if (result.length() >= 1) {
				if (result.getString("operatorid").equals(
						Constants.OPERATORID)) {
					// msgid must be set before setMsgRead, whose request takes it from the static
					// field.
					msgid = result.getString("msgid");
					JSONObject jObj =result.getJSONObject("data");
					ScheduleDetailModel model = new ScheduleDetailModel();
					model.rec = jObj.getString("rec");
					model.title = jObj.getString("title");
					model.content = jObj.getString("content");
					model.starttime = jObj.getString("starttime");
					model.endtime = jObj.getString("endtime");
					model.createtime = jObj.getString("createtime");
					model.repeattype = jObj.getString("repeattype");
					model.repeatenddate = jObj.getString("repeatenddate");
					model.remindtype = jObj.getString("remindtype");
					model.sourceid = jObj.getString("sourceid");

					String content = result.getString("content");
					setMsgRead(vchtype,vchcode);

					WlbMiddlewareApplication.getInstance().setNotiTypeByParam(
							title, content, activity, id,model,true);
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps "mobile", "wlbserver" and "cmnet" to their display labels and any other value to an
	 * empty string; a null argument throws NullPointerException because equals is called on it.
	 */
	public static String getDisplayDevice(String from) {
		return from.equals("mobile") ? "移动端" : ("wlbserver".equals(from) ? "服务端"
				: (("cmnet".equals(from)) ? "财贸.Net" : ""));
	}
	


	/**
	 * Follows the same steps as setScheduleData for a TaskModel; operatorid comes from the outer
	 * message and every other field from "data".
	 */
	private void setTaskData(JSONObject result,String title,int id,String vchtype,String vchcode){
		try {
			if (result.length() >= 1) {
				if (result.getString("operatorid").equals(
						Constants.OPERATORID)) {
					msgid = result.getString("msgid");
					JSONObject jObj =result.getJSONObject("data");
					TaskModel model = new TaskModel();
					
					model.operatorid=result.getString("operatorid");
					model.rec = jObj.getString("rec");
					model.isover = jObj.getString("isover");
					model.userpicname = jObj.getString("userpicname");
					model.userpicpath=jObj.getString("userpicpath");
					model.operatorname=jObj.getString("operatorname");
					model.title = jObj.getString("title");
					model.content = jObj.getString("content");
					model.executor = jObj.getString("executor");
					model.createtime = jObj.getString("createtime");
					model.executorname = jObj.getString("executorname");
					model.leadercode = jObj.getString("leadercode");
					model.leadername = jObj.getString("leadername");
					model.taskfrom=jObj.getString("taskfrom");
					model.modifytime=jObj.getString("modifytime");
					model.replaycount=jObj.getString("replaycount");
					model.sourceid = jObj.getString("sourceid");
					model.iscmsend = jObj.getString("iscmsend");
					model.ordertime = jObj.getString("ordertime");
					model.hasschedule = jObj.getString("hasschedule");
					model.picpath = jObj.getString("picpath");
					model.picname = jObj.getString("picname");
					model.remindtype = jObj.getString("remindtype");
					model.starttime = jObj.getString("starttime");
					model.endtime = jObj.getString("endtime");
					model.prioritytype = jObj.getString("prioritytype");
					model.recordcount = jObj.getString("recordcount");

					String content = result.getString("content");
					setMsgRead(vchtype,vchcode);

					WlbMiddlewareApplication.getInstance().setNotiTypeByParam(
							title, content, activity, id,model,true);
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * @InterfaceName: setDetailData
	 * @Description: 设置推送要传递到“单据审核详细页”面的数据参数
	 * @Parameter: JSONObject result：推送到客户端的JSON对象
	 * @return:void
	 */
	protected void setDetailData(JSONObject result,String title,String message, int id) {
		try {
			if (result.length() >= 1) {
				if (result.getString("operatorid").equals(
						Constants.OPERATORID)) {
					vchtype = result.getString("vchtype");
					// vchcode arrives as a string. A non-numeric value throws
					// NumberFormatException, which this catch does not handle, so onReceive's
					// catch logs it and nothing is posted.
					vchcode = Integer.parseInt(result.getString("vchcode"));
					vchname = result.getString("vchname");

					msgid = result.getString("msgid");
					String content = result.getString("content");

					JSONArray ndxArray = result.getJSONArray("ndx");
					// Only the first element of "ndx" is used; an empty array throws
					// JSONException.
					JSONObject ndxObject = ndxArray.getJSONObject(0);
					ndxModel = new AuditBillNdxModel();
					ndxModel.billname = ndxObject.getString("billname");
					ndxModel.btypename = ndxObject.getString("btypename");
					ndxModel.employee = ndxObject.getString("employee");
					// The "\\n" literal matches a backslash followed by n in the decoded text,
					// which is replaced by the nextrow string resource; for example, the text A,
					// backslash, n, B becomes A, then the resource text, then B.
					ndxModel.billdetail = ndxObject.getString("billdetail")
							.replace("\\n",ComFunc.getRString(mContext, R.string.nextrow));
					ndxModel.btypedetail = ndxObject.getString("btypedetail")
							.replace("\\n", ComFunc.getRString(mContext, R.string.nextrow));
					ndxModel.employeedetail = ndxObject
							.getString("employeedetail").replace("\\n",ComFunc.getRString(mContext, R.string.nextrow));
					ndxModel.billdetailinfo = ndxObject
							.getString("billdetailinfo").replace("\\n", ComFunc.getRString(mContext, R.string.nextrow));
					ndxModel.btypedetailinfo = ndxObject
							.getString("btypedetailinfo").replace("\\n", ComFunc.getRString(mContext, R.string.nextrow));
					ndxModel.employeedetailinfo = ndxObject
							.getString("employeedetailinfo").replace("\\n",ComFunc.getRString(mContext, R.string.nextrow));

					detailList = new ArrayList<AuditBillListModel>();
					// Each row applies the same backslash-n replacement to its left and right
					// lines and also copies the title, price, total and the integer start and end
					// indices for the value colouring.
					for (int i = 0; i < result.getJSONArray("detail").length(); i++) {
						JSONObject jsonObject = result.getJSONArray("detail")
								.getJSONObject(i);
						AuditBillListModel model = new AuditBillListModel();
						model.left = jsonObject.getString("leftline").replace(
								"\\n", ComFunc.getRString(mContext, R.string.nextrow));
						model.right = jsonObject.getString("rightline").replace(
								"\\n", ComFunc.getRString(mContext, R.string.nextrow));
						model.title = jsonObject.getString("firstline");
						model.price = jsonObject.getString("price");
						model.total = jsonObject.getString("total");
						model.valuecolorbgnidx = jsonObject
								.getInt("valuecolorbgnidx");
						model.valuecolorendidx = jsonObject
								.getInt("valuecolorendidx");
						detailList.add(model);
					}

					historyList = new ArrayList<AuditBillHistoryModel>();
					for (int i = 0; i < result.getJSONArray("history").length(); i++) {
						JSONObject jsonObject = result.getJSONArray("history")
								.getJSONObject(i);
						AuditBillHistoryModel model = new AuditBillHistoryModel();
						model.auditer = jsonObject.getString("auditer");
						model.type = jsonObject.getString("type");
						model.date = jsonObject.getString("date");
						model.content = jsonObject.getString("content");
						historyList.add(model);
					}
					// Called only after every field has parsed, so a parse failure skips the read
					// request as well as the notification.
					setMsgRead();
					WlbMiddlewareApplication.getInstance().setNotiTypeByParam(
							title, content, activity, id, vchcode, vchtype,
							vchname, ndxModel, detailList, historyList);
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @InterfaceName: setMsgRead
	 * @Description: 设置推送过的消息已读
	 * @Parameter: void
	 * @return:void
	 */
	protected static void setMsgRead() {
		// Sends FuncType "updatemsgstate"; the success and error listeners are empty, so the
		// outcome is ignored.
		HttpUtils.httpGetArray(
				WlbMiddlewareApplication.getInstance().getBaseContext(),
				new String[] { "FuncType" }, new String[] { "updatemsgstate" },
				-1, new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>() {
					@Override
					public void doHttpSucess(JSONArray result) {

					}
				}, new HttpAsyncTaskBase.OnHttpProcessListener() {

					@Override
					public boolean doHttpProcess(
							List<NameValuePair> nameValuePairs) {
						// The static msgid is read when the request builds its parameters, so the
						// value sent is whatever msgid holds at that moment.
						nameValuePairs.add(new BasicNameValuePair("operatorid",
								Constants.OPERATORID));
						nameValuePairs.add(new BasicNameValuePair("msgid",
								msgid));
						return true;
					}
				}, new HttpAsyncTaskBase.OnHttpErroListener() {
					@Override
					public void doHttpError() {
					}
				}, false);
	}

	/**
	 * 
	 * @InterfaceName: setMsgRead
	 * @Description:设置消息已读
	 * @Parameter: String vchtype:表名 String vchcode：单据号
	 * @return:void
	 */

	protected static void setMsgRead(final String vchtype,final String vchcode) {
		// Same as the no-argument variant, but with FuncType "UpdateOaRemindMsgState", and it adds
		// the vchcode and vchtype of the task or schedule record.
		HttpUtils.httpGetArray(
				WlbMiddlewareApplication.getInstance().getBaseContext(),
				new String[] { "FuncType" },
				new String[] { "UpdateOaRemindMsgState" }, -1,
				new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>() {
					@Override
					public void doHttpSucess(JSONArray result) {

					}
				}, new HttpAsyncTaskBase.OnHttpProcessListener() {

					@Override
					public boolean doHttpProcess(
							List<NameValuePair> nameValuePairs) {
						nameValuePairs.add(new BasicNameValuePair("operatorid",
								Constants.OPERATORID));
						nameValuePairs.add(new BasicNameValuePair("msgid",
								msgid));
						nameValuePairs.add(new BasicNameValuePair("vchcode",
								vchcode));
						nameValuePairs.add(new BasicNameValuePair("vchtype",
								vchtype));
						return true;
					}
				}, new HttpAsyncTaskBase.OnHttpErroListener() {
					@Override
					public void doHttpError() {
					}
				}, false);
	}
}
