package server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** What the stand-in server has stored, for tests to check what the app sent it. */
public final class StoredRows {

    private StoredRows() {
    }

    /** The rows of table whose key holds value (all rows when key is null), as stored now. */
    public static List<JSONObject> of(StandInServer server, String table, String key, Object value) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        synchronized (server.store) {
            for (JSONObject row : server.store.table(table)) {
                if (key == null || String.valueOf(value).equals(row.opt(key) == null ? null : String.valueOf(row.opt(key)))) {
                    out.add(row);
                }
            }
        }
        return out;
    }
}
