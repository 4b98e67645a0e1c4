/*
 * Sends locally stored bills (dlyndx heads, bakdly lines) to the server and opens server bills for
 * viewing. submitBill runs the diffJudge check, refuses resubmission without the resubmit right,
 * builds a billtitle object and a billdetail array per vchcode through putColumns, and posts them
 * all in one request; on a zero reply code it raises submitcount and may delete the bills.
 * viewRemoteBill maps the vchtype through billMap, which initBillDictionary fills during
 * construction, to the screen class it starts in view mode with the whole reply.
 */
package com.nordenia.wlbcommon.bills;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单据提交、删除、查看服务器单据
 * <p>
 * Submit (POST, FuncType as given: SubmitBill, SubmitStorageCheck, SubmitBillValidate): params
 * <code>json</code> = plain JSON text <code>[{"billtitle":{..},"billdetail":[{..},..]},..]</code>, one
 * element per local bill (packageBillTitle / packageBillDetail), and <code>remoteprint</code> = "1"
 * when the server is to print the bills, else "0". Reply: {"code":0} when every bill is stored;
 * any other code refuses them all and "msg" is shown.
 * <p>
 * View (GET, FuncType GetRemoteBill): params vchtype, vchcode, isdraft ("1"/"0"). Reply:
 * {"billtitle":[{..}],"billdetail":[{..},..]} with the keys AllBillParent.displayNdxData and
 * displayDetailData read; an empty billtitle means the server has no such bill.
 */
public class BillFactory {

	// 提交成功的回调
	public interface OnSumbitSuccsessListener {
		void OnSumbitSuccsess();
	}

	protected Context mContext;
	protected SQLiteTemplate db;
	/**
	 * Maps vchtype to the screen class; viewRemoteBill can open only the types put here.
	 */
	protected Map<Integer, Class<?>> billMap = new HashMap<Integer, Class<?>>();

	public BillFactory(Context context, SQLiteTemplate db) {
		mContext = context;
		this.db = db;
		// Called from the constructor, so an overriding initBillDictionary runs before the
		// subclass's own field initialisers and cannot rely on those fields.
		initBillDictionary();
	}

	protected void initBillDictionary() {
		billMap.put(150, PurchasesOrderBill.class);
		billMap.put(151, SaleOrderBill.class);
		billMap.put(11, SaleBill.class);
		billMap.put(45, SaleBackBill.class);
		billMap.put(21, TransferringBill.class);
	}

	/**
	 * Checks (diffJudge, then the resubmit right), packages every bill and posts them in one
	 * request. After the server accepts them the submit counts go up, the bills are deleted when
	 * bautodeletesumbitbill is on, and the listener is called.
	 */
	public void submitBill(final List<Integer> vchcodes, String funcType, boolean remotePrint,
			final OnSumbitSuccsessListener listener) {
		// An empty list returns with no message; when diffJudge returns true submission also stops
		// here, so any message for that case has to come from diffJudge itself.
		if (vchcodes.size() == 0 || diffJudge(vchcodes))
			return;
		// The resubmit right is looked up only when at least one bill already has submitcount > 0;
		// a first submission needs no right.
		if (checkBillHasCommited(vchcodes)
				&& !hasLimit(mContext.getString(R.string.BillFactory_permission_resubmit))) {
			ToastUtil.showMessage(mContext, R.string.BillFactory_msg_no_resubmit);
			return;
		}
		// Every bill goes into one JSON array and one request, so the reply code accepts or
		// refuses the whole batch.
		JSONArray bills = new JSONArray();
		try {
			for (int vchcode : vchcodes) {
				JSONObject bill = new JSONObject();
				bill.put("billtitle", packageBillTitle(vchcode));
				bill.put("billdetail", packageBillDetail(vchcode));
				bills.put(bill);
			}
		} catch (JSONException e) {
			// If building any element throws, nothing is sent and no local row has been changed
			// yet.
			e.printStackTrace();
			return;
		}
		HttpUtils.httpPostObject(mContext, new String[] { "FuncType", "json", "remoteprint" },
				new String[] { funcType, bills.toString(), remotePrint ? "1" : "0" },
				R.string.submiting, R.string.submit_fail,
				new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {
					@Override
					public void doHttpSucess(JSONObject result) {
						// A reply without code reads as -1 and counts as refused, showing msg or,
						// when msg is absent, the generic failure text.
						if (result.optInt("code", -1) != 0) {
							ToastUtil.showMessage(mContext, result.optString("msg",
									mContext.getString(R.string.submit_fail)));
							return;
						}
						// submitcount is raised before the optional delete, so it only survives
						// when auto-delete is off; a later submit of those bills then needs the
						// resubmit right.
						incSubmitCount(vchcodes);
						// 提交后自动删除单据
						String autodelete = db.getStringFromSQL(
								"select value from t_sys_config where name = ?",
								new String[] { "bautodeletesumbitbill" });
						// The setting counts as on for the text true in any letter case or for 1;
						// any other value keeps the bills.
						if ("true".equalsIgnoreCase(autodelete) || "1".equals(autodelete))
							deleteBill(vchcodes);
						ToastUtil.showMessage(mContext, R.string.submit_success);
						if (listener != null)
							listener.OnSumbitSuccsess();
					}
				}, null, false);
	}

