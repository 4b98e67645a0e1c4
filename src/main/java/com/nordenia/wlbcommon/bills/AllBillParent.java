/*
 * Base Android activity for editing, saving, submitting and printing a bill: a header (customer,
 * stock, department, employee, date and free-text fields) above a ListView of detail rows, which
 * are kept in listItem as maps with string keys. onCreate reads the intent, loads configuration
 * and permissions, binds the views and hides header items as t_base_vchconfig says. It then fills
 * the screen from a JSON extra in view mode, or from the local dlyndx and bakdly tables otherwise.
 * Rows come from a product picker, a camera or Bluetooth barcode scan, or an account picker, and
 * are edited in PtypeDetailInfo; every change ends in refreshListView, which redraws the list and
 * re-totals it. Saving rewrites the header and rows in one SQLite transaction and gets a new
 * vchcode, which commit and remote print then pass to BillFactory; many protected empty or default
 * methods are hooks for subclass bill layouts.
 */
package com.nordenia.wlbcommon.bills;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.adapter.BillDetailAdapter;
import com.nordenia.wlbcommon.common.BillCommonInf;
import com.nordenia.wlbcommon.util.CommonUtil;
import com.nordenia.wlbmiddleware.barcode.CaptureActivity;
import com.nordenia.wlbmiddleware.baseinfo.PtypeInfoActivity;
import com.nordenia.wlbmiddleware.bluetooth.MyBluetoothManager;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.DialogFactory;
import com.nordenia.wlbmiddleware.util.HttpUtils;
import com.nordenia.wlbmiddleware.util.LayoutUtil;
import com.nordenia.wlbmiddleware.util.SigninHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单据界面父类
 */
public class AllBillParent extends ActivitySupportParent {

	// 表头内容相关
	protected LinearLayout ll_head; // 表头scrollview部分
	protected TextView textview_qtyall; // 总数量数值
	protected TextView textview_qtyallshow; // 总数量提示label
	protected TextView textview_totalall; // 总金额数值
	protected TextView textview_totalallshow; // 总金额的提示label

	protected TextView textview_bfullname; // 客户名称
	protected TextView textview_arivedate; // 送货日期
	protected TextView textview_kfullname; // 仓库名称
	protected TextView textview_kfullname2; // 收货仓库名称
	protected TextView textview_efullname; // 采购员
	protected TextView textview_dfullname; // 部门

	protected EditText textview_summary; // 备注

	protected EditText textview_accounttotal; // 实收实付

	protected TextView custom01titlenametxt; // 自定义项1的label
	protected TextView custom02titlenametxt; // 自定义项2的label
	protected TextView custom03titlenametxt; // 自定义项3的label

	protected EditText textview_userdefined01; // 自定义项1的内容
	protected EditText textview_userdefined02; // 自定义项2的内容
	protected EditText textview_userdefined03; // 自定义项3的内容

	// 自定义名称相关
	protected TextView label_kfullname; // 仓库名称
	protected TextView label_bfullname; // 客户名称
	protected TextView label_efullname; // 业务员
	protected TextView label_accounttotal; // 实收实付

	// 表头的隐藏控制
	protected LinearLayout ll_kfullname; // 仓库名称
	protected LinearLayout ll_kfullname2; // 仓库名称
	protected LinearLayout ll_customer; // 客户名称
	protected LinearLayout ll_efullname; // 采购员
	protected LinearLayout ll_dfullname; // 部门
	protected LinearLayout ll_summary; // 插入的备注单据
	protected LinearLayout ll_date; // 送货日期
	protected LinearLayout ll_userdefined01; // 自定义项1
	protected LinearLayout ll_userdefined02; // 自定义项2
	protected LinearLayout ll_userdefined03; // 自定义项3
	protected LinearLayout ll_accounttotal; // 实收实付

	protected Button btnDrawer; // 表头折叠

	// 表体内容相关
	protected LinearLayout ll_body_hasdetails; // 表体有数据状态下显示
	protected LinearLayout ll_body_empty; // 表体没数据状态下显示
	protected TextView textview_body_empty; // 表体没数据的提示label
	/**
	 * Holds the date chosen in the open date dialog; the picker's change listener writes it, and
	 * it is copied into the arrival-date view only when the button labelled ok is pressed.
	 */
	protected Date mDate; // 送货日期的控制
	private ListView mListView; // 所有单据表体 ListView
	private BillDetailAdapter listAdapter; // ListView 的适配器

	private SigninHelper signinHelper;

	protected CheckBox checkbox_gather; // 订货汇总的功能

	// 非数据库操作
	protected long vchcode; // 单据编号
	protected int vchtype = 0; // 单据类型
	/**
	 * Detail rows shown by the adapter. Each map carries keys such as typeid, qty, price,
	 * discount, total, unit, unit1, unit2, blockno and prodate, plus the display keys namedisp and
	 * qtydisp. qty, price and total are held as formatted strings and are parsed back with
	 * ComFunc.StringToDouble wherever sums or saves are made.
	 */
	protected ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>(); // 存储商品信息
	/**
	 * While the gather checkbox is ticked, this holds the ungathered rows, so that unticking the
	 * box or saving can put them back into listItem.
	 */
	private ArrayList<HashMap<String, Object>> listItemTemp = new ArrayList<HashMap<String, Object>>(); // 订货汇总使用
	/**
	 * Set by any text edit and by any successful activity result, and cleared after loading or
	 * saving; askSave only asks before closing when it is true.
	 */
	protected boolean isChanged = false; // 是否改动过
	/**
	 * Re-entry guard for the amount watcher. It is false while editTotalEditText deletes a
	 * character, so the text change caused by that deletion does not trim a second time.
	 */
	private Boolean isAccountTotalChanged = true; // 实收实付是否被改动过
	/**
	 * Starts equal to isView. For a locally stored bill it becomes true when submitcount is above
	 * zero. It blocks adding, deleting and saving, and makes setReadonly disable the header.
	 */
	protected boolean isReadonly = false; // 单据是否已经提交
	protected boolean isView = false; // 是否为查看单据
	protected String etypeid = ""; // 采购员id
	protected String dtypeid = ""; // 部门id
	protected String btypeid = ""; // 客户id
	protected String inktypeid = ""; // 收货仓库id
	protected String outktypeid = ""; // 发货仓库id

	/**
	 * Unit given to newly added rows, either 1 or 2; getConfig turns any other configured value
	 * into 1. When it is 2, picker and scan prices are scaled by the product's unit rate.
	 */
	private int defaultUnit = 1;// 默认为1也就是第一单位;
	/**
	 * When true, adding a product that already has a row with the same unit and an empty batch and
	 * production date raises that row's quantity instead of adding a new row.
	 */
	protected boolean scanWithmMerage = true;// 默认为扫描多次就累加数量;
	private boolean allowLargess = false;// 是否允许编辑赠品总金额
	/**
	 * Whether addOnePtype asks the server for a price. It also needs a network at load time, and
	 * it is switched off while one price request is running.
	 */
	private boolean loadQtyPrice = false;// 是否需要获取实时价格
	/**
	 * Makes the pre-draw listener size the header fields only once.
	 */
	private boolean hasMeasured = false;
	/**
	 * String resource used as the date dialog's title.
	 */
	protected int datedialogName = 0;

	// “客户”，“存货”是否进行权限控制
	protected boolean isContorlBtype = false;
	/**
	 * These flags come from server configuration. isContorlPtype restricts the barcode lookup to
	 * products the operator has a limit row for; isContorlBtype and isContorlKtype decide in
	 * setSelfDefaultData whether the default customer and stock are allowed.
	 */
	protected boolean isContorlPtype = false;
	protected boolean isContorlKtype = false;

	protected boolean isAllowChangeStock = true; // 是否允许修改仓库
	protected boolean isAllowChangeEtype = true; // 是否允许修改采购员

	/**
	 * These six flags choose which product fields calcDisplayName joins into namedisp; getConfig
	 * overwrites all of them from configuration.
	 */
	private boolean printcode = false; // 打印时，是否打印“商品编号”
	private boolean printname = true; // 打印时，是否打印“商品名称”
	private boolean printbarcode = false; // 打印时，是否打印“商品条码”
	private boolean printstandard = false; // 打印时，是否打印“商品规格”
	private boolean printblockno = false; // 打印时，是否打印“商品批号”
	private boolean printprodate = false; // 打印时，是否打印“商品生产日期”

	/**
	 * View mode gets no bill menu, so scan, add, save, commit and print are only reachable for
	 * local bills.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!isView) {
			MenuInflater inflater = new MenuInflater(getApplicationContext());
			inflater.inflate(R.menu.menu_bill, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Gate for actions that would change the bill: it shows a toast and refuses when the bill is
	 * read-only.
	 */
	private boolean canCarray() {
		// 检查单据是否提交，暂不考虑其它情况。
		if (isReadonly) {
			ToastUtil.showMessage(
					mContext,
					getRString(R.string.forbiddenforbillsubmitted));
			return false;
		}
		return true;
	}

	/**
	 * Commit and print skip this gate because, for a read-only bill, both go straight to the
	 * server or printer without saving again.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.abtn_barcode) {
			if (canCarray()) {
				toBarCodeScan();
			}
		} else if (id == R.id.abtn_add) {
			if (canCarray()) {
				addDetail();
			}
		} else if (id == R.id.abtn_overflowmenu_commit) {
			commit();
		} else if (id == R.id.abtn_overflowmenu_save) {
			if (canCarray()) {
				save();
			}
		} else if (id == R.id.abtn_overflowmenu_print) {
			print();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The calls below must keep this order. getConfig sets the permission flags InitView applies,
	 * setBillProperty sets the layout InitView searches, setAdapter needs the ListView found by
	 * InitView, and displayBillData needs the adapter to show rows.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isView = getIntent().getBooleanExtra("isView", false);
		vchtype = getIntent().getIntExtra("vchtype", 0);
		// The bill id arrives as an int extra that defaults to 0, which displayBillData treats as
		// a new bill.
		vchcode = getIntent().getIntExtra("vchcode", 0);
		// View mode is always read-only; for local bills, displayNdxData may set read-only later
		// from submitcount.
		isReadonly = isView;

		// 更新单据信息的统一接口
		billCommonInf = new BillCommonInf();

		signinHelper = new SigninHelper(this);

		// 获取配置的基本信息
		getConfig();

		// 根据单据类型，设置界面
		setBillProperty();

		// 初始化控件关联
		InitView();

		// 根据显示文件，设置隐藏
		setVisible();
		// 设置适配器
		setAdapter();
		// 显示单据内容
		displayBillData();
	}

	/**
	 * 获取配置的基本信息
	 * */
	private void getConfig() {
		// 获取默认单位
		defaultUnit = getConfigByInteger("idefaultunit") + 1;
		// The configured value is shifted up by one. A stored 1 gives unit 2; a stored 4 gives 5,
		// which is reset to 1.
		if (defaultUnit != 1 && defaultUnit != 2)
			defaultUnit = 1;

		// 是否即时获取价格
		loadQtyPrice = getConfigByBoolean("btimelyprice")
				&& industrytradeApplication.isNetworkAvailable();

		// 是否累计扫描
		scanWithmMerage = getConfigByBoolean("bautoaddup");

		// 获取"客户","存货","仓库"是否进行权限控制
		isContorlBtype = getServerConfigByBoolean(getString(R.string.basic_kehu));

		isContorlPtype = getServerConfigByBoolean(getString(R.string.basic_cunhuo));

		isContorlKtype = getServerConfigByBoolean(getString(R.string.basic_cangku));

		// 日期对话框名称
		datedialogName = R.string.arivedate;

		// 是否允许编辑赠品总金额
		allowLargess = getHasLimit(WlbMiddlewareApplication
				.getInstance()
				.getString(
						R.string.Bill_permission_allowsalelargess));

		// 是否允许修改仓库
		isAllowChangeStock = getHasLimit(WlbMiddlewareApplication
				.getInstance().getString(
						R.string.Bill_permission_allowchangestock));

		// 是否允许修改业务员
		isAllowChangeEtype = getHasLimit(WlbMiddlewareApplication
				.getInstance().getString(
						R.string.Bill_permission_allowchangeetype));

		// 明细名称中显示的商品信息
		printcode = getConfigByBoolean("printcode");
		printname = getConfigByBoolean("printname");
		printbarcode = getConfigByBoolean("printbarcode");
		printstandard = getConfigByBoolean("printstandard");
		printblockno = getConfigByBoolean("printblockno");
		printprodate = getConfigByBoolean("printprodate");
	}

