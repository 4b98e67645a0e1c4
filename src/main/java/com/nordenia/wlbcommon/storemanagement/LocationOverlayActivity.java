/*
 * Shows the device's current position on a map and records sign-ins against it. The fragment
 * starts a location client that delivers a fix about once a second into locData; each fix
 * refreshes the overlay and starts a reverse geocode whose result lands in mkAddr. Confirming the
 * sign-in dialog writes a row to the local t_store_signin table and posts the same row to the
 * server. The trajectory button opens a date dialog whose OK queries the server, replaces the
 * local table and draws the results. The outer activity's fields (mMapView, mLocClient, dates,
 * ctypeid, datetimeView) are set by the fragment's onCreateView and read by the activity's
 * overrides, so that view must be created first.
 */
package com.nordenia.wlbcommon.storemanagement;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.baidu.BMapUtil;
import com.nordenia.wlbcommon.baidu.MyLocationMapView;
import com.nordenia.wlbcommon.report.SigininReportCound;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.CompressUtils;
import com.nordenia.wlbmiddleware.util.DisPlayUtil;
import com.nordenia.wlbmiddleware.util.HttpUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both this activity and its fragment forward pause, resume, destroy and state saving to the same
 * mMapView, which only the fragment's onCreateView assigns.
 */
public class LocationOverlayActivity extends ActivitySupportParent{
	private static Activity fragmentActivity;
	private static LocationOverlayActivity mLocationOverlayActivity = null;
	
	/**
	 * States of the single location button: a fix after a manual request or the first fix sets
	 * FOLLOW, a click in FOLLOW moves to COMPASS, and a click in COMPASS moves back to LOC.
	 */
	private enum E_BUTTON_TYPE {
		LOC, COMPASS, FOLLOW
	}
	/**
	 * Query range for the trajectory lookup, overwritten by SetSelectDate; the OK handler compares
	 * these two strings and the overlay display receives them, while the posted request reads the
	 * dialog's text views instead.
	 */
	private String startDate = Constants.STARTDATE;
	private String endDate = Constants.ENDDATE;
	
	private E_BUTTON_TYPE mCurBtnType;
	LocationClient mLocClient;

	MyLocationMapView mMapView = null;
	private View datetimeView;
	/**
	 * Type id from the TO_SELECT_CUSTOMER result, stored with each sign-in row.
	 */
	String ctypeid = "";
	/**
	 * Both labels are assigned only when a sign-in dialog is built, and always point into the most
	 * recent one.
	 */
	TextView textview_bfullname = null;
	TextView label_bfullname = null;
	/**
	 * Starts as the activity but onCreateView replaces it with the inflated view's context; the
	 * navigation handlers cast it to Activity to finish it.
	 */
	Context mContext = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application object holds the shared map manager handed to the fragment below; map
		// initialisation runs before the fragment and its map view are created.
		industrytradeApplication = (WlbMiddlewareApplication) getApplication();
		// 初始化地图
		initBaidu();
		
		// The carsale build switches the middleware into car-sale mode; the oa build instead gets
		// a flat title with the sign-in caption.
		if (Constants.CONNECTSYS.equals("carsale")) {
			ComFunc.ChangeToCarSaleOrStockManage();
		}
		
