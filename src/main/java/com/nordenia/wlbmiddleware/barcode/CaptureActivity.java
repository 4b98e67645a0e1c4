/*
 * Lets the user type a barcode by hand instead of scanning one. The confirm button trims the
 * input. Blank input keeps the screen open; otherwise the code goes back to the caller in the
 * extra "barcode" with RESULT_OK, and the activity finishes.
 */
package com.nordenia.wlbmiddleware.barcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.nordenia.wlbmiddleware.R;

/**
 * 条码扫描：摄像头不在此重建，条码在输入框中输入，确定后以RESULT_OK返回，extra "barcode"
 */
public class CaptureActivity extends Activity {
	private EditText txtResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.barcode);
		txtResult = (EditText) findViewById(R.id.txtResult);
		findViewById(R.id.return_scan_result).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = txtResult.getText().toString().trim();
				if (code.length() > 0) {
					Intent intent = new Intent();
					intent.putExtra("barcode", code);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}
}
