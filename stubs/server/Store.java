/*
 * Stands in for the app's backend (which can't be had): the in-memory store of the stand-in
 * server, seeded from stubs/server/data.json at start. Tables are lists of JSON rows.
 */
package server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Store {
    final File dir;
    final String base;
    final long start = now();
    final JSONObject config;
    final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
    /** session -> user id */
    final Map<String, Integer> sessions = new HashMap<String, Integer>();
    /** phone -> last code sent */
    final Map<String, String> codes = new HashMap<String, String>();
    /** who asked for recommended videos -> next position */
    final Map<String, Integer> cursors = new HashMap<String, Integer>();
    /** "bucket/key" -> file bytes of the Qiniu stand-in */
    final Map<String, byte[]> blobs = new HashMap<String, byte[]>();
    final Random random = new Random();

    Store(File dir, String base) throws IOException {
        this.dir = dir;
        this.base = base;
        byte[] raw = Files.readAllBytes(new File(dir, "data.json").toPath());
        JSONObject root = parse(new String(raw, "UTF-8").replace("{base}", base));
        config = root.optJSONObject("config");
        fixTimes(config);
        Iterator<String> names = root.keys();
        while (names.hasNext()) {
            String name = names.next();
            JSONArray arr = root.optJSONArray(name);
            if (arr == null) continue;
            List<JSONObject> rows = table(name);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject row = arr.optJSONObject(i);
                fixTimes(row);
                rows.add(row);
            }
        }
        for (JSONObject f : table("files")) {
            byte[] data = Files.readAllBytes(new File(dir, f.optString("path")).toPath());
            StandInServer.describeFile(f, data, null);
            blobs.put(f.optString("bucket") + "/" + f.optString("key"), data);
        }
    }

    /** Seed times under 10^9 count in seconds from the start. */
    private void fixTimes(JSONObject o) {
        if (o == null) return;
        List<String> keys = new ArrayList<String>();
        Iterator<String> it = o.keys();
        while (it.hasNext()) keys.add(it.next());
        for (String k : keys) {
            Object v = o.opt(k);
            if (v instanceof JSONObject) {
                fixTimes((JSONObject) v);
            } else if (v instanceof JSONArray) {
                JSONArray a = (JSONArray) v;
                for (int i = 0; i < a.length(); i++) fixTimes(a.optJSONObject(i));
            } else if (k.endsWith("time") && v instanceof Number) {
                long t = ((Number) v).longValue();
                if (t != 0 && Math.abs(t) < 1000000000L) put(o, k, start + t);
            }
        }
    }

    List<JSONObject> table(String name) {
        List<JSONObject> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<JSONObject>();
            tables.put(name, rows);
        }
        return rows;
    }

    JSONObject find(String table, int id) {
        for (JSONObject row : table(table)) {
            if (row.optInt("id") == id) return row;
        }
        return null;
    }

    List<JSONObject> where(String table, String key, int value) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject row : table(table)) {
            if (row.optInt(key) == value) out.add(row);
        }
        return out;
    }

    int count(String table, String key, int value) {
        return where(table, key, value).size();
    }

    /** The first row whose keys hold these int values (k1, v1, k2, v2, ...). */
    JSONObject match(String table, Object... kv) {
        for (JSONObject row : table(table)) {
            boolean all = true;
            for (int i = 0; i < kv.length && all; i += 2) {
                all = row.optInt((String) kv[i]) == ((Number) kv[i + 1]).intValue();
            }
            if (all) return row;
        }
        return null;
    }

    JSONObject insert(String table, JSONObject row) {
        List<JSONObject> rows = table(table);
        if (row.optInt("id") == 0) {
            int max = 0;
            for (JSONObject r : rows) max = Math.max(max, r.optInt("id"));
            put(row, "id", max + 1);
        }
        rows.add(row);
        return row;
    }

    String newSession(int uid) {
        String session = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Integer.toHexString(uid);
        sessions.put(session, uid);
        return session;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---- JSON helpers (org.json's put throws a checked exception on Android) ----

    static JSONObject put(JSONObject o, String k, Object v) {
        try {
            o.put(k, v == null ? JSONObject.NULL : v);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    static JSONObject o(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    static JSONObject parse(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static JSONObject copy(JSONObject o) {
        return parse(o.toString());
    }

    static List<Integer> ints(JSONArray a) {
        List<Integer> out = new ArrayList<Integer>();
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.optInt(i));
        return out;
    }

    /** Sorts by a number of each row, largest first. */
    static List<JSONObject> sortDesc(List<JSONObject> rows, final String key) {
        Collections.sort(rows, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Double.compare(b.optDouble(key, 0), a.optDouble(key, 0));
            }
        });
        return rows;
    }
}
