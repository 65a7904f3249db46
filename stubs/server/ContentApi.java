/*
 * Stands in for the app's backend (which can't be had): the content calls of the stand-in server
 * (feeds, comments, upvotes, discover and search, topics, tags, ads).
 */
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONObject;

import server.StandInServer.ApiError;
import server.StandInServer.Req;

import static server.StandInServer.page;
import static server.Store.ints;
import static server.Store.o;
import static server.Store.put;

final class ContentApi {
    private final Store s;
    private final Views v;

    ContentApi(StandInServer server) {
        s = server.store;
        v = server.views;
        feeds(server);
        comments(server);
        discover(server);
        topics(server);
        server.on("h/ad/get", r -> {
            // The splash ad showing now (the latest started), else the next one to come.
            JSONObject live = null;
            JSONObject next = null;
            long now = Store.now();
            for (JSONObject a : s.table("ads")) {
                if (a.optInt("type") != 1 || a.optLong("endtime") <= now) continue;
                long start = a.optLong("starttime");
                if (start <= now) {
                    if (live == null || start > live.optLong("starttime")) live = a;
                } else if (next == null || start < next.optLong("starttime")) {
                    next = a;
                }
            }
            JSONObject pick = live != null ? live : next;
            return o("advertisement", pick == null ? new JSONObject() : v.ad(pick));
        });
    }

    private JSONObject feedOr501(int id) {
        JSONObject f = s.find("feeds", id);
        if (f == null) throw new ApiError(501, "此内容不存在");
        if (f.optInt("isdelete") == 1) throw new ApiError(502, "此内容已被删除");
        return f;
    }

    private JSONObject topicOr601(int id) {
        JSONObject t = s.find("topics", id);
        if (t == null) throw new ApiError(601, "话题不存在");
        return t;
    }

    private Function<JSONObject, Object> feedView(Req r) {
        return f -> v.feed(f, r.vid());
    }

    private Function<JSONObject, Object> topicView(Req r) {
        return t -> v.topic(t, r.vid());
    }

