/*
 * Looks up one code in the local t_base_btype and t_base_ptype tables and pushes the outcome to
 * four tab fragments in a ViewPager. Tab TextViews and pages share indexes: clicking a tab moves
 * the pager, and a page change recolours the tabs. Every search updates all four fragments even
 * when nothing is found, so old results are replaced with empty input. Afterwards the pager jumps
 * to the first page of the side that matched if the current page belongs to the other side.
 */
package com.nordenia.wlbcommon.search;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询项目：按编号查找客户或商品。客户显示基本信息和往来资金，商品显示价格和库存分布，
 * 四个页签放在一个ViewPager里。
 */
public class SearchProjectActivity extends ActivitySupportParent implements View.OnClickListener {

	private EditText baseinfo_edittext_key;
	private ViewPager mViewPager;
	// 页签按钮与页面一一对应：0基本信息 1往来资金 2价格 3库存分布
	private TextView[] tabs;
	/**
	 * Same order as tabs; fragments[i] is page i and receives a fixed kind of input in search.
	 */
	private BaseFragment[] fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchproject);
		getActionBar().setTitle(R.string.menu_detail_searchproject);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		baseinfo_edittext_key = (EditText) findViewById(R.id.baseinfo_edittext_key);
		findViewById(R.id.searchproject).setOnClickListener(this);
		tabs = new TextView[] { (TextView) findViewById(R.id.btn_report_basefile),
				(TextView) findViewById(R.id.btn_report_fundmsg),
				(TextView) findViewById(R.id.btn_report_pricemsg),
				(TextView) findViewById(R.id.btn_report_stockspread) };
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		fragments = new BaseFragment[] { SearchFragmentDeptBaseInfo.getInstance(),
				SearchFragmentDeptFundMsg.getInstance(), SearchFragmentPriceMsg.getInstance(),
				SearchFragmentStockSpread.getInstance() };

		mViewPager = (ViewPager) findViewById(R.id.ViewPager);
		// 四个页面都保留，查询结果可以随时交给任一页面
		mViewPager.setOffscreenPageLimit(fragments.length - 1);
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Hands out the prebuilt array entries, the same objects that search updates.
				return fragments[position];
			}

			@Override
			public int getCount() {
				return fragments.length;
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// Highlights the first tab at start, since onPageSelected does not fire for the initial
		// page.
		selectTab(0);
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabs.length; i++) {
			// Exactly one tab, the selected one, gets the highlight colour; the others are
			// transparent.
			tabs[i].setBackgroundResource(i == position ? R.color.wlb_tableheader_lightshiningblue
					: R.color.transparent);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.searchproject) {
			search();
			return;
		}
		// Tabs are matched by view identity; the search button has already returned above.
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] == v) {
				mViewPager.setCurrentItem(i);
			}
		}
	}

	/**
	 * 按编号在本地基本信息中查找客户和商品，把结果交给各页签；都没找到时提示。
	 */
	private void search() {
		// The key is trimmed. An empty key is still queried but is then reported as not found.
		String key = baseinfo_edittext_key.getText().toString().trim();
		// btype stays null when no leaf partner (sonnum 0) has this usercode; otherwise every
		// selected column is copied into it as a string.
		JSONObject btype = db.queryForObject(new SQLiteTemplate.RowMapper<JSONObject>() {
			@Override
			public JSONObject mapRow(Cursor cursor, int index) {
				JSONObject jObj = new JSONObject();
				try {
					for (String column : cursor.getColumnNames()) {
						jObj.put(column, cursor.getString(cursor.getColumnIndex(column)));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return jObj;
			}
		}, "select typeid,usercode,fullname,telandaddress,area,fax,person,email,comment from t_base_btype"
				+ " where sonnum = 0 and usercode = ?", new String[] { key });
		String ptypeid = db.getStringFromSQL(
				"select typeid from t_base_ptype where sonnum = 0 and usercode = ?", new String[] { key });
		// hasPtype needs both a non-empty key and a non-empty product typeid.
		boolean hasPtype = !key.equals("") && !ptypeid.equals("");
		// The message appears when the key is empty or neither side matched, but the tabs below
		// are still updated.
		if (key.equals("") || (btype == null && !hasPtype)) {
			ToastUtil.showMessage(mContext, R.string.search_nodata);
		}
		try {
			// Each page gets its own form of input: page 0 the partner JSON or an empty one, page
			// 1 the partner typeid or an empty string, page 2 a shouldSearch flag, page 3 a typeid
			// plus an empty blockno.
			fragments[0].updateView(btype == null ? new JSONObject() : btype);
			fragments[1].updateView(btype == null ? "" : btype.getString("typeid"));
			fragments[2].updateView(new JSONObject().put("shouldSearch", hasPtype));
			fragments[3].updateView(new JSONObject().put("typeid", hasPtype ? ptypeid : "").put("blockno", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 显示找到的那一类的页签
		int current = mViewPager.getCurrentItem();
		// Pages 0 and 1 are partner pages and pages 2 and 3 are product pages. For example, on
		// page 3 a partner-only match jumps to 0, and on page 1 a product-only match jumps to 2.
		// If both or neither matched, the page stays.
		if (btype != null && !hasPtype && current > 1) {
			mViewPager.setCurrentItem(0);
		} else if (hasPtype && btype == null && current < 2) {
			mViewPager.setCurrentItem(2);
		}
	}
}