		if (Constants.CONNECTSYS.equals("oa")) {
			FlatTitleWithScan(R.string.menu_detail_signin);
		}
		// Passing the manager in means the fragment's MKSearch is initialised with the instance
		// the application holds.
		createFragment(new LocationOverlayActivityFragment(industrytradeApplication.mBMapManager));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the carsale build handles the home arrow itself, opening the car-sale main activity
		// by class name and finishing this one; every call still falls through to the parent
		// handler.
		if (item.getItemId() == android.R.id.home) {
			if (Constants.CONNECTSYS.equals("carsale")) {
				Intent intent = new Intent();
				intent.setClassName(mContext, "com.nordenia.wlbcarsale.CarSaleMainActivity");
				mContext.startActivity(intent);
				((Activity) mContext).finish();
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The typeid extra becomes ctypeid and the name extra fills the type field of the open
		// sign-in dialog.
		if (resultCode == Activity.RESULT_OK && requestCode == TO_SELECT_CUSTOMER) {
			ctypeid = data.getExtras().getString("typeid");
			textview_bfullname.setText(data.getExtras().getString("name"));
		}
	}
	
	/**
	 * The ValidFragment suppression covers the lint warnings for an inner, non-static fragment
	 * with a constructor that takes an argument; being inner is what lets it read and write the
	 * activity's fields.
	 */
	@SuppressLint("ValidFragment")
	public class LocationOverlayActivityFragment extends Fragment {
		// 定位相关
		LocationData locData = null;
		/**
		 * Registered with the location client in onCreateView; its callback drives every map
		 * update and address lookup.
		 */
		public MyLocationListenner myListener = new MyLocationListenner();
		/**
		 * Draws the current position; tapping it shows the popup at the coordinates held in
		 * locData.
		 */
		locationOverlay myLocationOverlay = null;
		// 弹出泡泡图层
		private PopupOverlay pop = null;// 弹出泡泡图层，浏览节点时使用
		private TextView popupText = null;// 泡泡view
		private View viewCache = null;

		private MapController mMapController = null;

		RadioGroup.OnCheckedChangeListener radioButtonListener = null;
		Button requestLocButton = null;
		boolean isRequest = false;// 是否手动触发请求定位
		/**
		 * isFirstLoc is cleared after every fix, so apart from manual requests only the first fix
		 * recentres the map.
		 */
		boolean isFirstLoc = true;// 是否首次定位
		
		private Button btn_SigininReport;
		private Button btn_trajectory;
		private Button btn_offlinemap;
		private Button btn_signin;
		
		private EditText et_prompt;
		/**
		 * Holds the single row of the latest sign-in; rebuilt on each confirm and read by
		 * updateData when the request body is built.
		 */
		private JSONArray listArr;
		
		/**
		 * Last reverse-geocoded address, empty until the first successful result; a sign-in stores
		 * whatever value it holds at that moment, which can lag behind the current fix.
		 */
		private String mkAddr;
		private String startdate;
		private String enddate;
		MKSearch mSearch = null;
		
		private Context mFragmentContext = null;
		private BMapManager mFragmentBMapManager;
		private AlertDialog datetimePicker;
		
		/**
		 * The no-argument form, used when the system recreates a fragment, initialises the map
		 * itself and takes the manager from the application.
		 */
		public LocationOverlayActivityFragment() {
			// 初始化地图
			initBaidu();
			mFragmentBMapManager = getWlbMiddlewareApplication().mBMapManager;
		}
		
		public LocationOverlayActivityFragment(BMapManager bMapManager) {
			//导入全局变量BMapManager
			mFragmentBMapManager = bMapManager;
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.activity_locationoverlay, container, false);
			mFragmentContext = rootView.getContext();
			// From here on the outer mContext is the view's context, which the server calls,
			// toasts and navigation casts use.
			mContext = mFragmentContext;
	
			//考勤查询的弹出层
			initDateTimePicker();
			// initDateTimeOnClick looks up its rows in datetimeView, which initDateTimePicker has
			// just inflated.
			initDateTimeOnClick(mContext);
			SelectDataInit();
			
			// carsale puts the title and home arrow on the action bar; oa sets the activity title.
			if (Constants.CONNECTSYS.equals("carsale")) {
			    getActionBar().setTitle(R.string.menu_detail_signin);
			    getActionBar().setDisplayHomeAsUpEnabled(true);
			}
			
			if (Constants.CONNECTSYS.equals("oa")) {
			    getActivity().setTitle(R.string.menu_detail_signin);
			}
			btn_signin = (Button) rootView.findViewById(R.id.btn_signin);
			btn_SigininReport = (Button) rootView.findViewById(R.id.btn_SigininReport);
			btn_trajectory = (Button) rootView.findViewById(R.id.btn_trajectory);
			btn_offlinemap = (Button) rootView.findViewById(R.id.btn_offlinemap);
			
			btn_signin.setOnClickListener(new OnSigninClickListener());
			btn_trajectory.setOnClickListener(new OnTrajectoryClickListener());
			btn_offlinemap.setOnClickListener(new OnOfflinemapClickListener());
			btn_SigininReport.setOnClickListener(new OnSigininReportClickListener());
			
			requestLocButton = (Button) rootView.findViewById(R.id.button1);
			mCurBtnType = E_BUTTON_TYPE.LOC;
			// Each click acts on the current mode: LOC asks for a fresh fix, FOLLOW drops to
			// compass mode and COMPASS returns to normal; the change from LOC to FOLLOW happens in
			// onReceiveLocation once the fix arrives.
			OnClickListener btnClickListener = new OnClickListener() {
			    
				public void onClick(View v) {
	
				    switch (mCurBtnType) {
					case LOC:
					    // 手动定位请求
					    requestLocClick();
					    break;
					case COMPASS:
					    myLocationOverlay.setLocationMode(MyLocationOverlay.LocationMode.NORMAL);
					    requestLocButton.setText(R.string.location);
					    mCurBtnType = E_BUTTON_TYPE.LOC;
					    break;
					case FOLLOW:
					    myLocationOverlay.setLocationMode(MyLocationOverlay.LocationMode.COMPASS);
					    requestLocButton.setText(R.string.compass);
					    mCurBtnType = E_BUTTON_TYPE.COMPASS;
					    break;
					default:
					    break;
				    }
				}
			};
			requestLocButton.setOnClickListener(btnClickListener);
	
			RadioGroup group = (RadioGroup) rootView.findViewById(R.id.radioGroup);
			radioButtonListener = new OnCheckedChangeListener() {
			    
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
				    if (checkedId == R.id.defaulticon) {
				    	// 传入null则，恢复默认图标
				    	modifyLocationOverlayIcon(null);
				    }
				    if (checkedId == R.id.customicon) {
				    	// 修改为自定义marker
				    	modifyLocationOverlayIcon(getResources().getDrawable(
				    			R.drawable.icon_geo));
				    }
				}
			};
			group.setOnCheckedChangeListener(radioButtonListener);
	
			// 地图初始化
			mMapView = (MyLocationMapView) rootView.findViewById(R.id.bmapView);
			// mMapView has to be assigned before createPaopao, which builds the popup on it, and
			// before the location overlay is added.
			mMapController = mMapView.getController();
			mMapView.getController().setZoom(14.0f);
			mMapView.getController().enableClick(true);
			mMapView.setBuiltInZoomControls(true);
			//创建pop
			createPaopao();
	
			// 定位初始化
			mLocClient = new LocationClient(mFragmentContext);
			// locData is shared: the listener writes into it while the overlay, popup, sign-in row
			// and address lookup read it, so before the first fix they see whatever a new
			// LocationData holds.
			locData = new LocationData();
			mLocClient.registerLocationListener(myListener);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);// 打开gps
			option.setCoorType("bd09ll"); // 设置坐标类型
			// A scan span of 1000 asks for a fix about every 1000 ms, and each fix also starts a
			// reverse geocode.
			option.setScanSpan(1000);
			mLocClient.setLocOption(option);
			mLocClient.start();
			myLocationOverlay = new locationOverlay(mMapView);
			myLocationOverlay.setData(locData);
			mMapView.getOverlays().add(myLocationOverlay);
			myLocationOverlay.enableCompass();
			// Starting empty means a sign-in made before the first geocode result stores an empty
			// address.
			mkAddr = "";
	
