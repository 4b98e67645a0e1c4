/*
 * Lists bills from the server a page at a time, filtered by the extras the caller passes in. When
 * the user taps a bill, it downloads all of that bill's lines. It then writes one header row to
 * inspectiondlyndx and one row per line to inspectionbakdly in a single transaction, returns the
 * new local header id and the bill's header fields as the activity result, and finishes. A bill
 * that already has a local header row is only downloaded again after the user confirms, and its
 * old rows are deleted first. The tap handler stores the bill's code and type in sourcevchcode and
 * sourcevchtype, which the delete and both inserts read; the header insert sets inspectionVchcode,
 * which every line row and the result intent then use.
 */
package com.nordenia.wlbstockmanage.bills;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.adapter.TableAdapter;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;
import com.nordenia.wlbmiddleware.view.LoadMoreListView;
import com.nordenia.wlbmiddleware.view.MyHorizontalScrollView;
import com.nordenia.wlbstockmanage.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载单据
 */
public class DownloadBillActivity extends ActivitySupportParent {

	private TableAdapter tableAdapter;
	private LoadMoreListView listView;
	private LinearLayout ll_head;
	/**
	 * Type sent to the server in postParams, derived from inspectionVchtype by getVchtype.
	 */
	private Integer vchtype = 0;
	private Integer vchcode = 0;
	/**
	 * Unmapped type from the "vchtype" extra; addTableField picks its partner column labels by it,
	 * and both local inserts store it as vchtype.
	 */
	private Integer inspectionVchtype = 0;
	
	/**
	 * Static, so every instance shares these; getCound overwrites them from the intent extras on
	 * each onCreate.
	 */
	private static String  startDate        = Constants.STARTDATE ;
	private static String  endDate        = Constants.ENDDATE ;
	/**
	 * Body of the detail request; postDetailParams must fill it before getListDetailData runs,
	 * because that request's parameter callback reads it.
	 */
	private JSONObject JSONObjectDetailParams ;
	
	private final static int RESULT_BUYORDERINSPECTION    = 101 ;
	
	/**
	 * Row id returned by the header insert in insertInspectiondlyndx; each line row stores it as
	 * vchcode, and the result intent returns it.
	 */
	private long inspectionVchcode = 0;							// 质检单号
	
	private String btypeid = "" ;
	private String ktypeid = "" ;
	private String  number = "";
	
	/**
	 * Offset handed in by the list's load-more callback and sent with the next header request.
	 */
	protected int pageIndex = 0;      // 第一次默认加载数据
	protected int pageSize = 20;
	
	String[] billtypeArray;

	/**
	 * Header rows parsed by setListData, with each new page appended; the same list is passed to
	 * the adapter and to the list view in initListView.
	 */
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>(); // 单据数据
	/**
	 * Line rows of the tapped bill, refilled by downloadData and written out by saveToLocal.
	 */
	private List<HashMap<String, Object>> mListDetail = new ArrayList<HashMap<String, Object>>(); // 单据数据
	/**
	 * Server function for the header list; the line request names its own function,
	 * "GetBillValidateDly".
	 */
	private String FuncType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		FuncType = "GetBillValidateNdx";
		
		setContentView(R.layout.activity_downloadbillactivity);
		
		// getCound must run before initListView, because addTableField chooses column labels from
		// the inspectionVchtype it sets.
		getCound();
		
