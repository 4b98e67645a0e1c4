/*
 * Stand-in for the ERP server (not available here): the FuncTypes of the bills. See ErpServer.
 *
 * SubmitBill (POST; sent by BillFactory.submitBill: the common params, json and remoteprint)
 *     json = [{"billtitle":{<dlyndx columns>},"billdetail":[{<bakdly columns>},...]},...], one
 *     element per bill; remoteprint = "1" when the server is to print the bills.
 *     -> {"code":0,"billids":[<server number of each bill>,...]}: every bill is stored in srv_bills
 *     (billid, vchtype, loginid, deviceid, date, draft false, remoteprint, billtitle, billdetail)
 *     and the stock of goodsstocks changes by its lines: 34 and 45 add to ktypeid, 6 and 11 take
 *     from ktypeid, 21 takes from ktypeid and adds to ktypeid2, the orders 150 and 151 change
 *     nothing; a unit-2 quantity counts qty * unitrate1.
 *     -> {"code":1,"msg":"<why>"} and nothing is stored when a bill has another type, no lines, or
 *     a line names a product the server does not hold.
 * GetOnePrice (json = {"ptypeid":..,"btypeid":..})
 *     -> [{"price":<the product's preset price of the partner's price level>,"discount":1}]; the
 *     levels map as on the client: preprice 2..7 -> preprice1, 2, 3, 5, 6, 4; 0 when none.
 * GetRemoteBill (vchtype, vchcode = srv_bills.billid, isdraft "1"/"0")
 *     -> {"billtitle":[{<stored title> + bfullname, kfullname, kfullname2, dfullname, efullname}],
 *     "billdetail":[{<stored line> + pfullname, pusercode, unit1, unit2, unitrate1, barcode,
 *     standard, bblockno}]}; both arrays are empty when the server has no such bill.
 */
package erpstub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

public class BillFuncs {

	public static void register(ErpServer s) {
		s.register("SubmitBill", BillFuncs::submitBill);
		s.register("GetOnePrice", BillFuncs::getOnePrice);
		s.register("GetRemoteBill", BillFuncs::getRemoteBill);
	}

	/** The stock sign of a bill type for its ktypeid and for its ktypeid2; null for a type the server does not take. */
	private static int[] stockSigns(int vchtype) {
		switch (vchtype) {
		case 34:
		case 45:
			return new int[] { 1, 0 };
		case 6:
		case 11:
			return new int[] { -1, 0 };
		case 21:
			return new int[] { -1, 1 };
		case 150:
		case 151:
			return new int[] { 0, 0 };
		default:
			return null;
		}
	}

	static Object submitBill(Params p, Store store) throws JSONException {
		JSONArray bills = new JSONArray(p.get("json"));
		synchronized (store) {
			for (int i = 0; i < bills.length(); i++) {
				JSONObject title = bills.getJSONObject(i).getJSONObject("billtitle");
				JSONArray detail = bills.getJSONObject(i).getJSONArray("billdetail");
				if (stockSigns(title.optInt("vchtype")) == null)
					return refuse("bill type " + title.optInt("vchtype") + " is not taken");
				if (detail.length() == 0)
					return refuse("bill " + title.optInt("vchcode") + " has no lines");
				for (int j = 0; j < detail.length(); j++) {
					String ptypeid = detail.getJSONObject(j).optString("ptypeid");
					if (store.first("t_base_ptype", "typeid", ptypeid) == null)
						return refuse("unknown product " + ptypeid);
				}
			}
			JSONArray ids = new JSONArray();
			int billid = store.max("srv_bills", "billid");
			for (int i = 0; i < bills.length(); i++) {
				JSONObject title = bills.getJSONObject(i).getJSONObject("billtitle");
				JSONArray detail = bills.getJSONObject(i).getJSONArray("billdetail");
				int vchtype = title.optInt("vchtype");
				billid++;
				store.insert("srv_bills", new JSONObject().put("billid", billid).put("vchtype", vchtype)
						.put("loginid", p.get("loginid")).put("deviceid", p.get("deviceid"))
						.put("date", BaseFuncs.now())
						.put("draft", false).put("remoteprint", "1".equals(p.get("remoteprint")))
						.put("billtitle", title).put("billdetail", detail));
				int[] signs = stockSigns(vchtype);
				for (int j = 0; j < detail.length(); j++) {
					JSONObject line = detail.getJSONObject(j);
					double qty = baseQty(store, line);
					if (signs[0] != 0)
						changeStock(store, line, title.optString("ktypeid"), signs[0] * qty);
					if (signs[1] != 0)
						changeStock(store, line, title.optString("ktypeid2"), signs[1] * qty);
				}
				ids.put(billid);
			}
			return new JSONObject().put("code", 0).put("billids", ids);
		}
	}

	static JSONObject refuse(String msg) throws JSONException {
		return new JSONObject().put("code", 1).put("msg", msg);
	}

