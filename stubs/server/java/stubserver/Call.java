/*
 * Part of the stand-in for the app's backend API, which can't be had (see StubServer).
 */
package stubserver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One request as an endpoint sees it: the endpoint name, the path segments after it, the decoded
 * query and form parameters, the server's data and the request time.
 */
public final class Call {
    /** "GET" or "POST". */
    public final String method;
    /** The segment after /tv/ or /tv2/ (e.g. "login"), or the whole path without its first "/". */
    public final String endpoint;
    /** Decoded path segments after the endpoint, e.g. the values of live_update/a/b/c. */
    public final List<String> pathParams;
    /** Decoded query parameters ('+' and %20 both give a space). */
    public final Map<String, String> query;
    /** Decoded application/x-www-form-urlencoded body parameters of a POST. */
    public final Map<String, String> form;
    public final Data data;
    /** The request time in data.zone, to second precision. */
    public final LocalDateTime now;
    /** The answer's Content-Type; an endpoint that answers something other than JSON sets it. */
    public String contentType = "application/json; charset=utf-8";

    Call(String method, String endpoint, List<String> pathParams, Map<String, String> query,
         Map<String, String> form, Data data) {
        this.method = method;
        this.endpoint = endpoint;
        this.pathParams = Collections.unmodifiableList(pathParams);
        this.query = Collections.unmodifiableMap(query);
        this.form = Collections.unmodifiableMap(form);
        this.data = data;
        this.now = LocalDateTime.now(data.zone).withNano(0);
    }

    /** The form value of name, else its query value, else null. */
    public String param(String name) {
        String value = form.get(name);
        return value != null ? value : query.get(name);
    }

    /** Parses "a=1&b=x+y" into a map; a name without "=" gets "". Later duplicates win. */
    static Map<String, String> parseParams(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(name), decode(value));
        }
        return map;
    }

    /** Splits a raw path tail "a/b%20c" into decoded segments (a path segment keeps '+'). */
    static List<String> parseSegments(String[] rawSegments, int from) {
        List<String> list = new ArrayList<>();
        for (int i = from; i < rawSegments.length; i++) {
            list.add(decode(rawSegments[i].replace("+", "%2B")));
        }
        return list;
    }

    /** URL-decodes as UTF-8; a value with a stray '%' is kept as it came. */
    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }
}