			// 查询地址
			mSearch = new MKSearch();
			// The search listener writes successful reverse-geocode results into mkAddr;
			// getAddress, called on every fix, uses this mSearch.
			mSearch.init(mFragmentBMapManager, new OnMKSearchListener());
			mMapView.refresh();
			
			return rootView;
		}
		
		public class locationOverlay extends MyLocationOverlay {

		    public locationOverlay(MapView mapView) {
			super(mapView);
		    }

		    // 覆盖该方法，实现点击我的位置弹出泡泡
		    @Override
		    protected boolean dispatchTap() {
		    	// Coordinates are converted to the SDK's integer micro-degrees by multiplying by
		    	// 1e6 and truncating: latitude 39.5 becomes 39500000, longitude 116.25 becomes
		    	// 116250000.
		    	popupText.setBackgroundResource(R.drawable.popup3);
		    	popupText.setText(R.string.mylocate);
		    	pop.showPopup(BMapUtil.getBitmapFromView(popupText), new GeoPoint(
				(int) (locData.latitude * 1e6),
				(int) (locData.longitude * 1e6)), 8);
		    	return true;
		    }
		}
		
		class OnSigninClickListener implements OnClickListener {
	    	/**
	    	 * Managers, or users for whom getHasLimitByID returns true for id 300, get a new
	    	 * sign-in dialog on each click; everyone else gets a toast.
	    	 */
	    	public void onClick(View v) {
				//考勤权限判断,true为有权限,否则，不允许考勤
		    	if (Constants.ISMANAGER || getHasLimitByID("300"))
	    		{
					LayoutInflater inflaterDl = LayoutInflater.from(mFragmentContext);
					RelativeLayout layout1 = (RelativeLayout)inflaterDl.inflate(R.layout.dialog_signin, null);
				
					// The dialog is shown first and then its window content is replaced by
					// layout1, so the views are looked up in layout1 afterwards.
					final Dialog dialog = new Dialog(mFragmentContext,R.style.dialog);
					dialog.show();
					dialog.getWindow().setContentView(layout1);
					
					label_bfullname = (TextView) layout1.findViewById(R.id.label_bfullname);
					textview_bfullname = (TextView) layout1.findViewById(R.id.textview_bfullname);
					// When this test holds, the type row is hidden and cannot be tapped to pick a
					// type.
					if (Constants.CONNECTSYS == "oa") {
						textview_bfullname.setVisibility(View.GONE);
				    	label_bfullname.setVisibility(View.GONE);
				    }
					
					// This clears any type chosen for an earlier sign-in. Only a TO_SELECT_CUSTOMER
					// result with RESULT_OK sets ctypeid again.
					ctypeid = "";
					textview_bfullname.setOnClickListener(new View.OnClickListener()
					{
	 
						public void onClick(View arg0) {
							Ctype();
						}
	 
					});
					
					// This local btn_signin is the dialog's confirm button and shadows the
					// fragment field of the same name.
					Button btn_signin = (Button) layout1.findViewById(R.id.btn_signin);
					et_prompt = (EditText) layout1.findViewById(R.id.et_prompt);
					btn_signin.setOnClickListener(new OnClickListener() {
				    
						public void onClick(View v) {
		    		            // The device id replaces the placeholder text only when the
		    		            // telephony call succeeds; any exception, including a missing
		    		            // permission or a null id, leaves the placeholder.
		    		            String modileno ="未获取到设备信息";
			    	            try {
			    		        TelephonyManager tm = (TelephonyManager)mFragmentContext.getSystemService(Context.TELEPHONY_SERVICE);
			    		        modileno = tm.getDeviceId().toString();
			    	            }
			    	            catch (Exception e) {}
								// The row is written to the local table before the upload, so the
								// local copy exists whatever the post returns; details is trimmed
								// only in this local row, and vchcode and vchtype are 0 with
								// signfrom set to SIGN_MANUAL.
								ContentValues contentValues = new ContentValues();
								contentValues.put("loginid", Constants.OPERATORID);
								contentValues.put("loginname", Constants.LOGINNAME);
								contentValues.put("details", et_prompt.getText().toString().trim());
								contentValues.put("address", mkAddr);
								contentValues.put("date", ComFunc.getNowDate()); 
								
								contentValues.put("mobileno", modileno);
								// baidux holds the longitude and baiduy the latitude, both as
								// decimal strings.
								contentValues.put("baidux", Double.toString(locData.longitude));
								contentValues.put("baiduy",  Double.toString(locData.latitude));
								contentValues.put("ctypeid", ctypeid);
								contentValues.put("signfrom", Constants.SIGN_MANUAL);
								contentValues.put("vchcode", 0);
								contentValues.put("vchtype", 0);
								SQLiteTemplate.getDBInstance().insert("t_store_signin",contentValues);
								
								// listArr is replaced on each confirm, so the upload carries only
								// this row.
								listArr = new JSONArray();
								try {
									JSONObject row = new JSONObject();
									row.put("loginid", Constants.OPERATORID);
									row.put("loginname", Constants.LOGINNAME);
									row.put("details", et_prompt.getText().toString());
									row.put("address", mkAddr);
									row.put("date", ComFunc.getNowDate());
									
									row.put("mobileno", modileno);
									row.put("baidux", Double.toString(locData.longitude));
									row.put("baiduy",  Double.toString(locData.latitude));
									row.put("ctypeid", ctypeid);
									row.put("signfrom", Constants.SIGN_MANUAL);
									row.put("vchcode", 0);
									row.put("vchtype", 0);
									listArr.put(row);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// The dialog closes right after updateData is called; the server's
								// reply shows up later as a toast.
								updateData(mFragmentContext);
								dialog.dismiss();
				    	}
					});
				}else{
					Toast.makeText(mFragmentContext, R.string.nosigninselflimit, Toast.LENGTH_SHORT).show();; 
				}
		}
	}
		
		/**
		 * Opens the offline map screen and finishes the host activity, reached through mContext.
		 */
		class OnOfflinemapClickListener implements OnClickListener {
	    	 public void onClick(View v){	    			
	    			Intent intent = new Intent();
					intent.setClass(getActivity(), OfflineActivity.class);
					mContext.startActivity(intent);
					((Activity) mContext).finish();
	    		}
		}
		
		/**
		 * 签到数据提交到服务器
		 */
		private void updateData(final Context mContext) { 		
			// Posts FuncType SubmitSign; the process listener adds listArr, compressed by
			// CompressUtils, under jsonparam and returns false if compression throws, and on
			// success the server's message field is shown as a toast.
			HttpUtils.httpPostObject(
					mContext,
					new String[] { "FuncType" }, new String[] { "SubmitSign" },
					R.string.uploading,
					R.string.submit_fail,
					new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {
						@Override
						public void doHttpSucess(JSONObject result) {
							try {
								Log.v("xxxx", mContext + "--" + result.getString("message"));
								Toast.makeText(mContext,
										result.getString("message"),
										Toast.LENGTH_SHORT).show();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					},
					new HttpAsyncTaskBase.OnHttpProcessListener() {
						@Override
						public boolean doHttpProcess(
								List<NameValuePair> nameValuePairs) {
							boolean added = false;
							try {
								nameValuePairs.add(new BasicNameValuePair(
										"jsonparam", CompressUtils.compressString(listArr.toString())));
								added = true;
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							return added;
						}
					}, false);
		}

		private String getAddress()
		{
			// Starts a reverse geocode of the current fix; the address comes back through
			// OnMKSearchListener.onGetAddrResult, which fills mkAddr, and the caller ignores the
			// empty string returned here.
			GeoPoint ptCenter = new GeoPoint((int) (locData.latitude * 1e6),	
			(int) (locData.longitude * 1e6));
			mSearch.reverseGeocode(ptCenter);
			return "";
		}
	
		/**
		 * 手动触发一次定位请求
		 */
		public void requestLocClick() {
			// The flag makes the next fix recentre the map and switch to follow mode even after
			// the first fix.
			isRequest = true;
			mLocClient.requestLocation();
			showToast(R.string.locating);
		}
	
		/**
		 * 修改位置图标
		 * 
		 * @param marker
		 */
		public void modifyLocationOverlayIcon(Drawable marker) {
			// 当传入marker为null时，使用默认图标绘制
			myLocationOverlay.setMarker(marker);
			// 修改图层，需要刷新MapView生效
			mMapView.refresh();
		}
	
		/**
		 * 创建点击图标时的弹出泡泡
		 * 
		 */
		public void createPaopao() {
		    // Popup content is a text view from custom_text_view that dispatchTap renders to a
		    // bitmap; popup clicks do nothing, and the popup is also stored in MyLocationMapView's
		    // static pop field.
		    viewCache = getActivity().getLayoutInflater().inflate(R.layout.custom_text_view, null);
		    popupText = (TextView) viewCache.findViewById(R.id.textcache);
	
		    PopupClickListener popListener = new PopupClickListener() {
		    	
				@Override
				public void onClickedPopup(int index) {
				}
		    };
		    pop = new PopupOverlay(mMapView, popListener);
		    MyLocationMapView.pop = pop;
		}
	
		/**
		 * 定位SDK监听函数
		 */
		public class MyLocationListenner implements BDLocationListener {
			
			@Override
			public void onReceiveLocation(BDLocation location) {
				// A null location is ignored; otherwise position, radius and direction are copied
				// into locData before the overlay is refreshed.
				if (location == null)
				return;
				locData.latitude = location.getLatitude();
				locData.longitude = location.getLongitude();
				locData.accuracy = location.getRadius();
				locData.direction = location.getDerect();
				// 更新定位数据
				myLocationOverlay.setData(locData);
				// 更新图层数据执行刷新后生效
				mMapView.refresh();
				// 是手动触发请求或首次定位时，移动到定位点
				if (isRequest || isFirstLoc) {
					// 移动地图到定位点
					mMapController.animateTo(new GeoPoint(
							(int) (locData.latitude * 1e6),
							(int) (locData.longitude * 1e6)));
					// Clearing isRequest means one manual request recentres once; the button moves
					// to the FOLLOW state, so its next click goes to compass mode.
					isRequest = false;
					myLocationOverlay.setLocationMode(MyLocationOverlay.LocationMode.FOLLOWING);
					requestLocButton.setText(R.string.follow);
					mCurBtnType = E_BUTTON_TYPE.FOLLOW;
				}
				// 首次定位完成
				isFirstLoc = false;

				// Runs on every fix, about once a second, so mkAddr tracks the most recent
				// successful lookup.
				getAddress();
			}
			
			@Override
			public void onReceivePoi(BDLocation poiLocation) {
			}
		}
	
		
		
		
		
		
		/**
		 * Only the address callback does anything; the other search callbacks are empty.
		 */
		class OnMKSearchListener implements MKSearchListener {
		    
			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				// A non-zero error shows the error number in a long toast and keeps the previous
				// mkAddr; on success mkAddr changes only when res.type is 1.
				if (error != 0) {
					String str = String.format("错误号：%d", error);
					Toast.makeText(LocationOverlayActivity.this, str, Toast.LENGTH_LONG).show();
					return;
				}else{
					// 保存查询到的地址
					int type = res.type;
					if(res.type == 1)
					{
						mkAddr = res.strAddr;
					}
				}
			}
	
			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {
			}
	
			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
				
			}
	
			@Override
			public void onGetPoiDetailSearchResult(int type, int error) {
			}
	
			@Override
			public void onGetPoiResult(MKPoiResult res, int arg1, int error) {
			}
	
			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
			}
	
			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
	
			}
	
			@Override
			public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
					int arg2) {
				
			}
	
			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
				
			}
	
		}
	
		
		class OnSigininReportClickListener implements OnClickListener {
			/**
			 * Managers or holders of id 303 open the sign-in report screen and this activity is
			 * finished; others get a toast.
			 */
			public void onClick(View v) {
				//报表权限判断，true为有权限,否则，不允许查看报表
		    	if (Constants.ISMANAGER || getHasLimitByID("303"))
		    	{
					Intent intent = new Intent();
					intent.setClass(getActivity(), SigininReportCound.class);
					mContext.startActivity(intent);
					((Activity) mContext).finish();
		    	}else{
		    		showToast(R.string.nosigninreportlimit);
				}
			}
		}
		
		
		/**
		 * 考勤查询
		 */
		private void getDataFromServer() {
					// Requests the sign list with FuncType GetSignList and the JSON from
					// postParams; on success the rows replace the local table and OverlayFunc
					// draws this operator's signs between startDate and endDate, and an HTTP error
					// shows the no-data toast.
					HttpUtils.httpGetArray(mContext,
							new String[] { "FuncType" },
							new String[] { "GetSignList" },
							R.string.uploading,
							new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>() {
								public void doHttpSucess(JSONArray result) {
									saveData(result);
									OverlayFunc.ShowOverlayByOperater(mContext,Constants.OPERATORID,startDate, endDate);
								}
							},
							new HttpAsyncTaskBase.OnHttpProcessListener() {
								public boolean doHttpProcess(List<NameValuePair> nameValuePairs) {
									nameValuePairs.add(new BasicNameValuePair("json",postParams()));
									return true;
								}
					}, new HttpAsyncTaskBase.OnHttpErroListener() {
						@Override
						public void doHttpError() { 
							ToastUtil.showMessage(mContext, R.string.nodatafound);
						}

					}, false);
		}
		
		private String postParams() {
	    	    // Dates come from the dialog's text views, which SetSelectDate keeps equal to
	    	    // startDate and endDate; signfrom is empty and userrec is the current operator,
	    	    // and a JSONException leaves only the keys put so far.
	    	    JSONObject row = new JSONObject();
	    	    try 
	    	    {
	    		row.put("begindate", ((TextView)datetimeView.findViewById(R.id.textview_startdate)).getText().toString().trim());
	    		row.put("enddate", ((TextView)datetimeView.findViewById(R.id.textview_enddate)).getText().toString().trim());
	    		row.put("signfrom","");
	    		row.put("userrec",Constants.OPERATORID);
	    	    } catch (JSONException e) {
	    		e.printStackTrace();
		}
		return row.toString();
	}	

		private void saveData(JSONArray result){
			// An empty array only shows a toast and leaves the table untouched; otherwise every
			// existing row is deleted before the new ones are inserted.
			if(result.length() == 0){
				ToastUtil.showMessage(mContext, R.string.nodatafound);
				}else{
					//清空上次结果记录
					mLocationOverlayActivity.db.execSQL("delete from t_store_signin");
					for (int i = 0; i < result.length(); i++) {
						try {
							// A missing userrec, efullname, comment, address, signdate, mobileno,
							// x or y throws JSONException and that element is skipped; ctypeid,
							// vchcode, vchtype and signfrom fall back to empty, 0, 0 and
							// SIGN_AUTO, and signdate is converted to a date string by
							// millisToFormatDate.
							JSONObject jObj = result.getJSONObject(i);
							ContentValues content = new ContentValues();
							content.put("loginid", jObj.getString("userrec"));
							content.put("loginname", jObj.getString("efullname")); 
							content.put("details", jObj.getString("comment"));
							content.put("address", jObj.getString("address"));
							content.put("date", DisPlayUtil.millisToFormatDate(jObj.getString("signdate")));
							content.put("mobileno", jObj.getString("mobileno"));
							content.put("baidux", jObj.getString("x"));
							content.put("baiduy", jObj.getString("y"));
							content.put("ctypeid", jObj.has("ctypeid") ? jObj.getString("ctypeid") : "");
							content.put("vchcode", jObj.has("vchcode") ? jObj.getInt("vchcode") : 0);
							content.put("vchtype", jObj.has("vchtype") ? jObj.getInt("vchtype") : 0);
							content.put("signfrom", jObj.has("signfrom") ? jObj.getString("signfrom") : Constants.SIGN_AUTO);
							mLocationOverlayActivity.db.insert("t_store_signin",content);
						} catch (JSONException e) {
							e.printStackTrace();
					}
				}
			}
		}
		
		class OnTrajectoryClickListener implements OnClickListener {
			/**
			 * Uses id 303 like the report button; the dialog's OK button runs the range check and
			 * the server query.
			 */
			public void onClick(View v) {
				//报表权限判断，true为有权限,否则，不允许查看报表
		    	if (Constants.ISMANAGER || getHasLimitByID("303"))
		    	{
				datetimePicker.show();
				}else{
					showToast(R.string.nosigninreportlimit);
				}
			}
		}
		
		/**
		 * One instance per dialog button, with type_ choosing the action: OK with a start later
		 * than the end shows a toast and skips the query, equal instants pass, and Cancel adds
		 * nothing to the dialog's own dismissal.
		 */
		private class DateTimePickerListener implements DialogInterface.OnClickListener{
			private static final int TYPE_YES = 1;
			private static final int TYPE_NO = 2;
			private int type_ = 0;
			public DateTimePickerListener(int type){
				this.type_ = type;
			}
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				switch (type_) {
				case TYPE_YES:
					// The strings are compared as millisecond values, not as text.
					if(DisPlayUtil.formatDateToMillisLong(startDate)>DisPlayUtil.formatDateToMillisLong(endDate))
					{
						ToastUtil.showMessage(mContext, R.string.startdatebiggerthanenddate);
					}else{
						getDataFromServer();
					}
					break;
				case TYPE_NO:
					break;
				}
			}

		}
		
		/**
		 * Built once per view; SetSelectDate later fills the same datetimeView and postParams
		 * reads it.
		 */
		private void initDateTimePicker(){
			datetimeView = LayoutInflater.from(mFragmentContext).inflate(R.layout.dialog_timepicker, null);
			datetimePicker = new AlertDialog.Builder(mFragmentContext)
					.setTitle(R.string.date)
					.setView(datetimeView)
			        .setNegativeButton(R.string.cancel, new DateTimePickerListener(DateTimePickerListener.TYPE_NO))
					.setPositiveButton(R.string.label_ok, new DateTimePickerListener(DateTimePickerListener.TYPE_YES))
					.create();
			
		}
		
		/**
		 * Tags 1 and 2 passed here line up with the dateTag cases 1 and 2 in SetSelectDate, which
		 * update the start and end date.
		 */
		private void initDateTimeOnClick(final Context context){
			LinearLayout ll_startdate = (LinearLayout)datetimeView.findViewById(R.id.ll_startdate);
			ll_startdate.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SelectDateOnClick(context, 1, true, startDate);
				}
			});
			LinearLayout ll_enddate = (LinearLayout)datetimeView.findViewById(R.id.ll_enddate);
			ll_enddate.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SelectDateOnClick(context, 2, true, endDate);
				}
			});
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Same handling as the activity's override, for results delivered to the fragment.
			if (resultCode == Activity.RESULT_OK && requestCode == TO_SELECT_CUSTOMER) {
				ctypeid = data.getExtras().getString("typeid");
				textview_bfullname.setText(data.getExtras().getString("name"));
			}
		}
		
		@Override
		public void onDestroy() {
		    // Closes the picker and drops datetimeView, then stops the location client so no more
		    // fixes arrive before the map view is destroyed.
		    if (null != datetimePicker) {
			datetimePicker.dismiss();
		    }
		    if (null != datetimeView) {
			datetimeView = null;
		    }
		    // 退出时销毁定位
		    if (mLocClient != null)
			mLocClient.stop();
		    mMapView.destroy();
		    super.onDestroy();
		}
		
		@Override
		public void onPause() {
			// The activity forwards these same pause and resume calls to mMapView as well.
			mMapView.onPause();
		    super.onPause();
		}
		
		@Override
		public void onResume() {
			mMapView.onResume();
		    super.onResume();
		}
		
		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// The map view saves its state into the same bundle as the fragment.
			mMapView.onSaveInstanceState(outState);
		}
	}
	
	@Override
	protected void SetSelectDate() {
	
		// Builds a year-month-day hour:minute string from the picked fields, passing month, day,
		// hour and minute through DisPlayUtil.toDdbit.
		String date = new StringBuilder().append(mYear).append("-").append(DisPlayUtil.toDdbit(mMonthOfYear)).append("-").append(DisPlayUtil.toDdbit(mDayOfMonth)).append(" ").append(DisPlayUtil.toDdbit(mHour)).append(":").append(DisPlayUtil.toDdbit(mMinute)).toString();
		switch (dateTag) {
			case 1:
				startDate = date;
				break;
			case 2:
				endDate = date;
				break;
			// Any other tag resets the range to the picked month, from day 01 at 00:00 to day
			// mLastDay at 23:59.
			default:
				startDate = new StringBuilder().append(mYear).append("-").append(DisPlayUtil.toDdbit(mMonthOfYear)).append("-").append("01").append(" ").append("00").append(":").append("00").toString();
				endDate = new StringBuilder().append(mYear).append("-").append(DisPlayUtil.toDdbit(mMonthOfYear)).append("-").append(mLastDay).append(" ").append("23").append(":").append("59").toString();
				break;
		}
	
		((TextView)datetimeView.findViewById(R.id.textview_startdate)).setText(startDate);
		((TextView)datetimeView.findViewById(R.id.textview_enddate)).setText(endDate);
	}
	
	/**
	 * mMapView is assigned only in the fragment's onCreateView, so these forwards rely on that
	 * view having been created.
	 */
	@Override
	protected void onPause() {
	        mMapView.onPause();
	    super.onPause();
	}
	
	@Override
	protected void onResume() {
	        mMapView.onResume();
	  super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		if (mLocClient != null)
			mLocClient.stop();
		mMapView.destroy();
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true with nothing added leaves the options menu without items.
		return true;
	}

}