	/** Adds delta to the goodsstocks row of the line's product and batch in that warehouse. */
	static void changeStock(Store store, JSONObject line, String ktypeid, double delta) throws JSONException {
		String ptypeid = line.optString("ptypeid");
		String blockno = line.optString("blockno");
		String prodate = line.optString("prodate");
		Predicate<JSONObject> same = r -> ptypeid.equals(r.optString("ptypeid"))
				&& ktypeid.equals(r.optString("ktypeid")) && blockno.equals(r.optString("blockno"))
				&& prodate.equals(r.optString("prodate"));
		List<JSONObject> rows = store.query("goodsstocks", same);
		if (rows.isEmpty())
			store.insert("goodsstocks", new JSONObject().put("ptypeid", ptypeid).put("ktypeid", ktypeid)
					.put("qty", delta).put("blockno", blockno).put("prodate", prodate));
		else
			store.update("goodsstocks", same, new JSONObject().put("qty", rows.get(0).optDouble("qty", 0) + delta));
	}

	static Object getOnePrice(Params p, Store store) throws JSONException {
		JSONObject jo = new JSONObject(p.get("json"));
		JSONObject ptype = store.first("t_base_ptype", "typeid", jo.optString("ptypeid"));
		double price = ptype == null ? 0 : presetPrice(store, ptype, jo.optString("btypeid"));
		return new JSONArray().put(new JSONObject().put("price", price).put("discount", 1));
	}

	/** The product's preset price of the partner's price level, 0 when it has none. */
	static double presetPrice(Store store, JSONObject ptype, String btypeid) {
		JSONObject btype = store.first("t_base_btype", "typeid", btypeid);
		String[] columns = { null, null, "preprice1", "preprice2", "preprice3", "preprice5", "preprice6", "preprice4" };
		int level = btype == null ? 0 : btype.optInt("preprice");
		return level >= 2 && level <= 7 ? ptype.optDouble(columns[level], 0) : 0;
	}

	static Object getRemoteBill(Params p, Store store) throws JSONException {
		int billid = Integer.parseInt(p.get("vchcode"));
		int vchtype = Integer.parseInt(p.get("vchtype"));
		boolean draft = "1".equals(p.get("isdraft"));
		List<JSONObject> rows = store.query("srv_bills", r -> r.optInt("billid") == billid
				&& r.optInt("vchtype") == vchtype && r.optBoolean("draft") == draft);
		JSONArray title = new JSONArray();
		JSONArray detail = new JSONArray();
		if (!rows.isEmpty()) {
			JSONObject t = rows.get(0).getJSONObject("billtitle");
			t.put("bfullname", BaseFuncs.fullname(store, "t_base_btype", t.optString("btypeid")));
			t.put("kfullname", BaseFuncs.fullname(store, "t_base_stock", t.optString("ktypeid")));
			t.put("kfullname2", BaseFuncs.fullname(store, "t_base_stock", t.optString("ktypeid2")));
			t.put("dfullname", BaseFuncs.fullname(store, "t_base_department", t.optString("dtypeid")));
			t.put("efullname", BaseFuncs.fullname(store, "t_base_employee", t.optString("etypeid")));
			title.put(t);
			JSONArray lines = rows.get(0).getJSONArray("billdetail");
			for (int i = 0; i < lines.length(); i++) {
				JSONObject line = lines.getJSONObject(i);
				JSONObject ptype = store.first("t_base_ptype", "typeid", line.optString("ptypeid"));
				line.put("pfullname", ptype.optString("fullname")).put("pusercode", ptype.optString("usercode"))
						.put("unit1", ptype.optString("unit1")).put("unit2", ptype.optString("unit2"))
						.put("unitrate1", ptype.optDouble("unitrate1", 1)).put("barcode", ptype.optString("barcode"))
						.put("standard", ptype.optString("standard")).put("bblockno", ptype.optInt("bblockno"));
				detail.put(line);
			}
		}
		return new JSONObject().put("billtitle", title).put("billdetail", detail);
	}

	/** A bill's number: its billid in six digits. */
	static String number(JSONObject bill) {
		return String.format(Locale.US, "%06d", bill.optInt("billid"));
	}

	/** The day part (yyyy-MM-dd) of a date or date-time text. */
	static String day(String text) {
		return text.length() > 10 ? text.substring(0, 10) : text;
	}

	/** A line's quantity in the base unit. */
	static double baseQty(Store store, JSONObject line) {
		return line.optDouble("qty", 0) * unitRate(store, line);
	}

	/** How many base units the line's unit holds: unitrate1 for unit 2, else 1. */
	static double unitRate(Store store, JSONObject line) {
		JSONObject ptype = store.first("t_base_ptype", "typeid", line.optString("ptypeid"));
		return line.optInt("unit") == 2 && ptype != null ? ptype.optDouble("unitrate1", 1) : 1;
	}
}
