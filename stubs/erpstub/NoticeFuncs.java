/*
 * Stand-in for the ERP server (not available here): the FuncTypes of the company notices, their
 * pictures and file uploads, and the pictures served over HTTP. See ErpServer.
 *
 * Notices are rows of t_sys_notice (the client's columns; time in epoch milliseconds). A notice's
 * pictures are the comma-separated names of picname, stored as files named picpath + name and
 * served raw at http://HOST:PORT/<picpath><name> (the address CommonUtil.getImageUrlList builds).
 *
 * GetNotice (sent: maxrec)
 *     -> [{<t_sys_notice row>},...] the notices whose rec is above maxrec, by rec.
 * SendNotice (sent: json = compressed {"title","context","picname"}; optional multipart part
 * "file", the picture)
 *     -> {"rec":<new notice number>,"time":"yyyy-MM-dd HH:mm:ss"}. The notice is stored with the
 *     sender (loginid) as author; the picture is stored under Pics/PlatformNotice/<picname>.
 * ConvertCMNetNoticeImage (sent: json = compressed {"module","sourceid"})
 *     -> {"code":0} when the notice whose rec or sourceid is sourceid exists and every picture it
 *     names is stored, else {"code":1,"msg":"<text>"}.
 * GetServerImageList (sent: json = compressed {"module","id","sourceid"})
 *     -> [{"ResString":"<Base64 of the picture's bytes>"},...] the stored pictures of the notice
 *     whose rec is id (or, when id is empty, whose rec or sourceid is sourceid).
 * UploadFile (sent: jsonparam = compressed text, multipart part "file")
 *     -> {"rec":<n>,"name":"Upload/<n>","size":<bytes>}. The file is stored under that name and
 *     recorded in srv_uploads with the loginid and the jsonparam text.
 */
package erpstub;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

public class NoticeFuncs {

	static final String NOTICE_PICPATH = "Pics/PlatformNotice/";

	public static void register(ErpServer s) throws IOException {
		for (JSONObject notice : s.getStore().query("t_sys_notice", null))
			for (String name : pictureNames(notice))
				if (s.getStore().getFile(notice.optString("picpath") + name) == null)
					s.getStore().putFile(notice.optString("picpath") + name, seedPicture(notice.optString("title")));
		s.register("GetNotice", NoticeFuncs::getNotice);
		s.register("SendNotice", NoticeFuncs::sendNotice);
		s.register("ConvertCMNetNoticeImage", NoticeFuncs::convertImage);
		s.register("GetServerImageList", NoticeFuncs::imageList);
		s.register("UploadFile", NoticeFuncs::uploadFile);
	}

