/*
 * Shows sign-in records from the local t_store_signin table as markers on a Baidu map, for a date
 * range and loginid passed in the launching Intent. onCreate sets up the map, then initOverlayData
 * picks one of three loads: one loginid's track, every loginid's track, or only each loginid's
 * latest sign-in. Every marker goes into the single shared MyOverlay, and initOverlay then
 * attaches it and builds the popup. Tapping a marker shows its title in a popup, and the clear and
 * reset buttons remove the markers or restore them from the mItems snapshot. Home and back
 * navigation pick a target screen from Constants.CONNECTSYS.
 */
package com.nordenia.wlbcommon.storemanagement;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.baidu.BMapUtil;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.model.SignInModel;

import java.util.ArrayList;
import java.util.List;

public class Overlay extends ActivitySupportParent {

	private MapView mMapView = null;
	/**
	 * MapController完成地图控制
	 */
	private MapController mMapController = null;

	private MyOverlay mOverlay = null;
	private PopupOverlay pop = null;
	/**
	 * Snapshot of every marker in mOverlay, replaced after each load; resetOverlay re-adds it
	 * after clearOverlay has emptied the overlay.
	 */
	private ArrayList<OverlayItem> mItems = new ArrayList<OverlayItem>();
	private TextView popupText = null;
	private View viewCache = null;
	private View popupInfo = null;
	private Button button = null;

	private Button mClearBtn, mResetBtn;
	/**
	 * Set by MyOverlay.onTap before the popup shows, so the popup listener always acts on the last
	 * tapped marker; null until the first tap.
	 */
	private OverlayItem mCurItem = null;

	/**
	 * First point of the last track loaded; stays null when no rows matched.
	 */
	private GeoPoint center;
	/**
	 * Range bounds passed to SQL as text and compared as strings, so they work only when stored
	 * dates sort the same way as this "yyyy-MM-dd HH:mm" form.
	 */
	private String startDate;
	private String endDate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initBaidu();

		getWlbMiddlewareApplication().addActivity(this);

		setContentView(R.layout.activity_overlay);
		getActionBar().setTitle(R.string.menu_detailOverlay_signin);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		mMapView = (MapView) findViewById(R.id.bmapView);
		mClearBtn = (Button) findViewById(R.id.clear);
		mResetBtn = (Button) findViewById(R.id.reset);
		mMapController = mMapView.getController();
		mMapController.enableClick(true);
		mMapController.setZoom(14);
		mMapView.setBuiltInZoomControls(true);
		initOverlayData();
		// Must run after initOverlayData, which sets center to the first point loaded. center
		// stays null when no rows matched.
		mMapController.setCenter(center);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// If CONNECTSYS is neither "oa" nor "carsale", nothing is launched and the tap falls
			// through to the parent handler.
			if (Constants.CONNECTSYS.equals("oa")) {
				Intent intent = new Intent();
				intent.setClassName(mContext, "com.nordenia.wlboamenu.OAMainActivity");
				intent.putExtra("type", 6);
				mContext.startActivity(intent);
				((Activity) mContext).finish();
			}

			if (Constants.CONNECTSYS.equals("carsale")) {
				Intent intent = new Intent();
				intent.setClassName(mContext, "com.nordenia.wlbcommon.storemanagement.LocationOverlayActivity");
				mContext.startActivity(intent);
				((Activity) mContext).finish();
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is never called, so for any other CONNECTSYS value the back key does
		// nothing.
		if (Constants.CONNECTSYS.equals("oa")) {
			Intent intent = new Intent();
			intent.setClassName(mContext, "com.nordenia.wlboamenu.OAMainActivity");
			intent.putExtra("type", 6);
			mContext.startActivity(intent);
			((Activity) mContext).finish();
		}

		if (Constants.CONNECTSYS.equals("carsale")) {
			Intent intent = new Intent();
			intent.setClassName(mContext, "com.nordenia.wlbcommon.storemanagement.LocationOverlayActivity");
			mContext.startActivity(intent);
			((Activity) mContext).finish();
		}
	}

