package nffice.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server: one HTTP(S) request. Parameters come from the query string, an urlencoded body
 * or the text parts of a multipart/form-data body (the body wins over the query); file parts are
 * kept apart by name, in order.
 */
public final class Request {

    private final String method;
    private final String path;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final List<String> fileParts = new ArrayList<>();
    private final List<String> fileNames = new ArrayList<>();
    private final List<byte[]> files = new ArrayList<>();

    /** path: the raw request path (repeated '/' are collapsed here); query: raw query or null. */
    public Request(String method, String path, String query, String contentType, byte[] body) {
        this.method = method;
        this.path = collapse(path);
        parseUrlencoded(query);
        String type = contentType == null ? "" : contentType.toLowerCase();
        if (type.startsWith("multipart/")) {
            parseMultipart(contentType, body);
        } else if (body != null && body.length > 0
                && (type.isEmpty() || type.startsWith("application/x-www-form-urlencoded"))) {
            parseUrlencoded(new String(body, StandardCharsets.UTF_8));
        }
    }

    static String collapse(String path) {
        String p = path == null || path.isEmpty() ? "/" : path.replaceAll("/{2,}", "/");
        return p.startsWith("/") ? p : "/" + p;
    }

    public String path() {
        return path;
    }

    public String method() {
        return method;
    }

    public String param(String name) {
        return params.get(name);
    }

    /** The trimmed parameter, "" when missing. */
    static String str(Request r, String name) {
        String v = r.param(name);
        return v == null ? "" : v.trim();
    }

    /** "a, b,,a" → [a, b]: the comma-separated ids, trimmed, without blanks or repeats. */
    static List<String> csv(String s) {
        List<String> out = new ArrayList<>();
        for (String id : s.split(",")) {
            if (!id.trim().isEmpty() && !out.contains(id.trim())) {
                out.add(id.trim());
            }
        }
        return out;
    }

    public Map<String, String> params() {
        return Collections.unmodifiableMap(params);
    }

    /** The bytes of the first file part of that name, or null. */
    public byte[] file(String name) {
        int k = fileParts.indexOf(name);
        return k < 0 ? null : files.get(k);
    }

    /** The file name the client gave the first file part of that name, or null. */
    public String fileName(String name) {
        int k = fileParts.indexOf(name);
        return k < 0 ? null : fileNames.get(k);
    }

    /** The names of the file parts, in the order sent (a name may repeat). */
    public List<String> fileParts() {
        return Collections.unmodifiableList(fileParts);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder(method).append(' ').append(path);
        if (!params.isEmpty()) {
            b.append(' ').append(params);
        }
        for (int k = 0; k < fileParts.size(); k++) {
            b.append(" file ").append(fileParts.get(k)).append('=').append(fileNames.get(k))
                    .append(" (").append(files.get(k).length).append(" bytes)");
        }
        return b.toString();
    }

    private void parseUrlencoded(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s; // a stray '%' is kept as sent
        }
    }

    private void parseMultipart(String contentType, byte[] body) {
        String boundary = null;
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase().startsWith("boundary=")) {
                boundary = piece.substring(9).replace("\"", "");
            }
        }
        if (boundary == null || body == null) {
            return;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                return; // closing boundary
            }
            start = skipLine(body, start);
            int next = indexOf(body, delim, start);
            if (next < 0) {
                return;
            }
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end >= 1 && body[end - 1] == '\n') {
                end -= 1;
            }
            part(body, start, Math.max(start, end));
            pos = next;
        }
    }

    private void part(byte[] body, int start, int end) {
        byte[] sep = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int h = indexOf(body, sep, start);
        int dataStart = h + 4;
        if (h < 0 || h > end) {
            h = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (h < 0 || h > end) {
                return;
            }
            dataStart = h + 2;
        }
        String headers = new String(body, start, h - start, StandardCharsets.UTF_8);
        String name = attr(headers, "name");
        String fileName = attr(headers, "filename");
        byte[] data = new byte[Math.max(0, end - dataStart)];
        System.arraycopy(body, dataStart, data, 0, data.length);
        if (name == null) {
            return;
        }
        if (fileName != null) {
            fileParts.add(name);
            fileNames.add(fileName);
            files.add(data);
        } else {
            params.put(name, new String(data, StandardCharsets.UTF_8));
        }
    }

    private static String attr(String headers, String key) {
        for (String line : headers.split("\r?\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) {
                continue;
            }
            for (String piece : line.split(";")) {
                piece = piece.trim();
                if (piece.startsWith(key + "=")) {
                    String v = piece.substring(key.length() + 1);
                    return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
                }
            }
        }
        return null;
    }

    private static int skipLine(byte[] b, int from) {
        while (from < b.length && b[from] != '\n') {
            from++;
        }
        return Math.min(from + 1, b.length);
    }

    private static int indexOf(byte[] b, byte[] pat, int from) {
        outer:
        for (int k = Math.max(0, from); k <= b.length - pat.length; k++) {
            for (int j = 0; j < pat.length; j++) {
                if (b[k + j] != pat[j]) {
                    continue outer;
                }
            }
            return k;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
