/*
 * Stand-in for the ERP server (not available here): the FuncTypes of the reports and of the
 * search project. See ErpServer.
 *
 * The reports read the bills the store holds in srv_bills (see BillFuncs: submitted by SubmitBill,
 * or seeded): the bill's date is billtitle.date, its number the billid in six digits, "draft"
 * tells a draft from a posted bill, and srv_vchtype names the bill types. A line's quantity counts
 * in the base unit (a unit-2 line: qty * unitrate1), its amount is the line's total. The
 * conditions come as json: begindate and enddate (yyyy-MM-dd, first ten characters) bound
 * billtitle.date; an empty btypeid, ktypeid, number or summary, or a vchtype of 0, sets no
 * condition. An enddate before the begindate is refused (HTTP 500).
 *
 * GetReportBillList (json = {"begindate","enddate","btypeid","ktypeid","vchtype","number",
 * "summary","isdraft":"1"|"0"})
 *     -> [{"vchcode" (billid),"vchtype","vchname","number","date","bfullname","kfullname","qty",
 *     "total","summary"},...]: the drafts (isdraft "1") or the posted bills, newest first; ktypeid
 *     matches the bill's ktypeid or ktypeid2, number a part of the number, summary a part of the
 *     summary; qty and total are the sums of the bill's lines.
 * GetReportGather (json = {"begindate","enddate","btypeid","ktypeid","kind":"buy"|"sale",
 * "groupby":"ptype"|"btype"})
 *     -> [{"typeid","usercode","fullname","qty","total"},...], one row per product or partner, by
 *     usercode: the lines of the posted purchases 34 less those of the purchase returns 6 (buy), or
 *     of the sales 11 less the sales returns 45 (sale).
 * GetReportBuyDetail (json = {"begindate","enddate","btypeid","ktypeid"})
 *     -> [{"vchcode","vchtype","vchname","number","date","bfullname","kfullname","pfullname","qty",
 *     "price","total"},...]: each line of the posted purchases and purchase returns (a return line
 *     with a negative qty and total), by date and bill; qty and price in the base unit.
 * GetOneAR (json = {"btypeid"})
 *     -> [{"bankandacount","BankAcount","taxnumber","preartotal","artotal"}]: bank, account, tax
 *     number and the opening preartotal and artotal of srv_btype_fund (none: empty, 0), with
 *     artotal raised by the posted bills of the partner: sales (total - wipezerototal -
 *     accounttotal) less sales returns (total - accounttotal) less purchases (total - accounttotal)
 *     plus purchase returns (total - accounttotal). [] when the server does not hold the partner.
 * GetOneStorage (json = {"ptypeid","blockno"})
 *     -> [{"kfullname","qty","blockno","prodate"},...]: the goodsstocks rows of the product (of
 *     that batch when blockno is not empty) whose qty is not 0, by warehouse.
 */
