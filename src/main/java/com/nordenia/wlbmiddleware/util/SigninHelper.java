/*
 * Records a sign-in event with the device's last known position. The constructor gets the
 * application, creates the shared map manager once, sets up a location client and starts it. The
 * listener stores one fix and stops the client. SigninDeal then reads the stored position and
 * address, inserts a row into the local t_store_signin table and returns the same fields as a
 * one-element JSONArray. Call SigninDestroy to stop the client if no fix arrived.
 */
package com.nordenia.wlbmiddleware.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SigninHelper {
	Activity mActivity;
	LocationClient mLocClient;
	protected LocationData locData = null;
	private WlbMiddlewareApplication industrytradeApplication;
	private String mkAddr;
	/**
	 * Created with the instance, so it is ready before initLocationClient registers it.
	 */
	private MyLocationListenner myListener = new MyLocationListenner();
	
	private JSONArray listArr;

	public SigninHelper(Activity activity) {
		mActivity = activity;
		initSignin();
	}

	/**
	 * The order matters: the application must be set before initBaido and initLocationClient use
	 * it, and the client must exist before start.
	 */
	public void initSignin() {
		industrytradeApplication = (WlbMiddlewareApplication) mActivity.getApplication();
		initBaidu();
		initLocationClient();
		mLocClient.start();
	}

	private void initBaidu() {
		// The map manager lives on the application object, so only the first helper creates and
		// initialises it; later helpers reuse it.
		if(industrytradeApplication.mBMapManager == null) {
			industrytradeApplication.mBMapManager = new BMapManager(mActivity.getApplicationContext());
			industrytradeApplication.mBMapManager.init(WlbMiddlewareApplication.strKey, new WlbMiddlewareApplication.MyGeneralListener());
		}
	} 
 
	private void initLocationClient() {
		mLocClient = new LocationClient(industrytradeApplication);
		locData = new LocationData();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		// Coordinates come back as Baidu longitude/latitude, so baidux and baiduy are in that
		// system rather than plain GPS values.
		option.setCoorType("bd09ll");//设置返回值坐标类型
		option.setAddrType("all");//返回完整地址信息
		mLocClient.setLocOption(option);
	}

	/**
	 * Uses whatever position the listener last stored; if no fix has arrived yet, the location
	 * fields hold their initial values and the address is null.
	 */
	public JSONArray SigninDeal(long vchcode, int vchtype, String ctypeid, String signFrom, String details) {
		ContentValues cv=new ContentValues();
		// Kept if the telephony lookup throws, including when getDeviceId returns null and
		// toString fails.
		String mobileno="未获取到设备信息";
		try{
		TelephonyManager tm = (TelephonyManager) mActivity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		mobileno=tm.getDeviceId().toString();
		}catch(Exception e){}
		cv.put("loginid", Constants.OPERATORID);
		cv.put("loginname",Constants.LOGINNAME);
		cv.put("details",details);
		cv.put("address",mkAddr);
		// The table row and the JSON each call getNowDate separately, so their dates can differ
		// slightly.
		cv.put("date",ComFunc.getNowDate());
		cv.put("mobileno",mobileno);
		cv.put("baidux",Double.toString(locData.longitude));   
		cv.put("baiduy",Double.toString(locData.latitude));

		cv.put("vchcode", vchcode); 
		cv.put("vchtype",vchtype); 
		cv.put("ctypeid",ctypeid); 
		cv.put("signfrom",signFrom); 

		// The local insert runs before the JSON is built, so the row is saved even if building the
		// JSON fails.
		SQLiteTemplate.getDBInstance().insert("t_store_signin", cv);
		
		listArr = new JSONArray();
		try {
			JSONObject json = new JSONObject();
			json.put("loginid",Constants.OPERATORID);
			json.put("loginname",Constants.LOGINNAME);
			json.put("details",details);
			// org.json drops a key whose value is null, so with no address yet the JSON has no
			// address field while the table row stores null.
			json.put("address",mkAddr);
			json.put("date",ComFunc.getNowDate());
			json.put("mobileno",mobileno);
			json.put("baidux",Double.toString(locData.longitude));   
			json.put("baiduy",Double.toString(locData.latitude));
			json.put("vchcode", vchcode); 
			json.put("vchtype",vchtype); 
			json.put("ctypeid",ctypeid); 
			json.put("signfrom",signFrom); 
			listArr.put(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listArr;
		
	}
	
	public void SigninDestroy() {
		mLocClient.stop();
	}

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			//停止定位
			mLocClient.stop();
			// A null location leaves the previous position and address in place; the client is
			// still stopped.
			if(location != null) {
				locData.latitude = location.getLatitude();
				locData.longitude = location.getLongitude();
				locData.accuracy = location.getRadius();
				locData.direction = location.getDerect();

				mkAddr = location.getAddrStr();	
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}

	}
}
