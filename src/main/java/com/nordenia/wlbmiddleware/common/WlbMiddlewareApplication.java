/*
 * Keeps the one application object reachable statically once onCreate has run, and tracks opened
 * activities so exit() can finish them together. Service start and stop requests go to whichever
 * listener was registered last, and do nothing until one is set. Notifications are built so that
 * tapping one opens a given activity with the extras passed to the chosen overload. All
 * notifications post to the channel "wlb", which is created on every call.
 */
package com.nordenia.wlbmiddleware.common;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The application: the shared context, the list of open activities for exit(), the hooks that
 * start and stop the background services, and status-bar notifications.
 */
public class WlbMiddlewareApplication extends Application {

	/**
	 * Set in onCreate, so getInstance returns null if it is called before the application has been
	 * created.
	 */
	private static WlbMiddlewareApplication instance;
	public static String strKey = "";
	public BMapManager mBMapManager = null;
	/**
	 * Activities stay here until exit(); addActivity skips an activity the list already contains.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();
	private OnExecuteStartServiceListenner startServiceListenner;
	private OnExecuteStopServiceListenner stopServiceListenner;

	public interface OnExecuteStartServiceListenner {
		void onExecuteChildStartService(boolean autoSign, boolean autoMessage, boolean hasMenu);
	}

	public interface OnExecuteStopServiceListenner {
		void onExecuteChildStopService();
	}

	/** Map SDK events are not acted on. */
	public static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
		}

		@Override
		public void onGetPermissionState(int iError) {
		}
	}

	public static WlbMiddlewareApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public void addActivity(Activity activity) {
		if (!activityList.contains(activity))
			activityList.add(activity);
	}

	/**
	 * Finishes every registered activity in the order it was added, then empties the list so a
	 * later exit() only finishes activities added after this one.
	 */
	public void exit() {
		for (Activity activity : activityList)
			activity.finish();
		activityList.clear();
	}

	public void setOnExecuteStartServiceListenner(OnExecuteStartServiceListenner listenner) {
		startServiceListenner = listenner;
	}

	public void setOnExecuteStopServiceListenner(OnExecuteStopServiceListenner listenner) {
		stopServiceListenner = listenner;
	}

	/**
	 * The three flags are passed on unchanged; when no listener has been set, the call is ignored.
	 */
	public void startService(boolean autoSign, boolean autoMessage, boolean hasMenu) {
		if (startServiceListenner != null)
			startServiceListenner.onExecuteChildStartService(autoSign, autoMessage, hasMenu);
	}

	public void stopService() {
		if (stopServiceListenner != null)
			stopServiceListenner.onExecuteChildStopService();
	}

	public boolean isNetworkAvailable() {
		return ComFunc.isNetworkAvailable(this);
	}

	public void setNotiType(String title, String message, Class<?> activity, int id) {
		notify(title, message, new Intent(this, activity), id);
	}

	/** The notification opens the activity with the extra "type" (the page to show). */
	public void setNotiTypeByParam(String title, String message, Class<?> activity, int id, int type) {
		notify(title, message, new Intent(this, activity).putExtra("type", type), id);
	}

	/** The notification opens the activity with the message's model (extra "model"). */
	public void setNotiTypeByParam(String title, String message, Class<?> activity, int id,
			Serializable model, Boolean fromNotice) {
		notify(title, message, new Intent(this, activity).putExtra("model", model)
				.putExtra("fromnotice", fromNotice.booleanValue()), id);
	}

	/** The notification opens the audit screen of one bill with its head, lines and history. */
	public void setNotiTypeByParam(String title, String message, Class<?> activity, int id,
			int vchcode, String vchtype, String vchname, Serializable ndx,
			ArrayList<? extends Serializable> detail, ArrayList<? extends Serializable> history) {
		notify(title, message, new Intent(this, activity).putExtra("vchcode", vchcode)
				.putExtra("vchtype", vchtype).putExtra("vchname", vchname).putExtra("ndx", ndx)
				.putExtra("detail", detail).putExtra("history", history), id);
	}

	/**
	 * The id is both the notification id and the PendingIntent request code. Posting again with
	 * the same id replaces the visible notification, and FLAG_UPDATE_CURRENT puts the new intent's
	 * extras in place. Different ids keep separate notifications, each with its own extras.
	 */
	private void notify(String title, String message, Intent intent, int id) {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(new NotificationChannel("wlb", title,
				NotificationManager.IMPORTANCE_DEFAULT));
		// The activity is started from the application context through the notification, not from
		// an existing activity, so it needs its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pending = PendingIntent.getActivity(this, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// setAutoCancel removes the notification once it is tapped; the small icon is the app's
		// own icon.
		manager.notify(id, new Notification.Builder(this, "wlb").setContentTitle(title)
				.setContentText(message).setSmallIcon(getApplicationInfo().icon)
				.setContentIntent(pending).setAutoCancel(true).build());
	}
}
