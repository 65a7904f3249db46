/*
 * Stands in for the app's backend (which can't be had): how the stand-in server writes users,
 * feeds, topics, tags, comments, ads and messages, with counts worked out from the store.
 */
package server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import static server.Store.copy;
import static server.Store.ints;
import static server.Store.o;
import static server.Store.put;

final class Views {
    final Store s;

    Views(Store s) {
        this.s = s;
    }

    // ---- queries ----

    static boolean hasVideo(JSONObject feed) {
        JSONObject video = feed.optJSONObject("video");
        return video != null && !video.optString("url").isEmpty();
    }

    /** Feeds not deleted, newest first. */
    List<JSONObject> liveFeeds() {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject f : s.table("feeds")) {
            if (f.optInt("isdelete") == 0) out.add(f);
        }
        return Store.sortDesc(out, "createtime");
    }

    List<JSONObject> feedsOf(int uid, boolean video) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject f : liveFeeds()) {
            if (f.optInt("authorid") == uid && hasVideo(f) == video) out.add(f);
        }
        return out;
    }

    int upvotes(String key, int id) {
        return s.count("upvotes", key, id);
    }

    boolean upvoted(int uid, String key, int id) {
        return uid != 0 && s.match("upvotes", "userid", uid, key, id) != null;
    }

    List<JSONObject> liveComments(int feedId) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject c : s.where("comments", "feedid", feedId)) {
            if (c.optInt("isdelete") == 0) out.add(c);
        }
        return out;
    }

    List<JSONObject> replies(int commentId) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject c : s.where("comments", "replycommentid", commentId)) {
            if (c.optInt("isdelete") == 0) out.add(c);
        }
        return out;
    }

    boolean follows(int uid, int target) {
        return uid != 0 && s.match("follows", "userid", uid, "targetid", target) != null;
    }

    boolean followsTopic(int uid, int topicId) {
        return uid != 0 && s.match("topicfollows", "userid", uid, "topicid", topicId) != null;
    }

    /** Hot score: reads, upvotes and comments. */
    int score(JSONObject feed) {
        int id = feed.optInt("id");
        return feed.optInt("read") + 5 * upvotes("feedid", id) + 10 * liveComments(id).size();
    }

    /** {got in all, last daily share, usable now, locked} of a user's bills. */
    double[] bills(int uid) {
        double got = 0;
        double last = 0;
        double usable = 0;
        double locked = 0;
        long lastTime = 0;
        long now = Store.now();
        for (JSONObject b : s.where("bills", "userid", uid)) {
            double mtn = b.optDouble("mtn", 0);
            if (mtn > 0) {
                got += mtn;
                if (b.optLong("createtime") > lastTime) {
                    lastTime = b.optLong("createtime");
                    last = mtn;
                }
            }
            if (b.optLong("unlocktime") > now) locked += mtn;
            else usable += mtn;
        }
        return new double[]{got, last, usable, locked};
    }

    /** {level, exp at which the next level starts}. */
    int[] level(int exp) {
        JSONArray levels = s.config.optJSONArray("levels");
        int level = 0;
        while (level < levels.length() && exp >= levels.optInt(level)) level++;
        int next = levels.optInt(Math.min(level, levels.length() - 1));
        return new int[]{level, next};
    }

    // ---- views ----

    JSONObject user(JSONObject u, int viewer) {
        if (u == null) return new JSONObject();
        int id = u.optInt("id");
        int received = 0;
        for (JSONObject f : liveFeeds()) {
            if (f.optInt("authorid") == id) received += upvotes("feedid", f.optInt("id"));
        }
        int games = 0;
        for (JSONObject tf : s.where("topicfollows", "userid", id)) {
            JSONObject t = s.find("topics", tf.optInt("topicid"));
            if (t != null && t.optInt("type") == 1) games++;
        }
        int likes = 0;
        for (JSONObject up : s.where("upvotes", "userid", id)) {
            if (up.optInt("feedid") != 0) likes++;
        }
        JSONObject state = o("myfollow", s.count("follows", "userid", id), "fans", s.count("follows", "targetid", id),
                "upvote", received, "video", feedsOf(id, true).size(), "feed", feedsOf(id, false).size(),
                "topic", s.count("topicfollows", "userid", id), "game", games,
                "isfollow", follows(viewer, id) ? 1 : 0, "like", likes, "points", bills(id)[2], "income", bills(id)[0]);
        JSONObject out = o("id", id, "nickname", u.optString("nickname"), "gender", u.optInt("gender"),
                "birthday", u.optLong("birthday"), "signture", u.optString("signture"), "avatar", u.optString("avatar"),
                "v", u.optInt("v"), "vtitle", u.optString("vtitle"), "active", u.optInt("active"),
                "level", level(u.optInt("exp"))[0], "exp", u.optInt("exp"), "isauth", u.optInt("isauth"), "state", state);
        if (viewer == id) put(out, "phone", u.optString("phone"));
        return out;
    }

    JSONObject tag(JSONObject t) {
        int id = t.optInt("id");
        int topics = 0;
        for (JSONObject topic : s.table("topics")) {
            if (ints(topic.optJSONArray("tags")).contains(id)) topics++;
        }
        return o("id", id, "title", t.optString("title"), "name", t.optString("name"), "icon", t.optString("icon"),
                "type", t.optInt("type"), "joincount", topics, "checkcount", t.optInt("checkcount"));
    }

    JSONArray tags(JSONArray ids) {
        JSONArray out = new JSONArray();
        for (int id : ints(ids)) {
            JSONObject t = s.find("tags", id);
            if (t != null) out.put(tag(t));
        }
        return out;
    }

    JSONObject topic(JSONObject t, int viewer) {
        int id = t.optInt("id");
        int videos = 0;
        int feeds = 0;
        for (JSONObject f : liveFeeds()) {
            if (ints(f.optJSONArray("topics")).contains(id)) {
                if (hasVideo(f)) videos++;
                else feeds++;
            }
        }
        JSONObject out = o("id", id, "title", t.optString("title"), "type", t.optInt("type"), "name",
                t.optString("name").isEmpty() ? t.optString("title") : t.optString("name"),
                "icon", t.optString("icon"), "cover", t.optString("cover"), "image", t.optString("image"),
                "description", t.optString("description"), "hot", t.optInt("hot"),
                "joincount", s.count("topicfollows", "topicid", id), "videocount", videos, "feedcount", feeds,
                "tags", tags(t.optJSONArray("tags")), "state", o("isfollow", followsTopic(viewer, id) ? 1 : 0));
        JSONObject game = t.optJSONObject("game");
        if (game != null) {
            game = copy(game);
            put(game, "topicid", id);
            put(game, "tags", tags(game.optJSONArray("tags")));
            put(out, "game", game);
        }
        return out;
    }

    JSONArray topics(JSONArray ids, int viewer) {
        JSONArray out = new JSONArray();
        for (int id : ints(ids)) {
            JSONObject t = s.find("topics", id);
            if (t != null) out.put(topic(t, viewer));
        }
        return out;
    }

    JSONObject feed(JSONObject f, int viewer) {
        int id = f.optInt("id");
        JSONObject state = o("read", f.optInt("read"), "upvote", upvotes("feedid", id),
                "comment", liveComments(id).size(), "forward", f.optInt("forward"),
                "myupvote", upvoted(viewer, "feedid", id) ? 1 : 0);
        JSONObject out = o("id", id, "title", f.optString("title"), "author", user(s.find("users", f.optInt("authorid")), viewer),
                "content", f.optString("content"), "cover", f.optString("cover"), "coverwidth", f.optInt("coverwidth"),
                "coverheight", f.optInt("coverheight"), "createtime", f.optLong("createtime"),
                "topics", topics(f.optJSONArray("topics"), viewer), "tags", tags(f.optJSONArray("tags")),
                "state", state, "ishide", f.optInt("ishide"));
        if (hasVideo(f)) put(out, "video", f.optJSONObject("video"));
        return out;
    }

    JSONObject comment(JSONObject c, int viewer, boolean withReplies) {
        int id = c.optInt("id");
        List<JSONObject> replies = replies(id);
        JSONObject out = o("id", id, "feedid", c.optInt("feedid"), "content", c.optString("content"),
                "image", c.optString("image"), "createtime", c.optLong("createtime"),
                "author", user(s.find("users", c.optInt("authorid")), viewer),
                "replycommentid", c.optInt("replycommentid"),
                "state", o("myupvote", upvoted(viewer, "commentid", id) ? 1 : 0, "upvote", upvotes("commentid", id),
                        "comment", replies.size()),
                "replyscount", replies.size(), "ishide", c.optInt("ishide"), "isdelete", c.optInt("isdelete"));
        if (c.optInt("replyuserid") != 0) put(out, "replyuser", user(s.find("users", c.optInt("replyuserid")), viewer));
        if (withReplies) {
            // The first three replies come along; the rest are asked for with replycommentid.
            JSONArray arr = new JSONArray();
            for (int i = 0; i < replies.size() && i < 3; i++) arr.put(comment(replies.get(i), viewer, false));
            put(out, "replys", arr);
        }
        return out;
    }

    JSONObject ad(JSONObject a) {
        JSONObject out = o("id", a.optInt("id"), "type", a.optInt("type"), "link", a.optString("link"),
                "linktype", a.optInt("linktype"), "starttime", a.optLong("starttime"), "endtime", a.optLong("endtime"),
                "description", a.optString("description"));
        if (a.has("cover")) put(out, "cover", a.optString("cover"));
        if (a.optJSONObject("feed") != null) put(out, "feed", a.optJSONObject("feed"));
        return out;
    }

    JSONObject commodity(JSONObject c) {
        return o("id", c.optInt("id"), "name", c.optString("name"), "title", c.optString("title"), "type", c.optInt("type"),
                "cover", c.optString("cover"), "price", c.optInt("price"), "discount", c.optInt("discount"),
                "validity", c.optLong("validity"), "targetid", c.optString("targetid"), "categoryid", c.optInt("categoryid"),
                "stock", c.optInt("stock"));
    }

    JSONObject msg(JSONObject m, int viewer) {
        String type = m.optString("type", "url");
        JSONObject out = o("id", m.optInt("id"), "title", m.optString("title"), "content", m.optString("content"),
                "type", type, "column", m.optString("column"), "pushtime", m.optLong("pushtime"),
                "createtime", m.optLong("pushtime"), "link", m.optString("link"),
                "isread", viewer != 0 && s.match("msgreads", "userid", viewer, "msgid", m.optInt("id")) != null ? 1 : 0);
        JSONObject target = null;
        if (type.equals("feed") || type.equals("video")) {
            JSONObject f = s.find("feeds", m.optInt("feedid"));
            if (f != null) target = feed(f, viewer);
        } else if (type.equals("user")) {
            target = user(s.find("users", m.optInt("userid")), viewer);
        } else if (type.equals("topic")) {
            JSONObject t = s.find("topics", m.optInt("topicid"));
            if (t != null) target = topic(t, viewer);
        }
        if (target != null) put(out, type, target);
        return out;
    }
}
