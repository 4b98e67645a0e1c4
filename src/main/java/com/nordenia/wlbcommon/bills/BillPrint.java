/*
 * Builds a plain-text preview of one bill from the local SQLite tables and sends it, with an
 * optional company heading and remark, to a Bluetooth printer. The preview has header fields, item
 * lines, totals, the operator and the print time, all laid out by a TicketFormater sized to the
 * chosen paper width. onCreate reads the bill's vchcode and vchtype from intent extras and the
 * print options from config. It must run setCharPerLine before displayBillData, because the
 * preview is laid out at charPerLine characters. The company and remark text is kept as JSON in
 * the "bill_list_msg" preferences: it is loaded on create and saved on back or home. Picking a new
 * paper size saves it and rebuilds the preview.
 */
package com.nordenia.wlbcommon.bills;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.bluetooth.MyBluetoothManager;
import com.nordenia.wlbmiddleware.bluetooth.TicketFormater;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.util.DisPlayUtil;
import com.nordenia.wlbmiddleware.util.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BillPrint extends ActivitySupportParent implements View.OnClickListener{
	
	/**
	 * Key of the bill; it is matched against vchcode in dlyndx (header) and bakdly (item lines).
	 */
	protected long vchcode;
	/**
	 * Bill type; it picks the field captions in setLabelText and the cache key in loadCacheMsg and
	 * saveInputMsg.
	 */
	protected int vchtype;
	//151、11、45类单据开启保存公司信息时共用的缓存键
	protected int saleVchtype = 1511145;
	protected TextView billtitle;
	protected TextView billcontext;
	private EditText billcompany;
	private EditText billcomment;
	private Button btnPrint,btnConnect,btnDisconnect,btnConfig;
	protected String custom01,custom02,custom03;
	protected boolean isgather;
	/**
	 * Characters per printed line: 32, 48 or 80 for paper index 0, 1 or any other value.
	 */
	protected int charPerLine;
	/**
	 * Preview text size in dip, the screen width divided by charPerLine, so one printed line fits
	 * across the screen.
	 */
	private float fontSize;
	/**
	 * Width share given to the item name column in the preview: 0.4, 0.6 or 0.8 as the paper
	 * widens.
	 */
	private double spaceSize;
	private SharePreferenceUtil shareUtil;
	/**
	 * Labels for the paper size dialog; the chosen index is stored under "ipapersize" and read
	 * back into papersize.
	 */
	private static final String[] paperSize = { "58mm", "80mm", "114mm"};
	private int papersize;
	
	//是否打印商品编号，否
	private boolean printcode = false;
	//是否打印商品名称，是
	private boolean printname = true;
	//是否打印商品条码，否
	private boolean printbarcode = false;
	//是否打印规格，否
	private boolean printstandard = false;
	//是否打印批号
	private boolean printblockno = false;
	//是否打印生产日期
	private boolean	printprodate = false;
	//是否打印商品单位，否
	private boolean printunit = false;

	//往来单位、仓库字段的标题
	protected int bname,kname;
	/**
	 * Picks caption resources for the partner and warehouse fields. For example, vchtype 150 or 34
	 * gets both alternate captions, 6 gets only the alternate partner caption, and 45 only the
	 * alternate warehouse caption.
	 */
	protected void setLabelText(){
		if(vchtype == 150 || vchtype == 34 || vchtype==6){
			bname=R.string.BillPrint_sub_fieldvfullname;
		}else{
			bname=R.string.BillPrint_sub_fieldbfullname;
		}
		if(vchtype == 150 || vchtype == 34 || vchtype==45){
			kname=R.string.BillPrint_sub_fieldkfullname2;
		}else{
			kname=R.string.BillPrint_sub_fieldkfullname;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill_print);	
		getActionBar().setTitle(R.string.bluetoothprint);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// Preference store holding the cached company and remark JSON, one entry per cache key.
		shareUtil = new SharePreferenceUtil(mContext,"bill_list_msg");
		billtitle = (TextView) findViewById(R.id.billtitle);
		billcontext = (TextView) findViewById(R.id.billcontext);
		billcompany = (EditText) findViewById(R.id.billcompany);
	    billcomment = (EditText) findViewById(R.id.billcomment);
	    btnPrint = (Button) findViewById(R.id.btnPrint);
	    btnConnect = (Button) findViewById(R.id.btnConnect);
	    btnDisconnect = (Button) findViewById(R.id.btnDisconnect);	
	    btnConfig = (Button) findViewById(R.id.btnConfig);
	    btnPrint.setOnClickListener(this);
	    btnConnect.setOnClickListener(this);
	    btnDisconnect.setOnClickListener(this);
	    btnConfig.setOnClickListener(this);
	    // A missing extra leaves vchtype and vchcode at 0.
	    vchtype = getIntent().getIntExtra("vchtype", 0);
	    vchcode = getIntent().getLongExtra("vchcode", 0);
	    custom01 = getIntent().getStringExtra("custom01");
	    custom02 = getIntent().getStringExtra("custom02");
	    custom03 = getIntent().getStringExtra("custom03");
	    isgather = getIntent().getBooleanExtra("isgather", false);
	    papersize = getConfigByInteger("ipapersize");
		printcode = this.getConfigByBoolean("printcode");
		printname = this.getConfigByBoolean("printname");
		printbarcode = this.getConfigByBoolean("printbarcode");
		printstandard = this.getConfigByBoolean("printstandard");
		printblockno = this.getConfigByBoolean("printblockno");
		printprodate = this.getConfigByBoolean("printprodate");
		printunit = this.getConfigByBoolean("printunit");
	    setLabelText();
        setCharPerLine();
        displayBillData();
        loadCacheMsg();	    
	}
	
	/**
	 * Fills the company and remark boxes from the cached JSON. Types 151, 11 and 45 read the
	 * shared saleVchtype key when "savecompanymsg" is on, and every other case reads the vchtype
	 * key. With no entry the boxes keep their layout text. An entry lacking "company" throws
	 * before either box is set, and the exception is only printed.
	 */
	private void loadCacheMsg() {
		if(vchtype==151 || vchtype==11 || vchtype==45){
			if(getConfigByBoolean("savecompanymsg")){
				try {
					if(shareUtil.contains(saleVchtype+"")){
						JSONObject jObj = new JSONObject(shareUtil.get(saleVchtype+""));
						billcompany.setText(jObj.getString("company"));
						billcomment.setText(jObj.getString("remark"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				try {
					if(shareUtil.contains(vchtype+"")){
						JSONObject jObj = new JSONObject(shareUtil.get(vchtype+""));
						billcompany.setText(jObj.getString("company"));
						billcomment.setText(jObj.getString("remark"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else{
			try {
				if(shareUtil.contains(vchtype+"")){
					JSONObject jObj = new JSONObject(shareUtil.get(vchtype+""));
					billcompany.setText(jObj.getString("company"));
					billcomment.setText(jObj.getString("remark"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Saves the trimmed company and remark as JSON under the same key that loadCacheMsg reads,
	 * replacing any earlier entry.
	 */
	private void saveInputMsg(){
		if(vchtype==151 || vchtype==11 || vchtype==45){
			if(getConfigByBoolean("savecompanymsg")){
				try {
					JSONObject obj = new JSONObject();
					obj.put("company", billcompany.getText().toString().trim());
					obj.put("remark", billcomment.getText().toString().trim());
					shareUtil.save(saleVchtype+"", obj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				try {
					JSONObject obj = new JSONObject();
					obj.put("company", billcompany.getText().toString().trim());
					obj.put("remark", billcomment.getText().toString().trim());
					shareUtil.save(vchtype+"", obj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else{
			try {
				JSONObject obj = new JSONObject();
				obj.put("company", billcompany.getText().toString().trim());
				obj.put("remark", billcomment.getText().toString().trim());
				shareUtil.save(vchtype+"", obj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void BackTitleClick() {
		saveInputMsg();
		super.BackTitleClick();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar's up button also saves before the default handling.
		case android.R.id.home:
			saveInputMsg();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Maps the stored paper index to the line width and the name column share, then scales all
	 * four text views. For example, a screen width of 960 on 58mm paper gives 960/32 = 30 dip.
	 */
	private void setCharPerLine() {
		if(papersize == 0){
			charPerLine = 32;
			spaceSize = 0.4;
		} else if(papersize == 1){
			charPerLine = 48;
			spaceSize = 0.6;
		} else {
			charPerLine = 80;
			spaceSize = 0.8;
		}
		fontSize = DisPlayUtil.getScreenWidth(mContext)/charPerLine;
		billtitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fontSize);
		billcontext.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fontSize);	
		billcompany.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fontSize);
		billcomment.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fontSize);
	}
	
	/**
	 * Runs three queries: the header row, the item lines and the bill totals. It writes them into
	 * one formatter and shows the result in billcontext, which the print button later sends.
	 */
	protected void displayBillData() {
		billtitle.setText(String.format("【%s】", getVchName(vchtype)));
		final TicketFormater formater = new TicketFormater();
		formater.setTicketWidth(charPerLine);
        // The header is one row of dlyndx joined to the partner, warehouse, department and
        // employee names. addField skips every empty column, and the three custom captions come
        // from intent extras.
        db.queryForObject(new SQLiteTemplate.RowMapper<Cursor>() {
			@Override
			public Cursor mapRow(Cursor cursor, int index) {
				// 基本资料
		        //日期：
				addField("date",getRString(R.string.BillPrint_sub_fielddate),cursor,formater);
				//到货日期：
				addField("arrivedate",getRString(R.string.BillPrint_sub_fieldarrivedate),cursor,formater);
				//供应商：、客户：
				addField("bfullname",getRString(bname),cursor,formater);
				//仓库：
				addField("kfullname",getRString(kname),cursor,formater);
				//部门：
				addField("dfullname",getRString(R.string.BillPrint_sub_fielddfullname),cursor,formater);
				//业务员：
				addField("efullname",getRString(R.string.BillPrint_sub_fieldefullname),cursor,formater);
				//摘要：
				addField("summary",getRString(R.string.BillPrint_sub_fieldsummary),cursor,formater);
				//自定义01
				addField("userdefined01",custom01,cursor,formater);
				//自定义02
				addField("userdefined02",custom02,cursor,formater);
				//自定义03
				addField("userdefined03",custom03,cursor,formater);
				formater.deleteLastEmptyRow();
				return cursor;
			}
	    },"select a.date,a.arrivedate,b.fullname as bfullname,c.fullname as kfullname," +
	    		"a.userdefined01,a.userdefined02,a.userdefined03,a.summary," +
	    		"e.fullname as dfullname,f.fullname as efullname " +
    			"from dlyndx a left join t_base_btype b on a.btypeid=b.typeid " +
    			"left join t_base_stock c on c.typeid=a.ktypeid left join t_base_department e on e.typeid=a.dtypeid " +
    			"left join t_base_employee f on f.typeid=a.etypeid where a.vchcode = ?", 
    			new String[]{
    				String.valueOf(vchcode)
    			});
        // 单据商品数据
        final ArrayList<ArrayList<String>> list = new ArrayList<ArrayList<String>>();
        // Column headers in the same order as each row's values: name, quantity, unit price,
        // total.
        final ArrayList<String> title = new ArrayList<String>();
        title.add(getRString(R.string.BillPrint_sub_name));
        title.add(getRString(R.string.BillPrint_sub_quantity));
        title.add(getRString(R.string.BillPrint_sub_unitprice));
        title.add(getRString(R.string.BillPrint_sub_total));
        String sql = "select b.fullname,b.usercode,b.barcode,b.standard,a.blockno,a.prodate,a.total,a.price,a.qty," +
    			"a.unit,b.unit1,b.unit2 from bakdly a left join t_base_ptype b on a.ptypeid=b.typeid " +
    			"where a.vchcode = ?";
        // In gather mode, lines with the same product, batch, production date, price and unit are
        // merged by summing quantity and total.
        if(isgather){
            sql = "select b.fullname,b.usercode,b.barcode,b.standard,a.blockno,a.prodate,sum(a.total) as total,a.price,sum(a.qty) as qty," +
            		"a.unit,b.unit1,b.unit2 from bakdly a left join t_base_ptype b on a.ptypeid=b.typeid " +
        			" where a.vchcode = ? " +
        			" group by b.fullname,b.usercode,b.barcode,b.standard,a.blockno,a.prodate,a.price,a.unit," +
        			"b.unit1,b.unit2";
        }
        // Builds one four-cell row per item line; the name cell holds the product text chosen by
        // the print options, unit included.
        db.queryForList(new SQLiteTemplate.RowMapper<Cursor>() {
			@Override
			public Cursor mapRow(Cursor cursor, int index) {
				ArrayList<String> row = new ArrayList<String>();
				row.add(getPrintPtypeName(cursor,true));
				row.add(ComFunc.QtyZeroToEmpty(cursor.getDouble(cursor.getColumnIndex("qty"))));
				row.add(ComFunc.PriceZeroToEmpty(cursor.getDouble(cursor.getColumnIndex("price"))));
				row.add(ComFunc.TotalZeroToEmpty(cursor.getDouble(cursor.getColumnIndex("total"))));
				list.add(row);
				return cursor;
			}
	    }, sql, new String[]{String.valueOf(vchcode)});
        // In the first width array the name column follows the paper size through spaceSize; the
        // second array keeps a fixed 0.4/0.2/0.2/0.2 split.
        formater.addBillDetail(list, title,
        		new double[] {
        		spaceSize, 0.2, 0.2, 0.2
        }, new double[] { 0.4, 0.2, 0.2, 0.2 });
        // Totals are summed over every bakdly line of the bill, so grouped and ungrouped previews
        // show the same quantity and amount.
        db.queryForList(new SQLiteTemplate.RowMapper<Cursor>() {
			@Override
			public Cursor mapRow(Cursor cursor, int index) {
				formater.addNormal(getRString(R.string.BillPrint_sub_quantityAll) 
						+ ComFunc.QtyZeroToEmpty(cursor.getDouble(cursor.getColumnIndex("qty"))));
				formater.addNormal(getRString(R.string.BillPrint_sub_totalAll)
						+ ComFunc.TotalZeroToEmpty(cursor.getDouble(cursor.getColumnIndex("total"))));
				return cursor;
			}
	    }, "select sum(qty) as qty, sum(total) as total from bakdly where vchcode = ?", 
	    	new String[]{String.valueOf(vchcode)});
        formater.deleteLastEmptyRow();
        formater.CreateLine();
        // Footer: operator name from Constants.LOGINNAME and the current date and time.
        formater.addNormal(getRString(R.string.BillPrint_sub_operator)+Constants.LOGINNAME);
        formater.addNormal(getRString(R.string.BillPrint_sub_printtime)+ComFunc.DateTimeToString(new Date()));
        formater.deleteLastEmptyRow();
	    billcontext.setText(formater.getResult());
	}	
	

	/**
	 * Joins the enabled product fields in a fixed order, each followed by a space. The unit comes
	 * last and only when printunit and showUnit are both set: a unit value of 1 picks unit1, any
	 * other value picks unit2. For example, with only code and name on it gives "code name "; with
	 * every option off it gives "".
	 */
	protected String getPrintPtypeName(Cursor cursor,boolean showUnit) {
		String panme = "";
		if(printcode){
			panme += cursor.getString(cursor.getColumnIndex("usercode")) + " ";
		}
		if(printname){
			panme += cursor.getString(cursor.getColumnIndex("fullname")) + " ";
		}
		if(printbarcode){
			panme += cursor.getString(cursor.getColumnIndex("barcode")) + " ";
		}
		if(printstandard){
			panme += cursor.getString(cursor.getColumnIndex("standard")) + " ";
		}
		if(printblockno){
			panme += cursor.getString(cursor.getColumnIndex("blockno")) + " ";
		}
		if(printprodate){
			panme += cursor.getString(cursor.getColumnIndex("prodate")) + " ";
		}
		if (printunit&&showUnit) {
			int uid = cursor.getInt(cursor.getColumnIndex("unit"));
			String unit;
			if (uid == 1) {
				unit = cursor.getString(cursor.getColumnIndex("unit1"));
			} else {
				unit = cursor.getString(cursor.getColumnIndex("unit2"));
			}
			panme += unit;
		}
		return panme;
	}

	/**
	 * Appends "caption:value" only when the column value is neither null nor empty. For example, a
	 * summary of "abc" adds the summary caption, then ":abc".
	 */
	protected void addField(String field,String caption,Cursor cursor,TicketFormater formater){
		String value = cursor.getString(cursor.getColumnIndex(field));
		if(value != null && value.compareTo("") != 0){
			formater.addNormal(caption+":"+value);
		}
	}
	
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    // The hardware back key saves as well, so every way out of the screen stores the typed
	    // text.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	saveInputMsg();
	    }	 
	    return super.onKeyDown(keyCode, event);		
	} 

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnPrint) {
			// Printing stops with a message when no Bluetooth device is connected.
			if(!MyBluetoothManager.isBluetoothConnected()){
				ToastUtil.showMessage(mContext, getRString(R.string.BillPrint_msg_connectbluetoothdevice));
				return ;
			}			
			// A fresh formatter builds the printed ticket: a line break, the centered title, the
			// centered company if entered, the preview body, then the remark if entered.
			final TicketFormater formater = new TicketFormater();
			formater.setTicketWidth(charPerLine);
			formater.returnToNextLine();
			formater.addMiddle(billtitle.getText().toString());
			if(billcompany.getText().toString().compareTo("") != 0){
				formater.addMiddle(billcompany.getText().toString());
			}			
			formater.addFormated(billcontext.getText().toString());
			
			if(billcomment.getText().toString().compareTo("") != 0){
				formater.addNormal(billcomment.getText().toString());
			}	
			Log.v("btnPrint----onClick2", formater.getResult());
			MyBluetoothManager.getInstance(mContext).print(formater.getResult());
		} else if (id == R.id.btnConnect) {
			// Starts choosing a device of the printer type.
			MyBluetoothManager.getInstance(mContext).getBluetoothDevice(MyBluetoothManager.BluetoothDeviceType.PRINTER);
		} else if (id == R.id.btnDisconnect) {
			MyBluetoothManager.getInstance(mContext).realeaseConnection();
		} else if (id == R.id.btnConfig) {
			// The dialog preselects the current papersize. A choice closes it, stores the index,
			// recomputes the widths and rebuilds the preview, in that order.
			AlertDialog dlg = new AlertDialog.Builder(mContext).setTitle(R.string.userconfig_printpapersize)
			.setSingleChoiceItems(paperSize, papersize,
			    new DialogInterface.OnClickListener() { 
			        public void onClick(DialogInterface dialog, int whichButton) { 
			        	dialog.dismiss();
			        	papersize = whichButton;
			        	setConfig("ipapersize",String.valueOf(whichButton));
			            setCharPerLine();
			            displayBillData();	
			        } 
			    }).create();  
			dlg.show();     
		}
		
	}

}
