/*
 * Stand-in for the ERP server (not available here): the FuncTypes for server registration,
 * base-data download, version check and client update. See ErpServer.
 *
 * DbGuid (sent: FuncType only)
 *     -> {"dbguid":"<guid of the server's account database>","oldversion":"<text>"} from srv_account.
 *     Each call is recorded in srv_dbguid.
 * TestServerAddress (sent: FuncType, optional guid)
 *     -> {"result":true|false,"dbguid":"<guid>"}; result is false only when a non-empty guid is
 *     sent that is not this server's account database.
 * getversion (sent: the common params, "version" twice; the last one counts)
 *     -> {"version":"mobilebigger"} when the sent version is above the client version the server
 *     holds (srv_apk.apkVerCode), {"version":"serverbigger"} when below it, {"version":
 *     "accountbigger","msg":"<text>"} when t_sys_serverconfig DBVersion is above the sent version,
 *     else {"version":"equal"}. Each call is recorded in srv_logins (loginid, deviceid, version, time).
 * UpdateVersion (sent: the common params)
 *     -> {"apkVersion":"1.0.9","apkVerCode":9,"apkSize":"<n.n> KB","apkName":"<file>",
 *     "apkDownloadUrl":"<file>","apklog":"<text>"} from srv_apk; the file is served at /download/<file>.
 * GetAllData / GetDiffData (sent: connectsys, FuncType, guid, version, and for GetDiffData the
 * local max(updatetag) of each base table: Ptype, Btype, Etype, Stock, Department, Atypecw;
 * an empty, "null" or non-numeric value counts as "nothing held")
 *     -> {"tables":[{"name":"<local table>","full":true|false,"rows":[{<column>:<value>,...},...]},...]}
 *     One entry per table filled from the server, named and with columns exactly as in the
 *     client's local schema (DataBaseHelper): t_base_ptype, t_base_btype, t_base_employee,
 *     t_base_stock, t_base_department, t_base_atypecw, t_sys_loginuser, t_base_menu,
 *     t_base_menulimit, t_base_ptypelimit, t_base_btypelimit, t_base_stocklimit,
 *     t_sys_serverconfig, goodsstocks. A row holds only some of the columns; the others keep their
 *     defaults. t_base_ptype.qty is the sum of goodsstocks.qty of that product.
 *     "full":true: the rows are the whole table; the loader deletes the local rows first.
 *     "full":false (the six base tables in GetDiffData): only the rows whose updatetag is above
 *     the value sent; the loader inserts or replaces them by typeid (a deleted row comes with
 *     deleted=1).
 */
