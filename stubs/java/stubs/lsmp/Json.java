package stubs.lsmp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The little JSON the LSMP server stand-in reads and writes for media requests ("initialt.av")
 * and lists: objects, arrays and strings; numbers and literals are read as their text.
 */
final class Json {
	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> object(String text) {
		Object value = new Json(text).value();
		if (!(value instanceof Map)) {
			throw new IllegalArgumentException("not a JSON object");
		}
		return (Map<String, Object>) value;
	}

	/** A field of the object or, failing that, of its "data" object; "" when neither has it. */
	static String str(Map<String, Object> object, String name) {
		Object value = object.get(name);
		if (value == null && object.get("data") instanceof Map) {
			value = ((Map<?, ?>) object.get("data")).get(name);
		}
		return value != null ? value.toString() : "";
	}

	static String write(Object value) {
		StringBuilder out = new StringBuilder();
		if (value instanceof Map) {
			out.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				out.append(out.length() > 1 ? "," : "").append(write(e.getKey())).append(':').append(write(e.getValue()));
			}
			out.append('}');
		} else if (value instanceof List) {
			out.append('[');
			for (Object item : (List<?>) value) {
				out.append(out.length() > 1 ? "," : "").append(write(item));
			}
			out.append(']');
		} else {
			out.append('"');
			for (char c : String.valueOf(value != null ? value : "").toCharArray()) {
				if (c == '"' || c == '\\') {
					out.append('\\').append(c);
				} else if (c < 0x20) {
					out.append(String.format("\\u%04x", (int) c));
				} else {
					out.append(c);
				}
			}
			out.append('"');
		}
		return out.toString();
	}

	private Object value() {
		skip();
		char c = s.charAt(i);
		if (c == '{') {
			Map<String, Object> map = new LinkedHashMap<>();
			i++;
			for (skip(); s.charAt(i) != '}'; skip()) {
				String key = (String) value();
				skip();
				i++; // ':'
				map.put(key, value());
				skip();
				if (s.charAt(i) == ',') {
					i++;
				}
			}
			i++;
			return map;
		}
		if (c == '[') {
			List<Object> list = new ArrayList<>();
			i++;
			for (skip(); s.charAt(i) != ']'; skip()) {
				list.add(value());
				skip();
				if (s.charAt(i) == ',') {
					i++;
				}
			}
			i++;
			return list;
		}
		if (c == '"') {
			StringBuilder out = new StringBuilder();
			for (i++; s.charAt(i) != '"'; i++) {
				char d = s.charAt(i);
				if (d == '\\') {
					d = s.charAt(++i);
					if (d == 'u') {
						d = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
						i += 4;
					} else if ("bfnrt".indexOf(d) >= 0) {
						d = "\b\f\n\r\t".charAt("bfnrt".indexOf(d));
					}
				}
				out.append(d);
			}
			i++;
			return out.toString();
		}
		int start = i;
		while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) {
			i++;
		}
		String literal = s.substring(start, i);
		return literal.equals("null") ? null : literal;
	}

	private void skip() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
			i++;
		}
	}
}
