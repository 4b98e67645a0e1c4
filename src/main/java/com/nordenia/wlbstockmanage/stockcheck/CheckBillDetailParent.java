/*
 * Lets the user edit one line at a time of a stock-check bill and hands the edited list back to
 * the calling screen. onCreate reads the bill type and warehouse from the launching Intent, then
 * runs setViewTitle, initView and setVisible in that order; initView must come first because it
 * loads listItem and binds every view the later steps touch. Product lookup (searchInfo,
 * displayPtypeInfo) fills shared fields such as typeid, unit1, unit2 and unitItem, and SaveDetail
 * reads them to update the row at selectedIndex or append a new one. The empty protected methods
 * are hooks where a subclass supplies its own SQL, validation and extra row fields.
 */
package com.nordenia.wlbstockmanage.stockcheck;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbcommon.common.BlockNoSelecter;
import com.nordenia.wlbmiddleware.barcode.CaptureActivity;
import com.nordenia.wlbmiddleware.bluetooth.MyBluetoothManager;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbstockmanage.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the shared screen logic for both adding and editing bill lines; a subclass adds its own
 * fields through the empty hook methods, and CheckData must return true before anything is saved.
 */
public class CheckBillDetailParent extends ActivitySupportParent implements View.OnClickListener,TextWatcher{
	private LinearLayout topTitle, ll_continuescan;
	protected LinearLayout ll_prodate;
	private Button ptype_Left, ptype_Right, btnContinue, btnDeletePtype, btnSearchPtype;
	protected Button btnChangeBlockNo; // 批次选择按钮
	protected EditText edtPtype, edtBlockNo, edtType, edtQty;
	private EditText edtBarcode, edtStandard;
	private TextView textFullname, textUsercode;
	protected TextView textUnit, textProDate;
	private CheckBox chkContinueScan;//是否连续扫描
	/**
	 * An empty typeid means no product has been chosen; several handlers clear the product text
	 * box in that case so typed text that matched no product is not kept.
	 */
	protected String typeid = "", ktypeid = "";//ptypeid, kTypeid  商品id，仓库id
	protected int isBlockNo = 0, goodsno = 0;//isBlockNo 是否是批次（0/1），goodsno 商品订单号
	protected String userDefined01 = "", userDefined02 = "";//批次自定义项
	protected double cmgmVersion = 12;
	private String barcode,usercode,fullname,unit1,unit2,standard,type,blockno,prodate;	
	/**
	 * Index 0 holds the base unit and index 1 the auxiliary unit; the unit TextView tag stores 1
	 * or 2, so tag minus 1 selects the entry.
	 */
	private String[] unitItem = new String[2];
	protected ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	/**
	 * isExist is set by addOnePtype and makes SaveDetail overwrite the row at selectedIndex
	 * instead of appending a duplicate.
	 */
	protected boolean isReadonly = false,isAdd = false,isExist = false;// isexist数据是否已存在
	/**
	 * Navigation keeps selectedIndex between minIndex and the last index of listItem; defaultUnit
	 * is the unit tag given to a newly looked-up product.
	 */
	protected int defaultUnit = 1, selectedIndex, minIndex,  vchtype = 0;//vchtype 单据类型
	protected String sourcedlyorder = "0";
	protected double unitrate1 = 1.0;
	// 配置项
	protected boolean isContorlPtype = false;// 是否控制存货
	private boolean printcode = false, printname = true, printbarcode = false, printstandard = false;
	private boolean printblockno = true, printprodate = false;
	private Date mDate; //生产日期
	protected String lasttimePtypeid = "", lasttimeBlockno = "", lasttimeProdate = "";
	/**
	 * setBlockNoText sets this to false before it writes the batch text.
	 */
	protected boolean blocknoChanged = true; // 批次是否更改过，初始默认是的。用于判断用户是否主动去修改批次信息，用户手动输入批次与选批次相区别
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.checkdetailinfo);
		
		// Reset on each creation; a product picked from the product selector later overwrites it
		// with that result's userdefined01 extra.
		sourcedlyorder = "0";
		vchtype = this.getIntent().getIntExtra("vchtype", 0);//获取页面传入的变量值
		ktypeid = this.getIntent().getStringExtra("ktypeid");
		setViewTitle();//设置标题和后退导航。
		initView();
		setVisible();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu depends on isAdd, which initView has already read from the Intent during
		// onCreate.
		MenuInflater menuInflater = new MenuInflater(mContext);
		// 添加时与编辑时使用不同的菜单
		if(isAdd)
			menuInflater.inflate(R.menu.menu_checkbill, menu);
		else
			menuInflater.inflate(R.menu.menu_ptypedetailinfo, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
		case R.id.abtn_search_barcode:
			toScanBarcode();
			break;
		case R.id.abtn_save:
			// The name may have been typed without a product being chosen, so it is cleared before
			// validation.
			if(typeid.equals(""))
				edtPtype.setText("");
			// SaveDetail also returns true in read-only mode, so a read-only screen returns the
			// list unchanged.
			if(SaveDetail(false)){//保存页面数据，成功后传回listItem前个页面
				this.getIntent().putExtra("listItem", listItem);
				setResult(RESULT_OK, this.getIntent());
				finish();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * 设置标题和显示返回导航（左上角出现返回的小标记）
	 */
	private void setViewTitle(){
		this.getActionBar().setTitle(getVchName(vchtype));//父类ActivitySupport里面的方法，获取单据类型对应的名称
		this.getActionBar().setDisplayHomeAsUpEnabled(true);//显示返回导航（左上角出现返回的小标记）
	}
	protected void initDiffrentView(){} //子类初始化各自的控件
	
	/**
	 * Uses today's date as the tag so the date picker opens on today, and also resets the batch
	 * custom fields and goodsno, which come from the same batch choice.
	 */
	private void ClearProDate(){
		mDate = new Date();
		textProDate.setTag(mDate);
		textProDate.setText("");
		goodsno = 0; userDefined01 = ""; userDefined02 = "";
	}
	
	protected void initView(){
		// minIndex is the lowest row this screen may move back to, so earlier rows of the list
		// cannot be browsed.
		minIndex = this.getIntent().getIntExtra("minIndex", 0);//可浏览的最小索引
		selectedIndex = this.getIntent().getIntExtra("selectedIndex", 0);//当前显示的商品在listItem中的索引
		isAdd = this.getIntent().getBooleanExtra("isAdd", false); //是否是添加状态
		isReadonly = this.getIntent().getBooleanExtra("readonly", false);
		isContorlPtype = getServerConfigByBoolean(getString(R.string.basic_cunhuo));
		printcode = getConfigByBoolean("printcode");
		printname = getConfigByBoolean("printname");
		printbarcode = getConfigByBoolean("printbarcode");
		printstandard = getConfigByBoolean("printstandard");
		printblockno = getConfigByBoolean("printblockno");
		printprodate = getConfigByBoolean("printprodate");
		
		cmgmVersion = getServerConfigByFloat("CMGMVersion");
		
		// This replaces the field's initial empty list; every later save and navigation works on
		// the list passed in by the caller.
		listItem = (ArrayList<HashMap<String, Object>>) this.getIntent().getSerializableExtra("listItem");//获取添加、编辑界面传入的存储商品清单(包括各个商品)的变量
		
		topTitle = (LinearLayout) findViewById(R.id.ptype_toptitle);
		ll_continuescan = (LinearLayout) findViewById(R.id.ll_continuescan);
		ptype_Left = (Button) findViewById(R.id.ptype_edit_left);
		ptype_Right = (Button) findViewById(R.id.ptype_edit_right);
		textFullname = (TextView) findViewById(R.id.ptype_edit_fullname);
		textUsercode = (TextView) findViewById(R.id.ptype_edit_usercode);
		ptype_Left.setOnClickListener(this);
		ptype_Right.setOnClickListener(this);
		
		edtBarcode = (EditText) findViewById(R.id.ptype_barcode);
		edtPtype = (EditText) findViewById(R.id.edt_ptype);
		edtPtype.setOnFocusChangeListener(new OnFocusChangeListenerimp());
		edtStandard = (EditText) findViewById(R.id.ptype_standard);
		
		ll_prodate = (LinearLayout) findViewById(R.id.ll_prodate);
		ll_prodate.setOnClickListener(new ProDateOnClick());
		edtBlockNo = (EditText) findViewById(R.id.ptype_blockno);
		textProDate = (TextView) findViewById(R.id.ptype_prodate);

		btnChangeBlockNo = (Button) findViewById(R.id.ptype_button_blockno);//批次选择
		btnChangeBlockNo.setOnClickListener(this);
		
		// Must run after textProDate is bound because it writes that view's tag and text.
		ClearProDate();
		
		textUnit = (TextView) findViewById(R.id.ptype_unit);
		textUnit.setOnClickListener(this);
		
		// Subclass views are bound here, after the shared ones, so a subclass may already use
		// textUnit and the batch views.
		initDiffrentView();
		
		chkContinueScan = (CheckBox) findViewById(R.id.chk_continuescan);
		btnContinue = (Button) findViewById(R.id.btn_continue);
		btnContinue.setOnClickListener(this);
		btnDeletePtype = (Button) findViewById(R.id.btn_delete_ptype);
		btnDeletePtype.setOnClickListener(this);
		btnSearchPtype = (Button) findViewById(R.id.btn_search_ptype);
		btnSearchPtype.setOnClickListener(this);
	}
	
	/**
	 * The scanned code returns through onActivityResult under TO_GET_BARCODE.
	 */
	protected void toScanBarcode(){
		if(typeid.equals(""))
			edtPtype.setText("");
		Intent intent = new Intent();
        intent.setClass(mContext, CaptureActivity.class);//调用摄像头开始条码扫描
        startActivityForResult(intent, TO_GET_BARCODE);
	}
	
	protected void setReadonlyDifferentVisible(){}//只读控制按钮显示
	
	protected void setDifferentVisible(){}//不同程序不同配置

	protected void setVisible(){
		edtBarcode.setEnabled(false);
		edtStandard.setEnabled(false);
		setDifferentVisible(); //不同程序不同配置
		// In add mode the previous/next header is hidden; in edit mode product selection is locked
		// and the current row is shown at once.
		if(isAdd){ //新增商品信息时盘点界面
			topTitle.setVisibility(View.GONE);
		}else{//编辑商品信息时盘点界面
			edtPtype.setEnabled(false);
			btnDeletePtype.setEnabled(false);
			btnSearchPtype.setEnabled(false);
			btnContinue.setVisibility(View.GONE);
			ll_continuescan.setVisibility(View.GONE);
			setAfterAddEnabled(true);
			// "=" displays the row at selectedIndex without saving first, since nothing has been
			// entered yet.
			queryPtype("=");
		}
		
		// Read-only mode also blocks editing of unit, batch and date, and keeps the soft keyboard
		// hidden.
		if(isReadonly){ //只读控制按钮显示
			textUnit.setEnabled(false);
			edtBlockNo.setEnabled(false);
			ll_prodate.setClickable(false);
			btnChangeBlockNo.setEnabled(false);
			setReadonlyDifferentVisible();
			this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
	}
	protected void OnSearchPtypeClick(){}
	
	protected void onUnitChange(){}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.btn_search_ptype:
			OnSearchPtypeClick();
			break;
		case R.id.btn_delete_ptype:
			ClearData();
			break;
		case R.id.ptype_button_blockno:
			ChangeBlockNo();
			break;
		case R.id.ptype_edit_left:
			queryPtype("<");
			break;
		case R.id.ptype_edit_right:
			queryPtype(">");
			break;
		case R.id.ptype_unit:
            // The tag holds 1 or 2, so the dialog preselects entry tag minus 1; for example tag 2
            // highlights unitItem[1].
            if(!textUnit.getText().toString().equals("")){ //已有单位时才可选择单位
				
            	AlertDialog dlg = new AlertDialog.Builder(mContext)
				.setTitle(R.string.selectunit)
				.setSingleChoiceItems(unitItem, Integer.valueOf(textUnit.getTag().toString()) - 1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						int oldtag = Integer.valueOf(textUnit.getTag().toString());
						// onUnitChange runs only when the choice differs from the current unit, so
						// picking the same unit does nothing.
						if(oldtag != whichButton + 1){
							textUnit.setTag(whichButton + 1);
							textUnit.setText(unitItem[whichButton]);
							onUnitChange();
						}
					}
				}).create();
				dlg.show();
			}
			break;
		case R.id.btn_continue:
			if(typeid.equals(""))
				edtPtype.setText("");
			// Each successful save refreshes the result Intent, so the list built so far is
			// returned whenever the screen closes; the form is then cleared for the next product.
			if(SaveDetail(false)){
				this.getIntent().putExtra("listItem", listItem);
				setResult(RESULT_OK, this.getIntent());
				ClearData();
			}
			break;
		}
	}
	
	/**
	 * Passes the current product and warehouse to the batch selector; its answer is handled under
	 * TO_SELECT_BLOCKNO.
	 */
	private void ChangeBlockNo(){
		Intent intent = new Intent(mContext,BlockNoSelecter.class);
		intent.putExtra("ptypeid", typeid);
		intent.putExtra("ktypeid", ktypeid);
		this.startActivityForResult(intent, TO_SELECT_BLOCKNO);
	}
	
	protected void clearDifferentData(){}
	
	/**
	 * 清除界面上所有数据
	 */
	protected void ClearData(){
		// Clears typeid and the batch flag together with the visible fields, so the next save
		// fails CheckData until a new product is chosen.
		typeid = ""; isBlockNo = 0;
		edtBarcode.setText("");
		edtPtype.setText("");
		textUnit.setText("");
		edtStandard.setText("");
		setBlockNoText("");
		ClearProDate();
		clearDifferentData();
	}
	
	protected boolean SaveInspectionDetail(){return false;}
	
	protected boolean CheckData(boolean isScan){return false;}//不同程序对应不同商品变量的赋值，主要从固定控件和变量里获取
	
	protected void putDifferentListItem(HashMap<String, Object> row){}
	
	/**
	 * Returns true without changing anything in read-only mode, and false when the subclass
	 * validation fails. In the update branch only the unit, batch, date and subclass fields of the
	 * existing row change and the product fields stay as they were; the add branch copies the
	 * lookup fields into a new row.
	 */
	private boolean SaveDetail(boolean isScan){
		boolean result = true;
		if(!isReadonly){
			if(CheckData(isScan)){//求不同程序不同配置的变量取值
				if(!isAdd || isExist){ //修改界面信息 或者 添加时用户又输入了已经添加过的商品信息，则更新这一信息
					HashMap<String, Object> row = listItem.get(selectedIndex);
					putDifferentListItem(row);
					row.put("unit", textUnit.getTag());
					row.put("blockno", edtBlockNo.getText());
					row.put("prodate", textProDate.getText());
					calcDisplayField(row);
				}else{ //新建界面并且又是新输入信息
					HashMap<String, Object> row = new HashMap<String, Object>();
					row.put("typeid", typeid);
					row.put("unit", textUnit.getTag());
					row.put("unitname", textUnit.getText());//手机上显示的单位名称
					putDifferentListItem(row);
					row.put("barcode", barcode);
					row.put("usercode", usercode);
					row.put("fullname", fullname);
					row.put("unit1", unit1);//基本单位
					row.put("unit2", unit2);//辅助单位
					row.put("standard", standard);
					row.put("type", type);
					row.put("bblockno", isBlockNo);//是否是批次
					row.put("blockno", edtBlockNo.getText());
					row.put("prodate", textProDate.getText());
					calcDisplayField(row);
					listItem.add(row);//一个商品信息添加成功。
				}
			}else{
				result = false;
			}
		}
		return result;
	}

	/**
	 * 根据配置项显示商品详细信息
	 * @param row
	 */
	private void calcDisplayField(HashMap<String, Object> row){
		String dispnme = "";
		if(printcode){
			dispnme = row.get("usercode").toString() + " ";
		}
		if(printname){
			dispnme = dispnme + row.get("fullname").toString() + " ";
		}
		if(printbarcode){
			dispnme = dispnme + row.get("barcode").toString() + " ";
		}
		if(printstandard){
			dispnme = dispnme + row.get("standard").toString() + " ";
		}
		if(printblockno){
			dispnme = dispnme + row.get("blockno").toString() + " ";
		}
		if(printprodate){
			dispnme = dispnme + row.get("prodate").toString();
		}
		row.put("namedisp", dispnme);
		int unit = Integer.parseInt(row.get("unit").toString());
		if(unit == 1 && !unit1.equals("")){
			row.put("unitname", unit1);
		}else if(unit ==2 && !unit2.equals("")){
			row.put("unitname", unit2);
		}else{
			row.put("unitname", "");
		}
	}
	
	private void queryPtype(String symbol){
		// Moving "<" or ">" first saves the shown row and stays put if that save fails; the save
		// happens before the bounds check, so the row is stored even when there is nowhere to
		// move.
		if(symbol == "=" || SaveDetail(false)){
			
			if(symbol == "<"){
				// With minIndex 0 and selectedIndex 0, "<" only shows the no-previous message.
				if(selectedIndex == minIndex){
					ToastUtil.showMessage(mContext,R.string.PtypeDetailInfo_msg_nobefore);
					return;
				}
				selectedIndex--;
			}else if(symbol == ">"){
				if(selectedIndex == listItem.size()-1){
					ToastUtil.showMessage(mContext,R.string.PtypeDetailInfo_msg_nonext);
					return;
				}
				selectedIndex++;
			}
			displayPtypeInfo(listItem.get(selectedIndex),symbol);
		}
	}
	
	/**
	 * Fills the form from a stored row, then reads the product's units from t_base_ptype to
	 * rebuild unitItem, so the unit text reflects the current product table rather than the row's
	 * stored unit names.
	 */
	private void displayPtypeInfo(HashMap<String, Object> row,String symbol){
		typeid = row.get("typeid").toString();
		textFullname.setText((String)row.get("fullname"));
		textUsercode.setText((String)row.get("usercode"));
		edtBarcode.setText((String)row.get("barcode"));
		edtPtype.setText((String)row.get("fullname"));
		edtStandard.setText((String)row.get("standard"));
		setBlockNoText(row.get("blockno").toString());
		SetProDateText(row.get("prodate").toString());
		textUnit.setTag(row.get("unit"));
		
		db.queryForObject(new SQLiteTemplate.RowMapper<Cursor>(){
			@Override
			public Cursor mapRow(Cursor cursor, int rowNum) {
				unit1 = cursor.getString(0);
				unit2 = cursor.getString(1);
				unitrate1 = cursor.getDouble(2);
				unitItem[0] = unit1.equals("") ? "未设置基本单位" : unit1;
				unitItem[1] = unit2.equals("") ? "未设置辅助单位" : unit2;
				return cursor;
			}
		},"select unit1, unit2,unitrate1 from t_base_ptype where typeid = ?",new String[]{typeid});
		textUnit.setText(unitItem[Integer.parseInt(row.get("unit").toString()) - 1]);

		displayDiffDetailInfo(row);
	}

	protected void displayDiffDetailInfo(HashMap<String, Object> row){}//显示不同程序不同数据
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, such as a cancelled selector, are ignored.
		if(resultCode == RESULT_OK){
			switch(requestCode){
			case TO_SELECT_PTYPE: //存货
				typeid = data.hasExtra("typeid") ? data.getStringExtra("typeid") : "";
				sourcedlyorder = data.hasExtra("userdefined01") ? data.getStringExtra("userdefined01") : "";
				addOnePtype();
				lasttimePtypeid = typeid;
				break;
			case TO_GET_BARCODE: //扫码
				// With continuous scan checked, the current entry is saved before the scanned
				// product replaces it; a failed save is not reported here.
				if(chkContinueScan.isChecked())
					SaveDetail(true);
				addPtypeByBarcode(data.getStringExtra("barcode"));
				break;
			case TO_SELECT_BLOCKNO: // 批次选择
				setBlockNoText(data.getExtras().getString("blockno"));
				SetProDateText(data.getExtras().getString("prodate"));
				lasttimeBlockno = edtBlockNo.getText().toString();
				lasttimeProdate = textProDate.getText().toString();
				userDefined01 = data.getExtras().getString("custom1");
				userDefined02 = data.getExtras().getString("custom2");
				// The goods order number is kept only when CMGMVersion is below 12; for example 11
				// keeps goodsorder, while 12 or above stores 0.
				goodsno = cmgmVersion < 12 ? data.getExtras().getInt("goodsorder") : 0;
				break;
			}
		}
	}
	
	protected void addPtypeByBarcode(String barcode){}
	
	protected void diffSetAfterAddPtype(){} //添加完信息后，根据不同来源单据，设置添加界面
	
	/**
	 * The base getExistPtypeIndex returns -1, so without an override every pick triggers a new
	 * lookup; a found index instead jumps to that row so the next save updates it.
	 */
	protected void addOnePtype(){
		int index = getExistPtypeIndex();
		isExist = index > -1;
		if(isExist){
			selectedIndex = index;
			queryPtype("=");
			diffSetAfterAddPtype();
		}else{
			searchInfo("typeid",typeid);
		}
		setAfterAddEnabled(true);//设置添加Ptype之后bottom界面
	}
	
	protected void setAfterAddEnabled(boolean enabled){
		textUnit.setEnabled(enabled);
	}
	
	protected int getExistPtypeIndex(){return -1;}//检查listItem是否有此存货信息
	
	protected String getSearchInfoSQL(String key){return "";}//不同程序不同sql语句，取不同的数据
	
	protected void setSearchInfoValue(Cursor cursor,JSONObject jObj){}//不同程序包含不同字段的赋值
	/**
	 * key only selects the subclass SQL, while value is its single bound parameter. The SQL must
	 * return every column read below, including typeid and unitrate1. A null or empty result shows
	 * a no-data message and leaves the form untouched.
	 */
	private JSONObject searchInfo(String key,String value){
		JSONObject jObj = db.queryForObject(new SQLiteTemplate.RowMapper<JSONObject>(){
			@Override
			public JSONObject mapRow(Cursor cursor, int rowNum) {
				JSONObject jObjItem = new JSONObject();
				setSearchInfoValue(cursor, jObjItem);//根据设置的sql语句取出Cursor,然后进行字段和变量的赋值
				typeid = cursor.getString(cursor.getColumnIndex("typeid"));
				unitrate1 = cursor.getDouble(cursor.getColumnIndex("unitrate1"));
				
				barcode = cursor.getString(cursor.getColumnIndex("barcode"));
				usercode = cursor.getString(cursor.getColumnIndex("usercode"));
				fullname = cursor.getString(cursor.getColumnIndex("fullname"));
				unit1 = cursor.getString(cursor.getColumnIndex("unit1"));
				unit2 = cursor.getString(cursor.getColumnIndex("unit2"));
				standard = cursor.getString(cursor.getColumnIndex("standard"));
				type = cursor.getString(cursor.getColumnIndex("type"));
				isBlockNo = cursor.getInt(cursor.getColumnIndex("bblockno"));
				blockno = cursor.getString(cursor.getColumnIndex("blockno"));
				prodate = cursor.getString(cursor.getColumnIndex("prodate"));
				
				// Placeholder labels fill the unit choices for a product that has no base or
				// auxiliary unit.
				unitItem[0] = unit1.equals("") ? "未设置基本单位" : unit1;
				unitItem[1] = unit2.equals("") ? "未设置辅助单位" : unit2;
				try {
					jObjItem.put("typeid", typeid);
					jObjItem.put("barcode", barcode);
					jObjItem.put("usercode", usercode);
					jObjItem.put("fullname", fullname);
					jObjItem.put("unit1", unit1);
					jObjItem.put("unit2", unit2);
					jObjItem.put("standard", standard);
					jObjItem.put("type", type);
					jObjItem.put("bblockno", isBlockNo);
					jObjItem.put("blockno", blockno);
					jObjItem.put("prodate", prodate);
					jObjItem.put("goodsno", 0);
					jObjItem.put("userdefined01","");
					jObjItem.put("userdefined02","");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return jObjItem;
			}
		},getSearchInfoSQL(key),new String[]{value});
		if(jObj == null || jObj.length() == 0)
			showToast(R.string.search_nodata);
		else
			bandingDataInfo(jObj);
		return jObj;
	}
	
	protected void bandingDifferentDataInfo(JSONObject jObj){}
	
	/**
	 * A new product always starts on defaultUnit, the base unit when it is 1. A JSONException
	 * stops binding partway, leaving earlier fields set.
	 */
	private void bandingDataInfo(JSONObject jObj){
		try {
			edtBarcode.setText(jObj.getString("barcode"));
			edtPtype.setText(jObj.getString("fullname"));
			textUnit.setTag(defaultUnit);//默认值为1
			textUnit.setText(unitItem[defaultUnit - 1]);//默认赋值是 基本单位
			edtStandard.setText(jObj.getString("standard"));
			setBlockNoText(jObj.getString("blockno"));
			SetProDateText(jObj.getString("prodate"));
			
			bandingDifferentDataInfo(jObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 输入内容转double，超出小数位数的字符被删除
	 * @param edit
	 * @param digit
	 * @return double
	 */
	protected double editStringToDouble(Editable edit,int digit){
		double d;
		String temp = edit.toString();
		if(temp.compareTo("") == 0){
			d = 0;
		}else{
			int posDot = temp.indexOf(".");//判断该数是否是小数
			if(posDot == 0){
				if(temp.length() - 1 > digit)
					edit.delete(digit + 1, digit + 2);
				d = ComFunc.StringToDouble(String.format("0%s0", edit.toString()));
			}else{
				if(posDot > 0 && temp.length() - posDot -1 > digit)
					edit.delete(posDot + digit + 1, posDot + digit + 2);
				d = ComFunc.StringToDouble(edit.toString());
			}
		}
		return d;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The listener is installed on every resume and removed in onPause, so scans reach only
		// the visible screen.
		setListenBluetooth();
	}
	
	protected void setListenBluetooth(){
		// Bluetooth scans are taken only when adding a product, when the screen is editable, when
		// blinkbluetooth is enabled and when a device is connected.
		if(!isReadonly && isAdd && getConfigByBoolean("blinkbluetooth") && MyBluetoothManager.isBluetoothConnected()){ //蓝牙已连接
			MyBluetoothManager.setOnScanSucessListener(new MyBluetoothManager.OnScanSucessListener() { //监听条码扫描返回信息监听函数
				@Override
				public void onReceiveData(String data) {
					if(!isReadonly){
						// Line breaks sent by the scanner are stripped before the code is checked
						// and used.
						String codestr = data.replaceAll("\n", "").replaceAll("\r", "");
						if(ComFunc.checkCode(codestr)){
							if(chkContinueScan.isChecked())
								SaveDetail(true);
							addPtypeByBarcode(codestr);
						}
					}
				}
			});
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MyBluetoothManager.removeScanSucessListener();
	}

	@Override
	public void afterTextChanged(Editable s) {}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
	
	protected void setBlockNoText(String text){
		blocknoChanged = false;
		edtBlockNo.setText(text);
	}
	@SuppressLint("SimpleDateFormat")
	protected void SetProDateText(String text){
		if(text.compareTo("") == 0){
			ClearProDate();
		}else{
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");  
			try {
				Date date = format.parse(text);
				textProDate.setTag(date);
				textProDate.setText(text);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}
	
	
		
		/**
		 * Commits the picked date to the label and its Date tag, and remembers it as
		 * lasttimeProdate.
		 */
		class DialogInterfaceOnLeftClick implements DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// mDate starts on the date the picker opened on and follows each change of it.
				if(mDate != null){
					textProDate.setTag(mDate);
					textProDate.setText(ComFunc.DateToString(mDate));
					lasttimeProdate = textProDate.getText().toString();
				}
			}
		}
		/**
		 * When focus leaves the product box without a product chosen, the typed text is dropped.
		 */
		private class OnFocusChangeListenerimp implements View.OnFocusChangeListener{
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus && typeid.equals(""))
					edtPtype.setText("");
			}
		}
		
		/**
		 * Opens the picker on the date held in the label's tag, which ClearProDate or
		 * SetProDateText always sets to a Date.
		 */
		class ProDateOnClick implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				LayoutInflater factory = LayoutInflater.from(mContext);
				final View alertSetDialogView = factory.inflate(R.layout.date_select, null);
				final DatePicker datePicker = ((DatePicker)alertSetDialogView.findViewById(R.id.datePicker));//时间选择控件
				
				Date date = (Date) textProDate.getTag();
				mDate = date;
				
				Calendar cd = Calendar.getInstance();
				cd.setTime(date);
				datePicker.init(cd.get(Calendar.YEAR), cd.get(Calendar.MONTH), cd.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener(){
					@Override
					public void onDateChanged(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
						// java.util.Date takes the year minus 1900 and a zero-based month, the
						// same base the picker uses for monthOfYear.
						mDate = new Date(year - 1900, monthOfYear, dayOfMonth);
					}
				});
				
				// The button labelled ok runs DialogInterfaceOnLeftClick; the one labelled cancel
				// has no listener, so it only closes the dialog and the label is left as it was.
				AlertDialog dlg = new AlertDialog.Builder(mContext)
				.setTitle(R.string.prodate)
				.setView(alertSetDialogView)
				.setNegativeButton(R.string.ok, new DialogInterfaceOnLeftClick())
				.setPositiveButton(R.string.cancel, null)
				.create();
				dlg.show();
			}
		}
}
