/*
 * Base for condition screens. onCreate reads pageparam before the layout and title because
 * subclass titles depend on it, then wires the date, partner and warehouse fields and the search
 * button to onClick and calls SelectDataInit. Date picks come back through SetSelectDate using the
 * parent's mYear, mMonthOfYear, mDayOfMonth and dateTag. Picker results arrive in onActivityResult
 * and fill btypeid and ktypeid. The search button checks the range before it calls onSearch.
 */
package com.nordenia.wlbcommon.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.util.DisPlayUtil;

/**
 * 报表条件界面的公共部分：日期范围（yyyy-MM-dd，默认本月1日到今天）、往来单位、仓库和查询按钮。
 * 子类给出布局和标题，查询时在onSearch中打开报表；pageparam来自菜单。
 */
public abstract class ReportCound extends ActivitySupportParent implements View.OnClickListener {

	/**
	 * Kept as yyyy-MM-dd text, so compareTo orders them as dates.
	 */
	protected String startDate, endDate;
	/**
	 * Stay empty until a picker returns, and are sent as empty strings in that case.
	 */
	protected String btypeid = "", ktypeid = "";
	protected int pageparam;
	private TextView textview_startdate, textview_enddate, textview_bfullname, textview_kfullname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to 0 when the intent carries no pageparam.
		pageparam = getIntent().getIntExtra("pageparam", 0);
		setContentView(getLayout());
		getActionBar().setTitle(getReportTitle());
		getActionBar().setDisplayHomeAsUpEnabled(true);

		textview_startdate = (TextView) findViewById(R.id.textview_startdate);
		textview_enddate = (TextView) findViewById(R.id.textview_enddate);
		textview_bfullname = (TextView) findViewById(R.id.textview_bfullname);
		textview_kfullname = (TextView) findViewById(R.id.textview_kfullname);
		textview_startdate.setOnClickListener(this);
		textview_enddate.setOnClickListener(this);
		textview_bfullname.setOnClickListener(this);
		textview_kfullname.setOnClickListener(this);
		findViewById(R.id.btn_search).setOnClickListener(this);
		SelectDataInit();
	}

	protected abstract int getLayout();

	protected abstract int getReportTitle();

	/** 条件已检查，打开报表 */
	protected abstract void onSearch();

	/** 选择往来单位：默认客户和供应商都可选 */
	protected void selectBtype() {
		BCtype();
	}

	@Override
	protected void SetSelectDate() {
		String date = mYear + "-" + DisPlayUtil.toDdbit(mMonthOfYear) + "-" + DisPlayUtil.toDdbit(mDayOfMonth);
		switch (dateTag) {
		case 1:// 开始日期
			startDate = date;
			break;
		case 2:// 结束日期
			endDate = date;
			break;
		// Any dateTag other than 1 or 2 resets both ends: the start to day 01 of the picked month
		// and the end to the picked day.
		default:// 默认本月1日到今天
			startDate = mYear + "-" + DisPlayUtil.toDdbit(mMonthOfYear) + "-01";
			endDate = date;
			break;
		}
		// Both fields are redrawn whichever end changed.
		textview_startdate.setText(startDate);
		textview_enddate.setText(endDate);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.textview_startdate) {
			// Tag 1 or 2 comes back as dateTag in SetSelectDate and decides which end is set.
			SelectDateOnClick(1, startDate);
		} else if (id == R.id.textview_enddate) {
			SelectDateOnClick(2, endDate);
		} else if (id == R.id.textview_bfullname) {
			selectBtype();
		} else if (id == R.id.textview_kfullname) {
			Ktype();
		} else if (id == R.id.btn_search) {
			// A plain string comparison works because both dates are fixed-width yyyy-MM-dd text.
			// Equal dates pass, so a one-day range is allowed.
			if (startDate.compareTo(endDate) > 0) {
				ToastUtil.showMessage(mContext, R.string.startdatebiggerthanenddate);
				return;
			}
			onSearch();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker, or one that returns no data, leaves the previous choice in place.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == TO_SELECT_STOCK) {
			ktypeid = data.getStringExtra("typeid");
			textview_kfullname.setText(data.getStringExtra("name"));
		} else if (requestCode == TO_SELECT_BUESS || requestCode == TO_SELECT_CUSTOMER
				|| requestCode == TO_SELECT_BUESS_CUSTOMER) {
			// All three partner request codes fill the same btypeid, so whichever picker
			// selectBtype opened lands here.
			btypeid = data.getStringExtra("typeid");
			textview_bfullname.setText(data.getStringExtra("name"));
		}
	}

	/**
	 * 以所选条件打开报表：begindate、enddate、btypeid、ktypeid
	 */
	protected void toReportActivity(Class<?> clazz) {
		Intent intent = new Intent(mContext, clazz);
		// For ReportActivity subclasses these four keys become fields of the request JSON, because
		// every extra is copied there.
		intent.putExtra("begindate", startDate);
		intent.putExtra("enddate", endDate);
		intent.putExtra("btypeid", btypeid);
		intent.putExtra("ktypeid", ktypeid);
		mContext.startActivity(intent);
	}
}
