/*
 * Stands in for the app's backend (which can't be had): the account calls of the stand-in server
 * (login by phone and code, users and follows, tasks, the MTN world, wallet, orders and exchange,
 * commodities, system config, messages, reports, feedback and the service info).
 */
package server;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import server.StandInServer.ApiError;
import server.StandInServer.Req;

import static server.StandInServer.page;
import static server.Store.o;
import static server.Store.put;

final class AccountApi {
    private final Store s;
    private final Views v;

    AccountApi(StandInServer server) {
        s = server.store;
        v = server.views;
        server.on("h/serviceinfo", r -> {
            String b = s.base;
            return o("feedurl", b + "h/feed/", "commenturl", b + "h/comment/", "discoverurl", b + "h/discover/",
                    "worldurl", b + "h/world/", "userurl", b + "h/user/", "advertisementurl", b + "h/ad/",
                    "commodityurl", b + "h/commodity/", "mtnurl", b + "h/mtn/", "orderurl", b + "h/order/",
                    "topicurl", b + "h/topic/", "tagurl", b + "h/tag/", "systemurl", b + "h/system/",
                    "weburl", b);
        });
        login(server);
        users(server);
        mtn(server);
        system(server);
    }

    private JSONObject userOr1004(int id) {
        JSONObject u = s.find("users", id);
        if (u == null) throw new ApiError(1004, "用户不存在");
        return u;
    }

    private static String phoneOf(Req r) {
        String phone = r.str("phone");
        if (!phone.matches("1\\d{10}")) throw new ApiError(400, "手机号格式不正确");
        return phone;
    }

    private void checkCode(Req r, String phone) {
        String code = s.codes.get(phone);
        if (code == null || !code.equals(r.str("code"))) throw new ApiError(1002, "验证码错误");
        s.codes.remove(phone);
    }

    private static String hash(String password) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject userByPhone(String phone) {
        for (JSONObject u : s.table("users")) {
            if (u.optString("phone").equals(phone)) return u;
        }
        return null;
    }

    private void login(StandInServer server) {
        server.on("h/user/sendcode", r -> {
            String phone = phoneOf(r);
            String code = String.format("%04d", s.random.nextInt(10000));
            s.codes.put(phone, code);
            // Stands in for the SMS.
            System.out.println("[stand-in server] code for " + phone + ": " + code);
            return o("phone", phone);
        });
        server.on("h/user/login", r -> {
            String phone = phoneOf(r);
            JSONObject u = userByPhone(phone);
            if (r.p.containsKey("password")) {
                if (u == null) throw new ApiError(1004, "用户不存在");
                if (!hash(r.str("password")).equals(u.optString("password"))) throw new ApiError(1003, "密码错误");
            } else {
                checkCode(r, phone);
            }
            boolean isNew = u == null;
            if (isNew) {
                u = s.insert("users", o("phone", phone, "gender", 0, "birthday", 0, "signture", "", "avatar", "", "v", 0,
                        "active", 1, "exp", 0, "isauth", 0, "ap", 0.0, "baseap", 10.0));
                put(u, "nickname", "Motion_" + (100000 + u.optInt("id")));
            }
            String session = s.newSession(u.optInt("id"));
            JSONObject user = v.user(u, u.optInt("id"));
            put(user, "session", session);
            return o("user", user, "session", session, "isnew", isNew ? 1 : 0);
        });
        server.on("h/user/resetpassword", r -> {
            String phone = phoneOf(r);
            JSONObject u = userByPhone(phone);
            if (u == null) throw new ApiError(1004, "用户不存在");
            if (r.str("password").length() < 6) throw new ApiError(400, "密码至少6位");
            checkCode(r, phone);
            put(u, "password", hash(r.str("password")));
            return new JSONObject();
        });
        server.on("h/user/refreshsession", r -> {
            int me = r.login().optInt("id");
            s.sessions.remove(r.str("session"));
            return o("session", s.newSession(me));
        });
    }