	// 当前操作员是否有该权限
	private boolean hasLimit(String limitName) {
		// The right is found by its menu name in t_base_menu, then checked for the current
		// operator in t_base_menulimit.
		String limitID = db.getStringFromSQL("select menuid from t_base_menu where menuname = ?",
				new String[] { limitName });
		return db.isExistsBySQL("select 1 from t_base_menulimit where menuid = ? and loginid = ?",
				new String[] { limitID, Constants.OPERATORID });
	}

	private String placeholders(List<Integer> vchcodes) {
		// One ? per vchcode, e.g. three codes give "?,?,?", paired with toArgs so the IN list is
		// bound rather than written into the SQL text.
		return TextUtils.join(",", Collections.nCopies(vchcodes.size(), "?"));
	}

	private String[] toArgs(List<Integer> vchcodes) {
		// Same order as vchcodes, so the n-th ? receives the n-th code.
		String[] args = new String[vchcodes.size()];
		for (int i = 0; i < args.length; i++)
			args[i] = String.valueOf(vchcodes.get(i));
		return args;
	}

	protected void deleteBill(List<Integer> vchcodes) {
		// Head and lines are removed with the same code list, so neither table keeps rows of a
		// deleted bill.
		db.execSQL("delete from dlyndx where vchcode in (" + placeholders(vchcodes) + ")",
				toArgs(vchcodes));
		db.execSQL("delete from bakdly where vchcode in (" + placeholders(vchcodes) + ")",
				toArgs(vchcodes));
	}

	protected void incSubmitCount(List<Integer> vchcodes) {
		// ifnull lets a never-submitted bill with a null count go to 1; e.g. null becomes 1 and 2
		// becomes 3.
		db.execSQL("update dlyndx set submitcount=ifnull(submitcount,0)+1 where vchcode in ("
				+ placeholders(vchcodes) + ")", toArgs(vchcodes));
	}

	/**
	 * 子类实现：提交前的检查，返回true时不提交
	 */
	protected boolean diffJudge(List<Integer> vchcodes) {
		return false;
	}

	protected boolean checkBillHasCommited(List<Integer> vchcodes) {
		// True when any one listed bill was submitted before, so a batch mixing new and
		// resubmitted bills needs the resubmit right.
		return db.isExistsBySQL("select 1 from dlyndx where vchcode in ("
				+ placeholders(vchcodes) + ") and submitcount > 0", toArgs(vchcodes));
	}

	protected String getVchcodeConditionStr(List<Integer> vchcodes) {
		// Joins the codes with commas, e.g. [5, 8] gives "5,8".
		return TextUtils.join(",", vchcodes);
	}

	// 按列的类型放入json，空值放空串
	private static void putColumns(JSONObject data, Cursor rs, String[] names)
			throws JSONException {
		for (String name : names) {
			int i = rs.getColumnIndex(name);
			// getType reads the stored type of this row's value, not a declared column type;
			// SQLite types each value separately, so one column can go out as a number for one
			// bill and as text for another.
			int type = rs.getType(i);
			if (type == Cursor.FIELD_TYPE_INTEGER)
				data.put(name, rs.getLong(i));
			else if (type == Cursor.FIELD_TYPE_FLOAT)
				data.put(name, rs.getDouble(i));
			else if (type == Cursor.FIELD_TYPE_NULL)
				data.put(name, "");
			else
				data.put(name, rs.getString(i));
		}
	}

