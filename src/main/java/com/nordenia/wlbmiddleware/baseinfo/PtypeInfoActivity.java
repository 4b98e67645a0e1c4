/*
 * Lets the user pick product records from the local SQLite table t_base_ptype, either by browsing
 * one parid level at a time or by a LIKE search, and can narrow them to rows of a referenced
 * voucher in inspectionbakdly or to rows the operator may see in t_base_ptypelimit. onCreate and
 * setupViews read intent extras into fields, and getSQL, getCountSQL and getArg all read those
 * same fields. The three must therefore pick the same branch and keep the same placeholder order.
 * buildBaseData loads one page at a given offset, either fully from the local database or also by
 * posting the page's type ids to the server and overlaying its price, discount and quantity.
 * DoOkClick returns the checked ids with price and discount maps to the caller.
 */
package com.nordenia.wlbmiddleware.baseinfo;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.model.BaseInfo;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PtypeInfoActivity extends BaseInfoActivity {

	/**
	 * ktypeid and btypeid are read from the intent only in multi-select mode and stay empty
	 * otherwise; an empty btypeid leaves priceField empty and is what the remote request sends.
	 */
	private String ktypeid = "";
	private String btypeid = "";

	/**
	 * Initial search text from the caller; when non-empty it switches the screen into list
	 * (search) mode.
	 */
	private String search = "";
	/**
	 * When true, the next buildBaseData takes the remote path. That path clears the flag and sets
	 * it again only after a successful response, so after a failed request later pages load
	 * locally.
	 */
	private boolean loadQtyPrice = false;
	/**
	 * Price-strategy code read from t_base_btype for a client btype; setupViews maps it to a
	 * column name in priceField.
	 */
	int preprice = 0;
	/**
	 * Name of the t_base_ptype column that getSQL selects "as price"; when empty the queries
	 * select the constant 0.0000 instead.
	 */
	String priceField = "";

	/**
	 * When true, every query joins t_base_ptypelimit and getArg appends Constants.OPERATORID as
	 * the last argument for the b.loginid placeholder.
	 */
	private boolean controlLimit = false;
	// 是否显示价格
	private boolean displayPrice = false;
	// 是否显示数量
	private boolean displayQty = false;
	// 参照单据类型vchtype 采购单 采购退货单 采购订单等等
	private int vchtype = 0;
	// 参照各个单据的单据编号
	private int vchcode = 0;
	// 开单的单据类型 采购单 采购退货单 采购订单等等
	private int billvchtype = 0;
	/**
	 * In single-select mode, an optional single type id for the voucher queries; empty means all
	 * pending rows of the voucher.
	 */
	private String ptypeid = "";

	/**
	 * Server function name sent as the FuncType parameter of the remote request.
	 */
	protected String FuncType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// All extras and FuncType are settled before super.onCreate, so they are already in place
		// for anything the base class does while it is created.
		vchtype = getIntent().getIntExtra("vchtype", 0);
		billvchtype = getIntent().getIntExtra("billvchtype", 0);
		vchcode = getIntent().getIntExtra("vchcode", 0);
		displayPrice = getIntent().getBooleanExtra("displayPrice", false);
		displayQty = getIntent().getBooleanExtra("displayQty", false);
		// Three billvchtype values pick the buy variant of the server function; any other value,
		// including 0 from a missing extra, picks the general one.
		if ((billvchtype == 150)
				|| (billvchtype == 34)
				|| (billvchtype == 6)) {
			FuncType = "GetQtyAndPriceForBuy";
		} else {
			FuncType = "GetQtyAndPrice";
		}

		super.onCreate(savedInstanceState);

		getActionBar().setTitle(R.string.ptypetitle);
	}

	@Override
	protected void setupViews() {

		// isMulSelect comes from the base class and selects which group of extras this screen
		// reads.
		if (isMulSelect) {
			ktypeid = getIntent().getStringExtra("ktypeid");
			btypeid = getIntent().getStringExtra("btypeid");
			// Remote price loading needs both the btimelyprice config flag and a live network;
			// otherwise pages load only locally.
			loadQtyPrice = getConfigByBoolean("btimelyprice")
					&& industrytradeApplication.isNetworkAvailable();
		} else {
			ptypeid = getIntent().hasExtra("ptypeid") ? getIntent()
					.getStringExtra("ptypeid") : "";
			// The searchtext extra must be supplied in single-select mode, because the next
			// statement calls equals on it.
			search = getIntent().getStringExtra("searchtext");
			// 如果上个页面有默认搜索，就直接加载
			if (!search.equals("")) {
				isList = search.compareTo("") != 0;
				// Wrapping in % makes each LIKE match anywhere in the column, e.g. "abc" becomes
				// "%abc%". The same pattern is bound to all six LIKE placeholders.
				SearchStr = "%" + search + "%";
			}

			// In single-select mode remote loading happens only when the caller marks the request
			// as "fromSearchProject" and the same config and network checks pass.
			loadQtyPrice = false;
			String extra = getIntent().hasExtra("extra") ? getIntent()
					.getStringExtra("extra") : "";
			if ("fromSearchProject".equals(extra)
					&& getConfigByBoolean("btimelyprice")
					&& industrytradeApplication.isNetworkAvailable()) {
				loadQtyPrice = true;
			}
		}

		// The permission filter is switched on by a server-side config entry whose key is a string
		// resource.
		controlLimit = getServerConfigByBoolean(getRString(R.string.basic_cunhuo));

		priceField = "";
		if (btypeid.compareTo("") == 0) {
			priceField = "";
		} else {
			// 当选择的往来单位是客户时，参照客户的价格策略
			int isclient = db
					.getIntFromSQL(
							"select isclient from t_base_btype where typeid = ? ",
							new String[] { btypeid });
			// Only a client btype chooses a price column. Codes 2 to 7 map to fixed column names,
			// e.g. code 7 gives "preprice4", so the query reads "preprice4 as price". Any other
			// code, or a non-client btype, leaves priceField empty and the price at 0.0000.
			if (isclient == 1) {
				preprice = db.getIntFromSQL(
						"select preprice from t_base_btype where typeid = ? ",
						new String[] { btypeid });
				switch (preprice) {
				case 2:
					priceField = "preprice1";
					break;
				case 3:
					priceField = "preprice2";
					break;
				case 4:
					priceField = "preprice3";
					break;
				case 5:
					priceField = "preprice5";
					break;
				case 6:
					priceField = "preprice6";
					break;
				case 7:
					priceField = "preprice4";
					break;
				}
			}

		}

		// priceField, loadQtyPrice and the search mode are set before super.setupViews, so any
		// loading the base class starts already sees them.
		super.setupViews();
		mtxtSearch.setText(search);

		mtxtSearch
				.setHint("\u6761\u7801||\u52a9\u8bb0\u7801||\u540d\u79f0||\u7f16\u53f7||\u89c4\u683c||\u578b\u53f7");
	}

	// 基础资料重写
	@Override
	public void buildBaseData(int offset) {

		// One-shot check: clearing the flag before the request means a page that fails remotely is
		// not retried remotely by the next call.
		if (loadQtyPrice) {
			loadQtyPrice = false;
			loadPtypeAndQtyPrice(offset);
		} else {
			loadPtypeLocal(offset);
		}

	}

	/**
	 * Maps one page of rows from getSQL/getArg into BaseInfo items and appends them to mList. It
	 * then reports the total row count from getCountSQL, with the same arguments, to the list view
	 * for paging.
	 */
	private void loadPtypeLocal(int offset) {
		mList.addAll(db.queryForList(new SQLiteTemplate.RowMapper<BaseInfo>() {

			@Override
			public BaseInfo mapRow(Cursor cursor, int rowid) {

				BaseInfo ai = new BaseInfo();

				// Rows with a nonzero sonnum get a "+" before their name. The search queries
				// filter sonnum = 0, so only browsing shows such rows.
				if (cursor.getInt(cursor.getColumnIndex("sonnum")) == 0) {
					ai.setBaseFullName(cursor.getString(cursor
							.getColumnIndex("fullname")));
				} else {
					ai.setBaseFullName("+"
							+ cursor.getString(cursor.getColumnIndex("fullname")));
				}

				ai.setBaseUserCode(cursor.getString(cursor
						.getColumnIndex("usercode")));

				// This branch reads rownum, unitname, blockno and sourcedlyorder, which only the
				// inspectionbakdly queries select.
				if (vchcode != 0) {
					ai.setBaseCustom1(getRString(R.string.tc_rownum)
							+ cursor.getString(cursor.getColumnIndex("rownum"))
							+ getRString(R.string.tc_standard)
							+ cursor.getString(cursor
									.getColumnIndex("standard"))
							+ getRString(R.string.tc_type)
							+ cursor.getString(cursor.getColumnIndex("type"))
							+ "\n" + getRString(R.string.tc_unitname)
							+ cursor.getString(cursor.getColumnIndex("unitname"))
							+ getRString(R.string.tc_blockno)
							+ cursor.getString(cursor.getColumnIndex("blockno")));
					// The voucher row's sourcedlyorder value is carried on the item in
					// userDefined01.
					ai.setuserDefined01(cursor.getString(cursor
							.getColumnIndex("sourcedlyorder")));
				} else {

					// The subtitle depends on the displayQty and displayPrice flags; both set
					// shows quantity, price and specification, and neither set shows only the
					// specification.
					if (displayQty && displayPrice) {
						ai.setBaseCustom1(getRString(R.string.tc_qty)
								+ cursor.getString(cursor.getColumnIndex("qty"))
								+ getRString(R.string.tc_pprice)
								+ cursor.getString(cursor.getColumnIndex("price"))
								+ getRString(R.string.PtypeInfoActivity_sub_format)
								+ cursor.getString(cursor.getColumnIndex("standard")));
					} else if (displayQty) {
						ai.setBaseCustom1(getRString(R.string.tc_qty)
								+ cursor.getString(cursor.getColumnIndex("qty"))
								+ getRString(R.string.PtypeInfoActivity_sub_format)
								+ cursor.getString(cursor.getColumnIndex("standard")));
					} else if (displayPrice) {
						ai.setBaseCustom1(getRString(R.string.tc_price)
								+ cursor.getString(cursor.getColumnIndex("price"))
								+ getRString(R.string.PtypeInfoActivity_sub_format)
								+ cursor.getString(cursor.getColumnIndex("standard")));
					} else {
						ai.setBaseCustom1(getRString(R.string.tc_format)
								+ cursor.getString(cursor.getColumnIndex("standard")));
					}
				}

				ai.setBaseSonnum(cursor.getString(cursor.getColumnIndex("sonnum")));
				ai.setBaseParid(cursor.getString(cursor.getColumnIndex("parid")));
				ai.setBaseTypeid(cursor.getString(cursor.getColumnIndex("typeid")));
				ai.setChecking(false);

				// The price is the priceField column or the constant 0.0000. The discount is fixed
				// at 1.00 because the local tables give no discount, and this matches the default
				// the remote path uses.
				ai.price = cursor.getDouble(cursor.getColumnIndex("price"));
				ai.discount = 1.00;
				return ai;
			}
		}, getSQL(), getArg(), offset, this.countPerPage));

		// The count covers every matching row, not just this page, so the list view can tell
		// whether more pages remain.
		mListView.loadComplete(db.getCount(getCountSQL(), getArg()));
	}

	/**
	 * The pre-request callback queries the page locally, fills list and collects its type ids. The
	 * success callback overlays server values onto matching items, and the error callback shows
	 * the local items unchanged. list is shared across all three and is appended to mList only in
	 * the success or error callback.
	 */
	private void loadPtypeAndQtyPrice(final int offset) {

		final List<BaseInfo> list = new ArrayList<BaseInfo>();
		HttpUtils.httpGetArray(mContext,
				new String[] { "FuncType" },
				new String[] { FuncType },
				-1, new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>() {

					@Override
					public void doHttpSucess(JSONArray result) {

						// Each result object is matched to a local item by ptypeid; objects whose
						// id is not in this page are ignored.
						for (int i = 0; i < result.length(); i++) {
							try {
								JSONObject o = result.getJSONObject(i);
								String ptypeid = o.getString("ptypeid");
								BaseInfo bi = findPtype(list, ptypeid);
								if (bi != null) {
									bi.price = ComFunc.StringToDouble(o.getString("price"));
									bi.discount = ComFunc.StringToDouble(o.getString("discount"));
									// A zero discount from the server is replaced by 1.00, the
									// same default the local path uses.
									if (bi.discount == 0) {
										bi.discount = 1.00;
									}
									// Quantity and price labels use the server's strings, while
									// the specification comes from the standard field kept during
									// the local query.
									if (displayQty && displayPrice) {
										bi.setBaseCustom1(getRString(R.string.PtypeInfoActivity_sub_kucun)
												+ o.getString("qty")
												+ getRString(R.string.PtypeInfoActivity_sub_price)
												+ o.getString("price") 
												+ getRString(R.string.PtypeInfoActivity_sub_format)
												+ bi.standard);
									} else if (displayQty) {
										bi.setBaseCustom1(getRString(R.string.PtypeInfoActivity_sub_kucun)
												+ o.getString("qty") 
												+ getRString(R.string.PtypeInfoActivity_sub_format)
												+ bi.standard);
									} else if (displayPrice) {
										bi.setBaseCustom1(getRString(R.string.tc_price)
												+ o.getString("price")
												+ getRString(R.string.PtypeInfoActivity_sub_format)
												+ bi.standard);
									} else {
										bi.setBaseCustom1(getRString(R.string.tc_format)
												+ bi.standard);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						// The flag is set again so the next page also loads through the server.
						loadQtyPrice = true;
						mList.addAll(list);
						mListView.loadComplete(db.getCount(getCountSQL(),
								getArg()));
					}
				}, new HttpAsyncTaskBase.OnHttpProcessListener() {

					@Override
					public boolean doHttpProcess(
							List<NameValuePair> nameValuePairs) {

						// Type ids are collected in the same order as the rows of the local page.
						final JSONArray arr = new JSONArray();

						// The returned list is not used; the rows are captured through side
						// effects in mapRow, which appends to list and arr.
						db.queryForList(new SQLiteTemplate.RowMapper<BaseInfo>() {

							@Override
							public BaseInfo mapRow(Cursor cursor, int rowid) {

								BaseInfo ai = new BaseInfo();

								if (cursor.getInt(cursor.getColumnIndex("sonnum")) == 0) {
									ai.setBaseFullName(cursor.getString(cursor
											.getColumnIndex("fullname")));
								} else {
									ai.setBaseFullName("+"
											+ cursor.getString(cursor.getColumnIndex("fullname")));
								}

								ai.setBaseUserCode(cursor.getString(cursor
										.getColumnIndex("usercode")));

								if (displayQty && displayPrice) {
									ai.setBaseCustom1(getRString(R.string.tc_qty)
											+ cursor.getString(cursor.getColumnIndex("qty"))
											+ getRString(R.string.tc_pprice)
											+ cursor.getString(cursor.getColumnIndex("price"))
											+ getRString(R.string.PtypeInfoActivity_sub_format)
											+ cursor.getString(cursor.getColumnIndex("standard")));
								} else if (displayQty) {
									ai.setBaseCustom1(getRString(R.string.tc_qty)
											+ cursor.getString(cursor.getColumnIndex("qty")) 
											+ getRString(R.string.PtypeInfoActivity_sub_format)
											+ cursor.getString(cursor.getColumnIndex("standard")));
								} else if (displayPrice) {
									ai.setBaseCustom1(getRString(R.string.tc_price)
											+ cursor.getString(cursor.getColumnIndex("price"))
											+ getRString(R.string.PtypeInfoActivity_sub_format)
											+ cursor.getString(cursor.getColumnIndex("standard")));
								} else {
									ai.setBaseCustom1(getRString(R.string.tc_format)
											+ cursor.getString(cursor.getColumnIndex("standard")));
								}

								ai.setBaseSonnum(cursor.getString(cursor.getColumnIndex("sonnum")));
								ai.setBaseParid(cursor.getString(cursor.getColumnIndex("parid")));
								ai.setBaseTypeid(cursor.getString(cursor.getColumnIndex("typeid")));
								ai.setChecking(false);

								ai.price = cursor.getDouble(cursor.getColumnIndex("price"));
								// standard is kept on the item so the success callback can rebuild
								// the subtitle without the cursor.
								ai.standard = cursor.getString(cursor.getColumnIndex("standard"));

								list.add(ai);
								arr.put(cursor.getString(cursor.getColumnIndex("typeid")));

								return ai;
							}
						}, getSQL(), getArg(), offset, countPerPage);

						// An empty page returns false and sends no type ids.
						if (arr.length() == 0) {
							return false;
						} else {
							// The body is one JSON object under the "json" parameter, e.g.
							// {"btypeid":"B1","ktypeid":"K1","ptype":["P1","P2"]}; in
							// single-select mode both ids are empty strings.
							JSONObject jo = new JSONObject();
							try {
								jo.put("btypeid", btypeid);
								jo.put("ktypeid", ktypeid);
								jo.put("ptype", arr);
								nameValuePairs.add(new BasicNameValuePair("json", jo.toString()));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							return true;
						}
					}
				}, new HttpAsyncTaskBase.OnHttpErroListener() {

					@Override
					public void doHttpError() {

						// On failure the items keep their local price and label. loadQtyPrice
						// stays false, so later pages load locally.
						mList.addAll(list);
						mListView.loadComplete(db.getCount(getCountSQL(),
								getArg()));
					}
				}, false);
	}

	/**
	 * Linear scan returning the first item whose typeid equals ptypeid, or null when none matches.
	 */
	private BaseInfo findPtype(List<BaseInfo> list, String ptypeid) {

		for (BaseInfo bi : list) {
			if (bi.getBaseTypeid().equals(ptypeid)) {
				return bi;
			}
		}
		return null;

	}

	@Override
	public String returnPreParid() {
		// Returns the parid of the row whose typeid is the current parid, i.e. the level above the
		// one being browsed.
		return db.getStringFromSQL(
				"select parid from t_base_ptype where typeid = ? ",
				new String[] { parid });
	}

	@Override
	public void DoOkClick() {
		Boolean isEmply = true;

		ArrayList<String> idList = new ArrayList<String>();
		// The maps are keyed by typeid, while idList keeps every checked row. If two checked
		// voucher rows share a typeid, idList holds it twice, and each map holds one entry with
		// the later row's values.
		HashMap<String, Double> price = new HashMap<String, Double>();
		HashMap<String, Double> discount = new HashMap<String, Double>();

		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).isChecking()) {
				idList.add(mList.get(i).getBaseTypeid());
				price.put(mList.get(i).getBaseTypeid(),
						mList.get(i).price);
				discount.put(mList.get(i).getBaseTypeid(), mList.get(i)
						.discount);
				isEmply = false;
			}
		}
		if (isEmply) {
			this.showToast(getRString(R.string.PtypeInfoActivity_msg_choosecunhuo));
		} else {
			// The caller reads the results under these three extra keys.
			lastIntent.putStringArrayListExtra("ptypeidlis",
					idList);
			lastIntent.putExtra("ptypepricelis", price);
			lastIntent.putExtra("ptypediscountlis", discount);
			setResult(RESULT_OK, lastIntent);
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A scanned barcode replaces the search text and reloads the list.
		if (resultCode == RESULT_OK && requestCode == TO_GET_BARCODE) {
			mtxtSearch.setText(data.getStringExtra("barcode"));
			SearchStr = "%" + mtxtSearch.getText().toString().trim() + "%";
			refreshListView();
		}

		// Passed on for every result, including the barcode case, so the base class still handles
		// its own requests.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds one of twenty statements chosen by controlLimit, isList, vchtype == 0, an empty
	 * ptypeid (voucher browse only) and an empty priceField. Its placeholder order must match
	 * getArg: parid, or vchcode, vchtype and an optional typeid, then six search patterns, then
	 * loginid last when controlLimit is set.
	 */
	private String getSQL() {
		if (!controlLimit) {
			if (!isList) {
				if (vchtype == 0) {
					if (priceField.compareTo("") != 0) {
						// priceField is set only to fixed names in setupViews and is spliced
						// directly in as a column expression.
						return "select typeid,parid,sonnum,usercode,fullname,standard,type,"
								+ priceField
								+ " as price,qty from t_base_ptype where parid = ? order by usercode";
					} else {
						return "select typeid,parid,sonnum,usercode,fullname,standard,type,0.0000 as price,qty from t_base_ptype where parid = ? order by usercode";
					}
				} else {
					// Voucher browsing ignores parid and lists the voucher's rows whose isdownload
					// is 0, in rownum order, optionally narrowed to one typeid.
					if (ptypeid.compareTo("") == 0) {
						if (priceField.compareTo("") != 0)
							return "select a.typeid,a.parid,a.sonnum,a.usercode,a.fullname,a.standard,"
									+ priceField
									+ " as price,a.qty,a.type,case when b.unit = 1 then a.unit1 else a.unit2 end as unitname,b.blockno,b.rownum,b.sourcedlyorder from inspectionbakdly  b left join t_base_ptype a  on a.typeid=b.ptypeid where b.isdownload=0 and b.vchcode=? and b.vchtype=?  order by b.rownum,a.usercode";
						else
							return "select a.typeid,a.parid,a.sonnum,a.usercode,a.fullname,a.standard,0.0000 as price,a.qty,a.type,case when b.unit = 1 then a.unit1 else a.unit2 end as unitname,b.blockno,b.rownum,b.sourcedlyorder from inspectionbakdly  b left join t_base_ptype a  on a.typeid=b.ptypeid where b.isdownload=0 and b.vchcode=? and b.vchtype=?  order by b.rownum,a.usercode";
					} else {
						if (priceField.compareTo("") != 0)
							return "select a.typeid,a.parid,a.sonnum,a.usercode,a.fullname,a.standard,"
									+ priceField
									+ " as price,a.qty,a.type,case when b.unit = 1 then a.unit1 else a.unit2 end as unitname,b.blockno,b.rownum,b.sourcedlyorder from inspectionbakdly  b left join t_base_ptype a  on a.typeid=b.ptypeid where b.isdownload=0 and b.vchcode=? and b.vchtype=? and a.typeid = ? order by b.rownum,a.usercode";
						else
							return "select a.typeid,a.parid,a.sonnum,a.usercode,a.fullname,a.standard,0.0000 as price,a.qty,a.type,case when b.unit = 1 then a.unit1 else a.unit2 end as unitname,b.blockno,b.rownum,b.sourcedlyorder from inspectionbakdly  b left join t_base_ptype a  on a.typeid=b.ptypeid where b.isdownload=0 and b.vchcode=? and b.vchtype=? and a.typeid = ? order by b.rownum,a.usercode";
					}
				}
			} else {
				// Search mode keeps only rows with sonnum = 0 that match the pattern in any of six
				// columns.
				if (vchtype == 0) {
					if (priceField.compareTo("") != 0) {
						return "select typeid,parid,sonnum,usercode,fullname,standard,type,"
								+ priceField
								+ " as price,qty from t_base_ptype where sonnum = 0 and (usercode like ? or fullname like ? or barcode like ? or namepy like ? or standard like ? or type like ?) order by usercode";
					} else {
						return "select typeid,parid,sonnum,usercode,fullname,standard,type,0.0000 as price,qty from t_base_ptype where sonnum = 0 and (usercode like ? or fullname like ? or barcode like ? or namepy like ? or standard like ? or type like ?) order by usercode";
					}
				} else {
					if (priceField.compareTo("") != 0) {
						return "select a.typeid,a.parid,a.sonnum,a.usercode,a.fullname,a.standard,"
								+ priceField
								+ " as price,a.qty,a.type,case when b.unit = 1 then a.unit1 else a.unit2 end as unitname,b.blockno,b.rownum,b.sourcedlyorder from inspectionbakdly  b left join t_base_ptype a on a.typeid=b.ptypeid where b.isdownload=0 and b.vchcode=? and b.vchtype=? and a.sonnum = 0 and (a.usercode like ? or a.fullname like ? or a.barcode like ? or a.namepy like ? or a.standard like ? or a.type like ?) order by b.rownum,a.usercode";
					} else {
						return "select a.typeid,a.parid,a.sonnum,a.usercode,a.fullname,a.standard,0.0000 as price,a.qty,a.type,case when b.unit = 1 then a.unit1 else a.unit2 end as unitname,b.blockno,b.rownum,b.sourcedlyorder from inspectionbakdly  b left join t_base_ptype a on a.typeid=b.ptypeid where b.isdownload=0 and b.vchcode=? and b.vchtype=? and a.sonnum = 0 and (a.usercode like ? or a.fullname like ? or a.barcode like ? or a.namepy like ? or a.standard like ? or a.type like ?) order by b.rownum,a.usercode";
					}
				}
			}
		} else {
			// Under the permission filter, browsing keeps a row when its typeid is a prefix of a
			// permitted typeid. For example, a permitted "0001000" makes row "0001" visible, since
			// substr("0001000",1,4) is "0001". distinct collapses the duplicates when several
			// permitted ids share that prefix.
			if (!isList) {
				if (vchtype == 0) {
					if (priceField.compareTo("") != 0) {
						return "select distinct a.typeid,a.parid,a.sonnum,a.usercode,a.fullname,a.standard,type,"
								+ priceField
								+ " as price,qty from t_base_ptype a inner join t_base_ptypelimit b on a.typeid = substr(b.typeid,1,length(a.typeid)) where a.parid = ? and b.loginid = ? order by a.usercode";
					} else {
						return "select distinct a.typeid,a.parid,a.sonnum,a.usercode,a.fullname,a.standard,type,0.0000 as price,qty from t_base_ptype a inner join t_base_ptypelimit b on a.typeid = substr(b.typeid,1,length(a.typeid)) where a.parid = ? and b.loginid = ? order by a.usercode";
					}
				} else {
					if (ptypeid.compareTo("") == 0) {
						if (priceField.compareTo("") != 0)
							return "select distinct a.typeid,a.parid,a.sonnum,a.usercode,a.fullname,a.standard,"
									+ priceField
									+ " as price,a.qty,a.type,case when c.unit = 1 then a.unit1 else a.unit2 end as unitname,c.blockno,c.rownum,c.sourcedlyorder from inspectionbakdly  c left join t_base_ptype a on a.typeid=c.ptypeid inner join t_base_ptypelimit b on a.typeid = substr(b.typeid,1,length(a.typeid))  where c.isdownload=0 and c.vchcode=? and c.vchtype=?  and b.loginid = ? order by c.rownum,a.usercode";
						else
							return "select distinct a.typeid,a.parid,a.sonnum,a.usercode,a.fullname,a.standard,0.0000 as price,a.qty,a.type,case when c.unit = 1 then a.unit1 else a.unit2 end as unitname,c.blockno,c.rownum,c.sourcedlyorder from inspectionbakdly  c left join t_base_ptype a on a.typeid=c.ptypeid inner join t_base_ptypelimit b on a.typeid = substr(b.typeid,1,length(a.typeid))   where c.isdownload=0 and c.vchcode=? and c.vchtype=?  and b.loginid = ? order by c.rownum,a.usercode";
					} else {
						if (priceField.compareTo("") != 0)
							return "select distinct a.typeid,a.parid,a.sonnum,a.usercode,a.fullname,a.standard,"
									+ priceField
									+ " as price,a.qty,a.type,case when c.unit = 1 then a.unit1 else a.unit2 end as unitname,c.blockno,c.rownum,c.sourcedlyorder from inspectionbakdly  c left join t_base_ptype a on a.typeid=c.ptypeid inner join t_base_ptypelimit b on a.typeid = substr(b.typeid,1,length(a.typeid))  where c.isdownload=0 and c.vchcode=? and c.vchtype=? and a.typeid = ? and b.loginid = ? order by c.rownum,a.usercode";
						else
							return "select distinct a.typeid,a.parid,a.sonnum,a.usercode,a.fullname,a.standard,0.0000 as price,a.qty,a.type,case when c.unit = 1 then a.unit1 else a.unit2 end as unitname,c.blockno,c.rownum,c.sourcedlyorder from inspectionbakdly  c left join t_base_ptype a on a.typeid=c.ptypeid inner join t_base_ptypelimit b on a.typeid = substr(b.typeid,1,length(a.typeid))  where c.isdownload=0 and c.vchcode=? and c.vchtype=? and a.typeid = ? and b.loginid = ? order by c.rownum,a.usercode";
					}
				}
			} else {
				// Searching under the permission filter needs an exact typeid match in
				// t_base_ptypelimit rather than a prefix match.
				if (vchtype == 0) {
					if (priceField.compareTo("") != 0) {
						return "select a.typeid,a.parid,a.sonnum,a.usercode,a.fullname,a.standard,a.type,a."
								+ priceField
								+ " as price,qty from t_base_ptype a inner join t_base_ptypelimit b on a.typeid = b.typeid where a.sonnum = 0 and (a.usercode like ? or a.fullname like ? or a.barcode like ? or a.namepy like ? or a.standard like ? or a.type like ?) and b.loginid = ? order by a.usercode";
					} else {
						return "select a.typeid,a.parid,a.sonnum,a.usercode,a.fullname,a.standard,a.type,0.0000 as price,qty from t_base_ptype a inner join t_base_ptypelimit b on a.typeid = b.typeid where a.sonnum = 0 and (a.usercode like ? or a.fullname like ? or a.barcode like ? or a.namepy like ? or a.standard like ? or a.type like ?) and b.loginid = ? order by a.usercode";
					}
				} else {
					if (priceField.compareTo("") != 0) {
						return "select a.typeid,a.parid,a.sonnum,a.usercode,a.fullname,a.standard,a."
								+ priceField
								+ " as price,a.qty,a.type,case when c.unit = 1 then a.unit1 else a.unit2 end as unitname,c.blockno,c.rownum,c.sourcedlyorder from inspectionbakdly  c left join t_base_ptype a on a.typeid=c.ptypeid inner join t_base_ptypelimit b on a.typeid = b.typeid where c.isdownload=0 and c.vchcode=? and c.vchtype=? and a.sonnum = 0 and (a.usercode like ? or a.fullname like ? or a.barcode like ? or a.namepy like ? or a.standard like ? or a.type like ?) and b.loginid = ? order by c.rownum,a.usercode";
					} else {
						return "select a.typeid,a.parid,a.sonnum,a.usercode,a.fullname,a.standard,0.0000 as price,a.qty,a.type,case when c.unit = 1 then a.unit1 else a.unit2 end as unitname,c.blockno,c.rownum,c.sourcedlyorder from inspectionbakdly  c left join t_base_ptype a on a.typeid=c.ptypeid inner join t_base_ptypelimit b on a.typeid = b.typeid where c.isdownload=0 and c.vchcode=? and c.vchtype=? and a.sonnum = 0 and (a.usercode like ? or a.fullname like ? or a.barcode like ? or a.namepy like ? or a.standard like ? or a.type like ?) and b.loginid = ? order by c.rownum,a.usercode";
					}
				}
			}
		}
	}

	/**
	 * Mirrors getSQL's branches and placeholders so one getArg result fits both; no price column
	 * is needed for counting.
	 */
	private String getCountSQL() {
		if (!controlLimit) {
			if (!isList) {
				if (vchtype == 0) {
					return "select 1 from t_base_ptype where parid = ?";
				} else {
					if (ptypeid.compareTo("") == 0)
						return "select 1 from inspectionbakdly  b left join t_base_ptype a on a.typeid=b.ptypeid where b.isdownload=0 and b.vchcode=? and b.vchtype=? ";
					else
						return "select 1 from inspectionbakdly  b left join t_base_ptype a on a.typeid=b.ptypeid where b.isdownload=0 and b.vchcode=? and b.vchtype=? and a.typeid = ?";
				}
			} else {
				if (vchtype == 0) {
					return "select 1 from t_base_ptype where sonnum = 0 and (usercode like ? or fullname like ? or barcode like ? or namepy like ? or standard like ? or type like ?)";
				} else {
					return "select 1 from inspectionbakdly  b left join t_base_ptype a on a.typeid=b.ptypeid where b.isdownload=0 and b.vchcode=? and b.vchtype=? and a.sonnum = 0 and (a.usercode like ? or a.fullname like ? or a.barcode like ? or a.namepy like ? or a.standard like ? or a.type like ?)";
				}
			}
		} else {
			if (!isList) {
				if (vchtype == 0) {
					// Counts distinct typeids, matching the distinct rows that getSQL returns for
					// this branch.
					return "select distinct a.typeid from t_base_ptype a inner join t_base_ptypelimit b on a.typeid = substr(b.typeid,1,length(a.typeid)) where a.parid = ? and b.loginid = ?";
				} else {
					if (ptypeid.compareTo("") == 0)
						return "select distinct a.typeid,c.sourcedlyorder from inspectionbakdly c left join t_base_ptype a on a.typeid=c.ptypeid inner join t_base_ptypelimit b on a.typeid = substr(b.typeid,1,length(a.typeid))   where c.isdownload=0 and c.vchcode=? and c.vchtype=?  and b.loginid = ?";
					else
						return "select distinct a.typeid,c.sourcedlyorder from inspectionbakdly c left join t_base_ptype a on a.typeid=c.ptypeid inner join t_base_ptypelimit b on a.typeid = substr(b.typeid,1,length(a.typeid))   where c.isdownload=0 and c.vchcode=? and c.vchtype=? and a.typeid = ? and b.loginid = ?";
				}
			} else {
				if (vchtype == 0) {
					return "select 1 from t_base_ptype a inner join t_base_ptypelimit b on a.typeid = b.typeid where a.sonnum = 0 and (a.usercode like ? or a.fullname like ? or a.barcode like ? or a.namepy like ? or a.standard like ? or a.type like ?) and b.loginid = ?";
				} else {
					return "select 1 from inspectionbakdly c left join t_base_ptype a on a.typeid=c.ptypeid inner join t_base_ptypelimit b on a.typeid = b.typeid where c.isdownload=0 and c.vchcode=? and c.vchtype=? and a.sonnum = 0 and (a.usercode like ? or a.fullname like ? or a.barcode like ? or a.namepy like ? or a.standard like ? or a.type like ?) and b.loginid = ?";
				}
			}
		}
	}

	/**
	 * Argument arrays are in placeholder order for both getSQL and getCountSQL. For example,
	 * permission filter plus search plus voucher gives vchcode, vchtype, six patterns and
	 * OPERATORID, which is nine values for nine placeholders.
	 */
	private String[] getArg() {
		if (!controlLimit) {
			if (!isList) {
				if (vchtype == 0) {
					return new String[] { parid };
				} else {
					if (ptypeid.compareTo("") == 0)
						return new String[] { String.valueOf(vchcode),
								String.valueOf(vchtype), };
					else
						return new String[] { String.valueOf(vchcode),
								String.valueOf(vchtype), ptypeid };
				}
			} else {
				if (vchtype == 0) {
					return new String[] { SearchStr, SearchStr, SearchStr,
							SearchStr, SearchStr, SearchStr, };
				} else {
					return new String[] { String.valueOf(vchcode),
							String.valueOf(vchtype), SearchStr, SearchStr,
							SearchStr, SearchStr, SearchStr, SearchStr, };
				}
			}
		} else {
			if (!isList) {
				if (vchtype == 0) {
					// OPERATORID always goes last, matching the trailing b.loginid placeholder.
					return new String[] { parid, Constants.OPERATORID };
				} else {
					if (ptypeid.compareTo("") == 0)
						return new String[] { String.valueOf(vchcode),
								String.valueOf(vchtype), Constants.OPERATORID };
					else
						return new String[] { String.valueOf(vchcode),
								String.valueOf(vchtype), ptypeid,
								Constants.OPERATORID };
				}
			} else {
				if (vchtype == 0) {
					return new String[] { SearchStr, SearchStr, SearchStr,
							SearchStr, SearchStr, SearchStr,
							Constants.OPERATORID };
				} else {
					return new String[] { String.valueOf(vchcode),
							String.valueOf(vchtype), SearchStr, SearchStr,
							SearchStr, SearchStr, SearchStr, SearchStr,
							Constants.OPERATORID };
				}
			}
		}
	}
}
