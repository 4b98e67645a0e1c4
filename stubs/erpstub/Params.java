/*
 * Stand-in for the ERP server (not available here): the parameters of one request to the
 * stand-in's /uPhoneServer.pas. See ErpServer.
 */
package erpstub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The parameters of a request, merged from the query string, an
 * application/x-www-form-urlencoded body and the fields of a multipart/form-data body. A name
 * sent twice keeps its last value (getversion sends "version" twice). The file parts of a
 * multipart body are kept as bytes.
 */
public class Params {

	private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
	private static final Pattern PART_FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	private final Map<String, String> values = new HashMap<String, String>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	static Params read(HttpExchange exchange) throws IOException {
		Params p = new Params();
		p.addEncoded(exchange.getRequestURI().getRawQuery());
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded"))
			p.addEncoded(new String(body, StandardCharsets.UTF_8));
		else if (type != null && type.startsWith("multipart/form-data"))
			p.addMultipart(body, type.replaceAll(".*boundary=\"?([^\";]*)\"?.*", "$1"));
		return p;
	}

	/** The value of a parameter, null when it was not sent. */
	public String get(String name) {
		return values.get(name);
	}

	/** The bytes of a multipart file part, null when there was none. */
	public byte[] getFile(String name) {
		return files.get(name);
	}

	private void addEncoded(String text) {
		if (text == null || text.isEmpty())
			return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			values.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
					URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private void addMultipart(byte[] body, String boundary) {
		// A leading CRLF makes the first delimiter look like all the others.
		byte[] data = new byte[body.length + 2];
		data[0] = '\r';
		data[1] = '\n';
		System.arraycopy(body, 0, data, 2, body.length);
		byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(data, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 >= data.length || (data[start] == '-' && data[start + 1] == '-'))
				break;
			start += 2;
			int next = indexOf(data, delimiter, start);
			int contentStart = indexOf(data, headerEnd, start);
			if (next < 0 || contentStart < 0 || contentStart > next)
				break;
			String headers = new String(data, start, contentStart - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(data, contentStart + headerEnd.length, next);
			Matcher name = PART_NAME.matcher(headers);
			if (name.find()) {
				if (PART_FILENAME.matcher(headers).find())
					files.put(name.group(1), content);
				else
					values.put(name.group(1), new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		for (int i = from; i <= data.length - pattern.length; i++) {
			int j = 0;
			while (j < pattern.length && data[i + j] == pattern[j])
				j++;
			if (j == pattern.length)
				return i;
		}
		return -1;
	}
}