	/**
	 * The subquery finds each loginid's latest date within the range, and the join returns the
	 * rows at that date, so two rows sharing that date both appear. Each call builds a fresh
	 * MyOverlay, replacing any earlier one, and draws no route.
	 */
	private void initallLastPointData() {
		List<SignInModel> list = new ArrayList<SignInModel>();
		list = db.queryForList(new SQLiteTemplate.RowMapper<SignInModel>() {
			public SignInModel mapRow(Cursor cursor, int index) {
				SignInModel signIn = new SignInModel();

				signIn.loginid = cursor.getString(cursor.getColumnIndex("loginid"));
				signIn.loginname = cursor.getString(cursor.getColumnIndex("loginname"));
				signIn.details = cursor.getString(cursor.getColumnIndex("details"));
				signIn.address = cursor.getString(cursor.getColumnIndex("address"));
				signIn.date = cursor.getString(cursor.getColumnIndex("date"));
				signIn.mobileno = cursor.getString(cursor.getColumnIndex("mobileno"));
				signIn.baidux = cursor.getString(cursor.getColumnIndex("baidux"));
				signIn.baiduy = cursor.getString(cursor.getColumnIndex("baiduy"));
				return signIn;
			}
		}, "select a.loginid,a.loginname,a.details,a.address,a.date,a.mobileno,a.baidux,a.baiduy from t_store_signin a join (select loginid,max(date) as date from t_store_signin where date >=? and date<=? group by loginid) b on a.loginid = b.loginid and a.date = b.date ", new String[]{startDate, endDate});

		Log.v("--------listsize", String.valueOf(list.size()));

		if (list.size() != 0) {

			mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.icon_marka), mMapView);
			// baiduy is latitude and baidux longitude, held as decimal text and truncated to
			// integer microdegrees; "31.2304" becomes 31230400. Double.valueOf throws on null or
			// non-numeric text.
			center = new GeoPoint((int) (Double.valueOf(list.get(0).baiduy) * 1E6), (int) (Double.valueOf(list.get(0).baidux) * 1E6));
			for (int i = 0; i < list.size(); i++) {
				GeoPoint p1 = new GeoPoint((int) (Double.valueOf(list.get(i).baiduy) * 1E6), (int) (Double.valueOf(list.get(i).baidux) * 1E6));
				// Title is loginname and date joined with no separator; onTap shows it in the
				// popup.
				OverlayItem item1 = new OverlayItem(p1, list.get(i).loginname + list.get(i).date, "");
				item1.setMarker(getResources().getDrawable(R.drawable.icon_gcoding));
				mOverlay.addItem(item1);
			}

