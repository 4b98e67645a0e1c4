/*
 * Builds the test URL from the address and port of the chosen t_sys_serverlist row and shows it.
 * The test button sends a GET with FuncType TestServerAddress and writes success or failure into
 * the result field; the clear button empties that field.
 */
package com.nordenia.wlbmiddleware.sysmanagement;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;

import org.json.JSONObject;

/**
 * Tests whether the server of one t_sys_serverlist row (extra "id") answers.
 */
public class TestServerAddress extends ActivitySupportParent {

	private TextView tvAddress;
	private EditText edtResult;
	/**
	 * Stays empty when no row matches the id, so the label then shows only its prefix.
	 */
	private String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_server);
		getActionBar().setTitle(R.string.testserveraddress);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		tvAddress = (TextView) findViewById(R.id.testserver_tvtestaddress);
		edtResult = (EditText) findViewById(R.id.testserver_edttestresult);
		sysDb.queryForObject(new SQLiteTemplate.RowMapper<Cursor>() {
			public Cursor mapRow(Cursor cursor, int index) {
				url = String.format("http://%s:%s/uPhoneServer.pas",
						cursor.getString(cursor.getColumnIndex("address")),
						cursor.getString(cursor.getColumnIndex("port")));
				return cursor;
			}
		}, "select address, port from t_sys_serverlist where _id = ?", new String[] {
				String.valueOf(getIntent().getIntExtra("id", 0)) });
		tvAddress.setText(getRString(R.string.TestServerAddress_sub_testaddress) + url);
		((Button) findViewById(R.id.testserver_btntest)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				test();
			}
		});
		((Button) findViewById(R.id.testserver_btnclear)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				edtResult.setText("");
			}
		});
	}

	private void test() {
		// Success means the reply parsed as a JSON object; a failed request or an unparsable reply
		// reaches the error listener. -1 shows no progress dialog.
		HttpUtils.httpGetObject(mContext, url, new String[] { "FuncType" },
				new String[] { "TestServerAddress" }, -1,
				new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {
					public void doHttpSucess(JSONObject result) {
						edtResult.setText(R.string.TestServerAddress_sub_testsuccess);
					}
				}, null, new HttpAsyncTaskBase.OnHttpErroListener() {
					public void doHttpError() {
						edtResult.setText(R.string.TestServerAddress_sub_testfail);
					}
				}, false);
	}
}
