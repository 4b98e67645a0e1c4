/*
 * Runs timed automatic sign-ins as a started service. onStartCommand checks the config, sets
 * mInterval and posts mSign on a main-looper handler. mSign starts the location client and
 * re-posts itself. Each fix reaches onReceiveLocation, which stops the client, saves the row
 * locally and posts it to the server. onDestroy removes the pending run and stops the client, so
 * no new fix is requested after the service ends.
 */
package com.nordenia.wlbmiddleware.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.CompressUtils;
import com.nordenia.wlbmiddleware.util.HttpUtils;

import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Automatic sign-in: while config bautosign is true, every ispacetime minutes it takes a location
 * fix, stores it as a t_store_signin row (signfrom SIGN_AUTO) and submits it (SubmitSign). An
 * ispacetime that is not a positive number stops the service with a message.
 */
public class SigninService extends Service implements BDLocationListener {

	/**
	 * Main-looper handler, so mSign and its re-posts run on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private LocationClient mLocClient;
	/**
	 * Milliseconds between sign-ins; set on every start command before mSign is posted.
	 */
	private long mInterval;

	/**
	 * Each run asks for one fix; onReceiveLocation stops the client again, so the next start gives
	 * a new fix.
	 */
	private Runnable mSign = new Runnable() {
		public void run() {
			mLocClient.start();
			mHandler.postDelayed(this, mInterval);
		}
	};

	public static void actionStart(Context ctx) {
		ctx.startService(new Intent(ctx, SigninService.class));
	}

	public static void actionStop(Context ctx) {
		ctx.stopService(new Intent(ctx, SigninService.class));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Drops a run already queued, so a repeated start command does not add a second sign-in
		// loop.
		mHandler.removeCallbacks(mSign);
		SQLiteTemplate db = SQLiteTemplate.getDBInstance();
		String sql = "select value from t_sys_config where name = ?";
		if (!db.getBooleanFromSQL(sql, new String[] { "bautosign" })) {
			stopSelf();
			return START_NOT_STICKY;
		}
		try {
			// Config minutes to milliseconds: ispacetime " 5 " trims to 5, giving 5 * 60 * 1000 =
			// 300000.
			mInterval = Long.parseLong(db.getStringFromSQL(sql, new String[] { "ispacetime" }).trim()) * 60 * 1000;
		} catch (NumberFormatException e) {
			// Unparsable text falls through to the same stop path as zero or a negative value.
			mInterval = 0;
		}
		if (mInterval <= 0) {
			Toast.makeText(this, R.string.SigninService_msg_wrongnumber, Toast.LENGTH_SHORT).show();
			stopSelf();
			return START_NOT_STICKY;
		}
		// The client is built once and kept across start commands; only the schedule is renewed.
		if (mLocClient == null) {
			mLocClient = new LocationClient(getApplicationContext());
			LocationClientOption option = new LocationClientOption();
			option.setCoorType("bd09ll");
			option.setAddrType("all");
			mLocClient.setLocOption(option);
			mLocClient.registerLocationListener(this);
		}
		mHandler.post(mSign);
		// START_STICKY lets the system restart the service, which then runs this method and
		// rereads the config.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		mHandler.removeCallbacks(mSign);
		if (mLocClient != null)
			mLocClient.stop();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** One fix per sign-in: the client is stopped until the next one. */
	@Override
	public void onReceiveLocation(BDLocation location) {
		mLocClient.stop();
		if (location == null)
			return;
		final JSONObject row = new JSONObject();
		ContentValues cv = new ContentValues();
		try {
			row.put("loginid", Constants.OPERATORID);
			row.put("loginname", Constants.LOGINNAME);
			row.put("details", getString(R.string.SigninService_sub_details));
			row.put("address", location.getAddrStr() == null ? "" : location.getAddrStr());
			row.put("date", ComFunc.getNowDate());
			row.put("mobileno", "");
			row.put("baidux", Double.toString(location.getLongitude()));
			row.put("baiduy", Double.toString(location.getLatitude()));
			row.put("ctypeid", "");
			row.put("signfrom", Constants.SIGN_AUTO);
			row.put("vchcode", 0);
			row.put("vchtype", 0);
			// Copies every field as text into the row for t_store_signin, so vchcode 0 is stored
			// as "0".
			for (Iterator<String> keys = row.keys(); keys.hasNext();) {
				String key = keys.next();
				cv.put(key, row.get(key).toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		SQLiteTemplate.getDBInstance().insert("t_store_signin", cv);
		// -1 for both text ids means no progress dialog and no error toast, so a failed submit is
		// silent while the local row stays.
		HttpUtils.httpPostObject(this, new String[] { "FuncType" }, new String[] { "SubmitSign" }, -1, -1,
				new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {
					@Override
					public void doHttpSucess(JSONObject result) {
					}
				}, new HttpAsyncTaskBase.OnHttpProcessListener() {
					@Override
					public boolean doHttpProcess(List<NameValuePair> params) {
						try {
							// The server gets a one-element JSON array holding the row,
							// compressed; if compressing throws, returning false cancels the
							// request.
							params.add(new BasicNameValuePair("jsonparam",
									CompressUtils.compressString(new JSONArray().put(row).toString())));
							return true;
						} catch (Exception e) {
							e.printStackTrace();
							return false;
						}
					}
				}, false);
	}

	@Override
	public void onReceivePoi(BDLocation poiLocation) {
	}
}
