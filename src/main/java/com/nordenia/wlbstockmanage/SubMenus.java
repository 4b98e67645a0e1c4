/*
 * Builds the stock module's menu entries per category. Each public method appends entries through
 * the inherited addMenu or addMenuByParam to the inherited list and returns that list. Each entry
 * carries an id, label, icon and target activity, and addMenuByParam also takes a trailing int.
 * StockManageMainActivity creates a fresh instance per button press and calls one category method,
 * while GetAllMenu calls all six in turn and merges them. Some entries depend on local database
 * settings, read through the inherited db at build time.
 */
package com.nordenia.wlbstockmanage;

import android.content.Context;

import com.nordenia.wlbcommon.bills.SaleOrderBillList;
import com.nordenia.wlbcommon.oa.NoticesListActivity;
import com.nordenia.wlbcommon.report.PSaleReportCound;
import com.nordenia.wlbcommon.search.SearchProjectActivity;
import com.nordenia.wlbmiddleware.SubMenusParent;
import com.nordenia.wlbmiddleware.model.SubmenuModel;
import com.nordenia.wlbmiddleware.plugin.PluginMainActivity;
import com.nordenia.wlbmiddleware.sysmanagement.AboutActivity;
import com.nordenia.wlbmiddleware.sysmanagement.LogoutActivity;
import com.nordenia.wlbmiddleware.sysmanagement.UserFreedBack;
import com.nordenia.wlbstockmanage.bills.StockManageBillList;
import com.nordenia.wlbstockmanage.inspection.InspectionList;
import com.nordenia.wlbstockmanage.report.StockManageDraftReportCound;
import com.nordenia.wlbstockmanage.report.StockManagePBuyReportCound;
import com.nordenia.wlbstockmanage.stockcheck.StockCheckBillList;
import com.nordenia.wlbstockmanage.sysmanagement.UsersConfig;

import java.util.ArrayList;
import java.util.List;

public class SubMenus extends SubMenusParent {

	Context mContext;

	/**
	 * Keeps its own reference to the context as well as handing it to the parent.
	 */
	public SubMenus(Context mContext) {
		super(mContext);
		this.mContext = mContext;
	}

	/**
	 * Returns the inherited list itself rather than a copy. Calling another category on the same
	 * instance without resetting list would therefore mix both categories, which is why GetAllMenu
	 * resets it between calls.
	 */
	public List<SubmenuModel> Bills() {
		addMenuByParam("1",
				R.string.menu_detail_purchasesorder,
				R.drawable.submenu_purchasesorder, StockManageBillList.class,
				150);
		addMenuByParam("2",
				R.string.menu_detail_billpurchase,
				R.drawable.submenu_billpurchase, StockManageBillList.class, 34);
		addMenuByParam("3",
				R.string.menu_detail_billpurchaseback,
				R.drawable.submenu_billpurchaseback,
				StockManageBillList.class, 6);
		addMenuByParam("4",
				R.string.menu_detail_billsaleorder,
				R.drawable.submenu_saleorder, SaleOrderBillList.class, 151);
		addMenuByParam("5", R.string.menu_detail_billsale,
				R.drawable.submenu_sale, StockManageBillList.class, 11);
		addMenuByParam("6",
				R.string.menu_detail_billsaleback,
				R.drawable.submenu_saleback, StockManageBillList.class, 45);
		addMenuByParam("8", R.string.menu_detail_billallot,
				R.drawable.submenu_allot, StockManageBillList.class, 21);
		addMenuByParam("9",
				R.string.menu_detail_billlist, R.drawable.submenu_billlist,
				StockManageBillList.class, 0);

		// 获取系统的配置信息
		boolean bconnectbluetooth = db
				.getBooleanFromSQL(
						"select value from t_sys_config where name = 'blinkbluetooth'",
						null);
		// A "-2" entry is added only when the blinkbluetooth config row reads true. Its class is
		// null because the main activity handles "-2" by connecting the barcode scanner instead of
		// launching anything.
		if (bconnectbluetooth)
			addMenuByParam("-2",
					R.string.menu_detail_selectbluetooth, R.drawable.lanya,
					null, 0);

		return list;
	}

	public List<SubmenuModel> Checkinginventory() {
		addMenuByParam("10",
				R.string.menu_detail_stockcheck,
				R.drawable.submenu_check, StockCheckBillList.class, 500);
		return list;

	}