	// 表头的公共字段
	protected void packageCommonBillTitle(JSONObject data, Cursor rs) {
		// A JSON error stops filling at that column; columns already put stay in data and the head
		// is still sent.
		try {
			putColumns(data, rs, new String[] { "date", "arrivedate", "loginid", "btypeid",
					"dtypeid", "etypeid", "ktypeid", "ktypeid2", "userdefined01",
					"userdefined02", "userdefined03" });
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected JSONObject packageBillTitle(int vchcode) {
		// Common head columns go in first, then the columns only this class sends; both come from
		// the same dlyndx row.
		return db.queryForObject(new SQLiteTemplate.RowMapper<JSONObject>() {
			@Override
			public JSONObject mapRow(Cursor rs, int rowNum) {
				JSONObject data = new JSONObject();
				packageCommonBillTitle(data, rs);
				try {
					putColumns(data, rs, new String[] { "vchcode", "vchtype", "summary",
							"submitcount", "account", "accounttotal", "wipezerototal",
							"realtotal", "isar" });
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return data;
			}
		}, "select * from dlyndx where vchcode = ?", new String[] { String.valueOf(vchcode) });
	}

	protected JSONArray packageBillDetail(int vchcode) {
		final JSONArray detail = new JSONArray();
		// The result is built in detail inside mapRow, one object per bakdly line in dlyorder
		// order.
		db.queryForList(new SQLiteTemplate.RowMapper<JSONObject>() {
			@Override
			public JSONObject mapRow(Cursor rs, int rowNum) {
				JSONObject data = new JSONObject();
				try {
					putColumns(data, rs, new String[] { "ptypeid", "atypeid", "qty", "price",
							"discount", "total", "unit", "comment", "blockno", "prodate",
							"goodsno", "userdefined01", "userdefined02", "freedom01",
							"freedom02", "freedom03" });
					// A line whose columns fail to convert is left out of the array rather than
					// sent half-filled.
					detail.put(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return data;
			}
		}, "select * from bakdly where vchcode = ? order by dlyorder",
				new String[] { String.valueOf(vchcode) });
		return detail;
	}

	/**
	 * 查看服务器上的单据：取回单据后以查看方式打开对应的单据界面
	 */
	public void viewRemoteBill(final int vchtype, final int vchcode, boolean isDraft) {
		// The type is checked before any request, so an unsupported type costs no network call.
		if (!billMap.containsKey(vchtype)) {
			ToastUtil.showMessage(mContext, R.string.BillFactory_msg_no_supporttype);
			return;
		}
		HttpUtils.httpGetObject(mContext, new String[] { "FuncType", "vchtype", "vchcode",
				"isdraft" }, new String[] { "GetRemoteBill", String.valueOf(vchtype),
				String.valueOf(vchcode), isDraft ? "1" : "0" }, R.string.loading,
				new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {
					@Override
					public void doHttpSucess(JSONObject result) {
						JSONArray title = result.optJSONArray("billtitle");
						// A missing billtitle key is treated the same as an empty one.
						if (title == null || title.length() == 0) {
							ToastUtil.showMessage(mContext,
									R.string.RemoteBillViewr_msg_wrongloadbill);
							return;
						}
						// The screen receives the whole reply as JSON text under data, with isView
						// set and the requested vchtype and vchcode.
						Intent intent = new Intent(mContext, billMap.get(vchtype));
						intent.putExtra("isView", true);
						intent.putExtra("vchtype", vchtype);
						intent.putExtra("vchcode", vchcode);
						intent.putExtra("data", result.toString());
						mContext.startActivity(intent);
					}
				}, null, new HttpAsyncTaskBase.OnHttpErroListener() {
					@Override
					public void doHttpError() {
						ToastUtil.showMessage(mContext,
								R.string.RemoteBillViewr_msg_wrongloadbill);
					}
				}, false);
	}
}