package erpstub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReportFuncs {

	public static void register(ErpServer s) {
		s.register("GetReportBillList", ReportFuncs::getReportBillList);
		s.register("GetReportGather", ReportFuncs::getReportGather);
		s.register("GetReportBuyDetail", ReportFuncs::getReportBuyDetail);
		s.register("GetOneAR", ReportFuncs::getOneAR);
		s.register("GetOneStorage", ReportFuncs::getOneStorage);
	}

	static Object getReportBillList(Params p, Store store) throws JSONException {
		JSONObject c = new JSONObject(p.get("json"));
		boolean draft = "1".equals(c.optString("isdraft"));
		int vchtype = c.optInt("vchtype");
		String ktypeid = c.optString("ktypeid");
		List<JSONObject> bills = bills(store, c, draft);
		bills.sort(Comparator.comparing((JSONObject b) -> title(b).optString("date"))
				.thenComparing(b -> b.optInt("billid")).reversed());
		JSONArray result = new JSONArray();
		for (JSONObject bill : bills) {
			JSONObject t = title(bill);
			if ((vchtype != 0 && bill.optInt("vchtype") != vchtype)
					|| (!ktypeid.isEmpty() && !ktypeid.equals(t.optString("ktypeid")) && !ktypeid.equals(t.optString("ktypeid2")))
					|| !BillFuncs.number(bill).contains(c.optString("number"))
					|| !t.optString("summary").contains(c.optString("summary")))
				continue;
			double qty = 0, total = 0;
			JSONArray lines = bill.getJSONArray("billdetail");
			for (int i = 0; i < lines.length(); i++) {
				qty += BillFuncs.baseQty(store, lines.getJSONObject(i));
				total += lines.getJSONObject(i).optDouble("total", 0);
			}
			result.put(head(store, bill).put("kfullname", BaseFuncs.fullname(store, "t_base_stock", t.optString("ktypeid")))
					.put("qty", round(qty, 4)).put("total", round(total, 2)).put("summary", t.optString("summary")));
		}
		return result;
	}

	static Object getReportGather(Params p, Store store) throws JSONException {
		JSONObject c = new JSONObject(p.get("json"));
		boolean buy = "buy".equals(c.optString("kind"));
		boolean byPtype = "ptype".equals(c.optString("groupby"));
		Map<String, double[]> sums = new LinkedHashMap<String, double[]>();
		for (JSONObject bill : posted(store, c, buy ? 34 : 11, buy ? 6 : 45)) {
			int sign = sign(bill);
			JSONArray lines = bill.getJSONArray("billdetail");
			for (int i = 0; i < lines.length(); i++) {
				JSONObject line = lines.getJSONObject(i);
				String key = byPtype ? line.optString("ptypeid") : title(bill).optString("btypeid");
				double[] sum = sums.computeIfAbsent(key, k -> new double[2]);
				sum[0] += sign * BillFuncs.baseQty(store, line);
				sum[1] += sign * line.optDouble("total", 0);
			}
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Map.Entry<String, double[]> sum : sums.entrySet()) {
			JSONObject type = store.first(byPtype ? "t_base_ptype" : "t_base_btype", "typeid", sum.getKey());
			rows.add(new JSONObject().put("typeid", sum.getKey())
					.put("usercode", type == null ? "" : type.optString("usercode"))
					.put("fullname", type == null ? "" : type.optString("fullname"))
					.put("qty", round(sum.getValue()[0], 4)).put("total", round(sum.getValue()[1], 2)));
		}
		rows.sort(Comparator.comparing((JSONObject r) -> r.optString("usercode")));
		return new JSONArray(rows);
	}

	static Object getReportBuyDetail(Params p, Store store) throws JSONException {
		JSONObject c = new JSONObject(p.get("json"));
		List<JSONObject> bills = posted(store, c, 34, 6);
		bills.sort(Comparator.comparing((JSONObject b) -> title(b).optString("date"))
				.thenComparing(b -> b.optInt("billid")));
		JSONArray result = new JSONArray();
		for (JSONObject bill : bills) {
			int sign = sign(bill);
			JSONArray lines = bill.getJSONArray("billdetail");
			for (int i = 0; i < lines.length(); i++) {
				JSONObject line = lines.getJSONObject(i);
				result.put(head(store, bill)
						.put("kfullname", BaseFuncs.fullname(store, "t_base_stock", title(bill).optString("ktypeid")))
						.put("pfullname", BaseFuncs.fullname(store, "t_base_ptype", line.optString("ptypeid")))
						.put("qty", round(sign * BillFuncs.baseQty(store, line), 4))
						.put("price", round(line.optDouble("price", 0) / BillFuncs.unitRate(store, line), 4))
						.put("total", round(sign * line.optDouble("total", 0), 2)));
			}
		}
		return result;
	}

	static Object getOneAR(Params p, Store store) throws JSONException {
		String btypeid = new JSONObject(p.get("json")).optString("btypeid");
		JSONArray result = new JSONArray();
		if (store.first("t_base_btype", "typeid", btypeid) == null)
			return result;
		JSONObject fund = store.first("srv_btype_fund", "btypeid", btypeid);
		if (fund == null)
			fund = new JSONObject();
		double artotal = fund.optDouble("artotal", 0);
		for (JSONObject bill : store.query("srv_bills", r -> !r.optBoolean("draft")
				&& btypeid.equals(title(r).optString("btypeid")))) {
			JSONObject t = title(bill);
			double total = 0;
			JSONArray lines = bill.getJSONArray("billdetail");
			for (int i = 0; i < lines.length(); i++)
				total += lines.getJSONObject(i).optDouble("total", 0);
			double open = total - t.optDouble("accounttotal", 0);
			switch (bill.optInt("vchtype")) {
			case 11:
				artotal += open - t.optDouble("wipezerototal", 0);
				break;
			case 45:
			case 34:
				artotal -= open;
				break;
			case 6:
				artotal += open;
				break;
			}
		}
		return result.put(new JSONObject().put("bankandacount", fund.optString("bank"))
				.put("BankAcount", fund.optString("account")).put("taxnumber", fund.optString("taxnumber"))
				.put("preartotal", plain(round(fund.optDouble("preartotal", 0), 2)))
				.put("artotal", plain(round(artotal, 2))));
	}

	static Object getOneStorage(Params p, Store store) throws JSONException {
		JSONObject c = new JSONObject(p.get("json"));
		String ptypeid = c.optString("ptypeid");
		String blockno = c.optString("blockno");
		List<JSONObject> rows = store.query("goodsstocks", r -> ptypeid.equals(r.optString("ptypeid"))
				&& (blockno.isEmpty() || blockno.equals(r.optString("blockno"))) && r.optDouble("qty", 0) != 0);
		rows.sort(Comparator.comparing((JSONObject r) -> r.optString("ktypeid")));
		JSONArray result = new JSONArray();
		for (JSONObject row : rows)
			result.put(new JSONObject().put("kfullname", BaseFuncs.fullname(store, "t_base_stock", row.optString("ktypeid")))
					.put("qty", plain(round(row.optDouble("qty", 0), 4))).put("blockno", row.optString("blockno"))
					.put("prodate", row.optString("prodate")));
		return result;
	}

	/** The drafts or the posted bills within the date range and of the partner, if one is given. */
	private static List<JSONObject> bills(Store store, JSONObject c, boolean draft) {
		String begin = BillFuncs.day(c.optString("begindate"));
		String end = BillFuncs.day(c.optString("enddate"));
		if (begin.compareTo(end) > 0)
			throw new IllegalArgumentException("enddate " + end + " is before begindate " + begin);
		String btypeid = c.optString("btypeid");
		return store.query("srv_bills", r -> {
			String date = BillFuncs.day(title(r).optString("date"));
			return r.optBoolean("draft") == draft && date.compareTo(begin) >= 0 && date.compareTo(end) <= 0
					&& (btypeid.isEmpty() || btypeid.equals(title(r).optString("btypeid")));
		});
	}

	/** The posted bills of the two types (the second one a return) within the conditions. */
	private static List<JSONObject> posted(Store store, JSONObject c, int type, int returnType) {
		String ktypeid = c.optString("ktypeid");
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject bill : bills(store, c, false))
			if ((bill.optInt("vchtype") == type || bill.optInt("vchtype") == returnType)
					&& (ktypeid.isEmpty() || ktypeid.equals(title(bill).optString("ktypeid"))))
				result.add(bill);
		return result;
	}

	/** -1 for the returns 6 and 45, else 1. */
	private static int sign(JSONObject bill) {
		return bill.optInt("vchtype") == 6 || bill.optInt("vchtype") == 45 ? -1 : 1;
	}

	/** The columns of a report row that name its bill. */
	private static JSONObject head(Store store, JSONObject bill) throws JSONException {
		JSONObject vchtype = store.first("srv_vchtype", "vchtype", bill.optString("vchtype"));
		return new JSONObject().put("vchcode", bill.optInt("billid")).put("vchtype", bill.optInt("vchtype"))
				.put("vchname", vchtype == null ? "" : vchtype.optString("vchname")).put("number", BillFuncs.number(bill))
				.put("date", title(bill).optString("date"))
				.put("bfullname", BaseFuncs.fullname(store, "t_base_btype", title(bill).optString("btypeid")));
	}

	private static JSONObject title(JSONObject bill) {
		JSONObject t = bill.optJSONObject("billtitle");
		return t == null ? new JSONObject() : t;
	}

	private static double round(double value, int scale) {
		return new BigDecimal(String.valueOf(value)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}

	/** The number as plain text without trailing zeros: 480.0 gives "480". */
	private static String plain(double value) {
		return new BigDecimal(String.valueOf(value)).stripTrailingZeros().toPlainString();
	}
}