    /** Hot first: the score of each feed, then newest. */
    private List<JSONObject> byScore(List<JSONObject> feeds) {
        Collections.sort(feeds, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int d = v.score(b) - v.score(a);
                return d != 0 ? d : Long.compare(b.optLong("createtime"), a.optLong("createtime"));
            }
        });
        return feeds;
    }

    private void feeds(StandInServer server) {
        server.on("h/feed/recommendvideo", r -> {
            // Endless: each call goes on where the last one for this user or device stopped.
            List<JSONObject> videos = new ArrayList<JSONObject>();
            for (JSONObject f : v.liveFeeds()) {
                if (Views.hasVideo(f) && f.optInt("ishide") == 0) videos.add(f);
            }
            int count = Math.min(Math.max(1, r.num("count", 10)), videos.size());
            Integer at = s.cursors.get(r.who());
            int pos = at == null ? 0 : at;
            JSONArray arr = new JSONArray();
            for (int i = 0; i < count; i++) arr.put(v.feed(videos.get((pos + i) % videos.size()), r.vid()));
            s.cursors.put(r.who(), videos.isEmpty() ? 0 : (pos + count) % videos.size());
            long now = Store.now();
            for (JSONObject a : s.table("ads")) {
                if (a.optJSONObject("feed") != null && a.optLong("starttime") <= now && now < a.optLong("endtime")) {
                    arr.put(v.ad(a));
                }
            }
            return o("feeds", arr, "size", arr.length());
        });
        server.on("h/feed/hotfeed", r -> {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject f : v.liveFeeds()) {
                if (f.optInt("ishide") == 0) rows.add(f);
            }
            return page(r, "feeds", byScore(rows), feedView(r));
        });
        server.on("h/feed/myfollowvideo", r -> {
            int me = r.login().optInt("id");
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject f : v.liveFeeds()) {
                boolean followed = v.follows(me, f.optInt("authorid"));
                for (int t : ints(f.optJSONArray("topics"))) followed |= v.followsTopic(me, t);
                if (followed && Views.hasVideo(f) && f.optInt("ishide") == 0) rows.add(f);
            }
            return page(r, "feeds", rows, feedView(r));
        });
        server.on("h/feed/myfeedlist", r -> {
            int uid = r.num("userid", r.vid());
            if (s.find("users", uid) == null) throw new ApiError(1004, "用户不存在");
            return page(r, "feeds", v.feedsOf(uid, "video".equals(r.str("type"))), feedView(r));
        });
        server.on("h/feed/get", r -> o("feed", v.feed(feedOr501(r.num("feedid")), r.vid())));
        server.on("h/feed/create", r -> {
            int me = r.login().optInt("id");
            JSONObject video = r.object("video");
            if (video != null && video.optString("url").isEmpty()) video = null;
            if (r.str("title").isEmpty() && r.str("content").isEmpty() && video == null) {
                throw new ApiError(400, "内容不能为空");
            }
            JSONArray topics = new JSONArray();
            for (int id : ints(r.array("topics"))) {
                if (s.find("topics", id) != null) topics.put(id);
            }
            JSONArray tags = new JSONArray();
            for (int id : ints(r.array("tags"))) {
                if (s.find("tags", id) != null) tags.put(id);
            }
            JSONObject f = s.insert("feeds", o("authorid", me, "title", r.str("title"), "content", r.str("content"),
                    "video", video, "cover", r.str("cover"), "coverwidth", r.num("coverwidth"),
                    "coverheight", r.num("coverheight"), "createtime", Store.now(), "topics", topics, "tags", tags,
                    "read", 0, "forward", 0, "ishide", 0));
            return o("feedid", f.optInt("id"), "feed", v.feed(f, me));
        });
        server.on("h/feed/delete", r -> {
            JSONObject f = feedOr501(r.num("feedid"));
            // The app sends no session with this call; when one comes, it must be the author's.
            if (r.viewer != null && r.vid() != f.optInt("authorid")) throw new ApiError(403, "只能删除自己的内容");
            put(f, "isdelete", 1);
            return new JSONObject();
        });
        server.on("h/feed/report", r -> {
            JSONObject f = feedOr501(r.num("feedid"));
            String type = r.str("type");
            if (type.equals("read")) {
                put(f, "read", f.optInt("read") + 1);
                if (r.p.containsKey("played")) {
                    s.insert("plays", o("feedid", f.optInt("id"), "userid", r.vid(), "played", r.num("played"),
                            "duration", r.num("duration"), "time", Store.now()));
                }
            } else if (type.equals("forward")) {
                put(f, "forward", f.optInt("forward") + 1);
            } else {
                throw new ApiError(400, "未知的上报类型");
            }
            return o("read", f.optInt("read"), "forward", f.optInt("forward"));
        });
    }

    private void comments(StandInServer server) {
        server.on("h/comment/list", r -> {
            JSONObject f = feedOr501(r.num("feedid"));
            int replyTo = r.num("replycommentid");
            List<JSONObject> rows = new ArrayList<JSONObject>();
            if (replyTo != 0) {
                // Replies oldest first, as a thread reads.
                rows.addAll(v.replies(replyTo));
            } else {
                for (JSONObject c : v.liveComments(f.optInt("id"))) {
                    if (c.optInt("replycommentid") == 0) rows.add(c);
                }
                Store.sortDesc(rows, "createtime");
            }
            return page(r, "comments", rows, c -> v.comment(c, r.vid(), replyTo == 0));
        });
        server.on("h/comment/create", r -> {
            int me = r.login().optInt("id");
            JSONObject f = feedOr501(r.num("feedid"));
            if (r.str("content").isEmpty() && r.str("image").isEmpty()) throw new ApiError(400, "评论不能为空");
            int root = 0;
            int replyUser = r.num("replyuserid");
            if (r.num("replycommentid") != 0) {
                JSONObject to = s.find("comments", r.num("replycommentid"));
                if (to == null || to.optInt("isdelete") == 1) throw new ApiError(503, "评论不存在");
                // A reply to a reply joins the thread of the first comment.
                root = to.optInt("replycommentid") != 0 ? to.optInt("replycommentid") : to.optInt("id");
                if (replyUser == 0) replyUser = to.optInt("authorid");
            }
            JSONObject c = s.insert("comments", o("feedid", f.optInt("id"), "authorid", me, "content", r.str("content"),
                    "image", r.str("image"), "createtime", Store.now(), "replycommentid", root, "replyuserid", replyUser));
            return o("commentid", c.optInt("id"), "comment", v.comment(c, me, false));
        });
        server.on("h/comment/delete", r -> {
            int me = r.login().optInt("id");
            JSONObject c = s.find("comments", r.num("commentid"));
            if (c == null || c.optInt("isdelete") == 1) throw new ApiError(503, "评论不存在");
            JSONObject f = s.find("feeds", c.optInt("feedid"));
            if (c.optInt("authorid") != me && (f == null || f.optInt("authorid") != me)) {
                throw new ApiError(403, "只能删除自己的评论");
            }
            put(c, "isdelete", 1);
            return new JSONObject();
        });
        server.on("h/comment/upvote", r -> {
            int id = r.num("commentid");
            JSONObject c = s.find("comments", id);
            if (c == null || c.optInt("isdelete") == 1) throw new ApiError(503, "评论不存在");
            return upvote(r, "commentid", id);
        });
        server.on("h/comment/upvotefeed", r -> {
            int id = feedOr501(r.num("feedid")).optInt("id");
            return upvote(r, "feedid", id);
        });
        server.on("h/comment/upvotemelist", r -> {
            int me = r.login().optInt("id");
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject up : s.table("upvotes")) {
                if (up.optInt("userid") == me) continue;
                JSONObject f = s.find("feeds", up.optInt("feedid"));
                JSONObject c = s.find("comments", up.optInt("commentid"));
                if (f != null && f.optInt("authorid") == me && f.optInt("isdelete") == 0
                        || c != null && c.optInt("authorid") == me && c.optInt("isdelete") == 0) {
                    rows.add(up);
                }
            }
            return page(r, "upvotes", Store.sortDesc(rows, "time"), up -> {
                JSONObject out = o("user", v.user(s.find("users", up.optInt("userid")), me), "time", up.optLong("time"));
                if (up.optInt("feedid") != 0) put(out, "feed", v.feed(s.find("feeds", up.optInt("feedid")), me));
                else put(out, "comment", v.comment(s.find("comments", up.optInt("commentid")), me, false));
                return out;
            });
        });
        server.on("h/comment/myupvotelist", r -> {
            int uid = r.num("userid", r.vid());
            List<JSONObject> ups = new ArrayList<JSONObject>();
            for (JSONObject up : s.where("upvotes", "userid", uid)) {
                JSONObject f = s.find("feeds", up.optInt("feedid"));
                if (f != null && f.optInt("isdelete") == 0) ups.add(up);
            }
            return page(r, "feeds", Store.sortDesc(ups, "time"), up -> v.feed(s.find("feeds", up.optInt("feedid")), r.vid()));
        });
        server.on("h/comment/commentmelist", r -> {
            int me = r.login().optInt("id");
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject c : s.table("comments")) {
                JSONObject f = s.find("feeds", c.optInt("feedid"));
                if (c.optInt("isdelete") == 1 || c.optInt("authorid") == me || f == null || f.optInt("isdelete") == 1) continue;
                if (f.optInt("authorid") == me || c.optInt("replyuserid") == me) rows.add(c);
            }
            return page(r, "comments", Store.sortDesc(rows, "createtime"), c -> {
                JSONObject out = v.comment(c, me, false);
                put(out, "feed", v.feed(s.find("feeds", c.optInt("feedid")), me));
                // 0: a comment on my feed, 1: a reply to my comment
                put(out, "type", c.optInt("replyuserid") == me ? 1 : 0);
                return out;
            });
        });
    }

    private JSONObject upvote(Req r, String key, int id) {
        int me = r.login().optInt("id");
        JSONObject row = s.match("upvotes", "userid", me, key, id);
        if (r.num("upvote") == 1 && row == null) s.insert("upvotes", o("userid", me, key, id, "time", Store.now()));
        if (r.num("upvote") == 0 && row != null) s.table("upvotes").remove(row);
        return o("upvote", v.upvotes(key, id));
    }

    /** The words of a search: split at commas and spaces, lower case. */
    private static List<String> words(String text) {
        List<String> out = new ArrayList<String>();
        for (String w : text.toLowerCase(Locale.ROOT).split("[,，\\s]+")) {
            if (!w.isEmpty()) out.add(w);
        }
        return out;
    }

    private static boolean matchesAll(List<String> words, String text) {
        String lower = text.toLowerCase(Locale.ROOT);
        for (String w : words) {
            if (!lower.contains(w)) return false;
        }
        return true;
    }

    private void discover(StandInServer server) {
        StandInServer.Handler searchFeed = r -> {
            List<String> words = words(r.str("word"));
            if (words.isEmpty()) throw new ApiError(400, "请输入搜索内容");
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject f : v.liveFeeds()) {
                if (f.optInt("ishide") == 0 && matchesAll(words, f.optString("title") + " " + f.optString("content").replaceAll("<[^>]*>", ""))) {
                    rows.add(f);
                }
            }
            return page(r, "list", rows, feedView(r));
        };
        server.on("h/discover/searchfeed", searchFeed);
        server.on("h/discover/search", searchFeed);
        server.on("h/discover/searchtopic", r -> {
            // Every word must be in the title, name, description or a tag of the topic.
            List<String> words = words(r.str("word"));
            if (words.isEmpty()) throw new ApiError(400, "请输入搜索内容");
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject t : s.table("topics")) {
                StringBuilder text = new StringBuilder(t.optString("title") + " " + t.optString("name") + " " + t.optString("description"));
                for (int id : ints(t.optJSONArray("tags"))) {
                    JSONObject tag = s.find("tags", id);
                    if (tag != null) text.append(' ').append(tag.optString("title")).append(' ').append(tag.optString("name"));
                }
                if (matchesAll(words, text.toString())) {
                    rows.add(t);
                    put(t, "searchcount", t.optInt("searchcount") + 1);
                }
            }
            return page(r, "list", Store.sortDesc(rows, "hot"), topicView(r));
        });
        server.on("h/discover/searchuser", r -> {
            List<String> words = words(r.str("word"));
            if (words.isEmpty()) throw new ApiError(400, "请输入搜索内容");
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject u : s.table("users")) {
                if (matchesAll(words, u.optString("nickname")) || r.str("word").equals(u.optString("id"))) rows.add(u);
            }
            return page(r, "list", rows, u -> v.user(u, r.vid()));
        });
        server.on("h/discover/recommend", r -> {
            List<JSONObject> byIndex = Store.sortDesc(new ArrayList<JSONObject>(s.table("banners")), "index");
            Collections.reverse(byIndex);
            JSONArray banners = new JSONArray();
            for (JSONObject b : byIndex) banners.put(b);
            JSONArray columns = new JSONArray();
            for (JSONObject c : s.table("columns")) {
                int type = c.optInt("type");
                JSONArray items = new JSONArray();
                for (int id : ints(c.optJSONArray("items"))) {
                    JSONObject row = s.find(type == 3 ? "users" : type == 4 ? "tags" : "topics", id);
                    if (row != null) items.put(type == 3 ? v.user(row, r.vid()) : type == 4 ? v.tag(row) : v.topic(row, r.vid()));
                }
                columns.put(o("id", c.optInt("id"), "title", c.optString("title"), "cover", c.optString("cover"), "type", type, "items", items));
            }
            return o("banner", banners, "columns", columns);
        });
        server.on("h/discover/recommendchannel", r -> {
            JSONArray channels = new JSONArray();
            for (JSONObject c : s.table("channels")) {
                JSONArray topics = new JSONArray();
                JSONArray list = c.optJSONArray("topics");
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject t = s.find("topics", list.optJSONObject(i).optInt("topicid"));
                    if (t != null) topics.put(o("title", list.optJSONObject(i).optString("title"), "topic", v.topic(t, r.vid())));
                }
                channels.put(o("title", c.optString("title"), "topics", topics));
            }
            return o("channels", channels);
        });
        server.on("h/discover/getregistrecommendtaglist", r -> {
            JSONArray list = new JSONArray();
            JSONArray picks = s.config.optJSONArray("registrecommend");
            for (int i = 0; picks != null && i < picks.length(); i++) {
                JSONObject pick = picks.optJSONObject(i);
                if (pick.optInt("type") == 1 && s.find("tags", pick.optInt("id")) != null) {
                    list.put(o("type", 1, "tag", v.tag(s.find("tags", pick.optInt("id")))));
                } else if (pick.optInt("type") == 2 && s.find("topics", pick.optInt("id")) != null) {
                    list.put(o("type", 2, "topic", v.topic(s.find("topics", pick.optInt("id")), r.vid())));
                }
            }
            return o("list", list);
        });
        server.on("h/discover/reportregistrecommendtag", r -> {
            // Chosen tags are counted; chosen topics are followed.
            int me = r.login().optInt("id");
            JSONArray tags = r.array("tags");
            int done = 0;
            for (int i = 0; i < tags.length(); i++) {
                JSONObject pick = tags.optJSONObject(i);
                if (pick == null) continue;
                int id = pick.optInt("id");
                if (pick.optInt("type") == 1 && s.find("tags", id) != null) {
                    if (s.match("usertags", "userid", me, "tagid", id) == null) {
                        s.insert("usertags", o("userid", me, "tagid", id));
                        JSONObject tag = s.find("tags", id);
                        put(tag, "checkcount", tag.optInt("checkcount") + 1);
                    }
                    done++;
                } else if (pick.optInt("type") == 2 && s.find("topics", id) != null) {
                    if (!v.followsTopic(me, id)) s.insert("topicfollows", o("userid", me, "topicid", id, "time", Store.now()));
                    done++;
                }
            }
            return o("count", done);
        });
    }

    private void topics(StandInServer server) {
        server.on("h/topic/feeds", r -> {
            int id = topicOr601(r.num("topicid")).optInt("id");
            // Newest first; new=1 keeps only the last 7 days'.
            long since = r.num("new") == 1 ? Store.now() - 7 * 86400 : Long.MIN_VALUE;
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject f : v.liveFeeds()) {
                if (f.optInt("ishide") == 0 && ints(f.optJSONArray("topics")).contains(id) && f.optLong("createtime") >= since) rows.add(f);
            }
            return page(r, "feeds", rows, feedView(r));
        });
        server.on("h/topic/rankfeeds", r -> {
            int id = topicOr601(r.num("topicid")).optInt("id");
            String rank = r.str("rank");
            long span = rank.equals("daily") ? 86400 : rank.equals("weekly") ? 7 * 86400 : rank.equals("month") ? 30 * 86400 : 0;
            if (span == 0 && !rank.equals("all")) throw new ApiError(400, "未知的排行");
            long since = span == 0 ? Long.MIN_VALUE : Store.now() - span;
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject f : v.liveFeeds()) {
                if (f.optInt("ishide") == 0 && ints(f.optJSONArray("topics")).contains(id) && f.optLong("createtime") >= since) rows.add(f);
            }
            return page(r, "feeds", byScore(rows), feedView(r));
        });
        server.on("h/topic/info", r -> o("topic", v.topic(topicOr601(r.num("topicid")), r.vid())));
        server.on("h/topic/follow", r -> {
            int me = r.login().optInt("id");
            int id = topicOr601(r.num("topicid")).optInt("id");
            JSONObject row = s.match("topicfollows", "userid", me, "topicid", id);
            if (r.num("follow") == 1 && row == null) s.insert("topicfollows", o("userid", me, "topicid", id, "time", Store.now()));
            if (r.num("follow") == 0 && row != null) s.table("topicfollows").remove(row);
            return o("joincount", s.count("topicfollows", "topicid", id));
        });
        server.on("h/topic/create", r -> {
            int me = r.login().optInt("id");
            String title = r.str("title");
            if (title.isEmpty() || title.length() > 30) throw new ApiError(801, "话题创建失败");
            for (JSONObject t : s.table("topics")) {
                if (t.optString("title").equalsIgnoreCase(title)) {
                    throw new ApiError(802, "话题已存在", o("topicid", t.optInt("id"), "topic", v.topic(t, me)));
                }
            }
            JSONObject t = s.insert("topics", o("title", title, "type", r.num("type"), "name", "", "icon", "", "cover", "",
                    "image", "", "description", "", "hot", 0, "recommend", 0, "tags", new JSONArray(), "creatorid", me));
            return o("topicid", t.optInt("id"), "topic", v.topic(t, me));
        });
        server.on("h/topic/followlist", r -> {
            int uid = r.num("userid", r.vid());
            List<JSONObject> follows = Store.sortDesc(s.where("topicfollows", "userid", uid), "time");
            return page(r, "topics", follows, tf -> v.topic(s.find("topics", tf.optInt("topicid")), r.vid()));
        });
        server.on("h/topic/list", r -> page(r, "topics", Store.sortDesc(new ArrayList<JSONObject>(s.table("topics")), "hot"), topicView(r)));
        server.on("h/topic/recommendlist", r -> o("topics", topicList(r, t -> t.optInt("recommend") == 1, "hot", 0)));
        server.on("h/topic/hotsearchlist", r -> o("topics", topicList(r, t -> true, "searchcount", 8)));
        server.on("h/topic/officiallist", r -> o("topics", topicList(r, t -> t.optInt("type") == 4, "hot", 0)));
        server.on("h/topic/publishlist", r -> {
            // Topics to publish into: the ones followed first, then the rest by heat; no game topics.
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject t : Store.sortDesc(new ArrayList<JSONObject>(s.table("topics")), "hot")) {
                if (t.optInt("type") == 1) continue;
                if (v.followsTopic(r.vid(), t.optInt("id"))) rows.add(0, t);
                else rows.add(t);
            }
            JSONArray arr = new JSONArray();
            for (JSONObject t : rows) arr.put(v.topic(t, r.vid()));
            return o("topics", arr);
        });
        server.on("h/tag/list", r -> {
            JSONArray arr = new JSONArray();
            for (JSONObject t : s.table("tags")) arr.put(v.tag(t));
            return o("tags", arr);
        });
        server.on("h/tag/topics", r -> {
            int id = r.num("tagid");
            if (s.find("tags", id) == null) throw new ApiError(602, "标签不存在");
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject t : s.table("topics")) {
                if (ints(t.optJSONArray("tags")).contains(id)) rows.add(t);
            }
            return page(r, "topics", Store.sortDesc(rows, "hot"), topicView(r));
        });
    }

    /** Topics that pass, sorted by key (then heat), at most max (0 = all). */
    private JSONArray topicList(Req r, java.util.function.Predicate<JSONObject> keep, final String key, int max) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject t : Store.sortDesc(new ArrayList<JSONObject>(s.table("topics")), "hot")) {
            if (keep.test(t)) rows.add(t);
        }
        Store.sortDesc(rows, key);
        JSONArray arr = new JSONArray();
        for (JSONObject t : rows) {
            if (max > 0 && arr.length() == max) break;
            arr.put(v.topic(t, r.vid()));
        }
        return arr;
    }
}