	/**
	 * Finds the two body widgets inside the included bottom layout. InitView attaches the gather
	 * listener to checkbox_gather afterwards, so a subclass that overrides initDifferentView must
	 * still get this called.
	 */
	protected void initBillView() {
		ll_body_hasdetails = (LinearLayout) findViewById(R.id.include_bottom)
				.findViewById(R.id.ll_body_hasdetails);
		checkbox_gather = (CheckBox) findViewById(R.id.include_bottom)
				.findViewById(R.id.checkbox_gather);
	}

	protected void initDifferentView() {
		// 界面、控件的初始化,下面所有界面均用得到
		initBillView();
	}

	/**
	 * Enables the paid or received amount field only when the matching t_sys_config value is
	 * non-empty. vchtype 34 or 6 reads payaccount, and 11 or 45 reads receiveaccount; any other
	 * type looks up an empty name. A field that is enabled also gets a watcher that limits it to
	 * two decimals.
	 */
	private void setNdxTotalEnable() {
		// 单据类型，根据配置项"ReceiveAccount"(销售出库业务)和"PayAccount"(采购入库)来判断实收实付是否可用
		String valuename = "";
		if (vchtype == 34 || vchtype == 6) {
			valuename = "payaccount";
		} else if (vchtype == 11 || vchtype == 45) {
			valuename = "receiveaccount";
		}
		String sql = "select value from t_sys_config where name = ? ";
		String value = db.getStringFromSQL(sql, new String[] { valuename });
		if (!value.equals("")) {
			textview_accounttotal.setEnabled(true);
			textview_accounttotal.addTextChangedListener(new InputTextWatcher(
					textview_accounttotal));
		} else {
			textview_accounttotal.setEnabled(false);
		}
	}

