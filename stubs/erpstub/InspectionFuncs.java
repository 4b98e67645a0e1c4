/*
 * Stand-in for the ERP server (not available here): the FuncTypes of stock check and inspection.
 * See ErpServer.
 *
 * The source bills to inspect are the bills the store holds in srv_bills (written by SubmitBill,
 * see BillFuncs, or seeded): purchase order 150, purchase 34, purchase return 6, sales order 151,
 * sales 11, sales return 45, not drafts. Their number (Number) is the billid, six digits. A source
 * line is numbered (Dlyorder, Rownum) by its place in billdetail, from 1; its quantity counts in
 * the base unit (a unit-2 line: qty * unitrate1). SubmitBillValidate keeps what was inspected with
 * the source bill: "validqty" (base unit) in each line of billdetail, and "pubufts" on the srv_bills
 * row (0 when absent), raised by each inspection submitted for the bill.
 *
 * SubmitStorageCheck (POST; sent by BillFactory.submitBill: json and remoteprint)
 *     json = [{"billtitle":{<dlyndx columns of the vchtype-500 bill: ktypeid, etypeid, date = end
 *     date, arrivedate = check date, ...>},"billdetail":[{"ptypeid","qty" (base unit),"comment",
 *     "blockno","prodate","goodsno"},...]},...]
 *     -> {"code":0,"billids":[<checkid>,...]}: each count is stored in srv_stockchecks (checkid,
 *     loginid, deviceid, date, billtitle, billdetail); then, in the counted warehouse, every
 *     goodsstocks row of a counted product gets qty 0 and the counted product/batch/date rows get
 *     the counted quantity, so the stock of the counted products equals the count.
 *     -> {"code":1,"msg":"<why>"} and nothing is stored when a count has no warehouse, no lines, or
 *     a line names a product the server does not hold.
 * GetBillValidateNdx (json = {"begindate","enddate","btypeid","ktypeid","number","vchtype",
 * "pagesize","pageindex"}; pageindex = rows the list already holds)
 *     -> [{"Vchcode","Vchtype","Number","DATE","BUserCode","BFullName","KUserCode","KFullName",
 *     "BTypeID","KTypeID","DUserCode","DFullName","EUserCode","EFullName","DTypeID","EtypeID",
 *     "UserDefined01".."03","Summary","ToDate" (arrivedate),"Pubufts","recordcount"},...]: the
 *     source bills of that vchtype dated (billtitle.date) from begindate to enddate (first ten
 *     characters), of that partner, warehouse (ktypeid) and containing that number when these are
 *     not empty, with some quantity left to inspect; one page, recordcount = all matching bills.
 * GetBillValidateDly (json = {"vchcode","vchtype",...}; all lines, no paging)
 *     -> [{"Vchcode","Dlyorder","PtypeID","PUserCode","PFullName","BlockNo","prodate","Rownum",
 *     "Unit":"1","Qty","ValidQty","ToQty" (left to inspect)},...]
 * SubmitBillValidate (POST; json as SubmitStorageCheck; billtitle carries sourcevchcode,
 * sourcevchtype, sourcepubufts, inspection fields; billdetail lines sourcedlyorder and inspectqty,
 * base unit)
 *     -> {"code":0}: the inspection is stored in srv_billvalidates (loginid, deviceid, date,
 *     billtitle, billdetail), each line's inspectqty is added to validqty of its source line and the
 *     source bill's pubufts goes up by one.
 *     -> {"code":1,"msg":"<why>"} and nothing is stored when a source bill is missing, has changed
 *     since it was downloaded (pubufts), or an inspection has no lines.
 * GetCurrentQty (typeid, barcode: the product by typeid, else by barcode)
 *     -> {"qty":"<sum of goodsstocks.qty of the product>"}
 */
