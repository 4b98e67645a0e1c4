package com.nordenia.wlbcompanyplatform.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.nordenia.wlbcompanyplatform.messages.NewMessageHelper;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server every minute whether it has notices beyond the local watermark (t_sys_config
 * noticemaxrec) and announces each new one once, as the ordered broadcast
 * com.nordenia.industrytrade.service.MESSAGE_NOTICE with the extras "title" and "message" (the
 * newest notice's title and text), to receivers that hold PERMISSION_MESSAGE. The receiver downloads them.
 */
public class NotificationService extends Service {
	public static final String ACTION_NOTICE = "com.nordenia.industrytrade.service.MESSAGE_NOTICE";
	/** The signature permission that the message broadcasts and their receivers require. */
	public static final String PERMISSION_MESSAGE = "com.nordenia.wlbstockmanage.permission.MESSAGE";
	private static final long INTERVAL = 60 * 1000;

	private Handler mHandler = new Handler(Looper.getMainLooper());
	/** The highest notice number announced so far. */
	private int mAnnouncedRec = 0;

	private Runnable mPoll = new Runnable() {
		public void run() {
			poll();
			mHandler.postDelayed(this, INTERVAL);
		}
	};

	public static void actionStart(Context ctx) {
		ctx.startService(new Intent(ctx, NotificationService.class));
	}

	public static void actionStop(Context ctx) {
		ctx.stopService(new Intent(ctx, NotificationService.class));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mHandler.removeCallbacks(mPoll);
		mHandler.post(mPoll);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		mHandler.removeCallbacks(mPoll);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void poll() {
		final int maxrec = Math.max(mAnnouncedRec, Integer.parseInt(NewMessageHelper.getMaxRec("notice")));
		HttpUtils.httpGetArray(this, new String[] { "FuncType", "maxrec" },
				new String[] { "GetNotice", String.valueOf(maxrec) }, -1,
				new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>() {
					@Override
					public void doHttpSucess(JSONArray result) {
						try {
							if (result.length() == 0)
								return;
							JSONObject newest = result.getJSONObject(result.length() - 1);
							mAnnouncedRec = Math.max(maxrec, newest.getInt("rec"));
							Intent intent = new Intent(ACTION_NOTICE);
							intent.putExtra("title", newest.getString("title"));
							intent.putExtra("message", newest.getString("comment"));
							sendOrderedBroadcast(intent, PERMISSION_MESSAGE);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new HttpAsyncTaskBase.OnHttpProcessListener() {
					@Override
					public boolean doHttpProcess(List<NameValuePair> params) {
						return true;
					}
				}, new HttpAsyncTaskBase.OnHttpErroListener() {
					@Override
					public void doHttpError() {
					}
				}, false);
	}
}
