package com.nordenia.wlbcommon.search;

import static com.nordenia.wlbstockmanage.TestHost.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbstockmanage.TestHost;

import org.junit.BeforeClass;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The search project opened from the main menu (entry 100). */
@RunWith(RobolectricTestRunner.class)
public class SearchProjectActivityTest {

	@BeforeClass
	public static void freshServer() throws Exception {
		TestHost.startFresh();
	}

	/** A customer's base info, and on the next tab its receivables from the server. */
	@Test
	public void showsACustomersBaseInfoAndReceivables() throws Exception {
		Activity screen = search("C002");
		assertEquals("好邻居便利店", text(screen, R.id.tv_name));
		assertEquals("北街6号", text(screen, R.id.tv_address));
		assertEquals("王店长", text(screen, R.id.tv_contancts));

		screen.findViewById(R.id.btn_report_fundmsg).performClick();
		TestHost.waitFor(() -> text(screen, R.id.tv_artotal).trim().isEmpty() ? null : true);
		assertEquals("建设银行北街支行", text(screen, R.id.tv_bank));
		assertEquals("500", text(screen, R.id.tv_preartotal));
		// the sale of 2026-11-20: 67.2 less 50 received and 0.2 wiped off
		assertEquals("17", text(screen, R.id.tv_artotal));
	}

	/** A product's six price levels, and its stock per warehouse and batch from the server. */
	@Test
	public void showsAProductsPricesAndStock() throws Exception {
		Activity screen = search("P003");
		assertEquals("[1 预设售价1 3.0, 2 预设售价2 2.8, 3 预设售价3 2.7, 4 预设售价4 2.5, 5 预设售价5 2.4, 6 零售价 2.6]",
				rows(screen, R.id.listView, "rownum", "pricetype", "price").toString());

		screen.findViewById(R.id.btn_report_stockspread).performClick();
		TestHost.waitFor(() -> !rows(screen, R.id.listView1).isEmpty());
		assertEquals("[总仓 B20250301 96, 总仓 B20250315 48, 门店仓 B20250301 24]",
				rows(screen, R.id.listView1, "stock", "blockno", "number").toString());
	}

	/** A key that is neither a customer's nor a product's code. */
	@Test
	public void saysSoWhenNothingMatches() throws Exception {
		Activity screen = search("NOSUCHCODE");
		assertEquals(screen.getString(R.string.search_nodata), ShadowToast.getTextOfLatestToast());
	}

	private ActivityController<SearchProjectActivity> controller;

	/** Leaves the screen, as the back key does, so the next opening makes its tabs afresh. */
	@After
	public void leave() {
		if (controller != null)
			controller.pause().stop().destroy();
	}

	private Activity search(String key) throws Exception {
		Intent entry = TestHost.openMenu(TestHost.loginAsAdmin(), com.nordenia.wlbstockmanage.R.id.btn_search, "100");
		assertEquals(SearchProjectActivity.class.getName(), entry.getComponent().getClassName());
		controller = Robolectric.buildActivity(SearchProjectActivity.class, entry).setup();
		Activity screen = controller.get();
		((EditText) screen.findViewById(R.id.baseinfo_edittext_key)).setText(key);
		screen.findViewById(R.id.searchproject).performClick();
		return screen;
	}

	/** The rows of a table list (without its "load more" footer), each as its columns' values joined by spaces. */
	private static List<String> rows(Activity screen, int id, String... columns) {
		ListAdapter adapter = ((HeaderViewListAdapter) ((ListView) screen.findViewById(id)).getAdapter()).getWrappedAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			StringBuilder row = new StringBuilder();
			for (String column : columns)
				row.append(row.length() == 0 ? "" : " ").append(((Map<?, ?>) adapter.getItem(i)).get(column));
			rows.add(row.toString());
		}
		return rows;
	}
}