    private void users(StandInServer server) {
        server.on("h/user/info", r -> o("user", v.user(userOr1004(r.num("userid", r.vid())), r.vid())));
        server.on("h/user/update", r -> {
            JSONObject me = r.login();
            if (r.p.containsKey("nickname")) {
                String name = r.str("nickname");
                if (name.isEmpty() || name.length() > 20) throw new ApiError(400, "昵称需为1到20个字");
                put(me, "nickname", name);
            }
            if (r.p.containsKey("gender")) {
                int gender = r.num("gender", -1);
                if (gender < 0 || gender > 2) throw new ApiError(400, "性别不正确");
                put(me, "gender", gender);
            }
            if (r.p.containsKey("birthday")) put(me, "birthday", (long) r.num("birthday"));
            if (r.p.containsKey("signture")) {
                if (r.str("signture").length() > 60) throw new ApiError(400, "签名最多60个字");
                put(me, "signture", r.str("signture"));
            }
            if (r.p.containsKey("avatar")) put(me, "avatar", r.str("avatar"));
            return o("user", v.user(me, me.optInt("id")));
        });
        server.on("h/user/follow", r -> {
            int me = r.login().optInt("id");
            int id = userOr1004(r.num("userid")).optInt("id");
            if (id == me) throw new ApiError(1005, "不能关注自己");
            JSONObject row = s.match("follows", "userid", me, "targetid", id);
            if (r.num("follow") == 1 && row == null) s.insert("follows", o("userid", me, "targetid", id, "time", Store.now()));
            if (r.num("follow") == 0 && row != null) s.table("follows").remove(row);
            return o("fans", s.count("follows", "targetid", id));
        });
        server.on("h/user/fanslist", r -> {
            int id = userOr1004(r.num("userid", r.vid())).optInt("id");
            return page(r, "users", Store.sortDesc(s.where("follows", "targetid", id), "time"), f -> {
                JSONObject u = v.user(s.find("users", f.optInt("userid")), r.vid());
                return put(u, "time", f.optLong("time"));
            });
        });
        server.on("h/user/followlist", r -> {
            int id = userOr1004(r.num("userid", r.vid())).optInt("id");
            return page(r, "users", Store.sortDesc(s.where("follows", "userid", id), "time"), f -> {
                JSONObject u = v.user(s.find("users", f.optInt("targetid")), r.vid());
                return put(u, "time", f.optLong("time"));
            });
        });
        server.on("h/user/mine", r -> {
            JSONObject me = r.login();
            int[] level = v.level(me.optInt("exp"));
            return o("exp", me.optInt("exp"), "level", level[0], "currentlevelexp", level[1]);
        });
        server.on("h/user/tasklist", r -> {
            JSONObject me = r.login();
            // Grouped by the group title, in seed order.
            Map<String, JSONArray> groups = new LinkedHashMap<String, JSONArray>();
            for (JSONObject t : s.table("tasks")) {
                JSONArray group = groups.get(t.optString("group"));
                if (group == null) groups.put(t.optString("group"), group = new JSONArray());
                group.put(task(me, t));
            }
            JSONObject tasks = new JSONObject();
            for (Map.Entry<String, JSONArray> e : groups.entrySet()) put(tasks, e.getKey(), e.getValue());
            return o("tasks", tasks, "level", v.level(me.optInt("exp"))[0]);
        });
        server.on("h/user/taskupdate", r -> {
            JSONObject me = r.login();
            JSONObject t = null;
            for (JSONObject task : s.table("tasks")) {
                if (task.optString("name").equals(r.str("name"))) t = task;
            }
            if (t == null) throw new ApiError(1101, "任务不存在");
            if (v.level(me.optInt("exp"))[0] < t.optInt("level")) throw new ApiError(1102, "等级不足");
            JSONObject p = progress(me, t);
            if (p.optInt("progress") >= t.optInt("target")) throw new ApiError(1103, "任务已完成");
            put(p, "progress", p.optInt("progress") + 1);
            if (p.optInt("progress") == t.optInt("target")) {
                put(me, "ap", me.optDouble("ap", 0) + t.optDouble("ap", 0) * apRate(me));
                put(me, "exp", me.optInt("exp") + t.optInt("exp"));
            }
            return task(me, t);
        });
    }

    /** The progress row of a task: per day for daily tasks, once for the others. */
    private JSONObject progress(JSONObject user, JSONObject task) {
        int day = task.optInt("daily") == 1 ? (int) (Store.now() / 86400) : 0;
        for (JSONObject p : s.where("taskprogress", "userid", user.optInt("id"))) {
            if (p.optString("name").equals(task.optString("name")) && p.optInt("day") == day) return p;
        }
        return s.insert("taskprogress", o("userid", user.optInt("id"), "name", task.optString("name"), "day", day, "progress", 0));
    }

    private JSONObject task(JSONObject user, JSONObject t) {
        int done = 0;
        int day = t.optInt("daily") == 1 ? (int) (Store.now() / 86400) : 0;
        for (JSONObject p : s.where("taskprogress", "userid", user.optInt("id"))) {
            if (p.optString("name").equals(t.optString("name")) && p.optInt("day") == day) done = p.optInt("progress");
        }
        return o("name", t.optString("name"), "title", t.optString("title"), "description", t.optString("description"),
                "group", t.optString("group"), "target", t.optInt("target"), "progress", done,
                "reward", t.optDouble("ap", 0), "exp", t.optInt("exp"), "level", t.optInt("level"), "daily", t.optInt("daily"),
                "done", done >= t.optInt("target") ? 1 : 0);
    }

