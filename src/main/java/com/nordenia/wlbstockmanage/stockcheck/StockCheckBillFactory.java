/*
 * Builds the line detail of one stock-check bill for submission. packageBillDetail reads that
 * vchcode's bakdly lines, converts and merges them in SQL, and adds one JSON object per result row
 * to the array it returns.
 */
package com.nordenia.wlbstockmanage.stockcheck;

import android.content.Context;
import android.database.Cursor;

import com.nordenia.wlbcommon.bills.BillFactory;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StockCheckBillFactory extends BillFactory {

    public StockCheckBillFactory(Context context, SQLiteTemplate db) {
        super(context, db);
    }

    @Override
    protected JSONArray packageBillDetail(int vchCode) {
        final JSONArray detail = new JSONArray();
        // Unit-2 quantities are multiplied by the product's unitrate1 and summed with unit-1
        // quantities for each product, batch and production date, so 2 at rate 12 plus 5 gives 29;
        // comment takes the smallest value in the group.
        final String sql = "select a.ptypeid,a.blockno,a.prodate,a.goodsno,sum(case when a.unit=2 then cast(a.qty*b.unitrate1 as decimal(18,4)) else a.qty end) as qty,min(comment) as comment from bakdly a left join t_base_ptype b on a.ptypeid = b.typeid where a.vchcode = ? group by a.ptypeid,a.blockno,a.prodate";
        db.queryForList(new SQLiteTemplate.RowMapper<JSONObject>() {
            @Override
            public JSONObject mapRow(Cursor c, int index) {
                JSONObject jsondly = new JSONObject();
                try {
                    jsondly.put("ptypeid", c.getString(c
                            .getColumnIndex("ptypeid")));
                    jsondly.put("qty", c.getDouble(c.getColumnIndex("qty")));
                    jsondly.put("comment",
                            c.getString(c.getColumnIndex("comment")));
                    jsondly.put("blockno",
                            c.getString(c.getColumnIndex("blockno")));
                    jsondly.put("prodate", c.getString(c.getColumnIndex("prodate")));
                    jsondly.put("goodsno", c.getInt(c.getColumnIndex("goodsno")));
                    // If any put throws JSONException, this row is logged and left out of the
                    // array.
                    detail.put(jsondly);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsondly;
            }
        }, sql, new String[]{String.valueOf(vchCode)});

        return detail;
    }
}
