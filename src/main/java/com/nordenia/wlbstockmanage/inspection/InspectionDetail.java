/*
 * Inspection-bill detail screen built on CheckBillDetailParent: it hides the inventory panel,
 * shows the inspection panel, and shows or hides optional fields from t_base_vchconfigdetail.
 * Product lines are keyed by typeid together with sourcedlyorder. A scanned barcode is matched
 * against this bill's not-downloaded inspectionbakdly rows: one or no source line goes straight to
 * addOnePtype, and several open PtypeInfoActivity so the user can pick one. Needed,
 * already-inspected and inspect quantities come from the local database, while the stock quantity
 * arrives later from a server call. CheckData keeps the inspect quantity nonzero and within what
 * remains to inspect, and putDifferentListItem copies the fields into the list row.
 */
package com.nordenia.wlbstockmanage.inspection;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.nordenia.wlbmiddleware.baseinfo.PtypeInfoActivity;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;
import com.nordenia.wlbstockmanage.R;
import com.nordenia.wlbstockmanage.stockcheck.CheckBillDetailParent;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class InspectionDetail extends CheckBillDetailParent{
	
	
	LinearLayout ll_inventorydetail, ll_inspectiondetail;//盘点明细
	EditText  et_needinspectqty, et_inspectedqty, et_stockqty, et_inspectqty, et_comment;//应盘、已盘、库存、盘点数量及备注

	private String comment;//备注信息，从数据库中获取
	private String needinspectqty;//应盘数量，从数据库中获取
	private String inspectedqty;//已盘数量，从数据库中获取
	private String qty;//库存数量，从服务端获取

	private String inspectqty;//盘点数量，从数据库中获取

	/**
	 * Bill code from the launching Intent, 0 if absent; used in the barcode lookup, the search SQL
	 * and the product picker extras.
	 */
	private int vchcode=0;
	/**
	 * Set from the basic_cunhuo server config only after super.onCreate returns, so it is still
	 * false during the parent's setup. When true, barcode matches are limited to the operator's
	 * t_base_ptypelimit entries.
	 */
	private boolean controlLimit = false;

	/**
	 * Maps datatype to its visible flag for this vchtype; getConfigFromDB fills this same instance
	 * and returns it.
	 */
	HashMap<Integer, String> configMap = new HashMap<Integer, String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		vchcode = intent.getIntExtra("vchcode", 0);
		super.onCreate(savedInstanceState);
		controlLimit = getServerConfigByBoolean(getRString(R.string.basic_cunhuo));
	}
	
	/**
	 * Switches the shared layout to inspection mode and binds the five inspection fields, which
	 * all sit inside include_inspection_detail. Visibility is applied last, after
	 * ll_inspectiondetail is bound, because showViewByConfig searches inside it.
	 */
	@Override
	protected void initDiffrentView() {
		
		// 盘点明细
		ll_inventorydetail = (LinearLayout) findViewById(R.id.include_inventory_detail)
				.findViewById(R.id.ll_inventorydetail);
		ll_inventorydetail.setVisibility(View.GONE);
		ll_inspectiondetail = (LinearLayout) findViewById(R.id.include_inspection_detail).findViewById(R.id.ll_inspectiondetail);
		ll_inspectiondetail.setVisibility(View.VISIBLE);
		et_needinspectqty = (EditText) findViewById(R.id.include_inspection_detail).findViewById(R.id.et_needinspectqty);
		et_inspectedqty = (EditText) findViewById(R.id.include_inspection_detail).findViewById(R.id.et_inspectedqty);//此处表示该商品已盘点数量
		et_stockqty = (EditText) findViewById(R.id.include_inspection_detail).findViewById(R.id.et_stockqty);
		et_inspectqty = (EditText) findViewById(R.id.include_inspection_detail).findViewById(R.id.et_inspectqty);
		et_comment = (EditText) findViewById(R.id.include_inspection_detail).findViewById(R.id.et_comment);
		
		showViewByConfig();
	}
	
	/**
	 * Adds every row for the current vchtype into configMap, keyed by datatype, with the visible
	 * string as value. If a datatype repeats, the later row wins. The map is never cleared, so a
	 * second call only adds or overwrites keys.
	 */
	private HashMap<Integer,String> getConfigFromDB(){
		
		db.queryForList(new SQLiteTemplate.RowMapper<HashMap<Integer,String>>(){

			@Override
			public HashMap<Integer,String> mapRow(Cursor c, int index) {
				if (c.getCount() > 0) {
					c.moveToFirst();
					configMap.put(c.getInt(c.getColumnIndexOrThrow("datatype")),
							c.getString(c.getColumnIndexOrThrow("visible")));

					while (c.moveToNext()) {
						configMap.put(c.getInt(c.getColumnIndexOrThrow("datatype")), 
								c.getString(c.getColumnIndexOrThrow("visible")));
					}
					return configMap;
				} else {
					return configMap;
				}
			}
			
		}, "select vchtype,datatype,visible from t_base_vchconfigdetail where vchtype=?", 
				new String[] {vchtype + ""});
		
		return configMap;
	}
	
	/**
	 * Only a stored "1" shows the view; a missing datatype or any other value hides it. For
	 * example, a visible value of "0" for datatype 4 hides the comment row.
	 */
	private int getVisibility(int datatype){
		if(configMap.containsKey(datatype)){
			if(configMap.get(datatype).equals("1")){
				return View.VISIBLE;
			}
		}
		return View.GONE;
	}
	
	/**
	 * Datatype 0 controls block number, 1 production date, 3 unit and 4 the comment row.
	 */
	private void showViewByConfig(){
		
		configMap = getConfigFromDB();
		
		findViewById(R.id.ll_blockno).setVisibility(getVisibility(0));
		findViewById(R.id.ll_prodate).setVisibility(getVisibility(1));
		findViewById(R.id.ll_unit).setVisibility(getVisibility(3));
		ll_inspectiondetail.findViewById(R.id.ll_comment).setVisibility(getVisibility(4));
	}
	
	/**
	 * All five quantity and comment fields are disabled here. setAfterAddEnabled turns only the
	 * inspect quantity and comment back on, so the needed, inspected and stock quantities are
	 * always display-only.
	 */
	@Override
	protected void setReadonlyDifferentVisible() {
		
		
		btnChangeBlockNo.setVisibility(View.GONE);
		ll_prodate.setClickable(false);
		
		et_needinspectqty.setEnabled(false);
		et_inspectedqty.setEnabled(false);
		et_stockqty.setEnabled(false);
		et_inspectqty.setEnabled(false);
		et_comment.setEnabled(false);
	}
	
	@Override
	protected void setAfterAddEnabled(boolean enabled) {
		super.setAfterAddEnabled(enabled);
		
		et_inspectqty.setEnabled(enabled);
		et_comment.setEnabled(enabled);
	}
	
	/**
	 * The editable mode reuses the read-only setup and then only attaches the watcher to the
	 * inspect quantity, so afterTextChanged reacts to that field alone.
	 */
	@Override
	protected void setDifferentVisible() {
		
		setReadonlyDifferentVisible();
		
		et_inspectqty.addTextChangedListener(this);
	}
	
	@Override
	protected void OnSearchPtypeClick() {
		Ptype(edtPtype.getText().toString().trim(), vchtype, vchcode);
	}
	
	@Override
	protected void clearDifferentData(){
		
		et_needinspectqty.setText("");
		et_inspectedqty.setText("");
		et_stockqty.setText("");
		et_inspectqty.setText("");
		et_comment.setText("");
	}
	/**
	 * Resolves a barcode to a product that has a not-downloaded line in this bill and has no
	 * sub-items (sonnum = 0). When isContorlPtype is on, the product also needs an operator row in
	 * t_base_ptypelimit. An empty result shows a toast and adds nothing.
	 */
	@Override
	protected void addPtypeByBarcode(String barcode){
		String temptypeid = "";
		String sql, param[];
		int icount = 0;
		// The last parameter is "1" or "0", so the condition (?='0' or not pl.rowid is null) skips
		// the limit join only when product control is off.
		temptypeid = db.getStringFromSQL("select a.typeid from t_base_ptype a inner join inspectionbakdly b on a.typeid = b.ptypeid and b.isdownload=0 and b.vchcode=? and b.vchtype=? left join t_base_ptypelimit pl on a.typeid = pl.typeid and pl.loginid=? where a.barcode = ? and a.sonnum = 0 and (?='0' or not pl.rowid is null)", new String[]{String.valueOf(vchcode),String.valueOf(vchtype),Constants.OPERATORID,barcode,isContorlPtype?"1":"0"});
		if(temptypeid.compareTo("")==0){

			ToastUtil.showMessage(mContext, getRString(R.string.BillParent_msg_noptypebybarcode));
		}else{
			typeid = temptypeid;
			// Without stock limit control, every distinct source line of this ptype in the bill
			// counts. With it, only those whose ptypeid is a prefix of one of the operator's limit
			// typeids count.
			if (controlLimit==false) {
				//!controlLimit时检测该条码是否有多个盘点单
				sql = "select distinct b.sourcedlyorder  as icount from inspectionbakdly  b  where b.isdownload=0 and b.vchcode=? and b.vchtype=? and b.ptypeid = ?";
				param = new String[]{String.valueOf(vchcode),String.valueOf(vchtype),typeid};
			}else{
				sql = "select distinct a.sourcedlyorder from inspectionbakdly a  inner join t_base_ptypelimit b on a.ptypeid = substr(b.typeid,1,length(a.ptypeid)) where a.isdownload=0 and a.vchcode=? and a.vchtype=? and a.ptypeid = ? and b.loginid = ?";
				param = new String[]{String.valueOf(vchcode),String.valueOf(vchtype),typeid,Constants.OPERATORID};
			}
			icount = db.getCount(sql, param);

			// More than one source line lets the user choose one (TO_SELECT_PTYPE). Exactly one is
			// read with the same query, and none falls back to "0".
			if (icount > 1) {
				Intent intent = new Intent(this, PtypeInfoActivity.class);
				intent.putExtra("searchtext", "");
				intent.putExtra("ptypeid", typeid);
				intent.putExtra("vchtype", vchtype);
				intent.putExtra("vchcode", vchcode);
				startActivityForResult(intent, TO_SELECT_PTYPE);
			} else {
				if (icount == 1) {
					// Re-running the distinct query returns the single sourcedlyorder. That value
					// then keys getSearchInfoSQL and getExistPtypeIndex.
					sourcedlyorder = db.getStringFromSQL(sql, param);
				} else {
					sourcedlyorder = "0";
				}
				super.addOnePtype();
			}
		}
	}

	/**
	 * Reads the vchcode, vchtype and sourcedlyorder fields at the time of the call. sourcedlyorder
	 * must therefore already hold the intended source line, or the lookup selects another line's
	 * rows or none.
	 */
	@Override
	protected String getSearchInfoSQL(String key) {
		// Quantities are converted from the stored row unit (dly.unit) to this bill's unit
		// (b.unit). Units 0 and 1 share one scale. With unitrate1 = 12, 3 stored in unit 2 shows
		// as 36 in unit 0, and 36 in unit 0 shows as 3 in unit 2. If b has no row, b.unit is null
		// and the stored value is kept. The cast avoids integer division. dly covers this bill's
		// not-yet-downloaded rows of the source line, and b this bill's rows of it. key is
		// concatenated as a column name, and only its value is bound.
		String sql = "SELECT a.unitrate1,a.qty,a.typeid,a.barcode,a.usercode,a.fullname,a.standard,"
		+"a.unit1,a.unit2,a.type,a.bblockno,"
		+"dly.blockno as blockno,dly.prodate as prodate,dly.comment,"
		+"case when (b.unit = 2 and dly.unit=2) then dly.inspectedqty when (b.unit = 1 and dly.unit=1) then dly.inspectedqty when (b.unit = 0 and dly.unit=0) then dly.inspectedqty "
		+"when (b.unit=2 and dly.unit<>2) then dly.inspectedqty/cast(a.unitrate1 as double) when (b.unit<>2 and dly.unit=2) then dly.inspectedqty*a.unitrate1 else dly.inspectedqty end as inspectedqty,"
		+"case when (b.unit = 2 and dly.unit=2) then dly.needinspectqty when (b.unit = 1 and dly.unit=1) then dly.needinspectqty when (b.unit = 0 and dly.unit=0) then dly.needinspectqty "
		+"when (b.unit=2 and dly.unit<>2) then dly.needinspectqty/cast(a.unitrate1 as double) when (b.unit<>2 and dly.unit=2) then dly.needinspectqty*a.unitrate1 else dly.needinspectqty end as needinspectqty,b.inspectqty,dly.sourcedlyorder FROM "
		+"(select vchcode,vchtype, sourcevchcode, sourcevchtype,ptypeid,blockno,prodate,sourcedlyorder,max(comment) as comment,max(needinspectqty) as needinspectqty,sum(inspectedqty) as inspectedqty,unit from inspectionbakdly where isdownload<1 and vchcode="+vchcode+" and vchtype="+vchtype+" and sourcedlyorder="+sourcedlyorder+
		" group by sourcevchcode,sourcevchtype,vchcode,vchtype,unit,sourcedlyorder,ptypeid,blockno,prodate   ) "
		+ "dly  "
		+ "left join (select vchcode,vchtype,sourcevchcode, sourcevchtype,sourcedlyorder,ptypeid, max(needinspectqty) as needinspectqty, sum(inspectedqty) as inspectedqty,sum(inspectqty) as inspectqty,max(comment) as comment, sourcedlyorder,unit from inspectionbakdly where vchcode="+vchcode+" and vchtype="+vchtype+" and sourcedlyorder="+sourcedlyorder+" group by ptypeid,vchcode,vchtype,sourcedlyorder,unit ,sourcevchcode, sourcevchtype) b "
		+ "on dly.ptypeid=b.ptypeid and b.sourcevchcode = dly.sourcevchcode and b.sourcevchtype = dly.sourcevchtype and b.sourcedlyorder=dly.sourcedlyorder and  b.vchtype=dly.vchtype left join t_base_ptype a on a.typeid=dly.ptypeid "
		+ "WHERE " + key + " = ?";
				
		return sql;
	}
	
	/**
	 * A row matches only if both typeid and sourcedlyorder are equal, so the same product from two
	 * source lines stays as two separate rows. Returns the first match or -1. Any exception while
	 * reading a row, such as a missing key, also yields -1.
	 */
	@Override
	protected int getExistPtypeIndex() {
		
		int index = -1;
		try {
			for(HashMap<String,Object> data : listItem)
			{
				if(data.get("typeid").toString().equals(typeid) && (data.get("sourcedlyorder").toString().equals(sourcedlyorder)) )
				{	
					index = listItem.indexOf(data);
					break;
				}
			}
			return index;
			
		} catch (Exception e) {
		}
		
		return index;
	}

	/**
	 * Numbers become strings through string concatenation of doubles, so a stored 5 turns into
	 * "5.0". The qty read here is the local t_base_ptype value; setQty later overwrites it with
	 * the server figure. sourcedlyorder is also updated from the result row.
	 */
	@Override
	protected void setSearchInfoValue(Cursor c, JSONObject jObj) {
		
		needinspectqty = c.getDouble(c.getColumnIndex("needinspectqty"))+"";
		inspectedqty = c.getDouble(c.getColumnIndex("inspectedqty"))+"";
		qty = c.getDouble(c.getColumnIndex("qty"))+"";
		inspectqty = c.getDouble(c.getColumnIndex("inspectqty"))+"";		
		comment = c.getString(c.getColumnIndex("comment"));
		sourcedlyorder = c.getString(c.getColumnIndex("sourcedlyorder"));

		try {
			
			jObj.put("needinspectqty", needinspectqty);
			jObj.put("inspectedqty", inspectedqty);
			jObj.put("qty", qty);
			jObj.put("inspectqty", inspectqty);
			jObj.put("comment", comment);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void bandingDifferentDataInfo(JSONObject jObj) {
		
		try {
			et_needinspectqty.setText(jObj.getString("needinspectqty"));
			et_inspectedqty.setText(jObj.getString("inspectedqty"));
			// The inspect quantity always starts at 1 for a newly found product, whatever
			// b.inspectqty held in the search row.
			et_inspectqty.setText("1");
			et_comment.setText(jObj.getString("comment"));
			
			// The stock quantity is filled asynchronously, so et_stockqty can still show the
			// previous value until the server answers.
			setQty(jObj.getString("typeid"), jObj.getString("barcode"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends a GET with FuncType=GetCurrentQty plus the product's typeid and barcode, and writes
	 * the returned qty into both et_stockqty and the qty field.
	 */
	private void setQty(final String ptypeid,final String pbarcode){
		HttpUtils.httpGetObject(mContext, new String[]{"FuncType"}, new String[]{"GetCurrentQty"},-1,new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {
			@Override
			public void doHttpSucess(JSONObject result)  {
				try {
					et_stockqty.setText(result.getString("qty").toString());
					qty = result.getString("qty").toString();//获取库存数量时，将服务端获取到的数据存储到qty中
				} catch (JSONException e) {
					// If the response has no qty key, stock is shown and stored as "0" rather than
					// leaving the earlier value.
					et_stockqty.setText("0");
					qty = "0";
					e.printStackTrace();
				}
				
			}
		},new HttpAsyncTaskBase.OnHttpProcessListener() {
				
				@Override
				public boolean doHttpProcess(List<NameValuePair> nameValuePairs) {
					nameValuePairs.add(new BasicNameValuePair("typeid", ptypeid));
					nameValuePairs.add(new BasicNameValuePair("barcode", pbarcode));
					return true;
				}
			}, 
			null,false);
	}
	
	
	/**
	 * Rescales all four displayed quantities after the unit changes; the stock quantity is
	 * converted the same way as the bill quantities.
	 */
	@Override
	protected void onUnitChange() {
		et_needinspectqty.setText(getUnitrateQty(et_needinspectqty,unitrate1));
		et_inspectedqty.setText(getUnitrateQty(et_inspectedqty,unitrate1));
		et_stockqty.setText(getUnitrateQty(et_stockqty,unitrate1));
		et_inspectqty.setText(getUnitrateQty(et_inspectqty,unitrate1));
	}
	
	/**
	 * The textUnit tag is read after it has changed. Tag 0 or 1 multiplies and any other tag
	 * divides. With unitrate1 = 12, switching to tag 0 turns 3 into 36, and switching to tag 2
	 * turns 36 into 3.
	 */
	private String getUnitrateQty(EditText qtyEditText,double unitrate1){
		String qty = qtyEditText.getText().toString();
		if(textUnit.getTag().toString().equals("0")||textUnit.getTag().toString().equals("1")){
			return ComFunc.RemoveZero(ComFunc.StringToDouble(qty)*unitrate1);
		}else{
			return ComFunc.RemoveZero(ComFunc.StringToDouble(qty)/unitrate1);
		}
	}
	
	/**
	 * If the product, typeid, inspect quantity and comment are all empty, nothing is validated and
	 * the result is false with no toast. Otherwise each failure shows a toast and returns false.
	 */
	@Override
	protected boolean CheckData(boolean isScan) {
		boolean result=false;
		if (!(typeid.equals("")&&edtPtype.getText().toString().equals("")&& et_inspectqty.getText().toString().equals("")&& et_comment.getText().toString().equals(""))) {
			if (edtPtype.getText().toString().equals("")||typeid.equals("")) {
				showToast(R.string.PtypeDetailInfo_msg_wrongempty);
				edtPtype.setFocusable(true);
			}else if(ComFunc.StringToDouble(et_inspectqty.getText().toString())==0){
				showToast(R.string.inspectqtynotzero);
				et_inspectqty.setFocusable(true);
			}else if(isScan && ComFunc.StringToDouble(ComFunc.keepNeedDecimal(ComFunc.StringToDouble(et_inspectqty.getText().toString())-(ComFunc.StringToDouble(et_needinspectqty.getText().toString())-ComFunc.StringToDouble(et_inspectedqty.getText().toString())), 8, true))>=0 ){
				showToast(R.string.inspectqtysobig);
				et_inspectqty.setFocusable(true);
			}else if(ComFunc.StringToDouble(ComFunc.keepNeedDecimal(ComFunc.StringToDouble(et_inspectqty.getText().toString())-(ComFunc.StringToDouble(et_needinspectqty.getText().toString())-ComFunc.StringToDouble(et_inspectedqty.getText().toString())), 8, true))>0){
				showToast(R.string.inspectqtysobig);
				et_inspectqty.setFocusable(true);
			}else{
				result=true;
			}
		}
		return result;
	}
	
	/**
	 * Zero quantities are stored through QtyZeroToEmpty. The stock qty goes into the row as well,
	 * although the existing comment marks it as display-only.
	 */
	@Override
	protected void putDifferentListItem(HashMap<String, Object> row) {
		row.put("qty", ComFunc.QtyZeroToEmpty(ComFunc.StringToDouble(et_stockqty.getText().toString())));//当前库存，只用作显示
		row.put("needinspectqty", ComFunc.QtyZeroToEmpty(ComFunc.StringToDouble(et_needinspectqty.getText().toString())));
		row.put("inspectedqty", ComFunc.QtyZeroToEmpty(ComFunc.StringToDouble(et_inspectedqty.getText().toString())));//已盘点商品数量
		row.put("inspectqty", ComFunc.QtyZeroToEmpty(ComFunc.StringToDouble(et_inspectqty.getText().toString())));//盘点数量
		row.put("comment", et_comment.getText().toString());//备注
		// When editing an existing row, or when the product is already in the list, sourcedlyorder
		// is taken from the selected list row. This way the row keeps its own source line instead
		// of the one from the last search.
		if(!isAdd||isExist){
			sourcedlyorder = listItem.get(selectedIndex).get("sourcedlyorder").toString();
		}
		row.put("sourcedlyorder", sourcedlyorder);//来源明细序号
	}
	
	@Override
	protected void displayDiffDetailInfo(HashMap<String, Object> row) {
		// The watcher is removed while the fields are filled from code, so editStringToDouble does
		// not run on these values. It is re-attached afterwards.
		et_inspectqty.removeTextChangedListener(this);
		et_needinspectqty.setText(ComFunc.RemoveZero(ComFunc.StringToDouble(row.get("needinspectqty").toString())));
		et_inspectedqty.setText(ComFunc.RemoveZero(ComFunc.StringToDouble(row.get("inspectedqty").toString())));
		et_stockqty.setText(ComFunc.RemoveZero(ComFunc.StringToDouble(row.get("qty").toString())));
		et_inspectqty.setText(ComFunc.RemoveZero(ComFunc.StringToDouble(row.get("inspectqty").toString())));
		et_comment.setText(row.get("comment").toString());
		et_inspectqty.addTextChangedListener(this);
	}
	
	/**
	 * Each repeated add raises the inspect quantity by one. For example, "2" becomes 3, and an
	 * empty field becomes 1.
	 */
	@Override
	protected void diffSetAfterAddPtype() {
		et_inspectqty.setText(ComFunc.QtyZeroToEmpty(ComFunc.StringToDouble(et_inspectqty.getText().toString())+1));
	}

	/**
	 * Only edits to the inspect quantity are passed to editStringToDouble with 4; the other fields
	 * have no watcher from this class.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if (s==et_inspectqty.getEditableText()) {
			editStringToDouble(s, 4);
		}
	}
}