		initListView();
		setupListView();
	}
	

	/**
	 * 初始化列表
	 */
	private void initListView() {
		listView = (LoadMoreListView) findViewById(R.id.listView);
		tableAdapter = new TableAdapter(this, listView,true);

		// Fields are added before initAdapter is given the title layout, and the footer width
		// below is read from the adapter only after that.
		addTableField(); // 增加字段
		tableAdapter.initAdapter((LinearLayout) findViewById(R.id.title_layout));

		tableAdapter.setTableData(mList); // 设置数据

		listView.setAdapter(tableAdapter);
		listView.setListItem(mList);
		listView.setHorizontalScrollView((MyHorizontalScrollView) findViewById(R.id.HorizontalScrollView01));
		
		// 设置脚布局的宽度
		listView.setFootViewWidth(tableAdapter.getViewWidth());
		
		
		getActionBar().setTitle(R.string.downloadbillactivity);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * 单据列表Item点击监听
	 */
	private void setupListView() {

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				DownloadBillActivity.this.onListItemClick(position);
			}
		});

		// ListView滚动监听
		listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore(int offset) {
				// The list supplies the offset; it is kept in pageIndex so that both postParams
				// and the request parameters send it.
				pageIndex = offset;
				getListData();
			}
		});
		refreshListView();
	}

	/**
	 * 根据下载类型转换vchtype
	 * @param vchtype 下载类型
	 * @return 真正的vchtype
	 */
	private int getVchtype(int vchtype) {
		// The parameter shadows the field. Values outside 10000 to 10005 come back unchanged, so
		// 10004 returns 11 while 7 returns 7.
		switch (vchtype) {
		case 10000:
			vchtype = 150;
			break;
		case 10001:
			vchtype = 34;
			break;
		case 10002:
			vchtype = 6;
			break;
		case 10003:
			vchtype = 151;
			break;

		case 10004:
			vchtype = 11;
			break;
		case 10005:
			vchtype = 45;
			break;
		}
		return vchtype;
	}
	/**
	 * ListView Item单击监听
	 * @param listLocation ListView的Item位置
	 */
	protected void onListItemClick(int listLocation) {
		Map<String,Object> map = new  HashMap<String, Object>();
		map = mList.get(listLocation);

		// These fields are read later by isFinished, deleteInspectionBill and both insert methods,
		// so they must be set before any of those run.
		sourcevchcode  = Integer.parseInt( map.get("vchcode").toString()) ;
		sourcevchtype  = Integer.parseInt( map.get("vchtype").toString()) ;
		
		// An already downloaded bill goes through the confirmation dialog. Otherwise the detail
		// parameters are built first, because the detail request reads them.
		if(isFinished(sourcevchcode,sourcevchtype)){
			showMessage(map); 
		}else{
			postDetailParams(map);
			getListDetailData(map);
		}
	}
	
	/**
	 * 刷新列表
	 */
	private void refreshListView() {
		listView.refresh();
	}

	private Integer sourcevchcode = 0;
	private Integer sourcevchtype = 0;
	private Integer sourcedlyorder = 0;
	
	protected void getCound() {
		// A missing extra gives 0 here, which getVchtype passes through unchanged; the string
		// extras are null when absent.
		inspectionVchtype = getIntent().getIntExtra("vchtype", 0);
		vchtype = getVchtype( inspectionVchtype );
		startDate = getIntent().getStringExtra("startDate");
		endDate = getIntent().getStringExtra("endDate");
		number = getIntent().getStringExtra("number");
		btypeid = getIntent().getStringExtra("btypeid");
		ktypeid = getIntent().getStringExtra("ktypeid");

	
	}
	
	/**
	 * 为列表设置字段
	 */
	protected void addTableField() {

		// 添加隐藏字段
		tableAdapter.addField(TableAdapter.ColType.STRING, "vchcode", "", 0, false);
		tableAdapter.addField(TableAdapter.ColType.STRING, "vchtype", "", 0, false);

		tableAdapter.addField("number", getRString(R.string.billnumber),320);
		tableAdapter.addField("date",getRString(R.string.billdate));
		
		// Both label sets map to the same busercode and bfullname data keys; any other type gets
		// no partner columns.
		switch(inspectionVchtype){
		case 10000 :
		case 10001 :
		case 10002 :
			// 添加可见字段
			tableAdapter.addField("busercode",getRString(R.string.field_busercode));
			tableAdapter.addField("bfullname",getRString(R.string.field_bfullname));
			break;
		case 10003 :
		case 10004 :
		case 10005 :
			tableAdapter.addField("busercode",getRString(R.string.field_cusercode));
			tableAdapter.addField("bfullname",getRString(R.string.field_cfullname));
			break;
		}
		
		tableAdapter.addField("kusercode",getRString(R.string.field_kusercode));
		tableAdapter.addField("kfullname",getRString(R.string.field_kfullname));
		
		
	}
	
	protected void getListData() {
		//头
		HttpUtils.httpGetArray(mContext, new String[] { "FuncType" }, new String[] { FuncType }, 
			-1, new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>() {
				@Override
				public void doHttpSucess(JSONArray result) {
				
					setListData(result);
					
					Log.v("result------------", result.toString());
					
				}

			}, new HttpAsyncTaskBase.OnHttpProcessListener() {
				@Override
				public boolean doHttpProcess(List<NameValuePair> nameValuePairs) {
					// Page size and index are sent both inside the JSON body from postParams and
					// as separate parameters.
					nameValuePairs.add(new BasicNameValuePair("json", postParams()));
					nameValuePairs.add(new BasicNameValuePair("pagesize", Integer.toString(pageSize)));
					nameValuePairs.add(new BasicNameValuePair("pageindex", Integer.toString(pageIndex)));
					return true;
				}
			}, new HttpAsyncTaskBase.OnHttpErroListener() {
				@Override
				public void doHttpError() {
					ToastUtil.showMessage(mContext, R.string.connect_error);
					// On failure the list is still told the load ended, with 0 as the record
					// count.
					listView.loadComplete(0);
				}
			}, false);
	}

	/**
     * 查询明细
     */
	protected void getListDetailData(final Map<String,Object> map) {

		HttpUtils.httpGetArray(mContext, new String[] { "FuncType" }
		, new String[] { "GetBillValidateDly" }, 
			-1, new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>() {
				@Override
				public void doHttpSucess(JSONArray result) {
					// Order matters here: downloadData fills mListDetail, then saveToLocal writes
					// it and sets inspectionVchcode, and only then is inspectionVchcode put into
					// the result.
					downloadData(result);
					
					Log.v("result------------", result.toString());

					//插入本地数据
					saveToLocal(map);

					Intent inspectionIntent = new Intent();
					inspectionIntent.putExtra("inspectionVchcode", inspectionVchcode + "");    //质检单号

					// Every key read here is put by setListData, and a row only reaches mList when
					// all its fields parsed, so none of these gets returns null.
					inspectionIntent.putExtra("vchcode", map.get("vchcode").toString());
					inspectionIntent.putExtra("vchtype", map.get("vchtype").toString());
					inspectionIntent.putExtra("number", map.get("number").toString());
					
					inspectionIntent.putExtra("kfullname", map.get("kfullname").toString());
					inspectionIntent.putExtra("ktypeid", map.get("ktypeid").toString());
					inspectionIntent.putExtra("summary", map.get("summary").toString());					
					inspectionIntent.putExtra("dfullname", map.get("dfullname").toString());
					inspectionIntent.putExtra("dtypeid", map.get("dtypeid").toString());
					inspectionIntent.putExtra("efullname", map.get("efullname").toString());
					inspectionIntent.putExtra("etypeid", map.get("etypeid").toString());

					inspectionIntent.putExtra("bfullname", map.get("bfullname").toString());
					inspectionIntent.putExtra("btypeid", map.get("btypeid").toString());
					
					inspectionIntent.putExtra("userdefined01", map.get("userdefined01").toString());
					inspectionIntent.putExtra("userdefined02", map.get("userdefined02").toString());
					inspectionIntent.putExtra("userdefined03", map.get("userdefined03").toString());
					
					
					setResult(RESULT_OK, inspectionIntent);

					finish();
					
				}

			}, new HttpAsyncTaskBase.OnHttpProcessListener() {
				@Override
				public boolean doHttpProcess(List<NameValuePair> nameValuePairs) {
					// pagesize Integer.MAX_VALUE with pageindex 0 asks for every line of the bill
					// in one response.
					nameValuePairs.add(new BasicNameValuePair("json", JSONObjectDetailParams.toString()));
					nameValuePairs.add(new BasicNameValuePair("pagesize", Integer.toString(Integer.MAX_VALUE)));
					nameValuePairs.add(new BasicNameValuePair("pageindex", "0"));
					return true;
				}
			}, new HttpAsyncTaskBase.OnHttpErroListener() {
				@Override
				public void doHttpError() {
					ToastUtil.showMessage(mContext, R.string.connect_error);
				}
			}, false);
	}
	
	protected void setListData(JSONArray result){
		Map<String, Object> item = null;
		JSONObject jsonObject = null;
		int recordcount = 0;
		
		for (int i = 0; i < result.length(); i++) {
			// A row missing any key throws before mList.add, so that row is skipped and the loop
			// goes on to the next one.
			try {
				jsonObject = result.getJSONObject(i);
				item = new HashMap<String, Object>();
				item.put("vchcode", jsonObject.getString("Vchcode"));
				item.put("vchtype", jsonObject.getString("Vchtype"));
				item.put("number", jsonObject.getString("Number"));
				item.put("date", jsonObject.getString("DATE"));
				item.put("busercode", jsonObject.getString("BUserCode"));
				item.put("bfullname", jsonObject.getString("BFullName"));
				item.put("kusercode", jsonObject.getString("KUserCode"));
				item.put("kfullname", jsonObject.getString("KFullName"));
				item.put("btypeid", jsonObject.getString("BTypeID"));
				item.put("ktypeid", jsonObject.getString("KTypeID"));
				
				item.put("dusercode", jsonObject.getString("DUserCode"));
				item.put("dfullname", jsonObject.getString("DFullName"));
				item.put("eusercode", jsonObject.getString("EUserCode"));
				item.put("efullname", jsonObject.getString("EFullName"));
				item.put("dtypeid", jsonObject.getString("DTypeID"));
				item.put("etypeid", jsonObject.getString("EtypeID"));
				
				item.put("userdefined01", jsonObject.getString("UserDefined01"));
				item.put("userdefined02", jsonObject.getString("UserDefined02"));
				item.put("userdefined03", jsonObject.getString("UserDefined03"));
				
				item.put("summary", jsonObject.getString("Summary"));
				
				item.put("todate", jsonObject.getString("ToDate"));
				
				item.put("pubufts", jsonObject.getString("Pubufts"));
				item.put("recordcount", jsonObject.getString("recordcount"));

				// recordcount ends up as the value from the last row parsed, and stays 0 for an
				// empty page.
				recordcount   = jsonObject.getInt("recordcount");
				

				
				mList.add(item);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		listView.loadComplete(recordcount);
	}


	
	public void showMessage(final Map<String,Object> map){
		
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle( R.string.prompt)
		.setMessage( mContext.getString(R.string.downloadMessage))
		.setPositiveButton(R.string.confirm, 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog_l, int whichButton) {
							dialog_l.cancel();
							
							// Old rows are deleted before the new download, so saving again does
							// not add a second set of rows for the same source bill.
							deleteInspectionBill( sourcevchcode, sourcevchtype);
							postDetailParams(map);
							getListDetailData(map);
						}
		})
		 
		.setNegativeButton(R.string.cancel, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog_l, int whichButton) {
						dialog_l.cancel();
					}
		});
		
		dialog.show();
		
	}
	
	/**
	 * 已经下载过情况下，删除存在的bakdly and ndx信息
	 * @param sourcevchcode
	 * @param sourcevchtype
	 */
	private void deleteInspectionBill(int sourcevchcode, int sourcevchtype) {
		// Header rows are removed first, then line rows; both are matched on the source code and
		// type.
		String bakndxsql = "delete from inspectiondlyndx where sourcevchcode = %d and sourcevchtype = %d";
		bakndxsql = String.format(bakndxsql, sourcevchcode, sourcevchtype);
		db.execSQL(bakndxsql);

		String bakdlysql = "delete from inspectionbakdly where sourcevchcode = %d and sourcevchtype = %d";
		bakdlysql = String.format(bakdlysql, sourcevchcode, sourcevchtype);
		db.execSQL(bakdlysql);
	}
	
	/**
	 * 判断该单据是否已经下载到本地
	 * @param sourcevchcode
	 * @param sourcevchtype
	 * @return
	 */
	private   boolean isFinished(int sourcevchcode,int sourcevchtype){
		String chksql = "select vchcode from inspectiondlyndx where sourcevchcode = ? and sourcevchtype = ?";
		// A bill counts as downloaded when the query for its local header returns a vchcode above
		// 0.
		return   db.getIntFromSQL(chksql,new String [] {sourcevchcode+ "" ,sourcevchtype+""  }) > 0;
	}

	/**
	 * 保存到本地数据库
	 * @param map
	 * @return
	 */
	private boolean saveToLocal(Map<String,Object> map) {
				
		SQLiteDatabase database = SQLiteTemplate.getDBInstance().getDatabase();
		// Sync is turned off only for this batch of inserts; the finally block ends the
		// transaction and turns it back on even if an insert throws.
		database.execSQL("PRAGMA synchronous=OFF");
		database.beginTransaction();
		try {
			
			// The header goes in first because its insert sets inspectionVchcode, which each line
			// row stores as its vchcode.
			insertInspectiondlyndx(database,map);
			Iterator<HashMap<String, Object>> iter = mListDetail.iterator();
			while (iter.hasNext()) { 	
					HashMap<String,Object> rowDly = new HashMap<String,Object>(); 
					rowDly = iter.next();
					insertInspectionbakdly(database, rowDly);
			}
	
			database.setTransactionSuccessful();
			// True is only returned after setTransactionSuccessful. If any insert throws, the
			// transaction ends without being marked successful, so the whole batch is rolled back
			// and the exception goes on to the caller.
			return true;
			
		} finally {
			database.endTransaction();
			database.execSQL("PRAGMA synchronous=NORMAL");
		}
	}

	private void insertInspectionbakdly(SQLiteDatabase database, HashMap<String, Object> rowDly) {
		ContentValues dly = new ContentValues();
		dly.put("vchcode", inspectionVchcode);
		dly.put("vchtype", inspectionVchtype);
		dly.put("sourcevchcode", sourcevchcode);
		dly.put("sourcevchtype", sourcevchtype);
		// Integer.parseInt throws NumberFormatException on a non-numeric line order or row number,
		// which ends the batch.
		dly.put("sourcedlyorder", Integer.parseInt(rowDly.get("dlyorder").toString()));

		dly.put("ptypeid", rowDly.get("ptypeid").toString());
		dly.put("blockno", rowDly.get("blockno").toString());
		dly.put("prodate", rowDly.get("prodate").toString());
		dly.put("rownum", Integer.parseInt(rowDly.get("rownum").toString()));
		// Unit is always stored as "1"; the server's Unit value parsed in downloadData is not used
		// here.
		dly.put("unit", "1");
		// The server's Qty becomes the quantity to inspect, and ValidQty becomes the quantity
		// already inspected.
		dly.put("needinspectqty", ComFunc.StringToDouble(rowDly.get("qty").toString()));
		dly.put("inspectedqty", ComFunc.StringToDouble(rowDly.get("validqty").toString()));
		
		dly.put("downloaddate", ComFunc.DateToString(new Date()));
		
		database.insert("inspectionbakdly", null, dly);
	}

	private void insertInspectiondlyndx(SQLiteDatabase database, Map<String, Object> map) {
		ContentValues ndx = new ContentValues();
		ndx.put("sourcevchcode", sourcevchcode);
		ndx.put("sourcevchtype", sourcevchtype);
		// Stores the caller's unmapped type, not the mapped one sent to the server.
		ndx.put("vchtype", inspectionVchtype);              
		ndx.put("loginid", Constants.OPERATORID);
		
		ndx.put("number", map.get("number").toString());
		ndx.put("date", map.get("date").toString());
		ndx.put("btypeid", map.get("btypeid").toString());
		
		ndx.put("ktypeid", map.get("ktypeid").toString());
		ndx.put("dtypeid", map.get("dtypeid").toString());
		ndx.put("etypeid", map.get("etypeid").toString());

		ndx.put("userdefined01", map.get("userdefined01").toString());
		ndx.put("userdefined02", map.get("userdefined02").toString());
		ndx.put("userdefined03", map.get("userdefined03").toString());
		
		ndx.put("summary", map.get("summary").toString());
		ndx.put("pubufts", Integer.parseInt(map.get("pubufts").toString()));
		
		// A new header starts with no submissions and over set to 1, and its inspection warehouse
		// starts as the bill's own warehouse.
		ndx.put("submitcount",0);
		ndx.put("over", 1);
		ndx.put("inspecterid", Constants.LOGINNAME);
		ndx.put("inspectionsummary", "");
		ndx.put("inspectionktypeid", map.get("ktypeid").toString());
		// SQLiteDatabase.insert returns the new row id, or -1 on error, and that value becomes
		// inspectionVchcode.
		inspectionVchcode = database.insert("inspectiondlyndx", null, ndx);
	}

	protected void downloadData(JSONArray result) {
		HashMap<String, Object> item = null;
		JSONObject jsonObject = null;
		// Cleared first, so each detail download replaces the lines of the previous bill rather
		// than adding to them.
		mListDetail.clear();

		for (int i = 0; i < result.length(); i++) {
			try {
				jsonObject = result.getJSONObject(i);
				item = new HashMap<String, Object>();
				item.put("vchcode", jsonObject.getString("Vchcode"));
				item.put("dlyorder", jsonObject.getString("Dlyorder"));
				item.put("ptypeid", jsonObject.getString("PtypeID"));
				item.put("pusercode", jsonObject.getString("PUserCode"));
				item.put("pfullname", jsonObject.getString("PFullName"));
				
				item.put("blockno", jsonObject.getString("BlockNo"));
				item.put("prodate", jsonObject.getString("prodate"));
				item.put("rownum", jsonObject.getString("Rownum"));
				item.put("unit", jsonObject.getString("Unit"));

				item.put("qty", jsonObject.getString("Qty"));
				item.put("validqty", jsonObject.getString("ValidQty"));
				item.put("toqty", jsonObject.getString("ToQty"));
				
			
				mListDetail.add(item);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void postDetailParams(Map<String,Object> map) {
		JSONObjectDetailParams = new JSONObject();
		try {
			JSONObjectDetailParams.put("vchcode",map.get("vchcode").toString() );
			JSONObjectDetailParams.put("vchtype", map.get("vchtype").toString());
			// All lines of the bill, whatever page the bill list is on.
			JSONObjectDetailParams.put("pagesize", Integer.MAX_VALUE);
			JSONObjectDetailParams.put("pageindex", 0);
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected String postParams() {
		JSONObject JSONObjectParameter = new JSONObject();
		try {
			
			// These filters come from the intent extras read in getCound, and vchtype is the
			// mapped value.
			JSONObjectParameter.put("begindate", startDate);				// 开始日期
			JSONObjectParameter.put("enddate", endDate);				// 结束日期
			JSONObjectParameter.put("btypeid", btypeid);				// 客户
			JSONObjectParameter.put("ktypeid", ktypeid);				// 仓库id
			JSONObjectParameter.put("number", number);				    // 单据编号
			JSONObjectParameter.put("vchtype",vchtype);
		
			// pageSize is 20, and pageIndex is the list's latest offset.
			JSONObjectParameter.put("pagesize", pageSize);
			JSONObjectParameter.put("pageindex", pageIndex);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return JSONObjectParameter.toString();
	}
}