	/** Serves a stored file raw at its name (the request path without the leading "/"). */
	public static void servePicture(HttpExchange exchange, Store store) throws IOException {
		String name = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring(1), StandardCharsets.UTF_8);
		byte[] data = store.getFile(name);
		if (data == null) {
			ErpServer.send(exchange, 404, "application/octet-stream", ("no file " + name).getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = URLConnection.guessContentTypeFromName(name);
		ErpServer.send(exchange, 200, type == null ? "application/octet-stream" : type, data);
	}

	private static Object getNotice(Params p, Store store) throws Exception {
		int maxrec = p.get("maxrec") == null || p.get("maxrec").isEmpty() ? 0 : Integer.parseInt(p.get("maxrec"));
		List<JSONObject> rows = store.query("t_sys_notice", row -> row.optInt("rec") > maxrec);
		rows.sort((a, b) -> Integer.compare(a.optInt("rec"), b.optInt("rec")));
		return new JSONArray(rows);
	}

	private static Object sendNotice(Params p, Store store) throws Exception {
		JSONObject sent = new JSONObject(ErpServer.decompress(p.get("json")));
		String picname = sent.optString("picname");
		String picpath = picname.isEmpty() ? "" : NOTICE_PICPATH;
		JSONObject user = store.first("t_sys_loginuser", "loginid", String.valueOf(p.get("loginid")));
		Date now = new Date();
		synchronized (store) {
			int rec = store.max("t_sys_notice", "rec") + 1;
			store.insert("t_sys_notice", new JSONObject().put("rec", rec).put("title", sent.getString("title"))
					.put("comment", sent.getString("context")).put("time", now.getTime())
					.put("efullname", user == null ? "" : user.optString("loginname")).put("picname", picname)
					.put("picpath", picpath).put("announcementtype", 0).put("operatorid", p.get("loginid"))
					.put("noticerid", "").put("prioritytype", "ordinary").put("noticefrom", "mobile")
					.put("modifytime", "").put("modifyid", "").put("sourceid", 0).put("replaycount", 0)
					.put("iscmsend", 0));
			if (p.getFile("file") != null && !picname.isEmpty())
				store.putFile(picpath + picname, p.getFile("file"));
			return new JSONObject().put("rec", rec)
					.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
		}
	}

	private static Object convertImage(Params p, Store store) throws Exception {
		JSONObject sent = new JSONObject(ErpServer.decompress(p.get("json")));
		JSONObject notice = findNotice(store, "", sent.optString("sourceid"));
		if (notice == null)
			return new JSONObject().put("code", 1).put("msg", "没有找到公告 " + sent.optString("sourceid"));
		for (String name : pictureNames(notice))
			if (store.getFile(notice.optString("picpath") + name) == null)
				return new JSONObject().put("code", 1).put("msg", "没有找到图片 " + name);
		return new JSONObject().put("code", 0);
	}

	private static Object imageList(Params p, Store store) throws Exception {
		JSONObject sent = new JSONObject(ErpServer.decompress(p.get("json")));
		JSONObject notice = findNotice(store, sent.optString("id"), sent.optString("sourceid"));
		JSONArray images = new JSONArray();
		if (notice != null)
			for (String name : pictureNames(notice)) {
				byte[] data = store.getFile(notice.optString("picpath") + name);
				if (data != null)
					images.put(new JSONObject().put("ResString", Base64.getEncoder().encodeToString(data)));
			}
		return images;
	}

	private static Object uploadFile(Params p, Store store) throws Exception {
		byte[] data = p.getFile("file");
		if (data == null)
			throw new IllegalArgumentException("no file part");
		String param = p.get("jsonparam") == null ? "" : ErpServer.decompress(p.get("jsonparam"));
		synchronized (store) {
			int rec = store.query("srv_uploads", null).size() + 1;
			String name = "Upload/" + rec;
			store.putFile(name, data);
			store.insert("srv_uploads", new JSONObject().put("rec", rec).put("name", name)
					.put("loginid", p.get("loginid")).put("jsonparam", param).put("size", data.length));
			return new JSONObject().put("rec", rec).put("name", name).put("size", data.length);
		}
	}

	/** The notice whose rec is id; with an empty id, the one whose rec or sourceid is sourceid. */
	private static JSONObject findNotice(Store store, String id, String sourceid) {
		List<JSONObject> rows = store.query("t_sys_notice", row -> id.isEmpty()
				? sourceid.equals(row.optString("rec")) || sourceid.equals(row.optString("sourceid"))
				: id.equals(row.optString("rec")));
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** A seeded notice's picture, made at start: a small PNG in a colour taken from its title. */
	private static byte[] seedPicture(String title) throws IOException {
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(title.hashCode() & 0xFFFFFF));
		g.fillRect(0, 0, 64, 48);
		g.setColor(Color.WHITE);
		g.drawLine(0, 0, 63, 47);
		g.dispose();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bytes);
		return bytes.toByteArray();
	}

	private static List<String> pictureNames(JSONObject notice) {
		List<String> names = new ArrayList<String>();
		for (String name : notice.optString("picname").split(","))
			if (!name.trim().isEmpty())
				names.add(name.trim());
		return names;
	}
}
