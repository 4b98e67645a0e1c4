/*
 * Lists sale-order bills and offers up to five saved bill templates of the current vchtype as
 * overflow menu items. onCreate fills the fixed menu ids and loads the templates from
 * dlyndxtemplet, sorted by name, and onCreateOptionsMenu pairs them with those ids by position.
 * Picking a template checks again that it exists and that the operator may use its customer, stock
 * and products, then opens the bill activity registered in billMap for vchtype with the template's
 * code and name. Coming back from that screen or from adding a bill reloads the templates,
 * rebuilds the menu and refreshes the list.
 */
package com.nordenia.wlbcommon.bills;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;

import java.util.ArrayList;
import java.util.List;

public class SaleOrderBillList extends BillList {
	/**
	 * mlist and menuList are matched by index: template i appears under menu id i, and
	 * onOptionsItemSelected uses the same index to find the template again.
	 */
	private List<BillTemplet> mlist=new ArrayList<BillTemplet>();
	private List<Integer> menuList=new ArrayList<Integer>();
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = new MenuInflater(getApplicationContext());
		menuInflater.inflate(R.menu.menu_billtempletlist, menu);
		if(vchtype==0)
			menu.findItem(R.id.abtn_add).setVisible(false);
		// Only five menu ids exist, so with more templates the first five are shown. The size check
		// keeps menuList.get(i) from running past those five ids.
		for(int i=0;i<mlist.size()&&i<menuList.size();i++){
			menu.findItem(menuList.get(i)).setVisible(true);
			menu.findItem(menuList.get(i)).setTitle(mlist.get(i).getName());
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// indexOf gives -1 for any item that is not one of the five template ids, such as
		// abtn_add, so those items go straight to super.
		int index=menuList.indexOf(itemId);
		if(index>-1)
		{
			// With no activity registered for this vchtype there is no bill screen to open, so it
			// returns false without reaching super.
			if(!billMap.containsKey(vchtype))
			{
				return false;
			}
			// mlist is only reloaded in onActivityResult, so the template is looked up again here
			// in case its row is no longer in dlyndxtemplet.
			if(!isExistsBilltemplet(mlist.get(index).getVchcode())){
				ToastUtil.showMessage(mContext, R.string.billtempletisnotexists);
				return false;
			}
			if(!checkBilltempletBaseinfoAuthority(mlist.get(index).getVchcode())){
				ToastUtil.showMessage(mContext, R.string.billtempletisnotbaseinforight);
				return false;
			}
			Intent intent = new Intent();
			intent.setClass(mContext, billMap.get(vchtype));
			intent.putExtra("vchtype", vchtype);
			intent.putExtra("vchcode", mlist.get(index).getVchcode());
			intent.putExtra("isBillTemplet", true);
			intent.putExtra("templetName", mlist.get(index).getName());
			// TO_BILLTEMPLET is also handled in onActivityResult, which reloads the templates
			// when this screen returns.
			startActivityForResult(intent, TO_BILLTEMPLET);
		}
		// Also reached after a template screen is started, so the parent still sees the selection.
		return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * 校验单据模板的资料权限（客户、仓库、商品）
	 */
	private boolean checkBilltempletBaseinfoAuthority(int vchcode)
	{
		if(Constants.ISMANAGER)
			//管理员不需要校验
			return true;
		else{
			// The query yields a row for each template line whose customer, stock or product has
			// no limit row for the operator, counted only for kinds whose control flag is passed
			// as '1'; zero rows means allowed. Example: with controlKtypeLimit false the stock
			// clause reads '0'='1' and never matches, even when sl.rowid is null.
			return db
					.getCount("SELECT 1 FROM dlyndxtemplet ndx INNER JOIN bakdlytemplet dly "
									+ "ON ndx.Vchcode = dly.Vchcode and ndx.Vchcode=? left join t_base_btypelimit bl on ndx.btypeid = bl.typeid and bl.loginid=? "
									+ " left join t_base_stocklimit sl on ndx.ktypeid = sl.typeid and sl.loginid=? "
									+ "left join t_base_ptypelimit pl on dly.ptypeid = pl.typeid and pl.loginid=? "
									+ "WHERE (?='1' and ndx.btypeid <> '' and bl.rowid is null )  "
									+ "or (?='1' and ndx.ktypeid <> '' and sl.rowid is null ) "
									+ "or (?='1' and dly.ptypeid <> '' and pl.rowid is null)",
							new String[] { vchcode + "", Constants.OPERATORID, Constants.OPERATORID, Constants.OPERATORID,
									controlCtypeLimit ? "1" : "0", controlKtypeLimit ? "1" : "0",
									controlPtypeLimit ? "1" : "0" }) == 0;
		}
	}
	
	/**
	 * 判断单据模板是否存在
	 */
	private boolean isExistsBilltemplet(int vchcode) {
		// Filtering on vchtype as well means a template of another bill type with the same vchcode
		// does not count.
		return db.isExistsBySQL("select 1 from dlyndxtemplet where vchtype=? and vchcode=?", new String[]{String.valueOf(vchtype),String.valueOf(vchcode)});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initMenuList();
		getTempletData();
	}

	private void initMenuList() {
		menuList.add(R.id.abtn_overflowmenu_templet1);
		menuList.add(R.id.abtn_overflowmenu_templet2);
		menuList.add(R.id.abtn_overflowmenu_templet3);
		menuList.add(R.id.abtn_overflowmenu_templet4);
		menuList.add(R.id.abtn_overflowmenu_templet5);
	}
	private void getTempletData(){
		// Replaces mlist each call; because rows are ordered by templetname, a menu slot can point
		// to a different template after a reload.
		mlist=db.queryForList(new SQLiteTemplate.RowMapper<BillTemplet>(){
			@Override
			public  BillTemplet mapRow(Cursor c, int index) {
				BillTemplet bt=new BillTemplet();
				bt.setVchcode(c.getInt(c.getColumnIndex("vchcode")));
				bt.setName(c.getString(c.getColumnIndex("templetname")));
				return bt;
			}
			
		}, "select vchcode,templetname from dlyndxtemplet where vchtype=? order by templetname",new String[]{String.valueOf(vchtype)});
	}
	/**
	 * Holds only what the menu title and the intent extras need.
	 */
	class BillTemplet{
		private int vchcode;
		private String name;
		public int getVchcode() {
			return vchcode;
		}
		public void setVchcode(int vchcode) {
			this.vchcode = vchcode;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case TO_BILLTEMPLET:
		case TO_ADD_BILL:
			getTempletData();
			// Makes onCreateOptionsMenu run again so the titles match the reloaded mlist.
			invalidateOptionsMenu();
			refreshList();
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
}
