/*
 * Stand-in for the ERP server (not available here): a small working replacement of the server
 * that the client talks to over HTTP, built on the JDK's com.sun.net.httpserver. It listens on
 * 127.0.0.1 only and answers from its own Store, seeded from seed.json (system property
 * erpstub.seed, default stubs/erpstub/seed.json relative to the working directory). Tests and
 * the start run it in-process; main() runs it alone on port erpstub.port (default 8099).
 *
 * Wire format: http://HOST:PORT/uPhoneServer.pas takes its parameters from the query string, an
 * urlencoded body and multipart form fields; FuncType picks the handler. The reply is HTTP 200,
 * text/plain, Base64 (no line breaks) of the GZIP of the UTF-8 JSON text; an unknown FuncType or
 * a handler's exception gives HTTP 500. Files the store holds are served raw at
 * http://HOST:PORT/download/<name>.
 *
 * Adding a FuncType: write a FuncHandler and register it in a class of its area, e.g.
 *     public static void register(ErpServer s) { s.register("GetOnePrice", (p, store) -> ...); }
 * and call that register method from the ErpServer constructor (one line per area).
 */
package erpstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ErpServer {

	private final HttpServer server;
	private final Store store;
	private final Map<String, FuncHandler> handlers = new HashMap<String, FuncHandler>();

	public ErpServer(int port) throws IOException {
		store = new Store(System.getProperty("erpstub.seed", "stubs/erpstub/seed.json"));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/uPhoneServer.pas", this::serveFunc);
		server.createContext("/download/", this::serveDownload);
		server.createContext("/Pics/", exchange -> NoticeFuncs.servePicture(exchange, store));
		BaseFuncs.register(this);
		NoticeFuncs.register(this);
		SignFuncs.register(this);
		MenuFuncs.register(this);
		BillFuncs.register(this);
		InspectionFuncs.register(this);
		ReportFuncs.register(this);
		BaseInfoFuncs.register(this);
	}

	public static void main(String[] args) throws IOException {
		ErpServer s = new ErpServer(Integer.getInteger("erpstub.port", 8099));
		s.start();
		System.out.println("ERP server stand-in listening on 127.0.0.1:" + s.getPort());
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public Store getStore() {
		return store;
	}

	public void register(String funcType, FuncHandler handler) {
		handlers.put(funcType, handler);
	}

	/** Base64 of the GZIP of the UTF-8 bytes of text, as the client's CompressUtils.compressString. */
	public static String compress(String text) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
			gzip.write(text.getBytes(StandardCharsets.UTF_8));
		}
		return Base64.getEncoder().encodeToString(bytes.toByteArray());
	}

	/** The text that compress turned into base64, for request values that the client compresses. */
	public static String decompress(String base64) throws IOException {
		try (GZIPInputStream gzip = new GZIPInputStream(
				new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)))) {
			return new String(gzip.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private void serveFunc(HttpExchange exchange) throws IOException {
		int status = 200;
		String body;
		try {
			Params p = Params.read(exchange);
			FuncHandler handler = handlers.get(p.get("FuncType"));
			if (handler == null)
				throw new IllegalArgumentException("unknown FuncType " + p.get("FuncType"));
			Object result = handler.handle(p, store);
			if (result == null)
				throw new IllegalStateException("no answer for FuncType " + p.get("FuncType"));
			body = compress(result.toString());
		} catch (Exception e) {
			status = 500;
			body = e.toString();
		}
		send(exchange, status, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private void serveDownload(HttpExchange exchange) throws IOException {
		String name = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring("/download/".length()),
				StandardCharsets.UTF_8);
		byte[] data = store.getFile(name);
		if (data == null)
			send(exchange, 404, "text/plain", ("no file " + name).getBytes(StandardCharsets.UTF_8));
		else
			send(exchange, 200, "application/vnd.android.package-archive", data);
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
