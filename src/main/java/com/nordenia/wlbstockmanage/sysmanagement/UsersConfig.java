/*
 * Shows and edits user preferences that live as name/value string rows in the t_sys_config table.
 * onCreate binds the views, loads every config row into the map, fills the checkboxes,
 * dialog-backed text fields and picker fields from it, and only then attaches the checkbox
 * listeners. Later changes come from three places: checkbox toggles, single-choice dialogs, and
 * results returned from picker activities in onActivityResult. Each change is written back through
 * setConfig using the same key names that IniParams reads. Other image buttons open the bill,
 * print-field, shortcut-menu and remote-print settings screens.
 */
package com.nordenia.wlbstockmanage.sysmanagement;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nordenia.wlbcommon.bills.BillConfig;
import com.nordenia.wlbcommon.sysmanagement.BillPrintFieldConfig;
import com.nordenia.wlbcommon.sysmanagement.PrintRemoteConfig;
import com.nordenia.wlbcommon.util.CommonUtil;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.util.SharePreferenceUtil;
import com.nordenia.wlbstockmanage.R;
import com.nordenia.wlbstockmanage.StockManageParent;

import java.util.HashMap;

public class UsersConfig  extends StockManageParent     implements View.OnClickListener{

	TextView spPaperSize;
	TextView spDefaultUnit;
	CheckBox ckbLinkBluetooth;
	CheckBox ckbPriceChange;
	CheckBox ckbTimelyPrice;
	CheckBox ckbAutoAddup;
	CheckBox cksaveCompanyMsg;
	CheckBox ckbPreviousBlockno;
	CheckBox ckbAutoDeleteBill;
	
	CheckBox ckbDiffUpdate; //启用差异化的全量/增量下载
	
	TextView tvCtype;
	TextView tvBtype;
	TextView tvEtype;
	TextView tvInKtype;
	TextView tvOutKtype;
    Button btnDeleteEtype;
   	Button btnDeleteCtype;
   	Button btnDeleteBtype;
	Button btnDeleteInKtype;
	Button btnDeleteOutKtype;
	Button btnDeleteReceiveAccount;
	Button btnDeletePayAccount;
	
	ImageButton imgbtnBillSet;
	ImageButton imgbtnPrintset;
	
	ImageButton  imgbtnMenuSet;

	TextView tvReceiveAccount; // 银行或现金
	TextView tvPayAccount; // 银行或现金
	
	SharePreferenceUtil util;
	/**
	 * The stored "ipapersize" value is an index into this array, so "1" displays as "80mm"; the
	 * order of entries must not change without migrating stored values.
	 */
	private static final String[] paperSize = new String[]{"58mm", "80mm", "114mm"};
	/**
	 * Loaded once when the class is initialised, from the application singleton's resources, so
	 * that singleton must already exist; "idefaultunit" is an index into this array in the same
	 * way as paperSize.
	 */
	private static final String[] defaultUnit = WlbMiddlewareApplication.getInstance().getResources().getStringArray(R.array.defaultunit);
	
	/**
	 * A snapshot of t_sys_config taken by IniParams; later setConfig calls in this screen do not
	 * update it.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();

	/**
	 * Request code that onActivityResult treats as the pay-account result, separate from
	 * TO_SELECT_CashOrBankATYPE, which fills the receive account, so the two account pickers can
	 * be told apart.
	 */
	private static final int PAYACCOUNT_ACTIVITY = 20;


    protected void onStart(){
		super.onStart();
	}



		