    // ---- MTN: world, ranking, wallet, bills, orders and exchange ----

    private double totalAp() {
        double total = 0;
        for (JSONObject u : s.table("users")) total += u.optDouble("ap", 0);
        return total;
    }

    private double prediction(JSONObject u) {
        double total = totalAp();
        return total <= 0 ? 0 : Math.round(s.config.optDouble("dailymtn", 0) * u.optDouble("ap", 0) / total * 10000) / 10000.0;
    }

    /** The user's AP rate: level 1 gets AP at 1x, each level above adds 10%. */
    private double apRate(JSONObject u) {
        return 1 + (v.level(u.optInt("exp"))[0] - 1) / 10.0;
    }

    /** Place of a user (1 = first) when all are ordered by key, largest first. */
    private int rank(JSONObject user, String key) {
        int place = 1;
        for (JSONObject u : s.table("users")) {
            if (u.optDouble(key, 0) > user.optDouble(key, 0)) place++;
        }
        return place;
    }

    private void mtn(StandInServer server) {
        server.on("h/world/world", r -> {
            double got = 0;
            for (JSONObject b : s.table("bills")) got += Math.max(0, b.optDouble("mtn", 0));
            long now = Store.now();
            JSONObject world = o("totalap", totalAp(), "totaluser", s.table("users").size(),
                    "sendmtntime", now - now % 86400 + 86400, "totalmtn", got,
                    "lastdaymtn", s.config.optDouble("lastdaymtn", 0), "servertime", now);
            JSONObject out = o("world", world);
            if (r.viewer != null) {
                JSONObject me = r.viewer;
                double[] bills = v.bills(me.optInt("id"));
                int lastRank = 1;
                for (JSONObject u : s.table("users")) {
                    if (v.bills(u.optInt("id"))[1] > bills[1]) lastRank++;
                }
                double rate = apRate(me);
                double base = me.optDouble("baseap", 0);
                put(out, "mine", o("ap", me.optDouble("ap", 0), "mtnprediction", prediction(me),
                        "aprate", rate, "baseap", base, "targetamount", Math.round(base * rate * 10000) / 10000.0,
                        "lastmtnrank", lastRank, "mtnrank", rank(me, "ap"), "lastmtn", bills[1],
                        "mtngettotal", bills[0], "balance", bills[2]));
            }
            return out;
        });
        server.on("h/world/mtnpredictionrank", r -> {
            List<JSONObject> users = new ArrayList<JSONObject>();
            for (JSONObject u : s.table("users")) {
                if (u.optDouble("ap", 0) > 0) users.add(u);
            }
            JSONArray list = new JSONArray();
            for (JSONObject u : Store.sortDesc(users, "ap")) list.put(o("mtn", prediction(u), "user", v.user(u, r.vid())));
            return o("list", list);
        });
        server.on("h/mtn/wallet", r -> {
            double[] bills = v.bills(r.login().optInt("id"));
            return o("mtn", bills[2], "lockmtn", bills[3], "mtngettotal", bills[0]);
        });
        server.on("h/order/mtnflow", r -> {
            int me = r.login().optInt("id");
            return page(r, "list", Store.sortDesc(s.where("bills", "userid", me), "createtime"), b -> b);
        });
        server.on("h/order/list", r -> {
            int me = r.login().optInt("id");
            return page(r, "list", Store.sortDesc(s.where("orders", "userid", me), "createtime"), this::order);
        });
        server.on("h/order/exchange", r -> {
            JSONObject me = r.login();
            JSONObject c = s.find("commodities", r.num("commodityid"));
            if (c == null) throw new ApiError(1201, "商品不存在");
            if (c.optInt("stock") <= 0) throw new ApiError(1202, "商品已兑完");
            double cost = c.optInt("price") * c.optInt("discount", 100) / 100.0;
            if (v.bills(me.optInt("id"))[2] < cost) throw new ApiError(1203, "MTN余额不足");
            put(c, "stock", c.optInt("stock") - 1);
            long now = Store.now();
            boolean code = c.optInt("type") == 1;
            JSONObject order = s.insert("orders", o("userid", me.optInt("id"), "price", c.optInt("price"), "paymode", "mtn",
                    "state", 2, "value", c.optString("title"), "mtn", cost, "createtime", now, "updatetime", now,
                    "commodityid", c.optInt("id"),
                    "cdkey", code ? Long.toString(s.random.nextLong() & Long.MAX_VALUE, 36).toUpperCase() : ""));
            put(order, "serial", "MO" + now + order.optInt("id"));
            s.insert("bills", o("userid", me.optInt("id"), "mtn", -cost, "memo", "兑换 " + c.optString("name"),
                    "createtime", now, "unlocktime", 0));
            return o("orderid", order.optInt("id"), "order", order(order));
        });
        server.on("h/commodity/clientrecommendlist", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject c : s.table("commodities")) {
                if (c.optInt("recommend") == 1 && c.optInt("stock") > 0) {
                    list.put(o("commodityid", c.optInt("id"), "name", c.optString("name"),
                            "price", c.optInt("price") * c.optInt("discount", 100) / 100.0, "icon", c.optString("cover")));
                }
            }
            return o("list", list);
        });
    }

    private JSONObject order(JSONObject order) {
        JSONObject out = Store.copy(order);
        JSONObject c = s.find("commodities", order.optInt("commodityid"));
        if (c != null) put(out, "commodity", v.commodity(c));
        return out;
    }

    // ---- system: config, messages, reports, feedback ----

    private void system(StandInServer server) {
        server.on("h/system/config", r -> {
            JSONObject c = s.config;
            return o("config", o("version", c.optString("version"), "versioncode", c.optInt("versioncode"),
                    "downloadurl", c.optString("downloadurl"), "description", c.optString("description")));
        });
        server.on("h/system/msglist", r -> {
            String column = r.str("column").isEmpty() ? "system" : r.str("column");
            int me = r.vid();
            List<JSONObject> rows = new ArrayList<JSONObject>();
            int unread = 0;
            for (JSONObject m : s.table("msgs")) {
                int to = m.optInt("touserid");
                if (m.optString("column", "system").equals(column) && (to == 0 || to == me && me != 0)) {
                    rows.add(m);
                    if (me != 0 && s.match("msgreads", "userid", me, "msgid", m.optInt("id")) == null) unread++;
                }
            }
            JSONObject out = page(r, "list", Store.sortDesc(rows, "pushtime"), m -> v.msg(m, me));
            put(out, "unread", unread);
            // What was listed counts as read from now on.
            JSONArray list = out.optJSONArray("list");
            for (int i = 0; me != 0 && i < list.length(); i++) {
                int id = list.optJSONObject(i).optInt("id");
                if (s.match("msgreads", "userid", me, "msgid", id) == null) s.insert("msgreads", o("userid", me, "msgid", id));
            }
            return out;
        });
        server.on("h/system/reportfeed", r -> {
            JSONObject f = s.find("feeds", r.num("feedid"));
            if (f == null || f.optInt("isdelete") == 1) throw new ApiError(501, "此内容不存在");
            return report(r, "feed", f);
        });
        server.on("h/system/reportcomment", r -> {
            JSONObject c = s.find("comments", r.num("commentid"));
            if (c == null || c.optInt("isdelete") == 1) throw new ApiError(503, "评论不存在");
            return report(r, "comment", c);
        });
        server.on("h/system/feedback", r -> {
            int me = r.login().optInt("id");
            if (r.str("content").isEmpty()) throw new ApiError(400, "请填写反馈内容");
            JSONObject fb = s.insert("feedbacks", o("creatorid", me, "content", r.str("content"), "pictures", r.str("pictures"),
                    "type", r.num("type", 1), "reply", "", "createtime", Store.now()));
            return o("id", fb.optInt("id"));
        });
        server.on("h/system/feedbacklist", r -> {
            int me = r.login().optInt("id");
            return page(r, "list", Store.sortDesc(s.where("feedbacks", "creatorid", me), "createtime"), f -> f);
        });
    }

    /** One report per user and target; enough reporters hide the target. */
    private JSONObject report(Req r, String type, JSONObject target) {
        int me = r.login().optInt("id");
        if (r.str("tags").isEmpty()) throw new ApiError(400, "请选择举报原因");
        int id = target.optInt("id");
        int reporters = 0;
        for (JSONObject rep : s.where("reports", "targetid", id)) {
            if (!rep.optString("type").equals(type)) continue;
            if (rep.optInt("userid") == me) throw new ApiError(701, "已经举报过了");
            reporters++;
        }
        s.insert("reports", o("userid", me, "type", type, "targetid", id, "tags", r.str("tags"),
                "content", r.str("content"), "time", Store.now()));
        if (reporters + 1 >= s.config.optInt("hideafterreports", 3)) put(target, "ishide", 1);
        return o("reports", reporters + 1);
    }
}
