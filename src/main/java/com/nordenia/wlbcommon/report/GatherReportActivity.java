/*
 * Configures the shared report list for the GetReportGather call. Each concrete subclass passes a
 * kind and groupby pair plus a title and a caption string resource. putParams adds the pair to the
 * request JSON after the condition extras, and addTableField builds four columns whose keys match
 * the fields of the server rows.
 */
package com.nordenia.wlbcommon.report;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.adapter.TableAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 进货/销售统计（GetReportGather）：已过账单据按商品或往来单位汇总的数量和金额，退货冲减。
 * kind为buy或sale，groupby为ptype或btype。
 */
public abstract class GatherReportActivity extends ReportActivity {

	private final String kind, groupby;
	private final int title, caption;

	protected GatherReportActivity(String kind, String groupby, int title, int caption) {
		this.kind = kind;
		this.groupby = groupby;
		this.title = title;
		this.caption = caption;
	}

	@Override
	protected int getReportTitle() {
		return title;
	}

	@Override
	protected String getFuncType() {
		return "GetReportGather";
	}

	@Override
	protected void putParams(JSONObject params) throws JSONException {
		params.put("kind", kind);
		params.put("groupby", groupby);
	}

	@Override
	protected void addTableField(TableAdapter adapter) {
		adapter.addField("usercode", getRString(R.string.report_label_usercode), 160);
		// The caption resource heads the fullname column, so the same key shows products or
		// partners depending on groupby.
		adapter.addField("fullname", getRString(caption), 300);
		adapter.addField("qty", getRString(R.string.report_label_qty), 160);
		adapter.addField("total", getRString(R.string.report_label_total), 180);
	}
}