	/**
	 * The order matters: views must exist before IniParams fills them, and listeners are bound
	 * last so that setChecked during loading does not fire CheckBoxOnChange and rewrite every
	 * flag.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWlbMiddlewareApplication().addActivity(this);
		setContentView(R.layout.activity_usersconfig);

		this.getActionBar().setTitle(R.string.menu_detail_userset);
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		setupViews();
		IniParams();
		BundingListener();
	}




	/**
	 * Looks up every control and registers this activity as the click handler for the text fields
	 * and delete buttons; the image buttons get their own listener classes.
	 */
	private void setupViews() {
		
		
		// INVISIBLE hides the remote-print row but keeps its space in the layout, unlike GONE.
		if(!getServerConfigByBoolean("useremoteprint")){
			this.findViewById(R.id.ll_printremote).setVisibility(View.INVISIBLE);
		}
		
		util = new SharePreferenceUtil(mContext, Constants.SAVE_FILENAME);
		spPaperSize = (TextView) findViewById(R.id.usersconfig_ipapersize);
		spPaperSize.setOnClickListener(this);
		spDefaultUnit = (TextView) findViewById(R.id.userconfig_idefaultunit);
		spDefaultUnit.setOnClickListener(this);
		
		tvEtype = (TextView) findViewById(R.id.usersconfig_setype);
		tvEtype.setOnClickListener(this);
		tvCtype = (TextView) findViewById(R.id.usersconfig_scustomer);
		tvCtype.setOnClickListener(this);

			// The vendor and pay-account rows are made visible unconditionally here, whatever the
			// layout declares.
			this.findViewById(R.id.ll_vendor).setVisibility(View.VISIBLE);
		tvBtype = (TextView) findViewById(R.id.usersconfig_vendor);
		tvBtype.setOnClickListener(this);
		tvInKtype = (TextView) findViewById(R.id.usersconfig_sinstock);
		tvInKtype.setOnClickListener(this);
		tvOutKtype = (TextView) findViewById(R.id.usersconfig_soutstock);
		tvOutKtype.setOnClickListener(this);
		tvReceiveAccount = (TextView) findViewById(R.id.usersconfig_receiveaccount);
		tvReceiveAccount.setOnClickListener(this);

			this.findViewById(R.id.ll_payaccount).setVisibility(View.VISIBLE);

		tvPayAccount = (TextView) findViewById(R.id.usersconfig_payaccount);
		tvPayAccount.setOnClickListener(this);
		btnDeleteEtype = (Button) findViewById(R.id.btn_delete_etype);
		btnDeleteEtype.setOnClickListener(this);
		btnDeleteCtype = (Button) findViewById(R.id.btn_delete_ctype);
		btnDeleteCtype.setOnClickListener(this);
		btnDeleteBtype = (Button) findViewById(R.id.btn_delete_btype);
		btnDeleteBtype.setOnClickListener(this);
		btnDeleteInKtype = (Button) findViewById(R.id.btn_delete_inktype);
		btnDeleteInKtype.setOnClickListener(this);
		btnDeleteOutKtype = (Button) findViewById(R.id.btn_delete_outktype);
		btnDeleteOutKtype.setOnClickListener(this);
		btnDeleteReceiveAccount = (Button) findViewById(R.id.btn_delete_receiveaccount);
		btnDeleteReceiveAccount.setOnClickListener(this);
		btnDeletePayAccount = (Button) findViewById(R.id.btn_delete_payaccount);
		btnDeletePayAccount.setOnClickListener(this);

		
		
		cksaveCompanyMsg = (CheckBox) findViewById(R.id.userconfig_savecompanymsg);
		ckbLinkBluetooth = (CheckBox) findViewById(R.id.userconfig_blinkbluetooth);
		ckbPriceChange = (CheckBox) findViewById(R.id.userconfig_bpricechange);
		ckbTimelyPrice = (CheckBox) findViewById(R.id.userconfig_btimelyprice);
		ckbAutoAddup = (CheckBox) findViewById(R.id.userconfig_bautoaddup);
		
		ckbPreviousBlockno = (CheckBox) findViewById(R.id.userconfig_previousblockno);
		ckbPreviousBlockno.setVisibility(View.VISIBLE);
		ckbAutoDeleteBill = (CheckBox) findViewById(R.id.userconfig_autodeletesumbitbill);
		
		ckbDiffUpdate = (CheckBox) findViewById(R.id.userconfig_usediffupdate);
	
		imgbtnBillSet = (ImageButton) findViewById(R.id.usersconfig_billset);
		imgbtnBillSet.setOnClickListener(new BillsetOnClick());
		
		imgbtnMenuSet = (ImageButton) findViewById(R.id.usersconfig_menuset);
        imgbtnMenuSet.setOnClickListener(new MenusetOnClick());
        
        imgbtnPrintset = (ImageButton) findViewById(R.id.usersconfig_printset);
        imgbtnPrintset.setOnClickListener(new PrintsetOnClick());
	}


