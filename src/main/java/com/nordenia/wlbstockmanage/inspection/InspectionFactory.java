/*
 * Supplies the inspection-specific SQL behind the BillFactory hooks for deleting, validating,
 * counting and packaging bills. It works on the header table inspectiondlyndx and the detail table
 * inspectionbakdly, both keyed by vchcode. diffJudge and checkBillHasCommited read submitcount and
 * the detail isdownload flags to decide whether a batch of vouchers may be submitted, and
 * incSubmitCount bumps the counter. packageBillTitle and packageBillDetail turn one voucher's rows
 * into a JSON header object and a JSON detail array. Detail quantities stored in unit 2 are scaled
 * by the product's unitrate1 before they are packaged.
 */
package com.nordenia.wlbstockmanage.inspection;

import android.content.Context;
import android.database.Cursor;

import com.nordenia.wlbcommon.bills.BillFactory;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbstockmanage.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InspectionFactory extends BillFactory {

	public InspectionFactory(Context context, SQLiteTemplate db) {
		super(context, db);
	}
	
	@Override
	protected void deleteBill(List<Integer> vchcode) {
		// 删除单据基本信息
		db.execSQL(String.format("delete from inspectiondlyndx where vchcode in (%s)",getVchcodeConditionStr(vchcode)));
		// 删除详细信息
		db.execSQL(String.format("delete from inspectionbakdly where vchcode in (%s)",getVchcodeConditionStr(vchcode)));
	}

	@Override
	protected void incSubmitCount(List<Integer> vchcode) {
		// This increments rather than sets the counter, so submitcount records how many times each
		// voucher has been submitted.
		db.execSQL(String.format("update inspectiondlyndx set submitcount=submitcount+1 where vchcode in (%s)",getVchcodeConditionStr(vchcode)));
	}

	@Override
	protected boolean diffJudge(List<Integer> vchcode)
	{
		// Returns true, after showing a message, when the batch hits one of two conditions: the
		// download check is tested first and wins if both apply.
		boolean flag = false;
		
		List<Integer> isdownload = null;
		
		// Sums isdownload per voucher, so a sum of 0 means none of that voucher's detail rows is
		// flagged as downloaded.
		isdownload = db.queryForList(new SQLiteTemplate.RowMapper<Integer>() {
			@Override
			public Integer mapRow(Cursor rs, int rowNum) {
				return rs.getInt(rs.getColumnIndex("isdownload"));
			}
		}, String.format("select sum(isdownload) as isdownload from inspectionbakdly  where vchcode in (%s) group by vchcode ", getVchcodeConditionStr(vchcode)), null);
		
		List<Integer> submitcount = null;
		
		submitcount = db.queryForList(new SQLiteTemplate.RowMapper<Integer>() {
			@Override
			public Integer mapRow(Cursor rs, int rowNum) {
				return rs.getInt(rs.getColumnIndex("submitcount"));
			}
		}, String.format("select submitcount from inspectiondlyndx  where vchcode in (%s) group by vchcode ", getVchcodeConditionStr(vchcode)), null);
		
		// Example: vouchers 5 and 7 with sums [2, 0] contain 0, so the first message is shown and
		// the submitcount list is not consulted.
		if(isdownload.contains(0))
		{
			ToastUtil.showMessage(mContext, R.string.couldnotsubmit);
			flag = true;
		}else if(submitcount.contains(1)){
			ToastUtil.showMessage(mContext, R.string.submitmore);
			flag = true;
		}
		return flag;
	}

	@Override
	protected boolean checkBillHasCommited(List<Integer> vchcode) {
		// True as soon as any voucher in the list has been submitted at least once.
		String sql = String.format("select 1 from inspectiondlyndx where vchcode in (%s) and submitcount > 0", getVchcodeConditionStr(vchcode));
		return db.isExistsBySQL(sql, null);
	}

	
	@Override
	protected JSONObject packageBillTitle(int vchcode) {
		JSONObject title = null;
		title = db.queryForObject(new SQLiteTemplate.RowMapper<JSONObject>() {
			@Override
			public JSONObject mapRow(Cursor rs, int rowNum) {

				JSONObject data = new JSONObject();
				// The shared header fields are filled from the same row first, and the
				// inspection-specific fields below are added on top of them.
				packageCommonBillTitle(data, rs);
				try {
					data.put("vchcode", rs.getString(rs.getColumnIndex("vchcode")));
					data.put("vchtype", rs.getString(rs.getColumnIndex("vchtype")));
					data.put("sourcevchcode", rs.getString(rs.getColumnIndex("sourcevchcode")));
					data.put("sourcevchtype", rs.getString(rs.getColumnIndex("sourcevchtype")));
					data.put("number", rs.getString(rs.getColumnIndex("number")));
					data.put("summary", rs.getString(rs.getColumnIndex("summary")));
					// The header's pubufts column is sent under the key sourcepubufts.
					data.put("sourcepubufts", rs.getString(rs.getColumnIndex("pubufts")));
					data.put("inspectiondate", rs.getString(rs.getColumnIndex("inspectiondate")));
					data.put("inspecterid", rs.getString(rs.getColumnIndex("inspecterid")));
					data.put("inspectionsummary", rs.getString(rs.getColumnIndex("inspectionsummary")));
					data.put("inspectionktypeid", rs.getString(rs.getColumnIndex("inspectionktypeid")));
				} catch (JSONException e) {
					// On a JSON error the partly filled object is still returned.
					e.printStackTrace();
				}
				return data;
			}
		}, "select * from inspectiondlyndx where vchcode = ?", new String[] { String.valueOf(vchcode) });
		return title;
	}
	
	// 单位处理
	private void dealQty(JSONObject data, Cursor rs, String qtyname)
	{
		try {
			// Example: qty 3 with unitrate1 12 is stored as 36.0; the product is rounded to 4
			// decimals.
			data.put(qtyname,
						ComFunc.roundDouble(
								rs.getDouble(rs.getColumnIndex(qtyname)) * rs.getDouble(rs.getColumnIndex("unitrate1")), 4) );
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected JSONArray packageBillDetail(int vchcode) {

		// The array is filled inside the mapper; the list returned by queryForList is not used.
		// Only rows with isdownload=1 are included, and a row is appended only if all of its puts
		// succeed.
		JSONArray detail = new JSONArray();
		db.queryForList(new SQLiteTemplate.RowMapper<JSONObject>() {
			@Override
			public JSONObject mapRow(Cursor rs, int rowNum) {
				JSONObject data = new JSONObject();
				
				try {
					int unit = rs.getInt(rs.getColumnIndex("unit"));
					
					data.put("ptypeid", rs.getString(rs.getColumnIndex("ptypeid")));
					
					// Only rows recorded in unit 2 are converted by unitrate1; every other unit is
					// sent exactly as stored.
					if (unit == 2) {
						dealQty(data, rs, "needinspectqty");
						dealQty(data, rs, "inspectedqty");
						dealQty(data, rs, "qty");
						dealQty(data, rs, "inspectqty");
					} else {

					data.put("needinspectqty", rs.getDouble(rs.getColumnIndex("needinspectqty")));
					data.put("inspectedqty", rs.getDouble(rs.getColumnIndex("inspectedqty")));
					data.put("qty", rs.getDouble(rs.getColumnIndex("qty")));
					data.put("inspectqty", rs.getDouble(rs.getColumnIndex("inspectqty")));
					}
					data.put("vchcode", rs.getString(rs.getColumnIndex("vchcode")));
					data.put("vchtype", rs.getString(rs.getColumnIndex("vchtype")));
					data.put("sourcevchcode", rs.getString(rs.getColumnIndex("sourcevchcode")));
					data.put("sourcevchtype", rs.getString(rs.getColumnIndex("sourcevchtype")));				
					data.put("sourcedlyorder", rs.getString(rs.getColumnIndex("sourcedlyorder")));
					data.put("unit", unit);
					data.put("comment", rs.getString(rs.getColumnIndex("comment")));
					
					detail.put(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return data;
			}
		}, "select a.*,b.unitrate1 from inspectionbakdly a left join t_base_ptype b on a.ptypeid = b.typeid where a.isdownload=1 and a.vchcode = ?", new String[] { String.valueOf(vchcode) });
		return detail;

	}
	
	private String getsysConfig(String name)
	{
		// Returns the value column of the t_sys_config row whose name matches.
		return db.getStringFromSQL("select value from t_sys_config where name= ?", new String[]{name});
	}
}
