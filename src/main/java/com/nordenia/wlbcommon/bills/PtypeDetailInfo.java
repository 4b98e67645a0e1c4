/*
 * Shows one line of a bill, taken from a list of row maps passed in the Intent. The user edits it,
 * steps to neighbouring rows with the arrow buttons or a horizontal fling, and gets the edited
 * list back as the activity result. onCreate reads the extras, binds the widgets, and loads
 * permissions and display flags. It then hides sections using the vchconfigdetail table and the
 * bill type, and shows the row at selectedIndex. Edits to quantity, price, discount and total pass
 * through the TextWatcher into Change, which recomputes the dependent field from the shared
 * working values. Moving to another row or saving first runs SavePtypeInfo, which validates by
 * bill type and writes the fields back into the current row map.
 */
package com.nordenia.wlbcommon.bills;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.common.BillCommonInf;
import com.nordenia.wlbcommon.common.BlockNoSelecter;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * The activity is its own click listener and the single TextWatcher on the quantity, price,
 * discount and total fields; afterTextChanged tells those fields apart by comparing Editable
 * identity.
 */
public class PtypeDetailInfo extends ActivitySupportParent implements android.view.View.OnClickListener, TextWatcher {

	TextView ptype_Edit_Fullname;// 商品全名
	TextView ptype_edit_usercode; // 商品代码
	EditText pPrice;// 单价
	EditText pQty;// 数量
	Button pChangePrice;// 变价
	EditText pBlockNo; // 批号
	LinearLayout ll_prodate; // 生产日期所在layout
	TextView pProDate; // 生产日期
	Button pChangeBlockNo; // 选择批号
	EditText pDiscount;// 折扣
	TextView pUnit;// 单位
	EditText pComment;// 商品备注
	EditText pFreedom01;// 自定义字段
	EditText pFreedom02;
	EditText pFreedom03;

	EditText pTotal;// 仅为现销单
	Button ptype_Left; // 向左的箭头
	Button ptype_Right; // 向右的箭头
	/**
	 * Working numbers for the row on screen; displayPtypeInfo loads them from the row, and Change
	 * reads the ones not being edited to derive the total or the price.
	 */
	Double fQty = 0.0;
	Double fPrice = 0.0;
	Double fTotal = 0.0;
	Double fDiscount = 0.0;
	Button pRetrun;

	private GestureDetector gestureDetector;
	private ScrollView scrollView;

	/**
	 * Re-entry guard: Change clears it while it writes a derived field, so the afterTextChanged
	 * call caused by that write returns without recalculating.
	 */
	Boolean isCanChange = true;
	private Date mDate;
	/**
	 * vchtype selects the bill-type rules used throughout; minIndex is the lowest row that
	 * navigation may reach, and selectedIndex is the row currently shown and saved.
	 */
	private int vchtype, minIndex, selectedIndex;
	/**
	 * Reset to 0 by ClearProDate, and set from the batch selector only under the version rule in
	 * onActivityResult.
	 */
	private int goodsno = 0;
	private String userDefined01 = "";
	private String userDefined02 = "";
	/**
	 * Base and auxiliary unit names of the current product; a row's unit tag of 1 or 2 indexes
	 * this array as tag - 1.
	 */
	private String[] unitItem = new String[2];
	/**
	 * SavePtypeInfo writes into these maps in place, and the whole list is returned to the caller
	 * on save.
	 */
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	private String typeid = "";
	private String ktypeid = "";
	/**
	 * Conversion factor between the two units, read from each row; only the unit dialog uses it to
	 * convert the price.
	 */
	private double unitrate = 1;
	private boolean changePrice = false;
	private boolean changeDiscount = false;
	private boolean isReadonly = false;
	private boolean printcode = false;
	private boolean printname = true;
	private boolean printbarcode = false;
	private boolean printstandard = false;
	private boolean printblockno = true;
	private boolean printprodate = false;
	private boolean isAllowChangePrice = true;

	private Animation slideInLeft;
	private Animation slideInRight;

	/**
	 * Keeping the default of 12 leaves the batch-number lock in setBlockNoEnableByCMGMVersion
	 * inactive; the server value is loaded only for bill types other than 4.
	 */
	private double cmgmVersion = 12;

	/**
	 * Maps a datatype code to its "visible" string for this bill type; getVisibility reads it.
	 */
	HashMap<Integer, String> configMap = new HashMap<Integer, String>();

	/**
	 * Missing int extras default to 0 and a missing readonly flag means editable; the listItem
	 * cast is unchecked.
	 */
	protected void getArgsFromIntent() {
		vchtype = getIntent().getIntExtra("vchtype", 0);
		ktypeid = getIntent().getStringExtra("ktypeid");
		minIndex = getIntent().getIntExtra("minIndex", 0);
		selectedIndex = getIntent().getIntExtra("selectedIndex", 0);
		listItem = (ArrayList<HashMap<String, Object>>) getIntent()
				.getSerializableExtra("listItem");
		isReadonly = getIntent().getBooleanExtra("readonly", false);

	}