	/**
	 * Rebuilds the map from all config rows, then fills the controls. Each key read below must
	 * exist, or get() returns null and the call throws NullPointerException; the index keys must
	 * parse as integers within their array's bounds.
	 */
	private void IniParams(){
		map.clear();
		db.queryForList(new SQLiteTemplate.RowMapper<Cursor>() {
			@Override
			public Cursor mapRow(Cursor rs, int rowNum) {
				// A duplicate name would keep only the value of the last row returned.
				map.put(rs.getString(rs.getColumnIndex("name")), rs.getString(rs.getColumnIndex("value")));
				return rs;
			}
		}, "select [name], [value] from t_sys_config ", new String[0]);
		// The comparison is exact and case-sensitive, so only the string "true" checks a box;
		// "TRUE" or "1" leave it unchecked.
		cksaveCompanyMsg.setChecked(map.get("savecompanymsg").equals("true"));
		ckbLinkBluetooth.setChecked(map.get("blinkbluetooth").equals("true"));
		ckbPriceChange.setChecked(map.get("bpricechange").equals("true"));
		ckbTimelyPrice.setChecked(map.get("btimelyprice").equals("true"));
		ckbAutoAddup.setChecked(map.get("bautoaddup").equals("true"));
		ckbPreviousBlockno.setChecked(map.get("previousblockno").equals("true"));
		ckbAutoDeleteBill.setChecked(map.get("bautodeletesumbitbill").equals("true"));
		ckbDiffUpdate.setChecked(map.get("usediffupdate").equals("true"));
		
		// The tag holds the selected index, which the dialogs in onClick read back as their
		// preselected item.
		spDefaultUnit.setTag(Integer.valueOf(map.get("idefaultunit")));
		spDefaultUnit.setText(defaultUnit[Integer.valueOf(map.get("idefaultunit"))]);
		spPaperSize.setTag(Integer.valueOf(map.get("ipapersize")));
		spPaperSize.setText(paperSize[Integer.valueOf(map.get("ipapersize"))]);
		//如果设置了往来单位，且该往来单位被限制，则不做处理
		if (!map.get("ctype").equals("") && CommonUtil.hasCtypeLimit(db, map.get("ctype"), getServerConfigByBoolean(getString(R.string.basic_kehu)))) {
			tvCtype.setText(db.getStringFromSQL("select fullname from t_base_btype where typeid = ?",new String[]{map.get("ctype")}));
		}
		if (!map.get("btype").equals("") && CommonUtil.hasVtypeLimit(db, map.get("btype"), getServerConfigByBoolean(getString(R.string.basic_gongyingshang)))) {
			tvBtype.setText(db.getStringFromSQL("select fullname from t_base_btype where typeid = ?",new String[]{map.get("btype")}));
		}
		// The employee default has no limit check, only the non-empty test.
		if (!map.get("etype").equals(""))
			tvEtype.setText(db.getStringFromSQL("select fullname from t_base_employee where typeid = ?",new String[]{map.get("etype")}));
		// Both the in-stock and out-stock defaults go through the same hasKtypeLimit check against
		// t_base_stock.
		if (!map.get("inktype").equals("") && CommonUtil.hasKtypeLimit(db, map.get("inktype"), getServerConfigByBoolean(getString(R.string.basic_cangku)))) {
			tvInKtype.setText(db.getStringFromSQL("select fullname from t_base_stock where typeid = ?",new String[]{map.get("inktype")}));
		}
		if (!map.get("outktype").equals("") && CommonUtil.hasKtypeLimit(db, map.get("outktype"), getServerConfigByBoolean(getString(R.string.basic_cangku)))) {
			tvOutKtype.setText(db.getStringFromSQL("select fullname from t_base_stock where typeid = ?",new String[]{map.get("outktype")}));
		}
		// Both account defaults are looked up in t_base_atypecw with no limit check.
		if (!map.get("receiveaccount").equals(""))
			tvReceiveAccount.setText(this.db.getStringFromSQL("select fullname from t_base_atypecw where typeid = ?", new String[] { map.get("receiveaccount") }));
		if (!map.get("payaccount").equals(""))
			tvPayAccount.setText(this.db.getStringFromSQL("select fullname from t_base_atypecw where typeid = ?", new String[] { map.get("payaccount") }));	
	}
	
	private void BundingListener(){
		// Each box gets its own listener instance; they behave identically because
		// CheckBoxOnChange keeps no state.
		cksaveCompanyMsg.setOnCheckedChangeListener(new CheckBoxOnChange());
		ckbLinkBluetooth.setOnCheckedChangeListener(new CheckBoxOnChange());
		ckbPriceChange.setOnCheckedChangeListener(new CheckBoxOnChange());
		
		ckbTimelyPrice.setOnCheckedChangeListener(new CheckBoxOnChange());
		ckbAutoAddup.setOnCheckedChangeListener(new CheckBoxOnChange());
		ckbPreviousBlockno.setOnCheckedChangeListener(new CheckBoxOnChange());
		ckbAutoDeleteBill.setOnCheckedChangeListener(new CheckBoxOnChange());
		ckbDiffUpdate.setOnCheckedChangeListener(new CheckBoxOnChange());
	}
	
