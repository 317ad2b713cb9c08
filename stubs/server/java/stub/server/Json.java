// Stand-in for the app's backend: a minimal JSON reader/writer (Map, List, String, Long/Double, Boolean, null).
package stub.server;

import java.util.*;

final class Json {
    private final String s;
    private int i;

    private Json(String s) { this.s = s; }

    static Object parse(String text) {
        Json p = new Json(text);
        Object v = p.value();
        if (p.ws() != p.s.length()) throw new IllegalArgumentException("JSON: trailing text at " + p.i);
        return v;
    }

    private int ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; return i; }

    private char next(String allowed) {
        char c = s.charAt(ws());
        if (allowed.indexOf(c) < 0) throw new IllegalArgumentException("JSON: one of " + allowed + " expected at " + i);
        i++;
        return c;
    }

    private Object value() {
        char c = s.charAt(ws());
        if (c == '{' || c == '[') {
            i++;
            Map<String, Object> m = new LinkedHashMap<>();
            List<Object> l = new ArrayList<>();
            if (s.charAt(ws()) == (c == '{' ? '}' : ']')) { i++; return c == '{' ? m : l; }
            do {
                if (c == '[') l.add(value());
                else { ws(); String k = str(); next(":"); m.put(k, value()); }
            } while (next(c == '{' ? ",}" : ",]") == ',');
            return c == '{' ? m : l;
        }
        if (c == '"') return str();
        for (Object lit : new Object[]{true, false, null})
            if (s.startsWith(String.valueOf(lit), i)) { i += String.valueOf(lit).length(); return lit; }
        // Any run of the characters +-0123456789.eE counts as a number and goes to Long or Double
        // parsing. Standard JSON rejects forms like +1 or 01, but this reader accepts them and
        // reads both as 1.
        int st = i;
        while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
        String n = s.substring(st, i);
        if (n.isEmpty()) throw new IllegalArgumentException("JSON: value expected at " + i);
        return n.matches("-?\\d{1,18}") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
    }

    private String str() {
        next("\"");
        StringBuilder b = new StringBuilder();
        for (char c; (c = s.charAt(i++)) != '"'; ) {
            if (c != '\\') { b.append(c); continue; }
            c = s.charAt(i++);
            if (c == 'u') { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
            else b.append("btnfr".indexOf(c) >= 0 ? "\b\t\n\f\r".charAt("btnfr".indexOf(c)) : c);
        }
        return b.toString();
    }

    static String write(Object o) {
        StringBuilder b = new StringBuilder();
        write(b, o);
        return b.toString();
    }

    private static void write(StringBuilder b, Object o) {
        if (o instanceof Map<?, ?> m) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            m.forEach((k, v) -> { StringBuilder e = new StringBuilder(); quote(e, String.valueOf(k)); e.append(':'); write(e, v); j.add(e); });
            b.append(j);
        } else if (o instanceof Collection<?> c) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            for (Object v : c) { StringBuilder e = new StringBuilder(); write(e, v); j.add(e); }
            b.append(j);
        } else if (o instanceof Double || o instanceof Float) {
            double d = ((Number) o).doubleValue();
            b.append(!Double.isFinite(d) ? "null" : d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.valueOf(d));
        } else if (o == null || o instanceof Number || o instanceof Boolean) b.append(o);
        else quote(b, o.toString());
    }

    private static void quote(StringBuilder b, String v) {
        b.append('"');
        for (char c : v.toCharArray()) {
            int k = "\"\\\n\r\t".indexOf(c);
            if (k >= 0) b.append('\\').append("\"\\nrt".charAt(k));
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        b.append('"');
    }
}