package erpstub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class InspectionFuncs {

	public static void register(ErpServer s) {
		s.register("SubmitStorageCheck", InspectionFuncs::submitStorageCheck);
		s.register("GetBillValidateNdx", InspectionFuncs::getBillValidateNdx);
		s.register("GetBillValidateDly", InspectionFuncs::getBillValidateDly);
		s.register("SubmitBillValidate", InspectionFuncs::submitBillValidate);
		s.register("GetCurrentQty", InspectionFuncs::getCurrentQty);
	}

	private static final int[] SOURCE_TYPES = { 150, 34, 6, 151, 11, 45 };

	static Object submitStorageCheck(Params p, Store store) throws JSONException {
		JSONArray bills = new JSONArray(p.get("json"));
		synchronized (store) {
			for (int i = 0; i < bills.length(); i++) {
				JSONObject title = bills.getJSONObject(i).getJSONObject("billtitle");
				JSONArray detail = bills.getJSONObject(i).getJSONArray("billdetail");
				if (title.optString("ktypeid").isEmpty())
					return BillFuncs.refuse("count " + title.optInt("vchcode") + " has no warehouse");
				if (detail.length() == 0)
					return BillFuncs.refuse("count " + title.optInt("vchcode") + " has no lines");
				for (int j = 0; j < detail.length(); j++)
					if (store.first("t_base_ptype", "typeid", detail.getJSONObject(j).optString("ptypeid")) == null)
						return BillFuncs.refuse("unknown product " + detail.getJSONObject(j).optString("ptypeid"));
			}
			JSONArray ids = new JSONArray();
			int checkid = store.max("srv_stockchecks", "checkid");
			for (int i = 0; i < bills.length(); i++) {
				JSONObject title = bills.getJSONObject(i).getJSONObject("billtitle");
				JSONArray detail = bills.getJSONObject(i).getJSONArray("billdetail");
				String ktypeid = title.optString("ktypeid");
				store.insert("srv_stockchecks", new JSONObject().put("checkid", ++checkid)
						.put("loginid", p.get("loginid")).put("deviceid", p.get("deviceid")).put("date", BaseFuncs.now())
						.put("billtitle", title).put("billdetail", detail));
				for (int j = 0; j < detail.length(); j++) {
					String ptypeid = detail.getJSONObject(j).optString("ptypeid");
					store.update("goodsstocks", r -> ptypeid.equals(r.optString("ptypeid"))
							&& ktypeid.equals(r.optString("ktypeid")), new JSONObject().put("qty", 0));
				}
				for (int j = 0; j < detail.length(); j++)
					BillFuncs.changeStock(store, detail.getJSONObject(j), ktypeid, detail.getJSONObject(j).optDouble("qty", 0));
				ids.put(checkid);
			}
			return new JSONObject().put("code", 0).put("billids", ids);
		}
	}

	/** The source bills of one type that are not drafts, in store order. */
	private static List<JSONObject> sourceBills(Store store, int vchtype) {
		for (int t : SOURCE_TYPES)
			if (t == vchtype)
				return store.query("srv_bills", r -> r.optInt("vchtype") == vchtype && !r.optBoolean("draft"));
		return new ArrayList<JSONObject>();
	}

	static Object getBillValidateNdx(Params p, Store store) throws JSONException {
		JSONObject cond = new JSONObject(p.get("json"));
		String begin = BillFuncs.day(cond.optString("begindate")), end = BillFuncs.day(cond.optString("enddate"));
		String btypeid = cond.optString("btypeid"), ktypeid = cond.optString("ktypeid"), no = cond.optString("number");
		List<JSONObject> found = new ArrayList<JSONObject>();
		synchronized (store) {
			for (JSONObject bill : sourceBills(store, cond.optInt("vchtype"))) {
				JSONObject t = bill.getJSONObject("billtitle");
				String date = BillFuncs.day(t.optString("date"));
				boolean left = false;
				JSONArray lines = bill.getJSONArray("billdetail");
				for (int i = 0; i < lines.length(); i++)
					left |= BillFuncs.baseQty(store, lines.getJSONObject(i)) - lines.getJSONObject(i).optDouble("validqty", 0) > 1e-8;
				if (left && (begin.isEmpty() || date.compareTo(begin) >= 0) && (end.isEmpty() || date.compareTo(end) <= 0)
						&& (btypeid.isEmpty() || btypeid.equals(t.optString("btypeid")))
						&& (ktypeid.isEmpty() || ktypeid.equals(t.optString("ktypeid")))
						&& (no.isEmpty() || BillFuncs.number(bill).contains(no)))
					found.add(bill);
			}
		}
		int from = Math.max(cond.optInt("pageindex", 0), 0), size = cond.optInt("pagesize", 20);
		JSONArray result = new JSONArray();
		for (int i = from; i < found.size() && i < from + size; i++) {
			JSONObject bill = found.get(i), t = bill.getJSONObject("billtitle");
			JSONObject b = base(store, "t_base_btype", t.optString("btypeid")), k = base(store, "t_base_stock", t.optString("ktypeid"));
			JSONObject d = base(store, "t_base_department", t.optString("dtypeid")), e = base(store, "t_base_employee", t.optString("etypeid"));
			result.put(new JSONObject().put("Vchcode", String.valueOf(bill.optInt("billid")))
					.put("Vchtype", String.valueOf(bill.optInt("vchtype"))).put("Number", BillFuncs.number(bill))
					.put("DATE", BillFuncs.day(t.optString("date"))).put("BUserCode", b.optString("usercode"))
					.put("BFullName", b.optString("fullname")).put("KUserCode", k.optString("usercode"))
					.put("KFullName", k.optString("fullname")).put("BTypeID", t.optString("btypeid"))
					.put("KTypeID", t.optString("ktypeid")).put("DUserCode", d.optString("usercode"))
					.put("DFullName", d.optString("fullname")).put("EUserCode", e.optString("usercode"))
					.put("EFullName", e.optString("fullname")).put("DTypeID", t.optString("dtypeid"))
					.put("EtypeID", t.optString("etypeid")).put("UserDefined01", t.optString("userdefined01"))
					.put("UserDefined02", t.optString("userdefined02")).put("UserDefined03", t.optString("userdefined03"))
					.put("Summary", t.optString("summary")).put("ToDate", t.optString("arrivedate"))
					.put("Pubufts", String.valueOf(bill.optInt("pubufts"))).put("recordcount", found.size()));
		}
		return result;
	}

	static Object getBillValidateDly(Params p, Store store) throws JSONException {
		JSONObject cond = new JSONObject(p.get("json"));
		int billid = cond.optInt("vchcode");
		JSONArray result = new JSONArray();
		synchronized (store) {
			JSONObject bill = sourceBill(store, cond.optInt("vchtype"), billid);
			JSONArray lines = bill == null ? new JSONArray() : bill.getJSONArray("billdetail");
			for (int i = 0; i < lines.length(); i++) {
				JSONObject line = lines.getJSONObject(i);
				JSONObject ptype = base(store, "t_base_ptype", line.optString("ptypeid"));
				double qty = BillFuncs.baseQty(store, line), valid = line.optDouble("validqty", 0);
				result.put(new JSONObject().put("Vchcode", String.valueOf(billid)).put("Dlyorder", String.valueOf(i + 1))
						.put("PtypeID", line.optString("ptypeid")).put("PUserCode", ptype.optString("usercode"))
						.put("PFullName", ptype.optString("fullname")).put("BlockNo", line.optString("blockno"))
						.put("prodate", line.optString("prodate")).put("Rownum", String.valueOf(i + 1)).put("Unit", "1")
						.put("Qty", text(qty)).put("ValidQty", text(valid)).put("ToQty", text(qty - valid)));
			}
		}
		return result;
	}

	static Object submitBillValidate(Params p, Store store) throws JSONException {
		JSONArray bills = new JSONArray(p.get("json"));
		synchronized (store) {
			for (int i = 0; i < bills.length(); i++) {
				JSONObject title = bills.getJSONObject(i).getJSONObject("billtitle");
				JSONObject source = sourceBill(store, title.optInt("sourcevchtype"), title.optInt("sourcevchcode"));
				if (source == null)
					return BillFuncs.refuse("source bill " + title.optString("sourcevchcode") + " not found");
				if (source.optInt("pubufts") != title.optInt("sourcepubufts"))
					return BillFuncs.refuse("source bill " + BillFuncs.number(source) + " has changed, download it again");
				if (bills.getJSONObject(i).getJSONArray("billdetail").length() == 0)
					return BillFuncs.refuse("inspection " + title.optInt("vchcode") + " has no lines");
			}
			for (int i = 0; i < bills.length(); i++) {
				JSONObject title = bills.getJSONObject(i).getJSONObject("billtitle");
				JSONArray detail = bills.getJSONObject(i).getJSONArray("billdetail");
				JSONObject source = sourceBill(store, title.optInt("sourcevchtype"), title.optInt("sourcevchcode"));
				store.insert("srv_billvalidates", new JSONObject().put("loginid", p.get("loginid"))
						.put("deviceid", p.get("deviceid")).put("date", BaseFuncs.now()).put("billtitle", title)
						.put("billdetail", detail));
				JSONArray lines = source.getJSONArray("billdetail");
				for (int j = 0; j < detail.length(); j++) {
					int order = detail.getJSONObject(j).optInt("sourcedlyorder");
					if (order >= 1 && order <= lines.length()) {
						JSONObject line = lines.getJSONObject(order - 1);
						line.put("validqty", line.optDouble("validqty", 0) + detail.getJSONObject(j).optDouble("inspectqty", 0));
					}
				}
				int billid = source.optInt("billid"), vchtype = source.optInt("vchtype");
				store.update("srv_bills", r -> r.optInt("billid") == billid && r.optInt("vchtype") == vchtype,
						new JSONObject().put("billdetail", lines).put("pubufts", source.optInt("pubufts") + 1));
			}
			return new JSONObject().put("code", 0);
		}
	}

	/** The source bill of that type and billid, null when there is none. */
	private static JSONObject sourceBill(Store store, int vchtype, int billid) {
		for (JSONObject bill : sourceBills(store, vchtype))
			if (bill.optInt("billid") == billid)
				return bill;
		return null;
	}

	static Object getCurrentQty(Params p, Store store) throws JSONException {
		String typeid = p.get("typeid") == null ? "" : p.get("typeid");
		JSONObject byBarcode = store.first("t_base_ptype", "barcode", p.get("barcode") == null ? "" : p.get("barcode"));
		String ptypeid = typeid.isEmpty() && byBarcode != null ? byBarcode.optString("typeid") : typeid;
		return new JSONObject().put("qty", text(BaseFuncs.stockQty(store, ptypeid, "")));
	}

	/** The row of a base table with that typeid, an empty row when there is none. */
	private static JSONObject base(Store store, String table, String typeid) {
		JSONObject row = store.first(table, "typeid", typeid);
		return row == null ? new JSONObject() : row;
	}

	private static String text(double qty) {
		return BigDecimal.valueOf(qty).setScale(4, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}
}
