/*
 * Stand-in for the ERP server (not available here): the FuncTypes of the main menu's screens.
 * See ErpServer.
 *
 * GetPluginList (sent: the common params)
 *     -> [{"appname","discription","imageurl","pakagename","startactivity","downurl","version",
 *     "apksize":"<n.n> KB","apkname","apklog","apkcode":<int>},...] from srv_plugin, one entry per
 *     app the server offers. downurl is the file name under /download/ (the client makes the URL
 *     with Constants.GetDownloadUrl); apksize is the size of that file. Each app's package file
 *     is generated at start (placeholder bytes).
 */
package erpstub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Locale;

public class MenuFuncs {

	public static void register(ErpServer s) throws IOException {
		for (JSONObject app : s.getStore().query("srv_plugin", null))
			s.getStore().putFile(app.optString("apkname"), BaseFuncs.placeholderApk("Placeholder package "
					+ app.optString("pakagename") + " " + app.optString("version")));
		s.register("GetPluginList", MenuFuncs::pluginList);
	}

	private static Object pluginList(Params p, Store store) throws Exception {
		JSONArray result = new JSONArray();
		for (JSONObject app : store.query("srv_plugin", null)) {
			String name = app.getString("apkname");
			byte[] file = store.getFile(name);
			result.put(new JSONObject().put("appname", app.getString("appname"))
					.put("discription", app.getString("discription")).put("imageurl", app.getString("imageurl"))
					.put("pakagename", app.getString("pakagename"))
					.put("startactivity", app.getString("startactivity")).put("downurl", name)
					.put("version", app.getString("version"))
					.put("apksize", String.format(Locale.US, "%.1f KB", (file == null ? 0 : file.length) / 1024.0))
					.put("apkname", name).put("apklog", app.getString("apklog")).put("apkcode", app.getInt("apkcode")));
		}
		return result;
	}
}