	/**
	 * The order matters. Widgets are bound before anything touches them, and permission flags are
	 * loaded before the enable checks use them. dealWithReadOnly runs last so that it overrides
	 * the enabling done earlier and inside displayPtypeInfo.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ptypedetailinfo);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getArgsFromIntent();
		initWidget();
		// Bill type 4 has no navigation or gestures and keeps the default price and discount
		// permissions. slideInLeft and slideInRight are loaded only in the other branch, which
		// matches displayPtypeInfo animating only there.
		if (vchtype != 4) {
			getActionBar().setTitle(R.string.ptypedetailinfo);
			initForPtypeDetailInfo();
			dealWithArrowScroll();
		} else {
			getActionBar().setTitle(R.string.atypedetailinfo);
		}
		// Runs before dealwithViewByVchtype, so the bill-type hiding wins over table settings; for
		// example, bill type 4 hides the batch row even when the table marks it visible.
		showViewByConfig();

		BillCommonInf billCommonInf = new BillCommonInf();
		// For bill types under price control, a single permission switches the price button, the
		// price field and the total together; for bill type 4 the flag keeps its default of true.
		if (billCommonInf.IsControlChangePriceBill(vchtype)) {

			pChangePrice.setEnabled(isAllowChangePrice);
			pPrice.setEnabled(isAllowChangePrice);
			pTotal.setEnabled(isAllowChangePrice);
		}

		if (billCommonInf.IsControlChangeDiscountBill(vchtype)) {
			// changeDiscount stays false unless initForPtypeDetailInfo ran, so for bill type 4
			// under discount control the field is disabled.
			pDiscount.setEnabled(changeDiscount);
		}

		dealwithViewByVchtype();
		// "=" shows the row at selectedIndex without saving or moving.
		queryPtype("=");
		dealWithReadOnly();
	}

	/**
	 * The query result is discarded; configMap is filled as a side effect. mapRow walks the cursor
	 * from its first row, so a datatype that appears twice keeps its last value, and entries are
	 * never cleared between calls.
	 */
	private HashMap<Integer, String> getConfigFromDB() {
		db.queryForList(
				new SQLiteTemplate.RowMapper<HashMap<Integer, String>>() {
					@Override
					public HashMap<Integer, String> mapRow(Cursor rs, int rowNum) {
						if (rs.getCount() > 0) {
							rs.moveToFirst();
							configMap
									.put(rs.getInt(rs
											.getColumnIndexOrThrow("datatype")),
											rs.getString(rs
													.getColumnIndexOrThrow("visible")));
							while (rs.moveToNext()) {
								configMap
										.put(rs.getInt(rs
												.getColumnIndexOrThrow("datatype")),
												rs.getString(rs
														.getColumnIndexOrThrow("visible")));
							}
							return configMap;
						} else {
							return configMap;
						}
					}
				},
				"select vchtype,datatype,visible from t_base_vchconfigdetail where vchtype=?",
				new String[] { vchtype + "" });
		return configMap;
	}

	private int getVisibility(int datatype) {
		// Only an exact "1" shows a section; a missing key or any other value hides it. For
		// example, {0:"1", 2:"0"} shows the batch row and hides the discount and unit rows.
		return configMap.containsKey(datatype) && configMap.get(datatype).equals("1") ? View.VISIBLE
				: View.GONE;
	}

	private void showViewByConfig() {
		getConfigFromDB();
		// Datatype codes 0 to 7 map in order to batch number, production date, discount, unit,
		// comment and the three free fields.
		findViewById(R.id.ll_blockno).setVisibility(getVisibility(0));
		findViewById(R.id.ll_prodate).setVisibility(getVisibility(1));
		findViewById(R.id.ll_discount).setVisibility(getVisibility(2));
		findViewById(R.id.ll_unit).setVisibility(getVisibility(3));
		findViewById(R.id.ll_comment).setVisibility(getVisibility(4));
		findViewById(R.id.ll_freefom01).setVisibility(getVisibility(5));
		findViewById(R.id.ll_freefom02).setVisibility(getVisibility(6));
		findViewById(R.id.ll_freefom03).setVisibility(getVisibility(7));
	}

