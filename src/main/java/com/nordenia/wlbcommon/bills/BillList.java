/*
 * Lists stored bills of one voucher type, or of several types together when no type is passed, in
 * a paged table with a checkbox column, and opens, submits or deletes them. onCreate reads the
 * voucher type and the user's permission and server limit flags, then builds the table; each
 * load-more request runs getBillListData, which appends matching rows to mListItem, the list
 * shared by the adapter and the list view. Opening a bill picks the bill screen through billMap,
 * checks the menu permission in menulimit, and starts it with TO_ADD_BILL. Returning from that
 * screen, submitting and deleting all end in refreshList.
 */
package com.nordenia.wlbcommon.bills;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.adapter.TableAdapter;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.util.DialogFactory;
import com.nordenia.wlbmiddleware.view.LoadMoreListView;
import com.nordenia.wlbmiddleware.view.MyHorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses can change the title, the table columns, the extras sent to a bill screen and the
 * submit step through the protected hooks.
 */
public class BillList extends ActivitySupportParent implements View.OnClickListener {
	protected LoadMoreListView listView;
	protected TableAdapter tableAdapter;
	protected CheckBox checkbox_All;
	protected Button btnNew;
	protected Button btnView;
	private Button btnSubmit;
	private Button btnDelete;
	protected Map<Integer, Class<?>> billMap;
	/**
	 * Voucher type from the "pageparam" extra; 0 means the mixed list of every type in vchtypeStr,
	 * and any other value restricts the query to that type alone.
	 */
	protected Integer vchtype;
    protected boolean canViewOther = false;
	/**
	 * Row maps hold display strings plus the raw "vchtype" and "vchcode" ints that the open,
	 * submit and delete actions need.
	 */
	protected List<Map<String, Object>> mListItem = new ArrayList<Map<String, Object>>();
	/**
	 * Inlined into both queries as the SQL IN list when vchtype is 0; its codes match the keys of
	 * billMap.
	 */
	protected String vchtypeStr = "150,151,11,45,21";  //进货订单、销售订单、销售单、销售退货单、调拨单
	