			mItems = new ArrayList<OverlayItem>();
			mItems.addAll(mOverlay.getAllItem());
		} else {
			showToast(R.string.notrajectory);
		}
	}


	/**
	 * Reads the loginid, startDate and endDate extras; a missing date falls back to a far-past or
	 * far-future bound, so the range is then open on that side.
	 */
	private void initOverlayData() {
		String loginid = getIntent().getStringExtra("loginid");

		startDate = getIntent().getStringExtra("startDate");
		if (startDate == null) {
			startDate = "1900-01-01 00:00";
		}

		endDate = getIntent().getStringExtra("endDate");
		if (endDate == null) {
			endDate = "2300-01-01 23:59";
		}

		final String loginidf = loginid;
		// 若loginid==null，显示所有的人的位置信息
		if (loginid == null) {
			// 获取loginid
			List<SignInModel> list = new ArrayList<SignInModel>();
			// Yields one row per loginid that has a sign-in inside the range.
			list = db.queryForList(new SQLiteTemplate.RowMapper<SignInModel>() {
				public SignInModel mapRow(Cursor cursor, int index) {
					SignInModel signIn = new SignInModel();

					signIn.loginid = cursor.getString(cursor.getColumnIndex("loginid"));

					return signIn;
				}
			}, "select loginid from t_store_signin where date >=? and date<=? group by loginid order by loginid,date ", new String[]{startDate, endDate});

			// initOneOverlay adds each loginid's markers to the one mOverlay and snapshots them all
			// in mItems; center ends at the last loginid's first point. Route overlays go straight onto
			// the map and stay for every loginid. initallLastPointData ignores i and runs once per
			// loginid.
			for (int i = 0; i < list.size(); i++) {
				String lastPoints = "";
				if (getIntent().hasExtra("lastPoints")) {
					lastPoints = getIntent().getStringExtra("lastPoints");
				}
				// Only the exact text "true" selects latest-point mode; a missing extra stays ""
				// and draws full tracks.
				if (lastPoints.equals("true")) {
					initallLastPointData();
				} else {
					initOneOverlay(list.get(i).loginid);
				}

			}

		} else {
			initOneOverlay(loginidf);
		}

		// Runs even when nothing matched, so the map still gets an (empty) overlay and the popup
		// is built.
		initOverlay();
	}

	/**
	 * Loads one loginid's sign-ins within the range in date order, adds a marker per row and draws
	 * a route through all the points in that order.
	 */
	private void initOneOverlay(String loginid) {
		final String loginidf = loginid;

		List<SignInModel> list = new ArrayList<SignInModel>();
		list = db.queryForList(new SQLiteTemplate.RowMapper<SignInModel>() {
			public SignInModel mapRow(Cursor cursor, int index) {
				SignInModel signIn = new SignInModel();
				signIn.loginid = cursor.getString(cursor.getColumnIndex("loginid"));
				signIn.loginname = cursor.getString(cursor.getColumnIndex("loginname"));
				signIn.details = cursor.getString(cursor.getColumnIndex("details"));
				signIn.address = cursor.getString(cursor.getColumnIndex("address"));
				signIn.date = cursor.getString(cursor.getColumnIndex("date"));
				signIn.mobileno = cursor.getString(cursor.getColumnIndex("mobileno"));
				signIn.baidux = cursor.getString(cursor.getColumnIndex("baidux"));
				signIn.baiduy = cursor.getString(cursor.getColumnIndex("baiduy"));
				return signIn;
			}
		}, "select loginid,loginname,details,address,date,mobileno,baidux,baiduy from t_store_signin where loginid=? and date >=? and date<=? order by loginid,date ", new String[]{loginidf, startDate, endDate});

		if (list.size() != 0) {
			// Reused when present, so successive loginids pile their markers into the same
			// overlay.
			if (mOverlay == null) {
				mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.icon_marka), mMapView);
			}
			GeoPoint[] step1 = new GeoPoint[list.size()];
			GeoPoint start = new GeoPoint((int) (Double.valueOf(list.get(0).baiduy) * 1E6), (int) (Double.valueOf(list.get(0).baidux) * 1E6));
			GeoPoint stop = new GeoPoint((int) (Double.valueOf(list.get(list.size() - 1).baiduy) * 1E6), (int) (Double.valueOf(list.get(list.size() - 1).baidux) * 1E6));

			center = start;

			for (int i = 0; i < list.size(); i++) {
				GeoPoint p1 = new GeoPoint((int) (Double.valueOf(list.get(i).baiduy) * 1E6), (int) (Double.valueOf(list.get(i).baidux) * 1E6));
				OverlayItem item1 = new OverlayItem(p1, list.get(i).loginname + list.get(i).date, "");
				item1.setMarker(getResources().getDrawable(R.drawable.icon_gcoding));
				mOverlay.addItem(item1);

				step1[i] = p1;
			}

			mItems = new ArrayList<OverlayItem>();
			mItems.addAll(mOverlay.getAllItem());

			// A single step holding every point, so the route is one continuous line from the
			// first sign-in to the last.
			GeoPoint[][] routeData = {step1};

			MKRoute route = new MKRoute();
			route.customizeRoute(start, stop, routeData);
			RouteOverlay routeOverlay = new RouteOverlay(this, mMapView);
			routeOverlay.setData(route);

			// Added to the map directly rather than to mOverlay, so clearOverlay and resetOverlay
			// leave routes untouched.
			mMapView.getOverlays().add(routeOverlay);

		} else {
			showToast(R.string.notrajectory);
		}
	}

	/**
	 * Attaches mOverlay to the map and sets the buttons so that only clear is enabled at first. It
	 * must run before any tap, because onTap uses popupText, popupInfo and pop, which are created
	 * here.
	 */
	public void initOverlay() {
		if (mOverlay == null) {
			mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.icon_marka), mMapView);
		}
		mMapView.getOverlays().add(mOverlay);
		mMapView.refresh();
		mResetBtn.setEnabled(false);
		mClearBtn.setEnabled(true);
		// 点击弹出View

		viewCache = getLayoutInflater().inflate(R.layout.custom_text_view,
				null);
		popupInfo = viewCache.findViewById(R.id.popinfo);
		popupText = (TextView) viewCache.findViewById(R.id.textcache);
		// Created here and removed from the map in clearOverlay and in the empty-map tap handler.
		button = new Button(this);
		button.setBackgroundResource(R.drawable.popup3);

		// 弹出框事件
		PopupClickListener popListener = new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {
				// 更新overlay为新的点(GEOPoint需要修改)
				if (index == 0) {
					pop.hidePop();
					GeoPoint p = new GeoPoint(
							mCurItem.getPoint().getLatitudeE6() + 5000,
							mCurItem.getPoint().getLongitudeE6() + 5000);
					mCurItem.setGeoPoint(p);

					mOverlay.updateItem(mCurItem);
					mMapView.refresh();

				} else if (index == 2) {
					mCurItem.setMarker(getResources().getDrawable(
							R.drawable.nav_turn_via_1));
					mOverlay.updateItem(mCurItem);
					mMapView.refresh();
				}
			}
		};
		pop = new PopupOverlay(mMapView, popListener);

	}

	/**
	 * 清除所有Overlay
	 *
	 * @param view
	 */
	public void clearOverlay(View view) {
		// Removes markers only; mItems keeps them so resetOverlay can restore them, and the button
		// states allow reset only after a clear.
		mOverlay.removeAll();
		if (pop != null) {
			pop.hidePop();
		}

		mMapView.removeView(button);
		mMapView.refresh();
		mResetBtn.setEnabled(true);
		mClearBtn.setEnabled(false);
	}

	/**
	 * 重新添加Overlay
	 *
	 * @param view
	 */
	public void resetOverlay(View view) {
		// Adds back the whole snapshot in one call; the button states keep this from running twice
		// without a clear in between.
		mOverlay.addItem(mItems);
		mMapView.refresh();
		mResetBtn.setEnabled(false);
		mClearBtn.setEnabled(true);
	}

	/**
	 * Inner class, so its tap handlers can read and set the activity's popup fields and mCurItem.
	 */
	public class MyOverlay extends ItemizedOverlay {
		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		@Override
		public boolean onTap(int index) {
			OverlayItem item = getItem(index);
			mCurItem = item;
			// The popup view is rendered to a bitmap after the text is set, so the bitmap shows
			// this marker's title.
			popupText.setText(getItem(index).getTitle());
			// 弹出窗口事件
			Bitmap[] bitMaps = {BMapUtil.getBitmapFromView(popupInfo)};
			pop.showPopup(bitMaps, item.getPoint(), 32);
			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			if (pop != null) {
				pop.hidePop();
				mMapView.removeView(button);
			}
			return false;

		}
	}

	@Override
	protected void onPause() {
		/**
		 * MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
		 */
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		/**
		 * MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
		 */
		mMapView.onResume();

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		/**
		 * MapView的生命周期与Activity同步，当activity销毁时需调用MapView.destroy()
		 */
		mMapView.destroy();

		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Runs after the parent so the map can add its own state to the same bundle.
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

}