	/**
	 * The arrow buttons are bound here but get listeners only in dealWithArrowScroll;
	 * dealwithViewByVchtype uses them for bill type 4 as well.
	 */
	protected void initWidget() {
		ptype_Edit_Fullname = (TextView) findViewById(R.id.ptype_edit_fullname);
		ptype_edit_usercode = (TextView) findViewById(R.id.ptype_edit_usercode);
		pPrice = (EditText) findViewById(R.id.ptype_price);
		pQty = (EditText) findViewById(R.id.ptype_qty);
		pTotal = (EditText) findViewById(R.id.ptype_total);
		pChangePrice = (Button) findViewById(R.id.ptype_button_price);

		ll_prodate = (LinearLayout) findViewById(R.id.ll_prodate);
		ll_prodate.setOnClickListener(new ProDateOnClick());
		pBlockNo = (EditText) findViewById(R.id.ptype_blockno);
		pProDate = (TextView) findViewById(R.id.ptype_prodate);
		pChangeBlockNo = (Button) findViewById(R.id.ptype_button_blockno);
		pChangeBlockNo.setOnClickListener(this);

		// Must follow the binding of pProDate, and it gives that view a Date tag, which
		// ProDateOnClick relies on.
		ClearProDate();
		pDiscount = (EditText) findViewById(R.id.ptype_discount);
		pUnit = (TextView) findViewById(R.id.ptype_unit);
		pUnit.setOnClickListener(this);
		pComment = (EditText) findViewById(R.id.ptype_comment);

		pFreedom01 = (EditText) findViewById(R.id.ptype_freefom01);
		pFreedom02 = (EditText) findViewById(R.id.ptype_freefom02);
		pFreedom03 = (EditText) findViewById(R.id.ptype_freefom03);
		pChangePrice.setOnClickListener(this);
		ptype_Left = (Button) findViewById(R.id.ptype_edit_left);
		ptype_Right = (Button) findViewById(R.id.ptype_edit_right);

	}