	/**
	 * All seven fixed entries share InspectionList and are told apart only by the trailing int.
	 * The same Bluetooth entry as in Bills is appended last under the same condition.
	 */
	public List<SubmenuModel> Stockinspection() {
		addMenuByParam("11",
				R.string.menu_detail_inspection_buyorder,
				R.drawable.submenu_inspection_buyorder, InspectionList.class,
				10000);
		addMenuByParam("12",
				R.string.menu_detail_inspection_buy,
				R.drawable.submenu_inspection_buy, InspectionList.class, 10001);
		addMenuByParam("13",
				R.string.menu_detail_inspection_buyback,
				R.drawable.submenu_inspection_buyback, InspectionList.class,
				10002);
		addMenuByParam("14",
				R.string.menu_detail_inspection_saleorder,
				R.drawable.submenu_inspection_saleorder, InspectionList.class,
				10003);
		addMenuByParam("15",
				R.string.menu_detail_inspection_sale,
				R.drawable.submenu_inspection_sale, InspectionList.class, 10004);
		addMenuByParam("16",
				R.string.menu_detail_inspection_saleback,
				R.drawable.submenu_inspection_saleback, InspectionList.class, 10005);
		addMenuByParam("17",
				R.string.menu_detail_inspection_list,
				R.drawable.submenu_inspection_list, InspectionList.class, 0);

		// 获取系统的配置信息
		boolean bconnectbluetooth = db
				.getBooleanFromSQL(
						"select value from t_sys_config where name = 'blinkbluetooth'",
						null);
		if (bconnectbluetooth)
			addMenuByParam("-2",
					R.string.menu_detail_selectbluetooth, R.drawable.lanya,
					null, 0);
		return list;
	}

	/**
	 * The search-project entry goes through addMenu with no int. The report entries reuse one
	 * class per pair, with ints 0 and 1 or 1 and 2, so only that value separates each pair.
	 */
	public List<SubmenuModel> Search() {
		addMenu("100",
				R.string.menu_detail_searchproject,
				R.drawable.submenu_searchproject, SearchProjectActivity.class);
		addMenuByParam("102",
				R.string.menu_detail_search_draft,
				R.drawable.submenu_search_draft, StockManageDraftReportCound.class, 0);
		addMenuByParam("103",
				R.string.menu_detail_search_process,
				R.drawable.submenu_search_process, StockManageDraftReportCound.class, 1);
		addMenuByParam("200",
				R.string.report_pbuy, R.drawable.submenu_report_pbuy,
				StockManagePBuyReportCound.class, 1);// 供应商
		addMenuByParam("201",
				R.string.report_vbuy, R.drawable.submenu_report_vbuy,
				StockManagePBuyReportCound.class, 2);// 供应商
		addMenuByParam("202",
				R.string.report_psale, R.drawable.submenu_report_psale,
				PSaleReportCound.class, 1);// 客户
		addMenuByParam("203",
				R.string.report_csale, R.drawable.submenu_report_csale,
				PSaleReportCound.class, 2);// 客户
		return list;
	}

	public List<SubmenuModel> Companyplatform() {
		addMenu("803",
				R.string.menu_detail_noticeinfo,
				R.drawable.submenu_noticesinfo, NoticesListActivity.class);
		return list;
	}

	/**
	 * The ids -504, -506 and -507 are intercepted by the main activity's dealWithMenu before any
	 * launch, which is why the exit entry can carry a null class. -505 and -508 are launched
	 * normally.
	 */
	public List<SubmenuModel> Sysmanagement() {
		addMenu("501",
				R.string.menu_detail_userset, R.drawable.submenu_userset,
				UsersConfig.class);// 用户设置

		addMenu("-504",
				R.string.menu_detail_userfreedback,
				R.drawable.submenu_userfreedback, UserFreedBack.class);// 用户反馈
		addMenu("-505",
				R.string.menu_detail_about, R.drawable.submenu_about,
				AboutActivity.class);// 关于
		addMenu("-506",
				R.string.menu_detail_cancellation,
				R.drawable.submenu_cancellation, LogoutActivity.class);// 注销用户
		addMenu("-507", R.string.exit,
                R.drawable.submenu_exit, null);	// 退出系统
		// The plugin entry is added only when the server config value hasplugin equals the string
		// "1".
		if (db.getStringFromSQL("select value from t_sys_serverconfig where name = 'hasplugin' ", null).equals("1"))
			addMenu("-508", R.string.plugin,
					R.drawable.submenu_cancellation, PluginMainActivity.class);
		return list;
	}

	/**
	 * Concatenates every category in the order shown, resetting list after each call so no
	 * category repeats an earlier one. Any exception ends collection silently and returns the
	 * categories gathered so far.
	 */
	@Override
	public List<SubmenuModel> GetAllMenu() {
		List<SubmenuModel> listAll = new ArrayList<SubmenuModel>();
		try {
			listAll.addAll(Bills());
			list = new ArrayList<SubmenuModel>();
			listAll.addAll(Checkinginventory());
			list = new ArrayList<SubmenuModel>();
			listAll.addAll(Stockinspection());
			list = new ArrayList<SubmenuModel>();
			listAll.addAll(Search());
			list = new ArrayList<SubmenuModel>();
			listAll.addAll(Companyplatform());
			list = new ArrayList<SubmenuModel>();
			listAll.addAll(Sysmanagement());
		} catch (Exception ex) {
		}
		return listAll;
	}

}
