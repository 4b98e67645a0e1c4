package com.nordenia.wlbstockmanage.stockcheck;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbstockmanage.TestHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StockCheckBillFactoryTest {

	private static void line(SQLiteTemplate db, long vchcode, String ptypeid, String blockno, String prodate, int unit, double qty) {
		ContentValues cv = new ContentValues();
		cv.put("vchcode", vchcode);
		cv.put("ptypeid", ptypeid);
		cv.put("blockno", blockno);
		cv.put("prodate", prodate);
		cv.put("unit", unit);
		cv.put("qty", qty);
		cv.put("price", 0);
		db.getDatabase().insert("bakdly", null, cv);
	}

	@Test
	public void linesOfOneProductBatchAndDateAreMergedInTheBaseUnit() throws Exception {
		TestHost.loginAsAdmin();
		SQLiteTemplate db = SQLiteTemplate.getDBInstance(Constants.TESTSERVERGUID);
		ContentValues ndx = new ContentValues();
		ndx.put("vchtype", 500);
		long vchcode = db.getDatabase().insert("dlyndx", null, ndx);
		line(db, vchcode, "0000100001", "", "", 1, 5);
		line(db, vchcode, "0000100003", "B1", "2025-03-01", 2, 0.5);
		line(db, vchcode, "0000100001", "", "", 2, 1);
		line(db, vchcode, "0000100003", "B1", "2025-03-01", 1, 3);
		line(db, vchcode, "0000100003", "B2", "2025-03-15", 1, 4);

		JSONArray detail = new StockCheckBillFactory(RuntimeEnvironment.getApplication(), db).packageBillDetail((int) vchcode);
		StringBuilder merged = new StringBuilder();
		for (int i = 0; i < detail.length(); i++) {
			JSONObject l = detail.getJSONObject(i);
			merged.append(l.getString("ptypeid")).append('/').append(l.getString("blockno")).append('/')
					.append(l.getString("prodate")).append('=').append(l.getDouble("qty")).append(' ');
		}
		// unit 2 counts unitrate1 (24 for both products) base units
		assertEquals("0000100001//=29.0 0000100003/B1/2025-03-01=15.0 0000100003/B2/2025-03-15=4.0 ",
				merged.toString());
	}
}
