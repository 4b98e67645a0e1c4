/*
 * Runs the stock module's home screen. Each of six category buttons builds a menu list through
 * SubMenus and shows it as a picker dialog. The picked entry is then routed by its id to the
 * Bluetooth barcode scanner, the logout dialog, feedback, exit or a plain activity launch.
 * onCreate binds the views, starts the background services and syncs user feedback. A second path,
 * DealSubmenu with ChangeView, shows the same kind of list as an inline grid. A static flag
 * records whether such a grid is open, so the back-title handler can collapse it before finishing
 * the activity.
 */
package com.nordenia.wlbstockmanage;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.nordenia.wlbcommon.adapter.SubmenuAdapter;
import com.nordenia.wlbcommon.service.ServiceHelper;
import com.nordenia.wlbcommon.util.DialogUtil;
import com.nordenia.wlbmiddleware.bluetooth.MyBluetoothManager;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.model.SubmenuModel;
import com.nordenia.wlbmiddleware.util.SharePreferenceUtil;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.util.ArrayList;
import java.util.List;

public class StockManageMainActivity extends StockManageParent implements
		View.OnClickListener {

	LinearLayout ll_first;

	FeedbackAgent agent;
	/**
	 * Static, so the open-grid state is shared by every instance of this activity and outlives any
	 * single one. DealSubmenu and BackTitleClick both read it first and then flip it.
	 */
	private static Boolean submenu = false;
	private SubmenuAdapter mAdapter;
	/**
	 * The list currently offered, replaced on each category click. The dialog and grid click
	 * handlers index into this field at pick time, so it must still match what is on screen.
	 */
	private List<SubmenuModel> menuList;
	private Button btn_bills;
	private Button btn_checkinginventory;
	private Button btn_stockinspection;
	private Button btn_search;
	private Button btn_companyplatform;
	private Button btn_sysmanagement;

	/**
	 * Grid frames that DealSubmenu makes visible and setSubmenGone hides together.
	 */
	LinearLayout ll_bills_gd;
	LinearLayout ll_checkinginventory_gd;
	LinearLayout ll_stockinspection_gd;
	LinearLayout ll_search_gd;
	LinearLayout ll_companyplatform_gd;
	LinearLayout ll_sysmanagement_gd;

	/**
	 * Containers that ChangeView fills with a fresh grid; BackTitleClick hides all six.
	 */
	LinearLayout ll_bills_submenu;
	LinearLayout ll_checkinginventory_submenu;
	LinearLayout ll_stockinspection_submenu;
	LinearLayout ll_search_submenu;
	LinearLayout ll_companyplatform_submenu;
	LinearLayout ll_sysmanagement_submenu;
	
	String menuTitle = "";

	/**
	 * With a grid open, hides every frame and container, shows the first-level layout and clears
	 * the flag. Otherwise the back-title action closes the activity.
	 */
	@Override
	protected void BackTitleClick() {
		if (submenu) {
			setSubmenGone();
			ll_bills_submenu.setVisibility(View.GONE);
			ll_checkinginventory_submenu.setVisibility(View.GONE);
			ll_stockinspection_submenu.setVisibility(View.GONE);
			ll_search_submenu.setVisibility(View.GONE);
			ll_companyplatform_submenu.setVisibility(View.GONE);
			ll_sysmanagement_submenu.setVisibility(View.GONE);
			ll_first.setVisibility(View.VISIBLE);
			submenu = !submenu;
		} else {
			finish();
		}
	}
	
	public void showLogoutDialog() {

		// Confirm runs changeUser and doLogOut before opening LoginSysActivity with isReload true,
		// then finishes this screen. Cancel does nothing, leaving the session as it was.
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.menu_detail_logout)
				.setPositiveButton(getRString(R.string.determine),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								changeUser();
								doLogOut();
								Intent intent = new Intent();
								intent.setClass(
										mContext.getApplicationContext(),
										LoginSysActivity.class);
								intent.putExtra("isReload", true);
								mContext.startActivity(intent);
								finish();
							}
						})
				.setNegativeButton(getRString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int id) {
							}
						}).show();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWlbMiddlewareApplication().addActivity(this);
		// Must come before setContentView, since Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_metro);

		btn_bills = (Button) findViewById(R.id.btn_bills);
		btn_bills.setOnClickListener(this);
		btn_checkinginventory = (Button) findViewById(R.id.btn_checkinginventory);
		btn_checkinginventory.setOnClickListener(this);
		btn_stockinspection = (Button) findViewById(R.id.btn_stockinspection);
		btn_stockinspection.setOnClickListener(this);
		btn_search = (Button) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);
		btn_companyplatform = (Button) findViewById(R.id.btn_companyplatform);
		btn_companyplatform.setOnClickListener(this);
		btn_sysmanagement = (Button) findViewById(R.id.btn_sysmanagement);
		btn_sysmanagement.setOnClickListener(this);

		ll_bills_gd = (LinearLayout) findViewById(R.id.ll_bills_gd);
		ll_checkinginventory_gd = (LinearLayout) findViewById(R.id.ll_checkinginventory_gd);
		ll_stockinspection_gd = (LinearLayout) findViewById(R.id.ll_stockinspection_gd);
		ll_search_gd = (LinearLayout) findViewById(R.id.ll_search_gd);
		ll_companyplatform_gd = (LinearLayout) findViewById(R.id.ll_companyplatform_gd);
		ll_sysmanagement_gd = (LinearLayout) findViewById(R.id.ll_sysmanagement_gd);

		ll_bills_submenu = (LinearLayout) findViewById(R.id.ll_bills_submenu);
		ll_checkinginventory_submenu = (LinearLayout) findViewById(R.id.ll_checkinginventory_submenu);
		ll_stockinspection_submenu = (LinearLayout) findViewById(R.id.ll_stockinspection_submenu);
		ll_search_submenu = (LinearLayout) findViewById(R.id.ll_search_submenu);
		ll_companyplatform_submenu = (LinearLayout) findViewById(R.id.ll_companyplatform_submenu);
		ll_sysmanagement_submenu = (LinearLayout) findViewById(R.id.ll_sysmanagement_submenu);

		ll_first = (LinearLayout) findViewById(R.id.ll_first);

		Log.v("oncreate", "1");
		// The helper gets the app, the context and the preferences file named by
		// Constants.SAVE_FILENAME, and initService runs before startService.
		ServiceHelper serviceHelper = new ServiceHelper(
				industrytradeApplication, mContext,
				new SharePreferenceUtil(mContext, Constants.SAVE_FILENAME));

		// 初始化调用
		serviceHelper.initService();
		// The second argument comes from the bautogetinfo setting. The third is true only when
		// t_sys_shortcutmenu holds at least one row for the current operator id.
		industrytradeApplication.startService(false,
				getConfigByBoolean("bautogetinfo"), db
						.getIntFromSQL(
								"select count(1) from t_sys_shortcutmenu where loginid=?",
								new String[] { Constants.OPERATORID }) > 0);

		// 获取用户反馈信息
		agent = new FeedbackAgent(mContext);
		// Syncs feedback at startup. showFeedback later opens the feedback screen with this same
		// agent, so it has to be created here first.
		agent.sync();

	}

	/**
	 * Clears the container, inflates a grid backed by menuList and adds it at full width. On an
	 * item click, id "-2" asks MyBluetoothManager for the barcode scanner. "-506" opens the item's
	 * class with a login extra naming LoginSysActivity, where dealWithMenu shows the logout dialog
	 * instead. "-507" calls isExit, and any other id starts the item's class. pageparam is
	 * attached whenever param is not -1.
	 */
	private void ChangeView(LinearLayout content_ll) {
		content_ll.removeAllViews();
		content_ll.setVisibility(View.VISIBLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.submenu_gridview, null);
		GridView gv = (GridView) view.findViewById(R.id.submenu_gridview);
		initAdapter(gv);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
									long id) {
				if (menuList.get(position).id.compareTo("-2") == 0) {
					MyBluetoothManager.getInstance(mContext).getBluetoothDevice(
							MyBluetoothManager.BluetoothDeviceType.BAR_CODE_SCANNER);// 扫描条码
				} else {
					Intent intent = new Intent();
					if (menuList.get(position).param != -1)
						intent.putExtra("pageparam", menuList.get(position).param);

					if (menuList.get(position).id.compareTo("-506") == 0) {
						intent.putExtra("login",
								"com.nordenia.wlbstockmanage.LoginSysActivity");
						intent.setClass(mContext,
								menuList.get(position).cls);
						startActivity(intent);
					} else if (menuList.get(position).id.compareTo("-507") == 0) {
						isExit();
					} else {
						intent.setClass(mContext,
								menuList.get(position).cls);
						mContext.startActivity(intent);
					}
				}
			}
		});
		content_ll.addView(gv, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	private void showFeedback() {
		agent.startFeedbackActivity();
	}

	private void initAdapter(GridView gv) {
		// The cast requires menuList to be an ArrayList at runtime, otherwise it throws
		// ClassCastException.
		mAdapter = new SubmenuAdapter(this, (ArrayList<SubmenuModel>) menuList);
		gv.setAdapter(mAdapter);
	}

	private void setSubmenGone() {
		ll_bills_gd.setVisibility(View.GONE);
		ll_checkinginventory_gd.setVisibility(View.GONE);
		ll_stockinspection_gd.setVisibility(View.GONE);
		ll_search_gd.setVisibility(View.GONE);
		ll_companyplatform_gd.setVisibility(View.GONE);
		ll_sysmanagement_gd.setVisibility(View.GONE);
	}

	/**
	 * Toggles the inline grid. When a grid is open, it hides all grid frames and this container;
	 * when none is open, it shows subMenuList in content_gd via ChangeView. An empty list shows a
	 * toast and returns before the flip, so the flag stays false and the next press tries again.
	 */
	private void DealSubmenu(List<SubmenuModel> subMenuList,
			LinearLayout content_gd, LinearLayout submen_ll) {

		if (submenu) {
			setSubmenGone();
			submen_ll.setVisibility(View.GONE);
		} else {
			if (subMenuList.size() == 0) {
				showToast(R.string.menu_nolimite);
				ll_first.setVisibility(View.VISIBLE);
				return;
			}
			menuList = new ArrayList<SubmenuModel>();
			menuList = subMenuList;
			content_gd.setVisibility(View.VISIBLE);
			ChangeView(submen_ll);
		}
		submenu = !submenu;
	}
	
	/**
	 * Routes a picked entry by id: "-2" connects the barcode scanner, "-506" shows the logout
	 * dialog, "-504" opens feedback, "-507" calls isExit, and any other id starts the entry's
	 * class. The pageparam extra, added when param is not -1, reaches only that last launch.
	 */
	private void dealWithMenu(List<SubmenuModel> list, int position){
		if (list.get(position).id.compareTo("-2") == 0) {
			MyBluetoothManager.getInstance(mContext).getBluetoothDevice(
					MyBluetoothManager.BluetoothDeviceType.BAR_CODE_SCANNER);// 扫描条码
		} else {
			Intent intent = new Intent();
			if (list.get(position).param != -1)
				intent.putExtra("pageparam", list.get(position).param);
			if (list.get(position).id.compareTo("-506") == 0) {
				showLogoutDialog();
			} else if (list.get(position).id.compareTo("-504") == 0) {
				showFeedback();
			} else if (list.get(position).id.compareTo("-507") == 0) {
				isExit();
			} else {
				intent.setClass(mContext,
						list.get(position).cls);
				mContext.startActivity(intent);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// A new SubMenus for each click, so each category list is built on a fresh instance rather
		// than on one used by an earlier click.
		SubMenus subMenus = new SubMenus(mContext);
		ll_first.setVisibility(View.VISIBLE);

		int viewId = v.getId();
		// A view id outside these six leaves menuList holding whatever it held before.
		if (viewId == R.id.btn_bills) {// 业务开单
			menuTitle = getRString(R.string.menu_bills);
			menuList = subMenus.Bills();
		} else if (viewId == R.id.btn_checkinginventory) {// 盘存盘点
			menuTitle = getRString(R.string.menu_checkinginventory);
			menuList = subMenus.Checkinginventory();
		} else if (viewId == R.id.btn_stockinspection) {// 库存检验
			menuTitle = getRString(R.string.menu_stockinspection);
			menuList = subMenus.Stockinspection();
		} else if (viewId == R.id.btn_search) {// 查询统计
			menuTitle = getRString(R.string.menu_search);
			menuList = subMenus.Search();
		} else if (viewId == R.id.btn_companyplatform) {// 公司平台
			menuTitle = getRString(R.string.menu_companyplatform);
			menuList = subMenus.Companyplatform();
		} else if (viewId == R.id.btn_sysmanagement) {// 系统管理
			menuTitle = getRString(R.string.menu_sysmanagement);
			menuList = subMenus.Sysmanagement();
		}
		
		// With nothing to offer, a toast replaces the dialog and the click ends here.
		if (menuList.size() == 0) {
			showToast(R.string.menu_nolimite);
			ll_first.setVisibility(View.VISIBLE);
			return;
		}
		DialogUtil.showItemDialog(mContext, menuList, menuTitle, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is a position in menuList, since the dialog is built from that same list.
				dealWithMenu(menuList, which);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The press acts only when isDoubleClickToBack returns true. It then moves the whole task
		// to the background rather than finishing this activity.
		if (isDoubleClickToBack(mContext)) {
			moveTaskToBack(true);
		}
	}

	// 获取用户反馈信息
	class agentListener implements Conversation.SyncListener {

		@Override
		public void onReceiveDevReply(List<DevReply> arg0) {
		}

		@Override
		public void onSendUserReply(List<Reply> arg0) {
		}

	}
}