	protected void dealWithArrowScroll() {
		ptype_Left.setOnClickListener(this);
		ptype_Right.setOnClickListener(this);

		scrollView = (ScrollView) findViewById(R.id.scrollView);
		// The listener dereferences gestureDetector only when a touch arrives, and by then the
		// assignment below has run.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});

		gestureDetector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						if (e2 == null || e1 == null) {
							return false;
						}
						// A horizontal travel of more than 200 px to the right goes to the
						// previous row, and more than 200 px to the left goes to the next. Any
						// fling with both events reports true, even a short one.
						float x = e2.getX() - e1.getX();
						if (x > 200) {
							queryPtype("<");
						} else if (x < -200) {
							queryPtype(">");
						}
						return true;
					}
				});
		slideInLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
		slideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
	}

	/**
	 * The print flags set here decide which parts calcDisplayField joins into each row's display
	 * name.
	 */
	protected void initForPtypeDetailInfo() {
		changePrice = getConfigByBoolean("bpricechange");// 允许手工改价
		changeDiscount = getHasLimit(WlbMiddlewareApplication.getInstance()
				.getString(R.string.Bill_permission_allowdiscount)); // 自行折扣
		isAllowChangePrice = getHasLimit(WlbMiddlewareApplication.getInstance()
				.getString(R.string.Bill_permission_allowschangeprice));

		cmgmVersion = getServerConfigByFloat("CMGMVersion");

		printcode = getConfigByBoolean("printcode");// 显示商品代码
		printname = getConfigByBoolean("printname");// 显示商品名称
		printbarcode = getConfigByBoolean("printbarcode");// 显示条形码
		printstandard = getConfigByBoolean("printstandard");// 显示规格
		printblockno = getConfigByBoolean("printblockno");// 显示批号
		printprodate = getConfigByBoolean("printprodate");// 显示生产日期

	}

	// 当不能编辑时
	protected void dealWithReadOnly() {
		// Disables every input and keeps the soft keyboard hidden, so a read-only row can be
		// browsed but not changed.
		if (isReadonly) {
			pPrice.setEnabled(false);
			pQty.setEnabled(false);
			pTotal.setEnabled(false);
			pChangePrice.setEnabled(false);
			pDiscount.setEnabled(false);
			pUnit.setEnabled(false);
			pComment.setEnabled(false);
			pFreedom01.setEnabled(false);
			pFreedom02.setEnabled(false);
			pFreedom03.setEnabled(false);
			pBlockNo.setEnabled(false);
			ll_prodate.setClickable(false);
			pChangeBlockNo.setEnabled(false);
			pQty.setSelectAllOnFocus(false);
			this.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflator = new MenuInflater(this);
		inflator.inflate(R.menu.menu_ptypedetailinfo, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// handle item selection
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
		} else if (id == R.id.abtn_save) {
			if (SavePtypeInfo()) {
				getIntent().putExtra("listItem", listItem);
				setResult(RESULT_OK, getIntent());
				finish();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	private void dealwithViewByVchtype() {
		// Bill type 21 is quantity-only, and bill type 4 keeps only the total and the comment,
		// with no row navigation arrows.
		if (vchtype == 21) {
			findViewById(R.id.ll_price).setVisibility(View.GONE);
			findViewById(R.id.ll_discount).setVisibility(View.GONE);
			findViewById(R.id.ll_total).setVisibility(View.GONE);

		} else if (vchtype == 4) {
			findViewById(R.id.ll_qty).setVisibility(View.GONE);
			findViewById(R.id.ll_price).setVisibility(View.GONE);
			findViewById(R.id.ll_discount).setVisibility(View.GONE);
			findViewById(R.id.ll_unit).setVisibility(View.GONE);
			findViewById(R.id.ll_blockno).setVisibility(View.GONE);
			findViewById(R.id.ll_prodate).setVisibility(View.GONE);
			findViewById(R.id.ll_freefom01).setVisibility(View.GONE);
			findViewById(R.id.ll_freefom02).setVisibility(View.GONE);
			findViewById(R.id.ll_freefom03).setVisibility(View.GONE);
			ptype_Left.setVisibility(View.INVISIBLE);
			ptype_Right.setVisibility(View.INVISIBLE);
		}

		if (vchtype == 150 || vchtype == 34 || vchtype == 6) {
			// 不显示改价
			pChangePrice.setVisibility(View.GONE);
			// With the button gone, the price field takes the row's width through a layout weight
			// of 3.
			pPrice.setLayoutParams(new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 3));
		}
		setBlockNoEnableByCMGMVersion();

	}

	private void setBlockNoEnableByCMGMVersion(){
		// On servers below version 12, bill types 151, 11 and 45 lock the batch number and the
		// production-date picker.
		if (cmgmVersion < 12
				&& (vchtype == 151 || vchtype == 11 || vchtype == 45)) {
			pBlockNo.setEnabled(false);
			ll_prodate.setClickable(false);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// This check stands outside the else-if chain, but each view id matches at most one
		// branch.
		if (id == R.id.ptype_button_price) {
			ChangePrice();
		}
		if (id == R.id.ptype_button_blockno) {
			ChangeBlockNo();
		} else if (id == R.id.ptype_edit_left) {
			queryPtype("<");
		} else if (id == R.id.ptype_edit_right) {
			queryPtype(">");
		} else if (id == R.id.ptype_unit) {

			// The unit tag holds 1 or 2, so the preselected entry is tag - 1.
			AlertDialog dlg = new AlertDialog.Builder(mContext)
					.setTitle(R.string.selectunit)
					.setSingleChoiceItems(unitItem,
							(Integer) pUnit.getTag() - 1,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									int oldtag = (Integer) pUnit.getTag();
									// Acts only when a different unit is picked. With manual price
									// change allowed, the price is converted: with a unitrate of
									// 12 and a price of 24, picking the base unit gives 2, and
									// picking the auxiliary unit gives 288. Setting pPrice then
									// fires the watcher, which recomputes the total.
									if (oldtag != whichButton + 1) {
										pUnit.setTag(whichButton + 1);
										pUnit.setText(unitItem[whichButton]);
										if (changePrice) {
											fPrice = ComFunc
													.StringToDouble(pPrice
															.getText()
															.toString());
											if (whichButton == 0) {
												fPrice = fPrice / unitrate;
											} else {
												fPrice = fPrice * unitrate;
											}

											pPrice.setText(ComFunc
													.PriceZeroToEmpty(fPrice));
										}
									}
								}
							}).create();

			dlg.show();

		}

	}

	private void ChangePrice() {
		String[] list = this.getResources().getStringArray(R.array.wholesale);
		Dialog alertDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.PtypeDetailInfo_sub_choosewholesale)
				.setItems(list, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int index) {
						// Dialog positions 0 to 5 become price levels 1 to 6. setText in
						// setPtypePrice already fires afterTextChanged, and the explicit Change
						// repeats the price recalculation on the same text.
						setPtypePrice(index + 1);
						Change(1, pPrice.getEditableText(), 6);
					}
				})
				.setNegativeButton(getRString(R.string.label_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create();
		alertDialog.show();
	}

	/**
	 * The chosen batch comes back through onActivityResult under TO_SELECT_BLOCKNO.
	 */
	private void ChangeBlockNo() {
		Intent intent = new Intent(mContext, BlockNoSelecter.class);
		intent.putExtra("ptypeid", typeid);
		intent.putExtra("ktypeid", ktypeid);
		startActivityForResult(intent, TO_SELECT_BLOCKNO);// 批号

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// SetProDateText runs before the custom fields and goodsno are assigned, because an empty
		// date calls ClearProDate, which would reset those values afterwards.
		if (resultCode == RESULT_OK && requestCode == TO_SELECT_BLOCKNO) {
			pBlockNo.setText(data.getExtras().getString("blockno"));
			SetProDateText(data.getExtras().getString("prodate"));
			userDefined01 = data.getExtras().getString("custom1");// 自定义字段1
			userDefined02 = data.getExtras().getString("custom2");// 自定义字段2
			// The goods order is kept only under the same old-version rule that locks batch
			// editing; otherwise it is 0.
			goodsno = cmgmVersion < 12
					&& (vchtype == 151 || vchtype == 11 || vchtype == 45) ? data
					.getExtras().getInt("goodsorder") : 0;

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Menu positions 4, 5 and 6 read preprice5, preprice6 and preprice4, not the columns in
	 * numeric order; the button label is taken from the same array at index n - 1.
	 */
	private void setPtypePrice(int n) {
		String priceField = "";
		String[] list = this.getResources().getStringArray(R.array.wholesale);
		switch (n) {
		case 1:
			priceField = "preprice1";
			pChangePrice.setText(list[0]);
			break;

		case 2:
			priceField = "preprice2";
			pChangePrice.setText(list[1]);
			break;

		case 3:
			priceField = "preprice3";
			pChangePrice.setText(list[2]);
			break;

		case 4:
			priceField = "preprice5";
			pChangePrice.setText(list[3]);
			break;

		case 5:
			priceField = "preprice6";
			pChangePrice.setText(list[4]);
			break;

		case 6:
			priceField = "preprice4";
			pChangePrice.setText(list[5]);
			break;

		default:
			break;
		}

		// Reads the chosen price column for the current product; the text set on pPrice goes
		// through PriceZeroToEmpty.
		fPrice = db.getDoubleFromSQL("select " + priceField
				+ " from t_base_ptype where typeid = ?",
				new String[] { typeid });
		pPrice.setText(ComFunc.PriceZeroToEmpty(fPrice));
	}

	// 计算
	private void Change(int field, Editable s, int digit) {
		if (isCanChange) {
			if (vchtype == 4) {
				fTotal = editStringToDouble(s, digit);
			} else {
				if (vchtype == 21) {
					fQty = editStringToDouble(s, digit);

				} else {
					// Cleared before the derived field is written so that the nested watcher call
					// does nothing; finally restores it even if parsing throws.
					isCanChange = false;
					try {

						double unitrate = this.unitrate;
						double tmpunitrate = 1;

						if (field == 0) { // 数量改变

							fQty = editStringToDouble(s, digit);
							fTotal = fQty * fPrice * fDiscount / tmpunitrate;
							pTotal.setText(ComFunc.TotalZeroToEmpty(fTotal));

						} else if (field == 1) { // 单价改变

							fPrice = editStringToDouble(s, digit);
							fTotal = fQty * fPrice * fDiscount / tmpunitrate;
							pTotal.setText(ComFunc.TotalZeroToEmpty(fTotal));

						} else if (field == 2) { // 金额改变
							fTotal = editStringToDouble(s, digit);
							// Price is solved back from the total only when qty × discount is
							// non-zero; for example, a total of 27 with qty 3 and discount 0.9
							// gives 10. Otherwise the old price is written back.
							if (fQty * fDiscount != 0) {

								fPrice = fTotal * tmpunitrate
										/ (fQty * fDiscount);
							}
							pPrice.setText(ComFunc.PriceZeroToEmpty(fPrice));
						} else if (field == 3) { // 折扣改变
							fDiscount = editStringToDouble(s, digit);
							fTotal = fQty * fPrice * fDiscount / tmpunitrate;
							pTotal.setText(ComFunc.TotalZeroToEmpty(fTotal));

						}

					} finally {
						isCanChange = true;
					}
				}
			}
		}
	}

	// 处理输入的数据
	private double editStringToDouble(Editable edit, int digit) {
		String temp = edit.toString();
		double value;
		if (temp.compareTo("") == 0) {
			value = 0;
		} else {
			int posDot = temp.indexOf(".");

			if (posDot == 0) {
				if (((temp.length() - 1) > digit)) {
					edit.delete(digit + 1, digit + 2);
				}
				value = ComFunc.StringToDouble(String.format("0%s0",
						edit.toString()));
			} else if (posDot > 0) {
				if (((temp.length() - posDot - 1) > digit))
					edit.delete(posDot + digit + 1, posDot + digit + 2);

				value = ComFunc.StringToDouble(edit.toString());

			} else {
				value = ComFunc.StringToDouble(edit.toString());

			}
		}
		return value;
	}

	private void queryPtype(String symbol) {
		// Any move first saves the current row; if validation fails, the view stays put. At either
		// end a toast is shown, after the row has already been saved.
		if (symbol == "=" || SavePtypeInfo()) {
			if (symbol == "<") {
				if (selectedIndex == minIndex) {
					ToastUtil.showMessage(mContext,
							R.string.PtypeDetailInfo_msg_nobefore);
					return;
				}
				selectedIndex--;
			} else if (symbol == ">") {
				if (selectedIndex == listItem.size() - 1) {
					ToastUtil.showMessage(mContext,R.string.PtypeDetailInfo_msg_nonext);
					return;
				}
				selectedIndex++;
			}

			displayPtypeInfo(listItem.get(selectedIndex), symbol);
		}
	}

	private void displayPtypeInfo(HashMap<String, Object> row, String symbol) {
		// The watchers are removed so that loading texts does not run Change and rewrite the
		// stored total; finally adds them back even on error.
		pQty.removeTextChangedListener(this);
		pPrice.removeTextChangedListener(this);
		pDiscount.removeTextChangedListener(this);
		pTotal.removeTextChangedListener(this);
		try {

			typeid = row.get("typeid").toString();
			if (vchtype != 4) {
				// The row's unitrate must be a Double, or the cast fails.
				unitrate = (Double) row.get("unitrate");
			}
			ptype_Edit_Fullname.setText((String) row.get("fullname"));
			ptype_edit_usercode.setText((String) row.get("usercode"));
			if (vchtype != 4) {
				if (symbol == "<") {
					ptype_Edit_Fullname.startAnimation(slideInLeft);
					ptype_edit_usercode.startAnimation(slideInLeft);
				} else if (symbol == ">") {
					ptype_Edit_Fullname.startAnimation(slideInRight);
					ptype_edit_usercode.startAnimation(slideInRight);
				}
			}
			// The working numbers are parsed from the row, while the fields show the row's strings
			// unchanged.
			fTotal = ComFunc.StringToDouble(row.get("total").toString());
			fPrice = ComFunc.StringToDouble(row.get("price").toString());
			fQty = ComFunc.StringToDouble(row.get("qty").toString());
			fDiscount = ComFunc.StringToDouble(row.get("discount").toString());
			pTotal.setText(row.get("total").toString());
			pPrice.setText(row.get("price").toString());
			pQty.setText(row.get("qty").toString());
			pDiscount.setText(row.get("discount").toString());
			pComment.setText(row.get("comment").toString());
			pUnit.setTag(row.get("unit"));
			if (vchtype != 4) {
				if (!isReadonly) {
					// A bblockno of "1" enables the batch field, the date picker and the selector
					// together; the version rule may lock them again.
					pBlockNo.setEnabled(Integer.valueOf(
							row.get("bblockno").toString()) == 1);
					ll_prodate.setClickable(pBlockNo.isEnabled());
					pChangeBlockNo.setEnabled(pBlockNo.isEnabled());
					setBlockNoEnableByCMGMVersion();
				}
				if (pBlockNo != null) {
					pBlockNo.setText(row.get("blockno").toString());
				}
				SetProDateText(row.get("prodate").toString());
				goodsno = Integer.parseInt(row.get("goodsno").toString());
				userDefined01 = row.get("userdefined01").toString();
				userDefined02 = row.get("userdefined02").toString();
				if (pFreedom01 != null) {
					pFreedom01.setText(row.get("freedom01").toString());
				}
				if (pFreedom02 != null) {
					pFreedom02.setText(row.get("freedom02").toString());
				}
				if (pFreedom03 != null) {
					pFreedom03.setText(row.get("freedom03").toString());
				}
				// Unit names are read again for each product, and an empty name is replaced by a
				// placeholder label.
				db.queryForObject(new SQLiteTemplate.RowMapper<Cursor>() {
					@Override
					public Cursor mapRow(Cursor rs, int rowNum) {
						unitItem[0] = rs.getString(0).equals("") ? "未设置基本单位"
								: rs.getString(0);
						unitItem[1] = rs.getString(1).equals("") ? "未设置辅助单位"
								: rs.getString(1);
						return rs;
					}
				}, "select unit1, unit2 from t_base_ptype where typeid = ?",
						new String[] { typeid });

				// The row's unit must be the Integer 1 or 2 to index unitItem.
				pUnit.setText(unitItem[(Integer) row.get("unit") - 1]);
				pQty.requestFocus();
				pQty.selectAll();
			} else {
				if (!isReadonly) {
					pTotal.requestFocus();
					pTotal.selectAll();
				}

			}
		} finally {
			pQty.addTextChangedListener(this);
			pPrice.addTextChangedListener(this);
			pDiscount.addTextChangedListener(this);
			pTotal.addTextChangedListener(this);
		}

	}

	/**
	 * Returns true and changes nothing when the screen is read-only or the bill type is not
	 * handled below. Checks run in order, and the first failure shows a message and returns false
	 * with the row untouched.
	 */
	private boolean SavePtypeInfo() {
		boolean valid = true;
		if (!isReadonly) {
			// Limits: quantity non-zero and at most 1e8, price at most 1e9, discount non-zero and
			// below 10, and quantity × price × discount at most 1e8.
			if (vchtype == 151 || vchtype == 150 || vchtype == 11
					|| vchtype == 45 || vchtype == 6 || vchtype == 34) {
				if (ComFunc.StringToDouble(pQty.getText().toString()) == 0) {
					Toast.makeText(
							this,
							R.string.PtypeDetailInfo_msg_wrongzerocunhuo,
							Toast.LENGTH_LONG).show();
					pQty.setFocusable(true);
					valid = false;
				} else if (ComFunc.StringToDouble(pQty.getText().toString()) > 100000000) {
					Toast.makeText(
							this,
							R.string.PtypeDetailInfo_msg_wronglargecunhuo,
							Toast.LENGTH_LONG).show();
					pQty.setFocusable(true);
					valid = false;
				} else if (ComFunc.StringToDouble(pPrice.getText().toString()) > 1000000000) {
					Toast.makeText(
							this,
							R.string.PtypeDetailInfo_msg_wronglargeprice,
							Toast.LENGTH_LONG).show();
					pPrice.setFocusable(true);
					valid = false;
				} else if (ComFunc.StringToDouble(pDiscount.getText()
						.toString()) == 0) {
					ToastUtil.showMessage(this,
							R.string.PtypeDetailInfo_msg_wrongzerodiscount);
					pDiscount.setFocusable(true);
					valid = false;
				} else if (ComFunc.StringToDouble(pDiscount.getText()
						.toString()) >= 10) {
					ToastUtil.showMessage(this,
							R.string.PtypeDetailInfo_msg_wrongpassTendiscount);
					pDiscount.setFocusable(true);
					valid = false;
				} else if ((ComFunc.StringToDouble(pQty.getText().toString())
						* ComFunc.StringToDouble(pPrice.getText().toString()) * ComFunc
						.StringToDouble(pDiscount.getText().toString())) > 100000000) {

					Toast.makeText(this,
							R.string.PtypeDetailInfo_msg_wronglargetotal,
							Toast.LENGTH_LONG).show();
					pTotal.setFocusable(true);
					valid = false;
				} else {
					// Price, quantity and total are stored as formatted strings, but the discount
					// as a Double. The total is rebuilt from the three texts, so quantity 2, price
					// 5.5 and discount 1 store 11 whatever total was typed.
					HashMap<String, Object> row = listItem.get(selectedIndex);
					row.put("price",
							ComFunc.PriceZeroToEmpty(ComFunc
									.StringToDouble(pPrice.getText().toString())));
					row.put("qty",
							ComFunc.QtyZeroToEmpty(ComFunc
									.StringToDouble(pQty.getText().toString())));
					row.put("discount", ComFunc.StringToDouble(pDiscount
							.getText().toString()));
					row.put(
							"total",
							ComFunc.TotalZeroToEmpty(ComFunc
									.StringToDouble(pQty.getText().toString())
									* ComFunc.StringToDouble(pPrice.getText()
											.toString())
									* ComFunc.StringToDouble(pDiscount
											.getText().toString())));

					row.put("unit", pUnit.getTag());
					row.put("comment", pComment.getText().toString());
					row.put("freedom01", pFreedom01.getText().toString());
					row.put("freedom02", pFreedom02.getText().toString());
					row.put("freedom03", pFreedom03.getText().toString());
					row.put("blockno", pBlockNo.getText().toString());
					row.put("prodate", pProDate.getText().toString());
					row.put("userdefined01", userDefined01);
					row.put("userdefined02", userDefined02);
					row.put("goodsno", goodsno);
					// Runs last because it reads the blockno, prodate, qty and unit values just
					// written.
					calcDisplayField(row);
				}
			} else if (vchtype == 21) {
				if ((ComFunc.StringToDouble(pQty.getText().toString())) == 0) {
					Toast.makeText(
							this,
							R.string.PtypeDetailInfo_msg_wrongzerocunhuo,
							Toast.LENGTH_LONG).show();
					pQty.setFocusable(true);
					valid = false;
				} else if (ComFunc.StringToDouble(pQty.getText().toString()) > 100000000) {
					Toast.makeText(
							this,
							R.string.PtypeDetailInfo_msg_wronglargecunhuo,
							Toast.LENGTH_LONG).show();
					pQty.setFocusable(true);
					valid = false;
				} else {
					// Quantity-only bill: price, discount and total are stored as 0.
					HashMap<String, Object> row = listItem.get(selectedIndex);
					row.put("price", 0);
					row.put("qty",
							ComFunc.QtyZeroToEmpty(ComFunc
									.StringToDouble(pQty.getText().toString())));
					row.put("discount", 0);
					row.put("total", 0);
					row.put("unit", pUnit.getTag());
					row.put("comment", pComment.getText().toString());
					row.put("freedom01", pFreedom01.getText().toString());
					row.put("freedom02", pFreedom02.getText().toString());
					row.put("freedom03", pFreedom03.getText().toString());
					row.put("blockno", pBlockNo.getText().toString());
					row.put("prodate", pProDate.getText().toString());
					row.put("userdefined01", userDefined01);
					row.put("userdefined02", userDefined02);
					row.put("goodsno", goodsno);
					calcDisplayField(row);
				}

			} else if (vchtype == 4) {
				if ((ComFunc.StringToDouble(pTotal.getText().toString())) == 0) {
					Toast.makeText(this,
							R.string.PtypeDetailInfo_msg_wrongzeroqty,
							Toast.LENGTH_LONG).show();
					pQty.setFocusable(true);
					valid = false;
				} else if ((ComFunc.StringToDouble(pTotal.getText().toString())) > 1000000000) {
					Toast.makeText(this,
							R.string.MakeCollectionsBill_msg_wronglargetotal,
							Toast.LENGTH_LONG).show();
					pPrice.setFocusable(true);
					valid = false;
				} else {
					// Bill type 4 stores only the total and the comment, with unit 0 and no
					// display fields.
					HashMap<String, Object> row = listItem.get(selectedIndex);
					row.put("price", 0);
					row.put("qty", 0);
					row.put("discount", 0);
					row.put("total", ComFunc.TotalZeroToEmpty(ComFunc
							.StringToDouble(pTotal.getText().toString())));
					row.put("unit", 0);

					row.put("comment", pComment.getText().toString());
				}
			}
		}
		return valid;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Decimals allowed: 6 for price, 4 for quantity and discount, and 2 for total.
		if (s == pPrice.getEditableText()) {
			Change(1, s, 6);
		} else if (s == pQty.getEditableText()) {
			Change(0, s, 4);
		} else if (s == pDiscount.getEditableText()) {
			Change(3, s, 4);

		} else if (s == pTotal.getEditableText()) {
			Change(2, s, 2);
		}
	}

	/**
	 * Joins the enabled parts, each followed by a space except the production date. With code "A1"
	 * and name "Bolt" enabled, the result is "A1 Bolt ". The row must hold every key read here.
	 */
	private void calcDisplayField(HashMap<String, Object> row) {
		String dispnme = "";
		if (printcode) {
			dispnme = row.get("usercode").toString() + " ";
		}
		if (printname) {
			dispnme += row.get("fullname").toString() + " ";
		}
		if (printbarcode) {
			dispnme += row.get("barcode").toString() + " ";
		}
		if (printstandard) {
			dispnme += row.get("standard").toString() + " ";
		}
		if (printblockno) {
			dispnme += row.get("blockno").toString() + " ";
		}
		if (printprodate) {
			dispnme += row.get("prodate").toString();
		}
		row.put("namedisp", dispnme);

		double qty = ComFunc.StringToDouble(row.get("qty").toString());

		int unit = (Integer) row.get("unit");
		String unit1 = row.get("unit1").toString();
		String unit2 = row.get("unit2").toString();

		// The unit name is added in brackets only when the chosen unit has one; otherwise only the
		// quantity is shown.
		if (unit == 1 && unit1.equals("") == false) {
			row.put(
					"qtydisp",
					ComFunc.QtyZeroToEmpty(qty)
							+ String.format("(%s)", unit1));
		} else if (unit == 2 && unit2.equals("") == false) {
			row.put(
					"qtydisp",
					ComFunc.QtyZeroToEmpty(qty)
							+ String.format("(%s)", unit2));
		} else {
			row.put("qtydisp", ComFunc.QtyZeroToEmpty(qty));
		}

	}

	/**
	 * The tag becomes the current date so the picker has a starting value. The goods order and
	 * custom fields tied to a batch are cleared as well.
	 */
	private void ClearProDate() {
		mDate = new Date();
		pProDate.setTag(mDate);
		pProDate.setText("");
		goodsno = 0;
		userDefined01 = "";
		userDefined02 = "";
	}

	/**
	 * Expects yyyy-MM-dd; an empty string clears the date. On a parse failure the stack trace is
	 * printed and the previous text and tag stay.
	 */
	@SuppressLint("SimpleDateFormat")
	private void SetProDateText(String text) {
		if (text.compareTo("") == 0) {
			ClearProDate();
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

			Date date;
			try {
				date = sdf.parse(text);
				pProDate.setTag(date);
				pProDate.setText(text);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Copies the date chosen in the picker into the tag and the visible text.
	 */
	class DialogInterfaceOnLeftClick implements
			DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			if (mDate != null) {
				pProDate.setTag(mDate);
				pProDate.setText(ComFunc.DateToString(mDate));
			}
		}
	}

	/**
	 * mDate starts from the current tag, so confirming without touching the picker keeps the same
	 * date. The picker reports the year and a zero-based month, which the Date constructor takes
	 * as year - 1900.
	 */
	class ProDateOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			LayoutInflater factory = LayoutInflater.from(mContext);
			final View alertSetDialogView = factory.inflate(R.layout.date_select,
					null);
			DatePicker datePicker = (DatePicker) alertSetDialogView.findViewById(R.id.datePicker);
			Date date = (Date) pProDate.getTag();
			mDate = date;
			Calendar cd = Calendar.getInstance();
			cd.setTime(date);
			datePicker.init(cd.get(Calendar.YEAR), cd.get(Calendar.MONTH),
					cd.get(Calendar.DAY_OF_MONTH),
					new DatePicker.OnDateChangedListener() {
						public void onDateChanged(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							mDate = new Date(year - 1900, monthOfYear,
									dayOfMonth);
						}
					});
			// The button labelled ok is registered as the negative button and commits through
			// DialogInterfaceOnLeftClick; the cancel-labelled positive button has no listener and
			// only closes the dialog.
			AlertDialog dlg = new AlertDialog.Builder(mContext)
					.setTitle(R.string.prodate)
					.setView(alertSetDialogView)
					.setNegativeButton(R.string.ok,
							new DialogInterfaceOnLeftClick())
					.setPositiveButton(R.string.cancel, null).create();

			dlg.show();

		}
	}

}
