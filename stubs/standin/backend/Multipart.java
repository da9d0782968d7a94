/*
 * Part of the backend stand-in (see BackendServer): reads a multipart/form-data body into the form map
 * (text fields by name; a file part is kept as its file name and byte count, its bytes under "<name>:bytes",
 * one char per byte).
 */
package standin.backend;

import java.nio.charset.StandardCharsets;
import java.util.Map;

class Multipart {

	static void parse(byte[] body, String contentType, Map<String, String> form) {
		int b = contentType.indexOf("boundary=");
		if (b < 0) return;
		String boundary = "--" + contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) continue;
			String headers = part.substring(0, head);
			String value = part.substring(head + 4);
			if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
			String name = attribute(headers, "name");
			if (name == null) continue;
			String file = attribute(headers, "filename");
			if (file != null) form.put(name + ":bytes", value);
			form.put(name, file != null ? file + ":" + value.length()
					: new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
	}

	private static String attribute(String headers, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}
}