	//服务器端参数
	protected boolean controlPtypeLimit = false;
	/**
	 * When one of these flags is set, the queries hide bills that use a customer, supplier, stock
	 * or product outside the user's limit tables.
	 */
	protected boolean controlCtypeLimit = false;
	protected boolean controlVtypeLimit = false;
	protected boolean controlKtypeLimit = false;
	
	
	/**
	 * Hook for subclasses; enables the up arrow as well as setting the title.
	 */
	protected void setViewTitle(){
		getActionBar().setTitle(R.string.billlist);
		//显示向上箭头
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(getApplicationContext());
		inflater.inflate(R.menu.menu_billlist, menu);
		// With vchtype 0 the list mixes several types, so there is no single bill screen to add to
		// and the add action is hidden.
		if(vchtype == 0) {
			//空白单，不允许增加
			MenuItem ai = menu.findItem(R.id.abtn_add);
			ai.setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Both the menu and the button listener in onClick lead to the same newBill, doSubmit and
		// deleteBill methods.
		if (id == R.id.abtn_add) {
			newBill();
		} else if (id == R.id.abtn_overflowmenu_commit) {
			doSubmit();
		} else if (id == R.id.abtn_overflowmenu_delete) {
			deleteBill();
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill_list);
		setViewTitle();
		
		// vchtype, checkbox_All and the permission and limit flags are all set before
		// initListView, because initListView calls refreshList and getBillListData reads every one
		// of them.
		vchtype = this.getIntent().getIntExtra("pageparam", 0);
		
		checkbox_All = (CheckBox)findViewById(R.id.checkBox_all);
	    checkbox_All.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				refreshList();
			}
		});
		
		//看单权限信息
		canViewOther = getHasLimit(getRString(R.string.BillList_permission_scanbill));
		
		//对应服务器端控制信息
		controlPtypeLimit = getServerConfigByBoolean(getRString(R.string.basic_cunhuo));
		controlCtypeLimit = getServerConfigByBoolean(getRString(R.string.basic_kehu));
		controlVtypeLimit = getServerConfigByBoolean(getRString(R.string.basic_gongyingshang));
		controlKtypeLimit = getServerConfigByBoolean(getRString(R.string.basic_cangku));
		
		// billMap is filled after the table is built; it is needed only when a bill is opened or
		// added.
		initListView();
		initBillDictionary();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	protected void initBillDictionary(){
		// Maps a voucher type code to its bill screen; a code missing here makes newBill and
		// viewBill do nothing.
		billMap = new HashMap<Integer, Class<?>>();
		billMap.put(150, PurchasesOrderBill.class);
		billMap.put(151, SaleOrderBill.class);
		billMap.put(11, SaleBill.class);
		billMap.put(45, SaleBackBill.class);
		billMap.put(21, TransferringBill.class);
	}
	
	protected void initTableAdapterField() {
		// Keys must match the keys put in each row map by getBillListData; the numbers are column
		// widths, and columns without one take the adapter default.
		tableAdapter.addField("date", getRString(R.string.BillList_sub_fielddate), 150);
		tableAdapter.addField("bfullname", getRString(R.string.BillList_sub_fieldbfullname));
		tableAdapter.addField("status", getRString(R.string.BillList_sub_fieldstatus),150);
		tableAdapter.addField("qty", getRString(R.string.BillList_sub_fieldqty), 80);
		tableAdapter.addField("total", getRString(R.string.BillList_sub_fieldtotal), 150);
		tableAdapter.addField("vchname", getRString(R.string.BillList_sub_fieldvchname), 200);
		tableAdapter.addField("loginname", getRString(R.string.BillList_sub_fieldloginname), 150);
		tableAdapter.addField("summary", getRString(R.string.BillList_sub_fieldsummary));
		
	}

	private void initListView() {
		listView = (LoadMoreListView) findViewById(R.id.ListView01);
		tableAdapter = new TableAdapter(this, listView, true);
		// The checkbox column is stored under "checked", which every new row starts as false.
		tableAdapter.addField(TableAdapter.ColType.CHECK, "checked", "", 70, true);
		initTableAdapterField();
			
		tableAdapter.initAdapter((LinearLayout)findViewById(R.id.title_layout));
		// The adapter and the list view get the same mListItem instance, so rows added by
		// getBillListData show without copying.
		tableAdapter.setTableData(mListItem);
		
		listView.setListItem(mListItem);
		listView.setAdapter(tableAdapter);
		
		MyHorizontalScrollView sc = (MyHorizontalScrollView) findViewById(R.id.HorizontalScrollView01);
		listView.setHorizontalScrollView(sc);
		
		// Sizes the load-more footer to the full table width so it spans the horizontally scrolled
		// columns.
		listView.setFootViewWidth(tableAdapter.getViewWidth());
		listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore(int addCount) {
				// addCount is passed on to queryForList together with the page size of 20.
				getBillListData(addCount);
			}
		});

		refreshList();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Opens the clicked row by its position in mListItem, not by the adapter's
				// selection as viewBill() does.
				viewBill(arg2);
			}
		});
	}

	protected void getBillListData(int addCount) {
		// Order matters: the values fill the placeholders in sequence, four login ids for the
		// limit joins, vchtype twice, the check box, canViewOther and the login id, then the
		// customer, supplier, stock, second-stock and product flags. For example, with vchtype 0,
		// "0"='0' holds and every type in vchtypeStr is listed; with the box checked, "1"='0'
		// fails, so only bills with submitcount 0 remain.
		String[] params = {Constants.OPERATORID,
                Constants.OPERATORID,Constants.OPERATORID,Constants.OPERATORID,String.valueOf(vchtype),String.valueOf(vchtype),
		        checkbox_All.isChecked() ? "1": "0", 
		        canViewOther  ? "1" : "0",Constants.OPERATORID,
        		controlCtypeLimit?"1":"0",controlVtypeLimit?"1":"0",
        		controlKtypeLimit?"1":"0",controlKtypeLimit?"1":"0",controlPtypeLimit?"1":"0"
		};
		// Each limit join matches a row only when the user holds that customer, stock or product;
		// a null rowid therefore means no permission, and an empty id always passes. Transfers
		// (type 21) skip the second-stock check, and any bill with one detail line outside the
		// product limit is dropped through the bak subquery.
		String sql = "select a.date,a.vchtype,a.vchcode,b.fullname as bfullname,a.submitcount,c.qty,c.total," +
				"d.vchname,f.loginname,a.summary from dlyndx a " +
				"left join t_base_btype b on a.btypeid=b.typeid " +
				"left join (select vchcode,sum(qty) as qty,sum(total) as total from bakdly group by vchcode) c on c.vchcode=a.vchcode " +
				"left join t_base_vchtype d on a.vchtype=d.vchtype " + 
				"left join t_sys_loginuser f on a.loginid=f.loginid " + 
				"left join t_base_btypelimit bl on a.btypeid = bl.typeid and bl.loginid=? " +
				"left join t_base_stocklimit sl on a.ktypeid = sl.typeid and sl.loginid=? " +
				"left join t_base_stocklimit sl2 on a.ktypeid2 = sl2.typeid and sl2.loginid=? "+
				"left join (select distinct vchcode from bakdly dly "+
                "           left join t_base_ptypelimit pl "+
                "           on dly.ptypeid = pl.typeid and pl.loginid=? "+
                "           where dly.ptypeid <> '' and pl.rowid is null) bak on a.vchcode=bak.vchcode "+
				"where ((?='0' and a.vchtype in ("+vchtypeStr+")) or ?=a.vchtype) and "+
                "(?='0' or a.submitcount=0) and "+
                "(?='1' or a.loginid = ?) and " +
				"(d.saletype=0 or " +
				"(d.saletype=1 and (?='0' or a.btypeid = '' or not bl.rowid is null)) or " +
				"(d.saletype=-1 and (?='0' or a.btypeid = '' or not bl.rowid is null))) and "+
				"(?='0' or a.ktypeid = '' or not sl.rowid is null) and "+
				"(a.vchtype = 21 or (a.vchtype <> 21 and (?='0' or a.ktypeid2 = '' or not sl2.rowid is null)) ) and " +
				"(?='0' or bak.vchcode is null)";

		// Rows are appended, not replaced, so successive load-more calls grow the same list.
		mListItem.addAll(db.queryForList(new SQLiteTemplate.RowMapper<Map<String, Object>>() {

			@Override
			public Map<String, Object> mapRow(Cursor cur, int index) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("checked", false);
				map.put("date", cur.getString(cur.getColumnIndex("date")));
				map.put("bfullname", cur.getString(cur.getColumnIndex("bfullname")));
				// Status text is either the unsubmitted label or the submit-times format string
				// filled with submitcount, e.g. 2 for a bill sent twice.
				int submitcount = cur.getInt(cur.getColumnIndex("submitcount"));
				if (submitcount==0)
				    map.put("status", getRString(R.string.BillList_sub_unsubmit));
				else
				    map.put("status", String.format(getRString(R.string.BillList_sub_submittimes),submitcount));
				// Zero quantity and total are turned into empty cells by the ComFunc helpers.
				map.put("qty", ComFunc.QtyZeroToEmpty(cur.getDouble(cur.getColumnIndex("qty"))));
				map.put("total", ComFunc.TotalZeroToEmpty(cur.getDouble(cur.getColumnIndex("total"))));
				map.put("vchname", cur.getString(cur.getColumnIndex("vchname")));
				map.put("loginname", cur.getString(cur.getColumnIndex("loginname")));
				map.put("summary", cur.getString(cur.getColumnIndex("summary")));
				
				// Kept only for the actions; these keys are not table columns.
				map.put("vchtype", cur.getInt(cur.getColumnIndex("vchtype")));
				map.put("vchcode", cur.getInt(cur.getColumnIndex("vchcode")));
				return map;
			}
		}, sql, params, addCount, 20));
		
		// Same joins and WHERE clause as the list query, so the shared params array binds
		// identically and the count matches what paging can reach.
		String checksql = "select a.vchcode from dlyndx a " +
				"left join t_base_vchtype d on a.vchtype=d.vchtype " + 
				"left join t_base_btypelimit bl on a.btypeid = bl.typeid and bl.loginid=? " +
				"left join t_base_stocklimit sl on a.ktypeid = sl.typeid and sl.loginid=? " +
				"left join t_base_stocklimit sl2 on a.ktypeid2 = sl2.typeid and sl2.loginid=? "+
				"left join (select distinct vchcode from bakdly dly "+
                "           left join t_base_ptypelimit pl "+
                "           on dly.ptypeid = pl.typeid and pl.loginid=? "+
                "           where dly.ptypeid <> '' and pl.rowid is null) bak on a.vchcode=bak.vchcode "+
				"where ((?='0' and a.vchtype in ("+vchtypeStr+")) or ?=a.vchtype) and "+
                "(?='0' or a.submitcount=0) and "+
                "(?='1' or a.loginid = ?) and " +
				"(d.saletype=0 or " +
				"(d.saletype=1 and (?='0' or a.btypeid = '' or not bl.rowid is null)) or " +
				"(d.saletype=-1 and (?='0' or a.btypeid = '' or not bl.rowid is null))) and "+
				"(?='0' or a.ktypeid = '' or not sl.rowid is null) and "+
				"(a.vchtype = 21 or (a.vchtype <> 21 and (?='0' or a.ktypeid2 = '' or not sl2.rowid is null)) ) and " +
				"(?='0' or bak.vchcode is null)";
		int totalCount = db.getCount(checksql,params);
		// The total lets the list view know whether more pages remain.
		listView.loadComplete(totalCount);

	}
	
	@Override
	public void onClick(View v) {
		if (v == btnNew) {// 新增事件
			newBill();
		} else if (v == btnView) {
			viewBill();
		} else if (v == btnSubmit) {
			doSubmit();
		} else if (v == btnDelete) {
			deleteBill();
		}
	}
	
	protected void newBill() {
		// With vchtype 0 or any other code not in billMap, nothing is started.
		if (billMap.containsKey(vchtype)) {
			Intent intent = new Intent();
			intent.setClass(mContext, billMap.get(vchtype));
			intent.putExtra("vchtype", vchtype);
			// New and view both use TO_ADD_BILL, and any return with it reloads the list
			// whatever the result code.
			startActivityForResult(intent, TO_ADD_BILL);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return from a bill screen opened with TO_ADD_BILL reloads the list, saved or not.
		if (requestCode == TO_ADD_BILL) {
			refreshList();
		}
		super.onActivityResult(requestCode, resultCode, data);

	}
	
	/**
	 * Returns false and shows a toast when the voucher type has a menu id but the user has no
	 * matching row in t_base_menulimit; types without a menu id pass. For example, 151 maps to
	 * "4", so a sale order opens only if ("4", operator id) exists.
	 */
	private boolean menulimit(int vchtype){
        boolean result = true;
        String menuid = String.valueOf(vchtype);
        switch (vchtype){
            case 150:
                menuid="1";
                break;
            case 34:
                menuid="2";
                break;
            case 6:
                menuid="3";
                break;
            case 151:
                menuid="4";
                break;
            case 11:
                menuid="5";
                break;
            case 45:
                menuid="6";
                break;
            case 4:
                menuid="7";
                break;
            case 21:
                menuid="8";
                break;
            case 10000:
                menuid="11";
                break;
            case 10001:
                menuid="12";
                break;
            case 10002:
                menuid="13";
                break;
            case 10003:
                menuid="14";
                break;
            case 10004:
                menuid="15";
                break;
            case 10005:
                menuid="16";
                break;
            default:
                menuid="0";
                break;
        }
        if(!menuid.equals("0")){
            boolean menurlt = db.isExistsBySQL("select 1 from t_base_menulimit where menuid = ? and loginid = ?", new String[] { menuid, Constants.OPERATORID });
            if (!menurlt) {
                result = false;

                ToastUtil.showMessage(mContext, WlbMiddlewareApplication.getInstance().getString(R.string.BillFactory_msg_no_limit));

            }
        }

        return result;
	}
	
	private void viewBill(){
		// Uses the adapter's selected row rather than the checkbox column.
		Map<String, Object> map = tableAdapter.getSelectedRowData();
		if (map == null) {
			ToastUtil.showMessage(mContext, R.string.chooseonebill);
			return;
		}

		// The lookup works because "vchtype" was stored as an Integer, which equals the Integer
		// keys of billMap.
		if (billMap.containsKey(map.get("vchtype"))) {
            if (!menulimit(Integer.parseInt(map.get("vchtype").toString()))) return;
			Intent intent = new Intent();
			intent.setClass(mContext, billMap.get(map.get("vchtype")));
			intent.putExtra("vchtype", Integer.parseInt(map.get("vchtype").toString()));
			intent.putExtra("vchcode", Integer.parseInt(map.get("vchcode").toString()));
			// Hook for subclasses to add extras before the bill screen starts.
			diffViewBillParam(map,intent);
			startActivityForResult(intent, TO_ADD_BILL);
		}
	}

	private void viewBill(int pos){
		Map<String, Object> map = mListItem.get(pos);
		if (map == null) {
			ToastUtil.showMessage(mContext, R.string.chooseonebill);
			return;
		}

		if (billMap.containsKey(map.get("vchtype"))) {
            if (!menulimit(Integer.parseInt(map.get("vchtype").toString()))) return;
			Intent intent = new Intent();
			intent.setClass(mContext, billMap.get(map.get("vchtype")));
			intent.putExtra("vchtype", Integer.parseInt(map.get("vchtype").toString()));
			intent.putExtra("vchcode", Integer.parseInt(map.get("vchcode").toString()));
			diffViewBillParam(map,intent);
			startActivityForResult(intent, TO_ADD_BILL);
		}
	}
	
	protected void diffViewBillParam(Map<String, Object> map,Intent intent){
	}
	
	protected void doSubmit() {
		// Submit needs at least one checked row; the selected row alone is not enough.
		if (tableAdapter.getHasItemChecked() == false) {
			ToastUtil.showMessage(mContext, R.string.nobilltosumbit);
			return;
		}

		submitToServer();
	}
	
	protected void submitToServer() {
		
		// The vchcodes come from the checked rows; SubmitSuccess reloads the list once the submit
		// succeeds.
		BillFactory bf = new BillFactory(mContext,db);
		bf.submitBill(getCheckedRowVchcode(), "SubmitBill",false,new SubmitSuccess());
		
	}
	
	protected void refreshList(){
		listView.refresh();
	}
	
	private void deleteBill() {
		// Deletes act on checked rows and ask for confirmation first.
		if (tableAdapter.getHasItemChecked() == false) {
			ToastUtil.showMessage(mContext, R.string.nobilltodelete);
			return;
		}
		
		DialogFactory.confirm(mContext, getRString(R.string.BillList_sub_delete),new DialogInterface.OnClickListener() {
        	
            public void onClick(DialogInterface dialog, int which) {
            	// The list reloads only after deleteSelectBill returns, so deleted rows drop out
            	// of the reload.
            	deleteSelectBill();
            	refreshList();
            }
        });
	}
	
	protected void deleteSelectBill(){
		BillFactory bf = new BillFactory(mContext,db);
		bf.deleteBill(getCheckedRowVchcode());
	}
	
	protected List<Integer> getCheckedRowVchcode() {
		List<Integer> ll = new ArrayList<Integer>();
		// Walks every adapter row and collects the vchcode of each one whose checkbox is set;
		// returns an empty list when none are checked.
		for (int i = 0; i < tableAdapter.getCount(); i++) {
			if (tableAdapter.getRowIsChecked(i)) {
				ll.add(tableAdapter.getCellValueByInt("vchcode", i));
			}
		}

		return ll;
	}
	
	/**
	 * Callback handed to BillFactory so that a successful submit reloads the list with its new
	 * status.
	 */
	public class SubmitSuccess implements BillFactory.OnSumbitSuccsessListener{
		@Override
		public void OnSumbitSuccsess() {

			refreshList();
		}
	}

}