package erpstub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BaseFuncs {

	/** The base tables whose rows GetDiffData sends by updatetag, with the parameter that carries it. */
	private static final String[][] DIFF_TABLES = { { "t_base_ptype", "Ptype" }, { "t_base_btype", "Btype" },
			{ "t_base_employee", "Etype" }, { "t_base_stock", "Stock" }, { "t_base_department", "Department" },
			{ "t_base_atypecw", "Atypecw" } };
	/** The other tables filled from the server, always sent whole. */
	private static final String[] FULL_TABLES = { "t_sys_loginuser", "t_base_menu", "t_base_menulimit",
			"t_base_ptypelimit", "t_base_btypelimit", "t_base_stocklimit", "t_sys_serverconfig", "goodsstocks" };

	public static void register(ErpServer s) throws IOException {
		for (JSONObject apk : s.getStore().query("srv_apk", null))
			s.getStore().putFile(apk.optString("apkName"), placeholderApk("Placeholder client package "
					+ apk.optString("apkVersion") + " (version code " + apk.optString("apkVerCode") + ")"));
		s.register("DbGuid", BaseFuncs::dbGuid);
		s.register("TestServerAddress", BaseFuncs::testServerAddress);
		s.register("getversion", BaseFuncs::getVersion);
		s.register("UpdateVersion", BaseFuncs::updateVersion);
		s.register("GetAllData", (p, store) -> baseData(null, store));
		s.register("GetDiffData", BaseFuncs::baseData);
	}

	private static Object dbGuid(Params p, Store store) throws Exception {
		JSONObject account = store.query("srv_account", null).get(0);
		store.insert("srv_dbguid", new JSONObject().put("dbguid", account.getString("dbguid")).put("time", now()));
		return new JSONObject().put("dbguid", account.getString("dbguid")).put("oldversion",
				account.getString("oldversion"));
	}

	private static Object testServerAddress(Params p, Store store) throws Exception {
		String dbguid = store.query("srv_account", null).get(0).getString("dbguid");
		String guid = p.get("guid");
		return new JSONObject().put("result", guid == null || guid.isEmpty() || guid.equals(dbguid))
				.put("dbguid", dbguid);
	}

	private static Object getVersion(Params p, Store store) throws Exception {
		int sent = Integer.parseInt(p.get("version"));
		store.insert("srv_logins", new JSONObject().put("loginid", p.get("loginid"))
				.put("deviceid", p.get("deviceid")).put("version", sent).put("time", now()));
		int client = store.query("srv_apk", null).get(0).getInt("apkVerCode");
		int account = Integer.parseInt(store.first("t_sys_serverconfig", "name", "DBVersion").getString("value"));
		JSONObject result = new JSONObject();
		if (sent > client)
			result.put("version", "mobilebigger");
		else if (sent < client)
			result.put("version", "serverbigger");
		else if (account > sent)
			result.put("version", "accountbigger").put("msg",
					"账套版本" + account + "高于手机端版本" + sent + "，请升级手机端");
		else
			result.put("version", "equal");
		return result;
	}

	private static Object updateVersion(Params p, Store store) throws Exception {
		JSONObject apk = store.query("srv_apk", null).get(0);
		String name = apk.getString("apkName");
		return new JSONObject().put("apkVersion", apk.getString("apkVersion"))
				.put("apkVerCode", apk.getInt("apkVerCode"))
				.put("apkSize", String.format(Locale.US, "%.1f KB", store.getFile(name).length / 1024.0))
				.put("apkName", name).put("apkDownloadUrl", name).put("apklog", apk.getString("apklog"));
	}

	/** GetAllData when p is null, else GetDiffData. */
	private static Object baseData(Params p, Store store) throws Exception {
		JSONArray tables = new JSONArray();
		synchronized (store) {
			for (String[] diff : DIFF_TABLES) {
				int held = p == null ? -1 : updateTag(p.get(diff[1]));
				List<JSONObject> rows = store.query(diff[0], row -> row.optInt("updatetag") > held);
				if (diff[0].equals("t_base_ptype"))
					for (JSONObject row : rows)
						row.put("qty", stockQty(store, row.getString("typeid"), ""));
				tables.put(table(diff[0], p == null, rows));
			}
			for (String name : FULL_TABLES)
				tables.put(table(name, true, store.query(name, null)));
		}
		return new JSONObject().put("tables", tables);
	}

	private static int updateTag(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	/** The goodsstocks quantity of a product in a warehouse, in every warehouse when ktypeid is empty. */
	static double stockQty(Store store, String ptypeid, String ktypeid) {
		double qty = 0;
		for (JSONObject stock : store.query("goodsstocks", row -> ptypeid.equals(row.optString("ptypeid"))
				&& (ktypeid.isEmpty() || ktypeid.equals(row.optString("ktypeid")))))
			qty += stock.optDouble("qty", 0);
		return qty;
	}

	/** The fullname of the row of a base table with that typeid, "" when there is none. */
	static String fullname(Store store, String table, String typeid) {
		JSONObject row = store.first(table, "typeid", typeid);
		return row == null ? "" : row.optString("fullname");
	}

	private static JSONObject table(String name, boolean full, List<JSONObject> rows) throws Exception {
		return new JSONObject().put("name", name).put("full", full).put("rows", new JSONArray(rows));
	}

	/** A small zip (an APK is one) that only says what it is: "<what> of the ERP server stand-in." */
	static byte[] placeholderApk(String what) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("README.txt"));
			zip.write((what + " of the ERP server stand-in.\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return bytes.toByteArray();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
