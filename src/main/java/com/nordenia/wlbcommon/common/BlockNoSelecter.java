/*
 * Lists a product's stock batches from goodsstocks, one row per distinct blockno, prodate,
 * custom1, custom2 and goodsorder, with quantities summed, and returns the tapped batch to the
 * caller. The mapped rows are kept in a field so the click handler reads, by position, the same
 * rows the adapter shows.
 */
package com.nordenia.wlbcommon.common;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 批号选择：列出商品(extra ptypeid)在仓库(extra ktypeid，空为全部仓库)中的库存批次(goodsstocks)，
 * 选中后以RESULT_OK返回blockno、prodate、custom1、custom2、goodsorder
 */
public class BlockNoSelecter extends ActivitySupportParent {
	private List<Map<String, Object>> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blocknoselecter);
		getActionBar().setTitle(R.string.title_blockno);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		String ptypeid = getIntent().getStringExtra("ptypeid");
		String ktypeid = getIntent().getStringExtra("ktypeid");
		// An empty ktypeid makes the (? = '' or ktypeid = ?) condition true for every warehouse,
		// so a missing extra means all warehouses.
		if (ktypeid == null)
			ktypeid = "";
		// Rows without a batch number are excluded; grouping merges one batch across warehouses,
		// e.g. 5 in one warehouse and 3 in another show as 8 when no warehouse is given. Rows sort
		// by prodate, then blockno.
		list = db.queryForList(new SQLiteTemplate.RowMapper<Map<String, Object>>() {
			@Override
			public Map<String, Object> mapRow(Cursor c, int rowNum) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("blockno", c.getString(c.getColumnIndex("blockno")));
				map.put("prodate", c.getString(c.getColumnIndex("prodate")));
				// qty is stored in the form ComFunc.QtyZeroToEmpty returns, for display only; it
				// is not part of the result.
				map.put("qty", ComFunc.QtyZeroToEmpty(c.getDouble(c.getColumnIndex("qty"))));
				map.put("custom1", c.getString(c.getColumnIndex("custom1")));
				map.put("custom2", c.getString(c.getColumnIndex("custom2")));
				// Stored boxed as an Integer, which the click handler casts back when returning
				// it.
				map.put("goodsorder", c.getInt(c.getColumnIndex("goodsorder")));
				return map;
			}
		}, "select blockno,prodate,custom1,custom2,goodsorder,sum(qty) as qty from goodsstocks"
				+ " where ptypeid = ? and blockno <> '' and (? = '' or ktypeid = ?)"
				+ " group by blockno,prodate,custom1,custom2,goodsorder order by prodate,blockno",
				new String[] { ptypeid, ktypeid, ktypeid });

		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(new SimpleAdapter(mContext, list, R.layout.blocknoinfolist,
				new String[] { "blockno", "prodate", "qty", "custom1", "custom2" }, new int[] {
						R.id.tvBlockNo, R.id.tvProDate, R.id.tvQty, R.id.tvCustom1,
						R.id.tvCustom2 }));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes list directly because the adapter was built on this same list
				// and nothing changes it afterwards.
				Map<String, Object> map = list.get(position);
				Intent intent = new Intent();
				intent.putExtra("blockno", (String) map.get("blockno"));
				intent.putExtra("prodate", (String) map.get("prodate"));
				intent.putExtra("custom1", (String) map.get("custom1"));
				intent.putExtra("custom2", (String) map.get("custom2"));
				intent.putExtra("goodsorder", (Integer) map.get("goodsorder"));
				// Leaving without a tap sets no result here, so the caller gets Activity's default
				// RESULT_CANCELED and no extras.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
