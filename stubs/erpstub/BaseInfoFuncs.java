/*
 * Stand-in for the ERP server (not available here): the FuncTypes of the base-info pickers and of
 * adding a customer. See ErpServer.
 *
 * GetQtyAndPrice / GetQtyAndPriceForBuy (json = {"btypeid":..,"ktypeid":..,"ptype":["typeid",...]})
 *     -> [{"ptypeid":..,"price":..,"discount":1,"qty":..},...], one element per product the server
 *     holds: qty = goodsstocks of the product in ktypeid (all warehouses when ktypeid is empty);
 *     price for a sale = the product's preset price of the partner's price level (as GetOnePrice),
 *     for a purchase (ForBuy) = the unit-1 price of the product on the partner's latest posted
 *     purchase bill (34) in srv_bills, 0 when there is none.
 * getaddctypedefaultvalue (the common params)
 *     -> {"cpartype","cparcode","cpartypeid"}: the default customer class of the operator
 *     (t_sys_loginuser of loginid).
 * addctypesubmit (POST; json = compressed {"cpartypeid","cpartype","fullname","usercode","address",
 * "person","mobile","tel","email","ctypememo","isaskdialog":"false"|"true"})
 *     -> {"code":1,"message":<why>} and nothing stored for an empty name, a used code or a parent
 *     that is not a customer class; {"code":-1000,"message":<question>} when isaskdialog is "false"
 *     and a partner of that name exists; else the customer is stored in t_base_btype under the
 *     parent ("" or "00000" = the root; typeid = parent's typeid + the next 5-digit number, the
 *     parent's sonnum + 1, preprice of the parent, else 2), with a t_base_btypelimit row for the
 *     operator, -> {"code":0,"message":"","typeid","partypeid","preprice","namepy","managerrec"}.
 *     The server keeps no mobile number column and computes no namepy (sent as "").
 */
package erpstub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

public class BaseInfoFuncs {

	public static void register(ErpServer s) {
		s.register("GetQtyAndPrice", (p, store) -> qtyAndPrice(p, store, false));
		s.register("GetQtyAndPriceForBuy", (p, store) -> qtyAndPrice(p, store, true));
		s.register("getaddctypedefaultvalue", BaseInfoFuncs::addCtypeDefault);
		s.register("addctypesubmit", BaseInfoFuncs::addCtypeSubmit);
	}

	private static Object qtyAndPrice(Params p, Store store, boolean buy) throws Exception {
		JSONObject jo = new JSONObject(p.get("json"));
		String btypeid = jo.optString("btypeid");
		String ktypeid = jo.optString("ktypeid");
		JSONArray ids = jo.getJSONArray("ptype");
		JSONArray result = new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			String ptypeid = ids.getString(i);
			JSONObject ptype = store.first("t_base_ptype", "typeid", ptypeid);
			if (ptype == null)
				continue;
			double qty = BaseFuncs.stockQty(store, ptypeid, ktypeid);
			double price = buy ? lastBuyPrice(store, ptype, btypeid) : BillFuncs.presetPrice(store, ptype, btypeid);
			result.put(new JSONObject().put("ptypeid", ptypeid).put("price", price).put("discount", 1).put("qty", qty));
		}
		return result;
	}

	private static double lastBuyPrice(Store store, JSONObject ptype, String btypeid) throws Exception {
		double price = 0;
		String date = "";
		for (JSONObject bill : store.query("srv_bills", r -> r.optInt("vchtype") == 34 && !r.optBoolean("draft")
				&& btypeid.equals(r.optJSONObject("billtitle").optString("btypeid")))) {
			JSONArray lines = bill.getJSONArray("billdetail");
			for (int i = 0; i < lines.length(); i++) {
				JSONObject line = lines.getJSONObject(i);
				if (line.optString("ptypeid").equals(ptype.optString("typeid")) && bill.optString("date").compareTo(date) >= 0) {
					date = bill.optString("date");
					price = line.optDouble("price", 0) / BillFuncs.unitRate(store, line);
				}
			}
		}
		return price;
	}

	private static Object addCtypeDefault(Params p, Store store) throws Exception {
		JSONObject user = store.first("t_sys_loginuser", "loginid", p.get("loginid"));
		return new JSONObject().put("cpartype", user.optString("cpartype")).put("cparcode", user.optString("cparcode"))
				.put("cpartypeid", user.optString("cpartypeid"));
	}

	private static Object addCtypeSubmit(Params p, Store store) throws Exception {
		JSONObject c = new JSONObject(ErpServer.decompress(p.get("json")));
		String fullname = c.optString("fullname").trim();
		String usercode = c.optString("usercode").trim();
		String parid = c.optString("cpartypeid").isEmpty() ? "00000" : c.optString("cpartypeid");
		synchronized (store) {
			JSONObject parent = store.first("t_base_btype", "typeid", parid);
			if (fullname.isEmpty())
				return answer(1, "全名不能为空");
			if (!usercode.isEmpty() && store.first("t_base_btype", "usercode", usercode) != null)
				return answer(1, "编号" + usercode + "已被使用");
			if (!parid.equals("00000") && (parent == null || parent.optInt("isclient") != 1))
				return answer(1, "上级客户类不存在");
			if (c.optString("isaskdialog").equals("false") && store.first("t_base_btype", "fullname", fullname) != null)
				return answer(-1000, "已有名为" + fullname + "的往来单位，仍要保存吗？");
			int next = 0;
			List<JSONObject> sons = store.query("t_base_btype", r -> r.optString("parid").equals(parid));
			for (JSONObject son : sons)
				next = Math.max(next, Integer.parseInt(son.getString("typeid").substring(son.getString("typeid").length() - 5)));
			String typeid = (parid.equals("00000") ? "" : parid) + String.format("%05d", next + 1);
			int preprice = parent == null ? 2 : parent.optInt("preprice", 2);
			store.insert("t_base_btype", new JSONObject().put("typeid", typeid).put("parid", parid).put("sonnum", 0)
					.put("usercode", usercode).put("fullname", fullname).put("name", "").put("isclient", 1)
					.put("area", c.optString("tel")).put("preprice", preprice).put("telandaddress", c.optString("address"))
					.put("fax", "").put("person", c.optString("person")).put("email", c.optString("email"))
					.put("comment", c.optString("ctypememo")).put("namepy", "").put("updatetag", 0).put("deleted", 0));
			if (parent != null)
				store.update("t_base_btype", r -> r.optString("typeid").equals(parid),
						new JSONObject().put("sonnum", parent.optInt("sonnum") + 1));
			store.insert("t_base_btypelimit", new JSONObject().put("typeid", typeid).put("loginid", p.get("loginid")));
			return answer(0, "").put("typeid", typeid).put("partypeid", parid).put("preprice", preprice)
					.put("namepy", "").put("managerrec", p.get("loginid"));
		}
	}

	private static JSONObject answer(int code, String message) throws Exception {
		return new JSONObject().put("code", code).put("message", message);
	}
}