	/**
	 * Public with a View parameter, the form Android requires for a handler named in a layout's
	 * onClick attribute; nothing in this file registers it directly.
	 */
	public void toPrintRemoteConfig(View v){
		Intent i = new Intent(this, PrintRemoteConfig.class);
		startActivity(i);
	}

	@Override
	public void onClick(View view) {
		// Routes clicks by view id: pickers go to inherited helper methods, the two index fields
		// open single-choice dialogs, and delete buttons clear a default.
		int id = view.getId();
		if (id == R.id.usersconfig_setype) {
			Etype();
		} else if (id == R.id.usersconfig_scustomer) {
			Ctype();
		} else if (id == R.id.usersconfig_vendor) {
			Btype();
		} else if (id == R.id.usersconfig_sinstock) {
			Ktype();
		} else if (id == R.id.usersconfig_soutstock) {
			Ktype2();
		} else if (id == R.id.usersconfig_receiveaccount) {
			CashorBankAtype();
		} else if (id == R.id.usersconfig_payaccount) {
			CashorBankAtype2();
		} else if (id == R.id.usersconfig_ipapersize) {
			// The dialog preselects the stored index. On a choice it updates the tag before
			// saving, so reopening the dialog highlights the new value.
			AlertDialog paperSizeDlg = new AlertDialog.Builder(this.mContext).setTitle(R.string.userconfig_printpapersize)
			.setSingleChoiceItems(paperSize, (Integer) spPaperSize.getTag(), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							spPaperSize.setTag(Integer.valueOf(whichButton));
							setConfig("ipapersize", String.valueOf(whichButton));
							
							spPaperSize.setText(paperSize[whichButton]);
							
						}
			}).create();
			paperSizeDlg.show();
		} else if (id == R.id.userconfig_idefaultunit) {
			AlertDialog defaultUnitDlg = new AlertDialog.Builder(this.mContext).setTitle(R.string.userconfig_defaultunit)
			.setSingleChoiceItems(defaultUnit, (Integer) spDefaultUnit.getTag(), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							spDefaultUnit.setTag(Integer.valueOf(whichButton));
							setConfig("idefaultunit", String.valueOf(whichButton));
							
							spDefaultUnit.setText(defaultUnit[whichButton]);
							
						}
			}).create();
			defaultUnitDlg.show();
		} else if (id == R.id.btn_delete_etype) {
			// Clearing writes the empty string, which is the same "not set" value that IniParams
			// tests for.
			tvEtype.setText("");
	   		setConfig("etype", "");
		} else if (id == R.id.btn_delete_ctype) {
			tvCtype.setText("");
	   		setConfig("ctype", "");
		} else if (id == R.id.btn_delete_btype) {
			tvBtype.setText("");
	   		setConfig("btype", "");
		} else if (id == R.id.btn_delete_inktype) {
			tvInKtype.setText("");
	   		setConfig("inktype", "");
		} else if (id == R.id.btn_delete_outktype) {
			tvOutKtype.setText("");
	   		setConfig("outktype", "");
		} else if (id == R.id.btn_delete_receiveaccount) {
			tvReceiveAccount.setText("");
	   		setConfig("receiveaccount", "");
		} else if (id == R.id.btn_delete_payaccount) {
			tvPayAccount.setText("");
	   		setConfig("payaccount", "");
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Cancelled or failed pickers change nothing. Each successful picker returns "typeid" and
		// "name" extras: the typeid is stored in the tag and config, and the name is displayed.
		// getExtras() is assumed non-null here.
		if (resultCode == RESULT_OK) {
			if (requestCode == TO_SELECT_CUSTOMER) {
				tvCtype.setTag(intent.getExtras().getString("typeid"));
				tvCtype.setText(intent.getExtras().getString("name"));
		   		setConfig("ctype", intent.getExtras().getString("typeid"));
			}
			// This starts a separate if/else chain from the customer check above, so the request
			// codes must be distinct for one result to fill only one field.
			if (requestCode == TO_SELECT_BUESS) {
				tvBtype.setTag(intent.getExtras().getString("typeid"));
				tvBtype.setText(intent.getExtras().getString("name"));
		   		setConfig("btype", intent.getExtras().getString("typeid"));
			} else if (requestCode == TO_SELECT_STOCK) {
				tvInKtype.setTag(intent.getExtras().getString("typeid"));
				tvInKtype.setText(intent.getExtras().getString("name"));
		   		setConfig("inktype", intent.getExtras().getString("typeid"));
			} else if (requestCode == TO_SELECT_STOCK2) {
				tvOutKtype.setTag(intent.getExtras().getString("typeid"));
				tvOutKtype.setText(intent.getExtras().getString("name"));
		   		setConfig("outktype", intent.getExtras().getString("typeid"));
			} else if (requestCode == TO_SELECT_EMPLOYEE) {
				tvEtype.setTag(intent.getExtras().getString("typeid"));
				tvEtype.setText(intent.getExtras().getString("name"));
		   		setConfig("etype", intent.getExtras().getString("typeid"));
			}
		    else if(requestCode == TO_SELECT_CashOrBankATYPE){
		    	tvReceiveAccount.setTag(intent.getExtras().getString("typeid"));
		    	tvReceiveAccount.setText(intent.getExtras().getString("name"));
		   		setConfig("receiveaccount", intent.getExtras().getString("typeid"));
		    }else if(requestCode == PAYACCOUNT_ACTIVITY){
		    	tvPayAccount.setTag(intent.getExtras().getString("typeid"));
		    	tvPayAccount.setText(intent.getExtras().getString("name"));
		   		setConfig("payaccount", intent.getExtras().getString("typeid"));
		    }
		}
		// The superclass is called for every result, including ones already handled here.
		super.onActivityResult(requestCode, resultCode, intent);
	}
	/**
	 * Maps a checkbox id to its config key and stores the state as "true" or "false", matching
	 * IniParams' equals("true") test. An unknown id returns without writing anything.
	 */
	class CheckBoxOnChange implements CompoundButton.OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(CompoundButton cb, boolean isSelect) {
			String sName = "";
			int id = cb.getId();
			if (id == R.id.userconfig_savecompanymsg) {
				sName = "savecompanymsg";
			} else if (id == R.id.userconfig_blinkbluetooth) {
				sName = "blinkbluetooth";
			} else if (id == R.id.userconfig_bpricechange) {
				sName = "bpricechange";
			} else if (id == R.id.userconfig_btimelyprice) {
				sName = "btimelyprice";
			} else if (id == R.id.userconfig_bautoaddup) {
				sName = "bautoaddup";
			} else if (id == R.id.userconfig_previousblockno) {
				sName = "previousblockno";
			} else if (id == R.id.userconfig_autodeletesumbitbill) {
				// The key for this box is "bautodeletesumbitbill", which differs from its view id;
				// it must match the key IniParams reads.
				sName = "bautodeletesumbitbill";
			} else if (id == R.id.userconfig_usediffupdate) {
				sName = "usediffupdate";
			} else {
				return;
			}
			setConfig(sName, String.valueOf(isSelect));
		}
	}

	/**
	 * Opens BillPrintFieldConfig without extras or a request code, so nothing comes back to
	 * onActivityResult.
	 */
	class PrintsetOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent=new Intent();
			intent.setClass(mContext, BillPrintFieldConfig.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Lists the entries of the t_base_vchtypeconfig string array with the first one preselected.
	 * Choosing an entry opens BillConfig for the matching bill type code.
	 */
	class BillsetOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			AlertDialog dlg = new AlertDialog.Builder(mContext).setTitle(R.string.userconfig_selectedbill)
			.setSingleChoiceItems(WlbMiddlewareApplication.getInstance().getResources().getStringArray(R.array.t_base_vchtypeconfig), 0, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Zero is a "no match" sentinel. Any position above 12 keeps it at 0,
							// so nothing starts and the dialog stays open. For example, position 2
							// gives 6, which is passed as the "vchtype" extra.
							int vchtype = 0;
							// map the list position to the bill type code
							switch (whichButton) {
							case 0:		vchtype = 150;		break;
							case 1:		vchtype = 34;		break;
							case 2:		vchtype = 6;		break;
							case 3:		vchtype = 151;		break;
							case 4:		vchtype = 11;		break;
							case 5:		vchtype = 45;		break;
                            case 6:		vchtype = 21;		break;
							case 7:		vchtype = 10000;	break;
							case 8:		vchtype = 10001;	break;
							case 9:		vchtype = 10002;	break;
							case 10:	vchtype = 10003;	break;
							case 11:	vchtype = 10004;	break;
							case 12:	vchtype = 10005;	break;
							default:	break;
							}
							if (vchtype != 0) {
								Intent intent = new Intent();
								intent.setClass(mContext, BillConfig.class);
								intent.putExtra("vchtype", vchtype);
								startActivity(intent);
								// The dialog is dismissed only after a valid choice has started
								// BillConfig.
								dialog.dismiss();
							}
						}
			}).create();
			dlg.show();

		}
	}

	/**
	 * Opens ShortcutMenuSet with no extras and expects no result.
	 */
	class MenusetOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent=new Intent();
			intent.setClass(mContext, ShortcutMenuSet.class);
			startActivity(intent);
		}
	}





}
