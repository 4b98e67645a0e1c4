/*
 * Stand-in for the ERP server (not available here): the FuncTypes of field sign-in and of the
 * read state of pushed messages. See ErpServer.
 *
 * Sign-ins are rows of srv_signin: {userrec, efullname, comment, address, signdate (epoch ms),
 * mobileno, x, y (bd09ll longitude, latitude as text), ctypeid, vchcode, vchtype, signfrom}.
 *
 * SubmitSign (sent: jsonparam = compressed [{"loginid","loginname","details","address",
 * "date":"yyyy-MM-dd HH:mm:ss","mobileno","baidux","baiduy","ctypeid","signfrom","vchcode",
 * "vchtype"},...])
 *     -> {"message":"<text>","count":<sign-ins stored>}.
 * GetSignList (sent: json = {"begindate","enddate" ("yyyy-MM-dd HH:mm", the end minute included),
 * "userrec" (empty: everyone),"signfrom" (empty: every kind)})
 *     -> [{<srv_signin row>, signdate as text},...] in the range, by time.
 * getRecByFullName (sent: fullname)
 *     -> [{"rec":"<loginid>","fullname":"<loginname>"}] the login users of that name.
 * updatemsgstate (sent: operatorid, msgid; msgid -1: every message of the operator)
 * UpdateOaRemindMsgState (sent: operatorid, msgid, vchtype, vchcode; msgid -1: every message of
 * the operator about that vchtype and vchcode)
 *     -> [{<srv_messages row>},...] the messages marked read (isread 1).
 */
package erpstub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

public class SignFuncs {

	public static void register(ErpServer s) {
		s.register("SubmitSign", SignFuncs::submitSign);
		s.register("GetSignList", SignFuncs::getSignList);
		s.register("getRecByFullName", SignFuncs::getRecByFullName);
		s.register("updatemsgstate", (p, store) -> markRead(store, p, false));
		s.register("UpdateOaRemindMsgState", (p, store) -> markRead(store, p, true));
	}

	private static Object submitSign(Params p, Store store) throws Exception {
		JSONArray signs = new JSONArray(ErpServer.decompress(p.get("jsonparam")));
		for (int i = 0; i < signs.length(); i++) {
			JSONObject sign = signs.getJSONObject(i);
			store.insert("srv_signin", new JSONObject().put("userrec", sign.getString("loginid"))
					.put("efullname", sign.optString("loginname")).put("comment", sign.optString("details"))
					.put("address", sign.optString("address"))
					.put("signdate", signMillis(sign.getString("date")))
					.put("mobileno", sign.optString("mobileno")).put("x", sign.getString("baidux"))
					.put("y", sign.getString("baiduy")).put("ctypeid", sign.optString("ctypeid"))
					.put("vchcode", sign.optLong("vchcode")).put("vchtype", sign.optInt("vchtype"))
					.put("signfrom", sign.optString("signfrom")));
		}
		return new JSONObject().put("message", "签到成功").put("count", signs.length());
	}

	private static Object getSignList(Params p, Store store) throws Exception {
		JSONObject sent = new JSONObject(p.get("json"));
		long begin = millis(sent.getString("begindate"), "yyyy-MM-dd HH:mm");
		long end = millis(sent.getString("enddate"), "yyyy-MM-dd HH:mm") + 59999;
		String userrec = sent.optString("userrec");
		String signfrom = sent.optString("signfrom");
		List<JSONObject> rows = store.query("srv_signin", row -> row.optLong("signdate") >= begin
				&& row.optLong("signdate") <= end && (userrec.isEmpty() || userrec.equals(row.optString("userrec")))
				&& (signfrom.isEmpty() || signfrom.equals(row.optString("signfrom"))));
		rows.sort((a, b) -> Long.compare(a.optLong("signdate"), b.optLong("signdate")));
		JSONArray result = new JSONArray();
		for (JSONObject row : rows)
			result.put(row.put("signdate", String.valueOf(row.getLong("signdate"))));
		return result;
	}

	private static Object getRecByFullName(Params p, Store store) throws Exception {
		String fullname = p.get("fullname") == null ? "" : p.get("fullname").trim();
		JSONArray result = new JSONArray();
		for (JSONObject user : store.query("t_sys_loginuser", row -> fullname.equals(row.optString("loginname"))))
			result.put(new JSONObject().put("rec", user.getString("loginid")).put("fullname", user.getString("loginname")));
		return result;
	}

	private static Object markRead(Store store, Params p, boolean byBill) throws Exception {
		String operatorid = String.valueOf(p.get("operatorid"));
		String msgid = String.valueOf(p.get("msgid"));
		Predicate<JSONObject> where = row -> operatorid.equals(row.optString("operatorid"))
				&& (msgid.equals("-1") || msgid.equals(row.optString("msgid")))
				&& (!byBill || (String.valueOf(p.get("vchtype")).equals(row.optString("vchtype"))
						&& String.valueOf(p.get("vchcode")).equals(row.optString("vchcode"))));
		synchronized (store) {
			store.update("srv_messages", where, new JSONObject().put("isread", 1));
			return new JSONArray(store.query("srv_messages", where));
		}
	}

	/** A sign-in time "yyyy-MM-dd HH:mm:ss", or without the seconds. */
	private static long signMillis(String date) throws ParseException {
		try {
			return millis(date, "yyyy-MM-dd HH:mm:ss");
		} catch (ParseException e) {
			return millis(date, "yyyy-MM-dd HH:mm");
		}
	}

	private static long millis(String date, String pattern) throws ParseException {
		return new SimpleDateFormat(pattern, Locale.US).parse(date.trim()).getTime();
	}
}