	/**
	 * Binds every header widget and wires its listener. It runs after setBillProperty has set the
	 * layout, and before setVisible and setAdapter, which use the views found here.
	 */
	private void InitView() {
		
		// 表头显示隐藏部分控件
		btnDrawer = (Button) findViewById(R.id.button_headshow);
		ll_head = (LinearLayout) findViewById(R.id.ll_head);

		//标签
		label_kfullname = (TextView) findViewById(R.id.label_kfullname);
		label_bfullname = (TextView) findViewById(R.id.label_bfullname);

		// 表头所有内容
		ll_kfullname = (LinearLayout) findViewById(R.id.ll_kfullname);
		ll_summary = (LinearLayout) findViewById(R.id.ll_summary);
		ll_date = (LinearLayout) findViewById(R.id.ll_date);
		ll_userdefined01 = (LinearLayout) findViewById(R.id.ll_userdefined01);
		ll_userdefined02 = (LinearLayout) findViewById(R.id.ll_userdefined02);
		ll_userdefined03 = (LinearLayout) findViewById(R.id.ll_userdefined03);
		ll_customer = (LinearLayout) findViewById(R.id.ll_customer);
		ll_kfullname2 = (LinearLayout) findViewById(R.id.ll_kfullname2);
		ll_dfullname = (LinearLayout) findViewById(R.id.ll_dfullname);
		ll_efullname = (LinearLayout) findViewById(R.id.ll_efullname);
		ll_accounttotal = (LinearLayout) findViewById(R.id.ll_accounttotal);


		// 实收实付
		label_accounttotal = (TextView) findViewById(R.id.label_accounttotal);

		// 表头控件
		textview_bfullname = (TextView) findViewById(R.id.textview_bfullname);
		textview_bfullname.setOnClickListener(new ModifyBTypeOnClick());

		textview_dfullname = (TextView) findViewById(R.id.textview_dfullname);
		textview_dfullname.setOnClickListener(new ModifyDTypeOnClick());

		textview_efullname = (TextView) findViewById(R.id.textview_efullname);
		textview_efullname.setOnClickListener(new ModifyETypeOnClick());

		textview_kfullname = (TextView) findViewById(R.id.textview_kfullname);
		textview_kfullname.setOnClickListener(new ModifyKTypeOnClick());
		// Only the bill types named by billCommonInf have their employee and stock pickers limited
		// by the change permissions; other types keep both enabled.
		if (billCommonInf.IsControlChangeEtypeBill(vchtype))
			textview_efullname.setEnabled(isAllowChangeEtype);
		
		if (billCommonInf.IsControlChangeStockBill(vchtype))
			textview_kfullname.setEnabled(isAllowChangeStock);

		textview_summary = (EditText) findViewById(R.id.textview_summary);
		textview_summary.addTextChangedListener(new InputTextWatcher(
				textview_summary));

		textview_userdefined01 = (EditText) findViewById(R.id.textview_userdefined01);
		textview_userdefined01.addTextChangedListener(new InputTextWatcher(
				textview_userdefined01));

		textview_userdefined02 = (EditText) findViewById(R.id.textview_userdefined02);
		textview_userdefined02.addTextChangedListener(new InputTextWatcher(
				textview_userdefined02));

		textview_userdefined03 = (EditText) findViewById(R.id.textview_userdefined03);
		textview_userdefined03.addTextChangedListener(new InputTextWatcher(
				textview_userdefined03));

		textview_arivedate = (TextView) findViewById(R.id.textview_arivedate);
		textview_arivedate.setOnClickListener(new AriveDateOnClick());

		textview_kfullname2 = (TextView) findViewById(R.id.textview_kfullname2);
		// 加收货入仓库textview的点击事件
		textview_kfullname2.setOnClickListener(new ModifyKTypeOnClick2());

		textview_accounttotal = (EditText) findViewById(R.id.textview_accounttotal);
		// Must follow the lookup of textview_accounttotal, since it enables that field and may
		// attach its watcher.
		setNdxTotalEnable();

		//其他单据的表头独有内容
		initDifferentView();

		mListView = (ListView) findViewById(R.id.listview_detail_list);
		// Tapping a row opens the detail editor at that row, passing minIndex 0.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 编辑选中的明细
				editListItem(arg2, 0);
			}
		});

		// 单击表头事件
		btnDrawer.setOnClickListener(new HintNdxOnClick());

		textview_totalall = (TextView) findViewById(R.id.textview_totalall);
		textview_totalallshow = (TextView) findViewById(R.id.textview_totalallshow);
		textview_qtyall = (TextView) findViewById(R.id.textview_qtyall);
		textview_qtyallshow = (TextView) findViewById(R.id.textview_qtyallshow);

		custom01titlenametxt = (TextView) findViewById(R.id.custom01titlenametxt);
		custom02titlenametxt = (TextView) findViewById(R.id.custom02titlenametxt);
		custom03titlenametxt = (TextView) findViewById(R.id.custom03titlenametxt);



		checkbox_gather.setOnClickListener(new CheckBoxGatherOnClick());
		// 根据不同的单据类型设置某些控件是否可见
		setDifferentView2();
		// 绘制前按送货日期控件的宽度统一设置表头其他控件的宽度
		ViewTreeObserver viewTreeObserver = textview_summary.getViewTreeObserver();
		// A pre-draw listener is used because measured widths are only known after layout. The
		// arrival-date field's width is copied to the other header fields so they line up.
		viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if(!hasMeasured) {
					int width = textview_arivedate.getMeasuredWidth();
					textview_bfullname.setWidth(width);
					textview_dfullname.setWidth(width);
					textview_efullname.setWidth(width);
					textview_kfullname.setWidth(width);
					textview_kfullname2.setWidth(width);
					textview_summary.setWidth(width);
					textview_userdefined01.setWidth(width);
					textview_userdefined02.setWidth(width);
					textview_userdefined03.setWidth(width);
					textview_accounttotal.setWidth(width);
					hasMeasured = true;
				}
				// Returning true lets the current draw go ahead.
				return true;
			}
		});
	}

	// 打印
	protected void print() {
			// The gather state is read before saving, because saveToLocal unticks the checkbox and
			// restores the ungathered rows.
			final boolean isChecked = checkbox_gather.isChecked();

			// 如果单据已经提交或者能保存本地
			if (isReadonly || saveToLocal()) {
				// If the box was ticked before the save and is clear now, the rows are gathered
				// again so the screen matches the isgather flag sent to printing.
				if (isChecked == true && !checkbox_gather.isChecked()) {
					// 保存时汇总状态已被取消，打印前重新汇总
					checkbox_gather.setChecked(true);
					gatherDetail();
				}

				// Subclasses that support remote printing get a choice: item 0 opens the print
				// activity, and the other item saves if needed and submits with the remote-print
				// flag.
				if (isSupportRemotePrint()) {
					AlertDialog dlg = new AlertDialog.Builder(mContext)
							.setTitle(R.string.print)
							.setSingleChoiceItems(
									new String[] { "蓝牙打印", "远程打印" }, 0,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											if (whichButton == 0) {
												startPrintIntentActivity(isChecked);
											} else {
												commitRemotePrint();
											}
											dialog.dismiss();
										}
									}).create();
					dlg.show();
				} else {
					startPrintIntentActivity(isChecked);
				}
			}
	}

	/**
	 * loadPrint picks the print activity class first. The extras then give it the bill id and
	 * type, the three custom field titles, and whether rows were gathered.
	 */
	private void startPrintIntentActivity(boolean isChecked) {
		Intent intent = new Intent();
		loadPrint(intent);
		
		intent.putExtra("vchtype", vchtype);
		intent.putExtra("vchcode", vchcode);
		intent.putExtra("custom01", custom01titlenametxt.getText().toString());
		intent.putExtra("custom02", custom02titlenametxt.getText().toString());
		intent.putExtra("custom03", custom03titlenametxt.getText().toString());
		intent.putExtra("isgather", isChecked);

		startActivity(intent);
	}

	/**
	 * 子类实现这个方法，表示是否支持远程打印
	 * 
	 * @return
	 */
	protected boolean isSupportRemotePrint() {
		return false;
	}

	/**
	 * 扫描条码
	 */
	protected void toBarCodeScan() {
		// Scanning is refused while rows are gathered; checkIsGathering shows the toast.
		if (checkIsGathering() == false) {
			Intent intent = new Intent();
			intent.setClass(mContext, CaptureActivity.class);
			// TO_GET_BARCODE is handled in onActivityResult as a scanned barcode.
			startActivityForResult(intent, TO_GET_BARCODE);
		}
	}

	// 设置打印界面
	protected void loadPrint(Intent intent) {
		intent.setClass(mContext, BillPrint.class);
	}

	/**
	 * Hook run near the end of InitView, after all common views are bound; it is empty here.
	 */
	protected void setDifferentView2() {

	}

	protected int getResource() {
		return R.layout.bill_detail;
	}

	/**
	 * getFrom and getTo are paired by position: namedisp goes to the name view, price to price,
	 * qtydisp to quantity and total to subtotal. Both arrays must keep the same length and order.
	 */
	protected String[] getFrom() {
		return new String[] { "namedisp", "price", "qtydisp", "total" };
	}

	protected int[] getTo() {
		return new int[] { R.id.textview_pfullname, R.id.textview_price,
				R.id.textview_qty, R.id.textview_subtotal };
	}

	private void setAdapter() {
		listAdapter = new BillDetailAdapter(mContext, listItem,
				getResource(), getFrom(), getTo(), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The adapter's delete button reads the row position from the view's tag.
						// Deletion is ignored while rows are gathered or the bill is read-only.
						if (!checkIsGathering() && !isReadonly) {
							int position = (Integer) v.getTag();
							listItem.remove(position);
							refreshListView();
						}
					}
				});
		mListView.setAdapter(listAdapter);
	}

	// 设置送货日期
	protected void SetAriveDate(Date d) {
		// The Date object is kept in the tag so the date dialog can start from it; the text is its
		// formatted form, which insertDataBaseNdxData saves.
		textview_arivedate.setTag(d);
		textview_arivedate.setText(ComFunc.DateToString(d));
	}

	// 根据单据配置设置表头各项的显示
	protected void setVisible() {
		// mapRow handles each t_base_vchconfig row for this bill type. Datatypes 17, 18 and 19 set
		// the three custom titles and hide their rows when not visible; the other listed datatypes
		// only hide their header row. Every row, visible or not, also goes to setBillTitleVisible
		// for subclass fields.
		db.queryForList(new SQLiteTemplate.RowMapper<Cursor>() {
			@Override
			public Cursor mapRow(Cursor cursor, int rowNum) {
				boolean visible = true;
				int datatype = cursor.getInt(cursor.getColumnIndex("datatype"));
				// Any visible value other than 1 counts as hidden.
				if (cursor.getShort(cursor.getColumnIndex("visible")) != 1) {
					visible = false;
				}
				if (datatype == 17) {
					custom01titlenametxt.setText(cursor.getString(cursor.getColumnIndex("titlename")));
					if (!visible) {
						ll_userdefined01.setVisibility(View.GONE);
					}
				} else if (datatype == 18) {
					custom02titlenametxt.setText(cursor.getString(cursor.getColumnIndex("titlename")));
					if (!visible) {
						ll_userdefined02.setVisibility(View.GONE);
					}
				} else if (datatype == 19) {
					custom03titlenametxt.setText(cursor.getString(cursor.getColumnIndex("titlename")));
					if (!visible) {
						ll_userdefined03.setVisibility(View.GONE);
					}
				} else if (!visible) {
					switch (datatype) {
					case 3:
					case 4:
						ll_customer.setVisibility(View.GONE);
						break;
					case 5:
						ll_kfullname.setVisibility(View.GONE);
						break;
					case 6:
						ll_kfullname2.setVisibility(View.GONE);
						break;
					case 7:
						ll_dfullname.setVisibility(View.GONE);
						break;
					case 8:
						ll_efullname.setVisibility(View.GONE);
						break;
					case 10:
						ll_date.setVisibility(View.GONE);
						break;
					case 11:
						ll_summary.setVisibility(View.GONE);
						break;
					default:
						break;
					}
				}
				setBillTitleVisible(datatype, visible);
				return cursor;
			}
		}, "select datatype,titlename,visible from t_base_vchconfig where vchtype = ?",
				new String[] { String.valueOf(vchtype) });
		// Runs after the config rows, so its hiding wins over the configuration.
		setSelfVisible();
	}

	/**
	 * 子类实现：表头其他项的显示控制
	 */
	protected void setBillTitleVisible(int datatype, boolean isvisible) {
	}

	/**
	 * The default hides the date and receiving-stock rows whatever the configuration says;
	 * subclasses that use those rows override this.
	 */
	protected void setSelfVisible() {
		ll_date.setVisibility(View.GONE);
		ll_kfullname2.setVisibility(View.GONE);
	}

	// 设置单据界面和标题
	protected void setBillProperty() {
		// Must set the content view before InitView calls findViewById; subclasses override this
		// with their own layout and title.
		setContentView(R.layout.bill_sale_order);
		getActionBar().setTitle(getVchName(vchtype));
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	// 返回日期控件
	class AriveDateOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			LayoutInflater factory = LayoutInflater.from(mContext);
			final View alertSetDialogView = factory.inflate(
					R.layout.date_select, null);
			DatePicker datePicker = (DatePicker) alertSetDialogView
					.findViewById(R.id.datePicker);
			// The tag must already hold a Date, set by SetAriveDate or the JSON header, because
			// Calendar.setTime reads it directly.
			Date d = (Date) textview_arivedate.getTag();
			mDate = d;
			Calendar ca = Calendar.getInstance();
			ca.setTime(d);
			datePicker.init(ca.get(Calendar.YEAR), ca.get(Calendar.MONTH), ca
					.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
				@Override
				public void onDateChanged(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					// DatePicker months are 0-based like Date's, and Date counts years from 1900.
					// mDate starts at the shown date each time the dialog opens.
					mDate = new Date(year - 1900, monthOfYear, dayOfMonth);
				}
			});
			// The button labelled ok applies mDate through DialogInterfaceOnLeftClick. The cancel
			// button does nothing, so the shown date stays.
			AlertDialog dlg = new AlertDialog.Builder(mContext)
					.setTitle(datedialogName).setView(alertSetDialogView)
					.setNegativeButton(R.string.ok, new DialogInterfaceOnLeftClick())
					.setPositiveButton(R.string.cancel, new DialogInterfaceOnExitClick())
					.create();
			dlg.show();
		};
	}

	// 点击“送货日期”/“有效日期”弹出对话框时候的左边按钮
	class DialogInterfaceOnLeftClick implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			if (mDate != null)
				SetAriveDate(mDate);
		}
	}

	// 返回日期中的取消
	class DialogInterfaceOnExitClick implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
		}
	}

	// 表头是否显示
	private boolean isVisible = true;

	class HintNdxOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Toggles the whole header between shown and gone; isVisible mirrors the current
			// state.
			if (isVisible) {
				ll_head.setVisibility(View.GONE);
				isVisible = false;
			} else {
				ll_head.setVisibility(View.VISIBLE);
				isVisible = true;
			}
		}
	}

	// 汇总显示勾选
	class CheckBoxGatherOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Ticking merges the rows. Unticking puts back the saved ungathered rows, whose maps
			// the merge did not change.
			if (checkbox_gather.isChecked()) {
				gatherDetail();
			} else {
				copyListItem(listItemTemp, listItem);
				refreshListView();
			}
		}
	}

	// 选择客户
	class ModifyBTypeOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			selectBType();
		}
	}

	// 选择部门
	class ModifyDTypeOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Dtype();
		}
	}

	// 选择业务员
	class ModifyETypeOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Etype();
		}
	}

	// 选择仓库
	class ModifyKTypeOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Ktype();
		}
	}

	// 选择收货仓库
	class ModifyKTypeOnClick2 implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Ktype2(vchtype);
		}
	}

	// 保存并提交
	class SubmitOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Same flow as commit: a read-only bill is submitted as it is; otherwise it must first
			// save locally, so that vchcode names the stored row.
			if (isReadonly || saveToLocal()) {
				List<Integer> list = new ArrayList<Integer>();
				list.add((int) vchcode);
				submitToServer(list);
			}
		}
	}

	// 文本框内容改变监听
	class InputTextWatcher implements TextWatcher {
		private EditText mEditText;

		public InputTextWatcher(EditText e) {
			mEditText = e;
		}

		int selectionEnd = 0;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Filtering reads the whole text. If stringFilter changes it, setText fires this
			// watcher again, which then finds nothing to change.
			String editable = mEditText.getText().toString();
			String str = ComFunc.stringFilter(editable);
			if (!editable.equals(str)) {
				mEditText.setText(str);
			}

			// 相应的文本框内容有改动则记录改动过
			isChanged = true;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Only the amount field is trimmed. The flag stops the deletion inside
			// editTotalEditText from trimming again through this same watcher.
			if (s == textview_accounttotal.getEditableText()
					&& isAccountTotalChanged) {
				isAccountTotalChanged = false;
				editTotalEditText(textview_accounttotal.getEditableText(), 2);
				isAccountTotalChanged = true;
			}

		}
	}

	// 限制金额的小数位数
	private void editTotalEditText(Editable t, int digit) {
		// 最多有digit位小数
		String str = t.toString();
		// Removes the one character just past the allowed decimals. For "12.345" the dot is at 2
		// and 6-2-1=3 is more than 2, so index 5 is deleted, giving "12.34". For ".123" the dot is
		// at 0 and index 3 goes, giving ".12". Since this runs on every edit, at most one extra
		// digit appears at a time.
		if (str.compareTo("") != 0) {
			int pos = str.indexOf(".");
			if (pos == 0) {
				if (str.length() - 1 > digit) {
					t.delete(digit + 1, digit + 2);
				}
			} else if (pos > 0) {
				if (str.length() - pos - 1 > digit) {
					t.delete(pos + digit + 1, pos + digit + 2);
				}
			}
		}
	}

	/**
	 * Calls Ctype; subclasses may override it.
	 */
	protected void selectBType() {
		Ctype();
	}

	// 汇总时合并相同的明细
	protected void gatherDifferentDetail(HashMap<String, Object> hm) {
		// Rows merge only when product, unit, price, batch and production date all match. A new
		// row is a copy of hm, so later merges change the copy and leave the original in
		// listItemTemp for unticking. For example, two rows of one product at price 5, one with
		// qty 2 and total 10 and one with qty 3 and total 15, become one row with qty 5 and total
		// 25.
		String gatherptypeid = hm.get("typeid").toString();
		int gatherunit = Integer.parseInt(hm.get("unit").toString());
		double gatherprice = ComFunc
				.StringToDouble(hm.get("price").toString());
		String gatherblockno = hm.get("blockno").toString();
		String gatherprodate = hm.get("prodate").toString();

		HashMap<String, Object> hashmap = findSameFromList(listItem, gatherptypeid, gatherprice, gatherunit, gatherblockno, gatherprodate);
		// 如果不存在则添加
		if (hashmap == null) {
			HashMap<String, Object> newHm = new HashMap<String, Object>();
			newHm.putAll(hm);
			listItem.add(newHm);
		} else {
			double tempgatherqty = ComFunc.StringToDouble(hashmap.get("qty")
					.toString());
			double qty = ComFunc.StringToDouble(hm.get("qty").toString());

			double tempgathertotal = ComFunc.StringToDouble(hashmap
					.get("total").toString());
			double total = ComFunc
					.StringToDouble(hm.get("total").toString());

			hashmap.put("qty",
					ComFunc.QtyZeroToEmpty(tempgatherqty + qty));
			hashmap.put("total",
					ComFunc.TotalZeroToEmpty(tempgathertotal + total));
			// qtydisp depends on qty, so it is rebuilt after the merge.
			calcDisplayField(hashmap);
		}
	}

	// 汇总显示处理
	private void gatherDetail() {
		// listItemTemp receives the same row objects, then listItem is rebuilt from it by merging.
		// This must run from the ungathered state, since listItemTemp is overwritten with whatever
		// listItem holds.
		copyListItem(listItem, listItemTemp);
		listItem.clear();
		for (HashMap<String, Object> hm : listItemTemp) {
			gatherDifferentDetail(hm);
		}
		refreshListView();
	}

	private HashMap<String, Object> findSameFromList(
			ArrayList<HashMap<String, Object>> listItems, String gatherptypeid,
			double gatherprice, int gatherunit, String gatherblockno,
			String gatherprodate) {
		// Linear scan that returns the first match. Prices are compared as parsed numbers, not as
		// the stored strings.
		for (HashMap<String, Object> hashmap : listItems) {
			if (hashmap.get("typeid").toString().equals(gatherptypeid)
					&& ComFunc.StringToDouble(hashmap.get("price").toString()).compareTo(gatherprice) == 0
					&& Integer.parseInt(hashmap.get("unit").toString()) == gatherunit
					&& hashmap.get("blockno").toString().equals(gatherblockno)
					&& hashmap.get("prodate").toString().equals(gatherprodate)) {
				return hashmap;
			}
		}
		return null;
	}
	
	/**
	 * 查找商品、单位、批号、生产日期都相同的明细
	 * @param listItems	listItem
	 * @param gatherptypeid 商品ID
	 * @param gatherunit	选择的单位
	 * @param gatherblockno 批号
	 * @param gatherprodate	生产日期
	 * @return
	 */
	protected HashMap<String, Object> findSameFromList(
			ArrayList<HashMap<String, Object>> listItems, String gatherptypeid,
			int gatherunit, String gatherblockno, String gatherprodate) {
		// Like the gathering lookup but without the price test. addOnePtype calls it with an empty
		// batch and date, so a scan never merges into a row that already has a batch or production
		// date.
		for (HashMap<String, Object> hashmap : listItems) {
			if (hashmap.get("typeid").toString().equals(gatherptypeid)
					&& Integer.parseInt(hashmap.get("unit").toString()) == gatherunit
					&& hashmap.get("blockno").toString().equals(gatherblockno)
					&& hashmap.get("prodate").toString().equals(gatherprodate)) {
				return hashmap;
			}
		}
		return null;
	}

	/**
	 * Created in onCreate before InitView, which asks it which bill types are controlled by
	 * permissions; checkDetailData uses it as well.
	 */
	protected BillCommonInf billCommonInf;

	// 查看详细信息回来的不同
	protected void onDiffActivityResult(int requestCode, int resultCode,
			Intent data) {

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results change nothing and leave isChanged as it was.
		if (resultCode == RESULT_OK) {

			// Subclasses see every successful result first; the common request codes are handled
			// after that.
			this.onDiffActivityResult(requestCode, resultCode, data);
			// Both of these pickers fill btypeid and the customer name.
			if (requestCode == TO_SELECT_CUSTOMER || requestCode == TO_SELECT_BUESS) {
				btypeid = data.getExtras().getString("typeid");
				textview_bfullname.setText(data.getExtras().getString("name"));
			} else if (requestCode == TO_SELECT_STOCK) {
				outktypeid = data.getExtras().getString("typeid");
				textview_kfullname
				.setText(data.getExtras().getString("name"));
			} else if (requestCode == TO_SELECT_STOCK2) {
				inktypeid = data.getExtras().getString("typeid");
				textview_kfullname2.setText(data.getExtras().getString("name"));
			} else if (requestCode == TO_SELECT_DEPARTMENT) {
				dtypeid = data.getExtras().getString("typeid");
				textview_dfullname.setText(data.getExtras().getString("name"));
			} else if (requestCode == TO_SELECT_EMPLOYEE) {
				etypeid = data.getExtras().getString("typeid");
				textview_efullname.setText(data.getExtras().getString("name"));
			} else if (requestCode == TO_SELECT_PTYPE) {
				// The picker returns a list of product ids and two maps, from id to price and from
				// id to discount.
				addMutilPtype(data.getStringArrayListExtra("ptypeidlis"),
						(HashMap<String, Double>) data
								.getSerializableExtra("ptypepricelis"),
						(HashMap<String, Double>) data
								.getSerializableExtra("ptypediscountlis"));

			} else if (requestCode == TO_EDIT_DETAIL) {
				// The editor returns the whole edited list, which replaces the contents of
				// listItem.
				copyListItem((ArrayList<HashMap<String, Object>>) data
						.getSerializableExtra("listItem"), listItem);
				refreshListView();
			} else if (requestCode == TO_SELECT_ATYPE || requestCode == TO_SELECT_CashOrBankATYPE) {
				addAtype(data.getExtras().getString("typeid"));
			} else if (requestCode == TO_GET_BARCODE) {
				// 条码扫描回来的
				String barcode = data.getStringExtra("barcode");
				addPtypeByBarcode(barcode);
			}

			// Any successful result, even one not handled here, marks the bill as changed.
			isChanged = true;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void addPtypeByBarcode(String barcode) {
		// The third parameter switches the permission check. With "0", the ?='0' test is true for
		// every product; with "1", a product matches only if a t_base_ptypelimit row exists for
		// this operator. Only products with sonnum 0 match, and an empty result shows a not-found
		// toast.
		String sql = "select a.typeid from t_base_ptype a left join t_base_ptypelimit pl on a.typeid = pl.typeid and pl.loginid=?"
				+ " where a.barcode = ? and a.sonnum = 0 and (?='0' or not pl.rowid is null)";
		String typeid = db.getStringFromSQL(sql, new String[] {
				Constants.OPERATORID, barcode, isContorlPtype ? "1" : "0" });
		if (typeid.compareTo("") == 0) {
			ToastUtil.showMessage(mContext, getRString(R.string.BillParent_msg_noptypebybarcode));
		} else {
			addOnePtype(typeid);
		}
	}
	
	//存货
	protected void selectPtype(){
		// Passes the current customer and stock ids to the picker with multi-select on, along with
		// the flags that ask it to show quantities and prices.
		if (checkIsGathering() == false) {
			Intent intent = new Intent(mContext, PtypeInfoActivity.class);
			intent.putExtra("btypeid", btypeid);
			intent.putExtra("ktypeid", outktypeid);
			intent.putExtra("isMulSelect",true);
			intent.putExtra("displayQty", true);
			intent.putExtra("displayPrice", true);
			intent.putExtra("billvchtype", vchtype);
			// TO_SELECT_PTYPE returns several products with their prices and discounts.
			startActivityForResult(intent, TO_SELECT_PTYPE);
		}
	}
	
	//点击添加商品按钮的监听
	public class AddDetailOnClick implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			
			addDetail();
		}
	}
	
	//点击表体添加商品按钮的监听
	protected void addInspection(){
		if (checkIsGathering() == false) {
			
		}
	}
	
	//点击表头添加商品的执行逻辑
	protected void addDetail(){
		// The menu add action and AddDetailOnClick both end here.
		selectPtype();
	}

	// 提交到服务器处理拓展
	protected void submitOver() {
		
	}

	// 保存提交
	protected void commit() {
		// 保存前动作判断
		if (isReadonly || saveToLocal()) {
			// A read-only bill skips saving and is submitted under its existing vchcode. Otherwise
			// the save must pass its checks, and the new vchcode from that save is what gets sent.
			List<Integer> list = new ArrayList<Integer>();
			list.add((int) vchcode);
			submitToServer(list);
		}
	}

	// 远程打印提交
	protected void commitRemotePrint() {
		// Same as commit, but submits with the remote-print flag set to true.
		if (isReadonly || saveToLocal()) {
			List<Integer> list = new ArrayList<Integer>();
			list.add((int) vchcode);
			submitRemotePrintToServer(list);
		}
	}

	// 保存
	protected void save() {
		// 保存前动作判断
		if (isReadonly || saveToLocal()) {
			// After a successful save the form is reset to a fresh bill with default values, and
			// submitOver lets subclasses react.
			clearData();
			submitOver();
			ToastUtil.showMessage(mContext, R.string.savesuccess);
		}
	}

	// 业务处理接口
	public class SumbitSuccess implements BillFactory.OnSumbitSuccsessListener {
		@Override
		public void OnSumbitSuccsess() {
			// For an editable bill, the form is reset once the server accepts it; a read-only bill
			// stays on screen.
			if (!isReadonly) {
				clearData();
				submitOver();
			}
		}
	}

	// 提交到服务器
	protected void submitToServer(List<Integer> list) {
		// Submits through BillFactory with the SubmitBill call and no remote print; SumbitSuccess
		// runs when the submit succeeds.
		BillFactory billFactory = new BillFactory(mContext, db);
		billFactory.submitBill(list, "SubmitBill", false,
				new SumbitSuccess());
	}

	private void submitRemotePrintToServer(List<Integer> list) {
		BillFactory billFactory = new BillFactory(mContext, db);
		billFactory.submitBill(list, "SubmitBill", true,
				new SumbitSuccess());
	}

	// 显示单据
	protected void displayBillData() {

		if (isView) {
			// 通过json显示数据
			try {
				// View mode reads the bill from the data extra. The header is the first object of
				// billtitle and the rows are billdetail; any missing key or bad JSON shows an
				// error toast and closes the screen.
				JSONObject data = new JSONObject(getIntent()
						.getStringExtra("data"));
				JSONObject head = data.getJSONArray("billtitle")
						.getJSONObject(0);
				JSONArray detail = data.getJSONArray("billdetail");
				displayNdxData(head);
				displayDetailData(detail);
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showMessage(
						mContext,
						R.string.RemoteBillViewr_msg_wrongloadbill);
				this.finish();
			}
		} else {
			// 通过本地数据显示
			if (vchcode == 0) {
				// vchcode 0 means a new bill, which only gets default header values.
				setDefaultData();
			} else {
				displayNdxData();
				displayDetailData();
				// Filling the watched text fields marks the bill as changed, so the flag is
				// cleared after loading.
				isChanged = false;
			}
		}
	}

	/**
	 * 通过json显示表头
	 * 
	 * @param ndx
	 * @throws JSONException
	 */
	protected void displayNdxData(JSONObject ndx) throws JSONException {
		// 显示表头数据通用信息
		textview_bfullname.setText(ndx.getString("bfullname"));
		textview_kfullname.setText(ndx.getString("kfullname"));
		textview_kfullname2.setText(ndx.getString("kfullname2"));
		textview_dfullname.setText(ndx.getString("dfullname"));
		textview_efullname.setText(ndx.getString("efullname"));

		// The date is kept as a Date in the tag for the picker, and as text for display.
		textview_arivedate.setTag(ComFunc.StringToDate(ndx
				.getString("arrivedate")));
		textview_arivedate.setText(ndx.getString("arrivedate"));
		textview_userdefined01.setText(ndx.getString("userdefined01"));
		textview_userdefined02.setText(ndx.getString("userdefined02"));
		textview_userdefined03.setText(ndx.getString("userdefined03"));
		textview_summary.setText(ndx.getString("summary"));
		// 显示表头个性化数据
		displayDifferentNdxData(ndx);
		// 只读状态设置
		setReadonly();
	}

	/**
	 * 子类实现 对于各不同单据不同的表头个性化也实现这个
	 * 
	 * @param ndx
	 */
	protected void displayDifferentNdxData(JSONObject ndx) {
	}

	/**
	 * 子类实现： 对于表体字段信息的差异化显示
	 */
	protected void displayDetailDifferentData(HashMap<String, Object> hashtemp,
			JSONObject ndx) {
		// Fills the bill-specific fields for one JSON row. A missing key is only logged, and every
		// key after it is left unset; the second user-defined field, the first user-defined field
		// and goodsno get fixed empty or zero values.
		try {
			// 通用数据
			hashtemp.put("price",
					ComFunc.PriceZeroToEmpty(ndx.getDouble("price")));
			hashtemp.put("total",
					ComFunc.TotalZeroToEmpty(ndx.getDouble("total")));
			// 不同单据不同数据
			hashtemp.put("discount", ndx.getDouble("discount"));
			hashtemp.put("blockno", ndx.getString("blockno"));
			hashtemp.put("prodate", ndx.getString("prodate"));
			hashtemp.put("userdefined01", "");
			hashtemp.put("userdefined02", "");
			hashtemp.put("goodsno", 0);
			hashtemp.put("freedom01", ndx.getString("freedom01"));
			hashtemp.put("freedom02", ndx.getString("freedom02"));
			hashtemp.put("freedom03", ndx.getString("freedom03"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通过json显示表体
	 * 
	 * @param jsonArray
	 * @throws JSONException
	 */
	protected void displayDetailData(JSONArray jsonArray) throws JSONException {
		// Each row is built in a fixed order: the bill-specific hook first, then the shared keys.
		// calcDisplayField must run last because it reads qty, unit, unit1, unit2 and the name
		// fields.
		listItem.clear();
		for (int n = 0; n < jsonArray.length(); n++) {
			HashMap<String, Object> hashtemp = new HashMap<String, Object>();

			JSONObject ndx = jsonArray.getJSONObject(n);
			// 表体字段信息的差异化显示
			displayDetailDifferentData(hashtemp, ndx);

			// 相同数据
			hashtemp.put("qty", ComFunc.QtyZeroToEmpty(ndx.getDouble("qty")));
			hashtemp.put("typeid", ndx.getString("ptypeid"));
			hashtemp.put("unit", ndx.getInt("unit"));
			hashtemp.put("comment", ndx.getString("comment"));
			hashtemp.put("fullname", ndx.getString("pfullname"));
			hashtemp.put("usercode", ndx.getString("pusercode"));
			hashtemp.put("unit1", ndx.getString("unit1"));
			hashtemp.put("unit2", ndx.getString("unit2"));
			hashtemp.put("unitrate", ndx.getDouble("unitrate1"));
			hashtemp.put("barcode", ndx.getString("barcode"));
			hashtemp.put("standard", ndx.getString("standard"));
			hashtemp.put("bblockno", ndx.getInt("bblockno"));
			calcDisplayField(hashtemp);
			listItem.add(hashtemp);
		}
		refreshListView();
	}

	/**
	 * 展示单据标题
	 */
	protected void displaySelfBillTitle(Cursor cursor) {
	}

	/**
	 * Subclasses may extend this query. displayNdxData reads its columns by name, so the aliases
	 * bfullname, kfullname, kfullname2, dfullname, efullname and the submitcount column must stay.
	 */
	protected String getDisplayNdxDataSQL() {
		String sql = "select a.date, a.arrivedate,a.btypeid,b.fullname as bfullname,"
				+ "a.ktypeid,c.fullname as kfullname,a.userdefined01,a.userdefined02,"
				+ "a.userdefined03,a.summary,a.account,a.accounttotal,a.wipezerototal,"
				+ "a.realtotal,isar,a.submitcount,"
				+ "a.ktypeid2,d.fullname as kfullname2,a.dtypeid,e.fullname as dfullname,"
				+ "a.etypeid,f.fullname as efullname "
				+ "from dlyndx a "
				+ "left join t_base_btype b on a.btypeid=b.typeid "
				+ "left join t_base_stock c on c.typeid=a.ktypeid "
				+ "left join t_base_stock d on d.typeid=a.ktypeid2 "
				+ "left join t_base_department e on e.typeid=a.dtypeid "
				+ "left join t_base_employee f on f.typeid=a.etypeid "
				+ "where a.vchcode = ?";
		return sql;
	}

	// 显示表头
	private void displayNdxData() {
		String sql = getDisplayNdxDataSQL();

		// Fills the ids and names from the header row; displaySelfBillTitle lets subclasses read
		// extra columns from the same cursor.
		db.queryForObject(new SQLiteTemplate.RowMapper<Cursor>() {
			@Override
			public Cursor mapRow(Cursor cursor, int rowNum) {
				btypeid = cursor.getString(cursor.getColumnIndex("btypeid"));
				textview_bfullname.setText(cursor.getString(cursor.getColumnIndex("bfullname")));
				outktypeid = cursor.getString(cursor.getColumnIndex("ktypeid"));
				textview_kfullname.setText(cursor.getString(cursor.getColumnIndex("kfullname")));
				inktypeid = cursor.getString(cursor
						.getColumnIndex("ktypeid2"));
				textview_kfullname2.setText(cursor.getString(cursor
						.getColumnIndex("kfullname2")));
				dtypeid = cursor.getString(cursor.getColumnIndex("dtypeid"));
				textview_dfullname.setText(cursor.getString(cursor.getColumnIndex("dfullname")));
				etypeid = cursor.getString(cursor.getColumnIndex("etypeid"));
				textview_efullname.setText(cursor.getString(cursor.getColumnIndex("efullname")));

				displaySelfBillTitle(cursor);

				textview_userdefined01.setText(cursor.getString(cursor.getColumnIndex("userdefined01")));
				textview_userdefined02.setText(cursor.getString(cursor.getColumnIndex("userdefined02")));
				textview_userdefined03.setText(cursor.getString(cursor.getColumnIndex("userdefined03")));
				textview_summary.setText(cursor.getString(cursor.getColumnIndex("summary")));

				// A bill submitted at least once is read-only.
				isReadonly = (cursor.getInt(cursor.getColumnIndex("submitcount")) > 0);
				return cursor;
			}
		}, sql, new String[] { String.valueOf(vchcode) });

		setReadonly();
	}

	protected void setReadonly() {
		// The pickers lose their click handling and the text fields are disabled. Nothing happens
		// for an editable bill, so this never turns fields back on.
		if (isReadonly) {
			textview_bfullname.setClickable(false);
			textview_arivedate.setClickable(false);
			textview_kfullname.setClickable(false);
			textview_kfullname2.setClickable(false);
			textview_dfullname.setClickable(false);
			textview_efullname.setClickable(false);
			textview_summary.setEnabled(false);
			textview_userdefined01.setEnabled(false);
			textview_userdefined02.setEnabled(false);
			textview_userdefined03.setEnabled(false);
			textview_accounttotal.setEnabled(false);
			setDifferentReadonly();
		}
	}

	/**
	 * 子类实现
	 */
	protected void setDifferentReadonly() {
	}

	/**
	 * 展示单据明细的差异化字段
	 */
	protected void displaySelfBillDetail(Cursor cursor,
			HashMap<String, Object> hashtemp) {
		// Product id and names come from the aliased ptypeid, pfullname and pusercode columns;
		// subclasses whose rows are not products override this.
		hashtemp.put("typeid",
				cursor.getString(cursor.getColumnIndex("ptypeid")));
		hashtemp.put("fullname",
				cursor.getString(cursor.getColumnIndex("pfullname")));
		hashtemp.put("usercode",
				cursor.getString(cursor.getColumnIndex("pusercode")));
	}

	/**
	 * Rows come from bakdly joined to products and to t_base_atypecw accounts; the row readers
	 * depend on the column names used here.
	 */
	protected String getDetailDataSQL() {

		String sql = "select a.ptypeid,a.atypeid,b.usercode as pusercode,b.fullname as pfullname,"
				+ "c.usercode as ausercode,c.fullname as afullname,a.total,a.price,a.qty,"
				+ "a.discount,a.unit,a.comment,b.unit1,b.unit2,b.unitrate1,b.barcode,b.standard,b.type, "
				+ "a.blockno,a.prodate,a.goodsno,a.userdefined01,a.userdefined02,b.bblockno,a.freedom01,a.freedom02,a.freedom03  from bakdly a left join t_base_ptype b on a.ptypeid=b.typeid "
				+ "left join t_base_atypecw c on c.typeid=a.atypeid where a.vchcode = ?";
		return sql;
	}

	protected void displayDetailDifferentData(HashMap<String, Object> hashtemp,
			Cursor cursor) {
		// 通用显示
		hashtemp.put("price",
				ComFunc.PriceZeroToEmpty(cursor.getDouble(cursor
						.getColumnIndex("price"))));
		hashtemp.put("total",
				ComFunc.TotalZeroToEmpty(cursor.getDouble(cursor
						.getColumnIndex("total"))));
		// Subclass identity fields are filled after price and total and before the remaining keys.
		displaySelfBillDetail(cursor, hashtemp);
		hashtemp.put("discount",
				cursor.getDouble(cursor.getColumnIndex("discount")));
		hashtemp.put("blockno",
				cursor.getString(cursor.getColumnIndex("blockno")));
		hashtemp.put("prodate",
				cursor.getString(cursor.getColumnIndex("prodate")));

		hashtemp.put("bblockno", cursor.getInt(cursor.getColumnIndex("bblockno")));
		hashtemp.put("goodsno", cursor.getInt(cursor.getColumnIndex("goodsno")));
		hashtemp.put("userdefined01", cursor.getString(cursor.getColumnIndex("userdefined01")));
		hashtemp.put("userdefined02", cursor.getString(cursor.getColumnIndex("userdefined02")));
		hashtemp.put("freedom01", cursor.getString(cursor.getColumnIndex("freedom01")));
		hashtemp.put("freedom02", cursor.getString(cursor.getColumnIndex("freedom02")));
		hashtemp.put("freedom03", cursor.getString(cursor.getColumnIndex("freedom03")));
	}

	private void displayDetailData() {
		// listItem is cleared first, so loading twice does not duplicate rows.
		listItem.clear();
		db.queryForList(new SQLiteTemplate.RowMapper<Cursor>() {
			@Override
			public Cursor mapRow(Cursor cursor, int rowNum) {
				HashMap<String, Object> hashtemp = new HashMap<String, Object>();

				displayDetailDifferentData(hashtemp, cursor);

				hashtemp.put("qty", ComFunc.QtyZeroToEmpty(cursor.getDouble(cursor.getColumnIndex("qty"))));
				hashtemp.put("unit", cursor.getInt(cursor.getColumnIndex("unit")));
				hashtemp.put("comment", cursor.getString(cursor.getColumnIndex("comment")));
				hashtemp.put("unit1", cursor.getString(cursor.getColumnIndex("unit1")));
				hashtemp.put("unit2", cursor.getString(cursor.getColumnIndex("unit2")));
				hashtemp.put("unitrate", cursor.getDouble(cursor.getColumnIndex("unitrate1")));
				hashtemp.put("barcode", cursor.getString(cursor.getColumnIndex("barcode")));
				hashtemp.put("standard", cursor.getString(cursor.getColumnIndex("standard")));

				hashtemp.put("type", cursor.getString(cursor.getColumnIndex("type")));
				calcDisplayField(hashtemp);
				listItem.add(hashtemp);
				return cursor;
			}
		}, getDetailDataSQL(), new String[] { String.valueOf(vchcode) });
		refreshListView();
	}

	// 多选商品价格处理拓展(这个可以子类自己实现进行扩建用)
	protected void addSelfMutilPtype(HashMap<String, Double> pricelis,
			HashMap<String, Double> discountlis,
			HashMap<String, Object> haspromhash, String typeid,
			double addtionunitrate) {
		// 价格按第一单位，默认第二单位时换算
		double price = pricelis.get(typeid);
		// Picker prices are per first unit; with unit 2 they are multiplied by the unit rate, so
		// price 2 with unit rate 12 gives 24. A discount of 0 becomes 1, and the total is price
		// times discount because the quantity starts at 1.
		if (this.defaultUnit == 2) {
			price = price * addtionunitrate;
		}

		// 折扣为0时按1处理
		double discount = discountlis.get(typeid);
		if (discount == 0) {
			haspromhash.put("discount", 1);
			discount = 1;
		} else {
			haspromhash.put("discount", discountlis.get(typeid));
		}
		haspromhash.put("price", ComFunc.PriceZeroToEmpty(price));
		haspromhash.put("total",
				ComFunc.TotalZeroToEmpty(discount * price));
	}

	private void addMutilPtype(List<String> typeidlis,
			HashMap<String, Double> pricelis,
			HashMap<String, Double> discountlis) {
		StringBuilder ptypeids = new StringBuilder();
		// One ? placeholder per id keeps the ids as bound parameters; three ids give "?,?,?" once
		// the trailing comma is removed.
		for (String ptypeid : typeidlis) {
			ptypeids.append("?,");
		}

		ptypeids.deleteCharAt(ptypeids.length() - 1);

		// The row count before adding is where the new rows start; the editor opens there, and the
		// same index is passed as minIndex.
		final int listcount = listItem.size();
		db.queryForList(new SQLiteTemplate.RowMapper<Cursor>() {
			@Override
			public Cursor mapRow(Cursor cursor, int rowNum) {
				HashMap<String, Object> hashtemp = new HashMap<String, Object>();

				String typeid = cursor.getString(cursor.getColumnIndex("typeid"));
				double unitrate = cursor.getDouble(cursor.getColumnIndex("unitrate1"));

				hashtemp.put("fullname", cursor.getString(cursor.getColumnIndex("fullname")));
				hashtemp.put("usercode", cursor.getString(cursor.getColumnIndex("usercode")));
				// New rows start at quantity 1.
				hashtemp.put("qty", "1");
				hashtemp.put("typeid", typeid);

				addSelfMutilPtype(pricelis, discountlis, hashtemp, typeid, unitrate);

				hashtemp.put("unit", defaultUnit);
				hashtemp.put("comment", "");
				hashtemp.put("unitrate", unitrate);
				hashtemp.put("unit1", cursor.getString(cursor.getColumnIndex("unit1")));
				hashtemp.put("unit2", cursor.getString(cursor.getColumnIndex("unit2")));
				hashtemp.put("barcode", cursor.getString(cursor.getColumnIndex("barcode")));
				hashtemp.put("standard", cursor.getString(cursor.getColumnIndex("standard")));
				hashtemp.put("type", cursor.getString(cursor.getColumnIndex("type")));

				hashtemp.put("bblockno", cursor.getInt(cursor.getColumnIndex("bblockno")));
				hashtemp.put("blockno", "");
				hashtemp.put("prodate", "");
				hashtemp.put("goodsno", 0);
				hashtemp.put("userdefined01", "");
				hashtemp.put("userdefined02", "");
				hashtemp.put("freedom01", "");
				hashtemp.put("freedom02", "");
				hashtemp.put("freedom03", "");
				calcDisplayField(hashtemp);
				listItem.add(hashtemp);
				return cursor;
			}
		}, String
				.format("select typeid,usercode,fullname,barcode,unitrate1,unit1,unit2,standard,type,bblockno from t_base_ptype where typeid in (%s)",
						ptypeids.toString()), typeidlis.toArray(new String[0]));
		refreshListView();
		editListItem(listcount, listcount);
	}

	// 按客户的预设价格取商品价格
	protected double getPrePrice(String typeid) {

		// Returns 0 unless a customer is set, that customer is a client, and its preprice setting
		// picks a column. 2, 3 and 4 map to preprice1 to preprice3, 7 to preprice4, and 5 and 6 to
		// preprice5 and preprice6; any other value keeps 0.
		double price = 0;

		if (btypeid.compareTo("") != 0) {

			int isclient = db.getIntFromSQL(
					"select isclient from t_base_btype where typeid = ? ",
					new String[] { btypeid });
			if (isclient != 0) {//客户
				// 检查对应的客户的预设价格设置
				int preprice = db.getIntFromSQL(
						"select preprice from t_base_btype where typeid = ? ",
						new String[] { btypeid });

				String colname = "";
				switch (preprice) {
				case 2:
					colname = "preprice1";
					break;
				case 3:
					colname = "preprice2";
					break;
				case 4:
					colname = "preprice3";
					break;
				case 7:
					colname = "preprice4";
					break;
				case 5:
					colname = "preprice5";
					break;
				case 6:
					colname = "preprice6";
					break;
				}

				if (!colname.equals("")) {
					price = db.getDoubleFromSQL(String.format(
							"select %s from t_base_ptype where typeid = ?",
							colname), new String[] { typeid });
				}

			}
		}
		return price;
	}

	/**
	 * 是否需要请求服务器
	 * 
	 * @param typeid
	 * @return
	 */
	protected boolean needGetPriceFromServer(String typeid) {
		// The server is only asked when a customer is chosen; typeid is not used here.
		if (btypeid.compareTo("") != 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Adds one scanned product. With merging on, a matching row gets qty + 1 and total = qty ×
	 * price × discount, so qty 2 at price 3.5 with discount 1 becomes qty 3 and total 10.5.
	 * Otherwise the price comes from the server, or from the customer's preset price.
	 */
	private void addOnePtype(final String typeid) {
		// 判断是否需要累计数量，合并行 扫描累计
		if (scanWithmMerage) {
			// 有重复,则进行累计数量
			HashMap<String, Object> temphashmap = findSameFromList(listItem,
					typeid, defaultUnit, "", "");
			if (temphashmap != null) {
				// 数量累计
				double qty = ComFunc.StringToDouble(temphashmap.get("qty")
						.toString());
				double price = ComFunc.StringToDouble(temphashmap.get("price")
						.toString());
				double discount = ComFunc.StringToDouble(temphashmap.get(
						"discount").toString());
				qty += 1;
				double total = qty * price * discount;
				temphashmap.put("qty", ComFunc.QtyZeroToEmpty(qty));
				temphashmap.put("total", ComFunc.TotalZeroToEmpty(total));
				calcDisplayField(temphashmap);
				refreshListView();
				return;
			}
		}
		if (loadQtyPrice && needGetPriceFromServer(typeid)) {
			// Cleared while the request runs, so scans made during it use the preset price; it is
			// set back when the result arrives.
			loadQtyPrice = false;
			// 从服务器获取单据商品价格
			JSONObject jo = new JSONObject();
			try {
				jo.put("ptypeid", typeid);
				jo.put("btypeid", btypeid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpUtils.httpGetArray(mContext, new String[] { "FuncType", "json" },
					new String[] { "GetOnePrice", jo.toString() }, R.string.getprice,
					new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>() {

						@Override
						public void doHttpSucess(JSONArray result) {
							loadQtyPrice = true;
							try {
								addOnePtypeByPrice(typeid, result.getJSONObject(0)
										.getDouble("price"), result.getJSONObject(
										0).getDouble("discount"));
							} catch (JSONException e) {
								e.printStackTrace();
								// An unreadable reply adds the row at price 0 and discount 1, the
								// same as on a network error.
								addOnePtypeByPrice(typeid, 0, 1);
							}
						}

					}, null, new HttpAsyncTaskBase.OnHttpErroListener() {
						@Override
						public void doHttpError() {
							// 获取失败时价格按0处理
							addOnePtypeByPrice(typeid, 0, 1);
						}
					}, false);
		} else {
			// 不需要请求服务器
			addOnePtypeByPrice(typeid, getPrePrice(typeid), 1);
		}
	}

	// 扫码处理拓展
	protected void addSelfOnePtypeByPrice(double price, double discount,
			HashMap<String, Object> hm, double addtionunitrate) {
		// Same unit conversion and zero-discount rule as addSelfMutilPtype; the discount passed in
		// is 1 unless the server supplied one.
		if (this.defaultUnit == 2) {
			price = price * addtionunitrate;
		}
		if (discount == 0) {
			discount = 1;
		}
		hm.put("discount", discount);
		hm.put("price", ComFunc.PriceZeroToEmpty(price));
		hm.put("total", ComFunc.TotalZeroToEmpty(price * discount));

	}

	/**
	 * price and discount are final so the row mapper can read them. The new row always goes to the
	 * end, and the list scrolls to it.
	 */
	private void addOnePtypeByPrice(String typeid, final double price,
			final double discount) {
		db.queryForList(new SQLiteTemplate.RowMapper<Cursor>() {
			@Override
			public Cursor mapRow(Cursor cursor, int rowNum) {
				HashMap<String, Object> hashtemp = new HashMap<String, Object>();

				String typeid = cursor.getString(cursor.getColumnIndex("typeid"));
				double unitrate = cursor.getDouble(cursor.getColumnIndex("unitrate1"));

				hashtemp.put("fullname", cursor.getString(cursor.getColumnIndex("fullname")));
				hashtemp.put("usercode", cursor.getString(cursor.getColumnIndex("usercode")));
				hashtemp.put("qty", "1");
				hashtemp.put("typeid", typeid);

				addSelfOnePtypeByPrice(price, discount, hashtemp, unitrate);

				hashtemp.put("unit", defaultUnit);
				hashtemp.put("comment", "");
				hashtemp.put("unitrate", unitrate);
				hashtemp.put("unit1", cursor.getString(cursor.getColumnIndex("unit1")));
				hashtemp.put("unit2", cursor.getString(cursor.getColumnIndex("unit2")));
				hashtemp.put("barcode", cursor.getString(cursor.getColumnIndex("barcode")));
				hashtemp.put("standard", cursor.getString(cursor.getColumnIndex("standard")));

				hashtemp.put("type", cursor.getString(cursor.getColumnIndex("type")));

				hashtemp.put("bblockno", cursor.getInt(cursor.getColumnIndex("bblockno")));
				hashtemp.put("blockno", "");
				hashtemp.put("prodate", "");
				hashtemp.put("goodsno", 0);
				hashtemp.put("userdefined01", "");
				hashtemp.put("userdefined02", "");
				hashtemp.put("freedom01", "");
				hashtemp.put("freedom02", "");
				hashtemp.put("freedom03", "");
				calcDisplayField(hashtemp);
				listItem.add(hashtemp);
				return cursor;
			}
		}, "select typeid,usercode,fullname,barcode,unitrate1,unit1,unit2,standard,type,bblockno from t_base_ptype where typeid = ?", new String[] { typeid });
		refreshListView();

		mListView.setSelection(listItem.size() - 1);
	}

	private void addAtype(final String typeid) {
		// Account rows carry no product fields: price, qty and total are empty, unit is 0, and the
		// editor opens at the new row.
		final int position = listItem.size();
		db.queryForList(new SQLiteTemplate.RowMapper<Cursor>() {
			@Override
			public Cursor mapRow(Cursor cursor, int rowNum) {
				HashMap<String, Object> hashtemp = new HashMap<String, Object>();
				hashtemp.put("fullname", cursor.getString(cursor.getColumnIndex("fullname")));
				hashtemp.put("usercode", cursor.getString(cursor.getColumnIndex("usercode")));
				hashtemp.put("price", "");
				hashtemp.put("qty", "");
				hashtemp.put("total", "");
				hashtemp.put("typeid", cursor.getString(cursor.getColumnIndex("typeid")));
				hashtemp.put("discount", 0);
				hashtemp.put("unit", 0);
				hashtemp.put("comment", "");
				listItem.add(hashtemp);
				return cursor;
			}
		}, "select typeid,usercode,fullname from t_base_atypecw where typeid = ?", new String[] { typeid });
		refreshListView();
		editListItem(position, position);
	}

	// 刷新listview
	protected void refreshListView() {
		// Every change to listItem must end here: it redraws the rows, recomputes the totals and
		// resizes the ListView to the full height of its rows.
		listAdapter.notifyDataSetChanged();
		RefreshTotal();
		LayoutUtil.setListViewHeightBasedOnChildren(mListView);
	}

	/**
	 * 修改单据时，保存前删除原有数据
	 * 
	 * @param db
	 */
	protected void beforeSaveClearData(SQLiteDatabase db) {
		// Removes the old rows, header and signin record for this vchcode inside the save
		// transaction, so an edited bill is inserted again under a new id.
		db.delete("bakdly", "vchcode = ?", new String[] {
				String.valueOf(vchcode) });
		db.delete("dlyndx", "vchcode = ?", new String[] {
				String.valueOf(vchcode) });
		db.delete("t_store_signin", "vchcode = ? and vchtype = ?",
				new String[] { String.valueOf(vchcode),
						String.valueOf(vchtype) });
	}

	/**
	 * 保存前恢复汇总列表
	 */
	protected void restoreGatherCheckBox() {
		// Saving always works on the ungathered rows, and the checkbox is cleared so the screen
		// matches.
		if (checkbox_gather.isChecked()) {
			checkbox_gather.setChecked(false);
			copyListItem(listItemTemp, listItem);
			refreshListView();
		}

	}

	// 保存本地
	private boolean saveToLocal() {
		// The stored rows must be the real, unmerged ones, hence the restore comes first.
		restoreGatherCheckBox();
		// 表头和表体数据检查通过才保存
		if (checkTitleData()) {
			SQLiteDatabase db = SQLiteTemplate.getDBInstance()
					.getDatabase();
			// Disk sync is relaxed for the transaction and set back to NORMAL in finally, even
			// when an insert throws.
			db.execSQL("PRAGMA synchronous=OFF");
			db.beginTransaction();
			try {
				// 如果是修改单据，则删除原先数据
				if (vchcode > 0) {
					beforeSaveClearData(db);
				}

				// The header must be inserted before the rows, because it sets the vchcode each
				// row stores.
				insertDataBaseNdxData(db, false);
				for (HashMap<String, Object> hm : listItem) {
					insertDatabaseRowData(db, hm, false);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				db.execSQL("PRAGMA synchronous=NORMAL");
			}
			// Only the carsale system records a signin for the saved bill.
			if (Constants.CONNECTSYS.compareTo("carsale") == 0) {
		        signinHelper.SigninDeal(vchcode, vchtype, btypeid, 
		        		Constants.SIGN_BILL, "");
			}
			isChanged = false;
			// 如果保存成功
			return true;
		}
		return false;
	}

	/**
	 * 插入单据表头上的所有
	 * @param db
	 * @param isTemplet
	 * 		是否是新模板
	 */
	protected void insertDataBaseNdxData(SQLiteDatabase db, boolean isTemplet) {
		// The bill date is always the save time, while the arrival date is taken from the shown
		// text. submitcount 0 marks the bill as not submitted, which keeps it editable when it is
		// reopened.
		ContentValues billndx = new ContentValues();
		billndx.put("vchtype", vchtype);
		billndx.put("date", ComFunc.DateToString(new Date()));
		billndx.put("arrivedate", textview_arivedate.getText().toString());
		billndx.put("loginid", Constants.OPERATORID);
		billndx.put("btypeid", btypeid);
		billndx.put("dtypeid", dtypeid);
		billndx.put("etypeid", etypeid);
		billndx.put("ktypeid", outktypeid);
		billndx.put("ktypeid2", inktypeid);
		billndx.put("userdefined01", textview_userdefined01.getText().toString());
		billndx.put("userdefined02", textview_userdefined02.getText().toString());
		billndx.put("userdefined03", textview_userdefined03.getText().toString());
		billndx.put("submitcount", 0);
		billndx.put("summary", textview_summary.getText().toString());
		billndx.put("system", Constants.CONNECTSYS);

		// Subclass hook that runs after the common columns, so it can add or overwrite values
		// before either insert.
		insertDataBaseNdxData(billndx);

		if (isTemplet) {
			insertDataBaseTempletNdxData(billndx);
			// vchcode becomes the row id returned by the insert, whichever table is used.
			vchcode = db.insert("dlyndxtemplet", null, billndx);
		} else {
			vchcode = db.insert("dlyndx", null, billndx);
		}
	}

	/**
	 * 由子类实现差异化的插入 操作“dlyndxtemplate”表
	 * 
	 * @param billndx
	 */
	protected void insertDataBaseTempletNdxData(ContentValues billndx) {

	}

	/**
	 * 由子类实现差异化的插入 操作“dlyndx”和“dlyndxtemplate”表
	 * 
	 * @param billndx
	 */
	protected void insertDataBaseNdxData(ContentValues billndx) {

	}
	
	protected void insertDatabaseRowData(SQLiteDatabase db, HashMap<String, Object> hm, boolean isTemplet) {

		// Every row must hold all the keys read here, with integer unit and goodsno values; qty,
		// price, discount and total are parsed back from their display strings.
		ContentValues billdly = new ContentValues();
		billdly.put("vchcode", vchcode);
		billdly.put("ptypeid", hm.get("typeid").toString());
		billdly.put("atypeid", "");
		billdly.put("qty", ComFunc.StringToDouble(hm.get("qty").toString()));
		billdly.put("price", ComFunc.StringToDouble(hm.get("price").toString()));
		billdly.put("discount", ComFunc.StringToDouble(hm.get("discount").toString()));
		billdly.put("total", ComFunc.StringToDouble(hm.get("total").toString()));
		billdly.put("unit", (Integer) hm.get("unit"));
		billdly.put("comment", hm.get("comment").toString());
		billdly.put("blockno", hm.get("blockno").toString());
		billdly.put("prodate", hm.get("prodate").toString());
		billdly.put("goodsno", (Integer)hm.get("goodsno"));
		billdly.put("userdefined01", hm.get("userdefined01").toString());
		billdly.put("userdefined02", hm.get("userdefined02").toString());
		billdly.put("freedom01", hm.get("freedom01").toString());
		billdly.put("freedom02", hm.get("freedom02").toString());
		billdly.put("freedom03", hm.get("freedom03").toString());

		if (isTemplet) {
			db.insert("bakdlytemplet", null, billdly);
		} else {
			db.insert("bakdly", null, billdly);
		}
	}

	protected void clearDifferentData() {

	}

	// 清除数据
	protected void clearData() {
		// Resets every header id and text and all rows, then sets vchcode to 0 so the next save
		// inserts a new bill, and reloads the defaults.
		isChanged = false;
		btypeid = "";
		textview_bfullname.setText("");
		outktypeid = "";
		textview_kfullname.setText("");
		inktypeid = "";
		textview_kfullname2.setText("");
		dtypeid = "";
		textview_dfullname.setText("");
		etypeid = "";
		textview_efullname.setText("");

		textview_userdefined01.setText("");
		textview_userdefined02.setText("");
		textview_userdefined03.setText("");
		textview_summary.setText("");
		checkbox_gather.setChecked(false);
		textview_accounttotal.setText("");
		clearDifferentData();
		listItem.clear();
		refreshListView();
		vchcode = 0;

		setDefaultData();
	}

	protected void setSelfDefaultData() {
		// 默认不设置收货仓库
		inktypeid = "";
		// A default customer or stock is kept only if it passes the permission check; otherwise
		// its id is cleared and its name left empty.
		if (btypeid.compareTo("") != 0) {
			if (CommonUtil.hasCtypeLimit(db, btypeid, isContorlBtype)) {
				textview_bfullname.setText(db.getStringFromSQL(
						"select fullname from t_base_btype where typeid = ?",
						new String[] { btypeid }));
			} else {
				btypeid = "";
			}
		}
		if (outktypeid.compareTo("") != 0) {
			if (CommonUtil.hasKtypeLimit(db, outktypeid, isContorlKtype)) {
				textview_kfullname.setText(db.getStringFromSQL(
						"select fullname from t_base_stock where typeid = ?",
						new String[] { outktypeid }));
			} else {
				outktypeid = "";
			}
		}
	}

	// 设置默认值
	protected void setDefaultData() {
		// Reads the default employee, customer and stocks from t_sys_config, and
		// setSelfDefaultData then checks and names them. The department is only named when dtypeid
		// already holds an id, since no default is read for it.
		db.queryForList(new SQLiteTemplate.RowMapper<Cursor>() {
			@Override
			public Cursor mapRow(Cursor cursor, int rowNum) {
				String name = cursor.getString(cursor.getColumnIndex("name"));
				if (name.equals("etype")) {
					etypeid = cursor.getString(cursor.getColumnIndex("value"));
				} else if (name.equals("ctype")) {
					btypeid = cursor.getString(cursor.getColumnIndex("value"));
				} else if (name.equals("inktype")) {
					inktypeid = cursor.getString(cursor.getColumnIndex("value"));
				} else if (name.equals("outktype")) {
					outktypeid = cursor.getString(cursor.getColumnIndex("value"));
				}
				return cursor;
			}
		},
		"select name, value from t_sys_config where name in ('etype','ctype','inktype','outktype')",
		null);

		setSelfDefaultData();
		if (dtypeid.compareTo("") != 0) {
			textview_dfullname.setText(db.getStringFromSQL(
					"select fullname from t_base_department where typeid = ?",
					new String[] { dtypeid }));
		}
		if (etypeid.compareTo("") != 0) {
			textview_efullname.setText(db.getStringFromSQL(
					"select fullname from t_base_employee where typeid = ?",
					new String[] { etypeid }));
		}

	}

	// ‘退回键’的监听(重写退回键功能)
	@Override
	protected void BackTitleClick() {
		askSave();
	}

	/**
	 * Copies references to the same row maps, not copies of them; the target list is cleared
	 * first.
	 */
	private void copyListItem(ArrayList<HashMap<String, Object>> listItemFrom,
			ArrayList<HashMap<String, Object>> listItemTo) {
		listItemTo.clear();
		for (HashMap<String, Object> hashmap : listItemFrom) {
			listItemTo.add(hashmap);
		}
	}

	/**
	 * Shows a toast when gathered and returns the checkbox state; callers refuse edits while it is
	 * true.
	 */
	protected boolean checkIsGathering() {
		if (checkbox_gather.isChecked()) {
			showToast(getRString(R.string.BillParent_msg_uneditable));
		}
		return checkbox_gather.isChecked();
	}

	/**
	 * 检查单据表头数据
	 */
	protected boolean checkTitleData() {
		// A customer is only required when its header row is visible.
		if (ll_customer.getVisibility() == View.VISIBLE && btypeid.compareTo("") == 0) {
			this.showToast(this.getRString(R.string.BillParent_msg_enterctype));
			return false;
		}
		return this.checkDetailData();
	}

	protected boolean checkDetailData() {
		if (listItem.size() == 0) {
			ToastUtil.showMessage(mContext, getRString(R.string.pleasechooseptype));
			return false;
		}
		// Row numbers in the messages count from 1.
		int rowindex = 1;

		// 当期单据类型属于赠品单
		if (!allowLargess && billCommonInf.IsControlSaleLargessBill(vchtype)) {
			for (HashMap<String, Object> hashMap : listItem) {
				double total = ComFunc.StringToDouble(hashMap.get("total").toString());
				if (total == 0) {
					showToast(String.format(getRString(R.string.Bill_msg_emptytotal), rowindex));
					return false;
				}
				rowindex++;
			}
		}

		// 当期单据类型属于受管控的批号单
		if (billCommonInf.IsControlBlockNoBill(vchtype)) {
			// For batch-controlled bill types, rows whose product has bblockno 1 need a batch
			// number.
			rowindex = 1;
			for (HashMap<String, Object> hm : listItem) {
				int bblockno = Integer.valueOf(hm.get("bblockno").toString());
				String blockno = hm.get("blockno").toString();
				if (bblockno == 1 && blockno.compareTo("") == 0) {
					showToast(String.format(getRString(R.string.Bill_msg_emptyblockno), rowindex));
					return false;
				}
				rowindex++;
			}
		}
		return true;
	}

	// 选择某个或者多个商品处理
	protected void editListItem(int index, int minIndex) {
		// Sends the whole list to PtypeDetailInfo together with the stock id, bill type and
		// read-only flag.
		if (checkIsGathering() == false) {
			Intent intent = new Intent();
			intent.setClass(mContext, PtypeDetailInfo.class);
			intent.putExtra("ktypeid", outktypeid);
			intent.putExtra("listItem", listItem);
			intent.putExtra("selectedIndex", index);
			intent.putExtra("minIndex", minIndex);
			intent.putExtra("vchtype", vchtype);
			intent.putExtra("readonly", isReadonly);
			// TO_EDIT_DETAIL returns the edited list, which replaces listItem.
			startActivityForResult(intent, TO_EDIT_DETAIL);
		}
	}

	@Override
	protected void hideTitle() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	// 返回键提示是否保存
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always goes through askSave and is consumed; other keys return false without
		// calling the superclass.
		boolean bHandle = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			askSave();
			bHandle = true;
		}
		return bHandle;
	}

	private void askSave() {
		// Closes at once when there is nothing to lose: the bill is read-only, has no rows, or is
		// unchanged. Otherwise a confirm dialog closes the screen on confirm without saving.
		if (isReadonly || listItem.size() <= 0 || !isChanged) {
			finish();
		} else {
			DialogFactory.confirm(mContext, getRString(R.string.BillParent_sub_svaeexit),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
		}
	}

	// 更新单据总数和总金额
	protected void RefreshTotal() {
		// Sums qty and total over all rows; when a formatted sum is empty, its label is blanked as
		// well.
		double totalQty = 0;
		for (HashMap<String, Object> hashMap : listItem) {
			totalQty += ComFunc
					.StringToDouble(hashMap.get("qty").toString());
		}
		String Qty = ComFunc.QtyZeroToEmpty(totalQty);
		if (!Qty.equals("")) {
			textview_qtyallshow
					.setText(getRString(R.string.BillParent_sub_qtyall));
		} else {
			textview_qtyallshow.setText("");
		}
		textview_qtyall.setText(Qty);

		double totalValue = 0;
		for (HashMap<String, Object> hashMap : listItem) {
			totalValue += ComFunc.StringToDouble(hashMap.get("total")
					.toString());
		}
		String total = ComFunc.TotalZeroToEmpty(totalValue);
		if (!total.equals("")) {
			textview_totalallshow
					.setText(getRString(R.string.BillParent_sub_totalall));
		} else {
			textview_totalallshow.setText("");
		}
		textview_totalall.setText(total);
	}

	/**
	 * Builds namedisp and qtydisp. The unit name is added only when the chosen unit's name is
	 * non-empty: qty 3 with unit 1 and unit1 "box" gives the formatted 3 followed by "(box)".
	 */
	protected void calcDisplayField(HashMap<String, Object> hashtemp) {
		calcDisplayName(hashtemp);
		double qty = ComFunc.StringToDouble(hashtemp.get("qty")
				.toString());
		int unit = (Integer) hashtemp.get("unit");
		String unit1 = hashtemp.get("unit1").toString();
		String unit2 = hashtemp.get("unit2").toString();
		//单位1被选择且单位1不为空时，显示单位1
		if(unit == 1 && !unit1.equals("")){
			hashtemp.put("qtydisp", ComFunc.QtyZeroToEmpty(qty) + String.format("(%s)", unit1));
		//单位2被选择且单位2不为空时，显示单位2
		} else if(unit == 2 && !unit2.equals("")){ 
			hashtemp.put("qtydisp", ComFunc.QtyZeroToEmpty(qty) + String.format("(%s)", unit2));
		} else {
			hashtemp.put("qtydisp", ComFunc.QtyZeroToEmpty(qty));
		}
	}

	protected void calcDisplayName(HashMap<String, Object> hashtemp) {
		// Joins the fields chosen by the print flags in a fixed order, each followed by a space
		// except the production date. With only code and name on, "A01" and "Pen" give "A01 Pen ".
		String dispnme = "";
		if (printcode) {
			dispnme += hashtemp.get("usercode").toString() + " ";
		}
		if (printname) {
			dispnme += hashtemp.get("fullname").toString() + " ";
		}
		if (printbarcode) {
			dispnme += hashtemp.get("barcode").toString() + " ";
		}
		if (printstandard) {
			dispnme += hashtemp.get("standard").toString() + " ";
		}
		if (printblockno) {
			dispnme += hashtemp.get("blockno").toString() + " ";
		}
		if (printprodate) {
			dispnme += hashtemp.get("prodate").toString();
		}
		hashtemp.put("namedisp", dispnme);
	}

	@Override
	protected void onResume() {
		// The Bluetooth scan listener is registered on resume and removed in onPause, so scans
		// only reach the visible screen.
		super.onResume();
		setListenBluetooth();

	}

	@Override
	protected void onPause() {
		super.onPause();
		MyBluetoothManager.removeScanSucessListener();
	}

	@Override
	protected void onDestroy() {
		// Releases the signin helper before the activity is destroyed.
		signinHelper.SigninDestroy();
		super.onDestroy();
	}

	/**
	 * 当处于“连接蓝牙扫描”模式时，扫描条码将商品加到表格中去
	 */
	protected void setListenBluetooth() {
		// Listens only for an editable bill with the Bluetooth option on and a scanner connected.
		if (!isReadonly
				&& getConfigByBoolean("blinkbluetooth")
				&& MyBluetoothManager.isBluetoothConnected()) {
			MyBluetoothManager
					.setOnScanSucessListener(new MyBluetoothManager.OnScanSucessListener() {
						@Override
						public void onReceiveData(String code) {
							// isReadonly is checked again because the bill can become read-only
							// after the listener was set.
							if (!isReadonly) {
								// 得到扫描信息
								code = code.replaceAll("\n", "");
								// Line breaks sent by the scanner are removed before the code is
								// checked and looked up.
								code = code.replaceAll("\r", "");
								// 根据扫描结果 增加商品明细
								if (ComFunc.checkCode(code)) {
									if (checkIsGathering() == false) {
										addPtypeByBarcode(code);
									}
								}
							}
						}
					});
		}
	}
}
