/*
 * Stands in for the app's backend (which can't be had): the web pages the app opens from
 * API_Serviceinfo.getBaseUrl() (feed detail and share pages, the MTN mall and goods, agreement,
 * MTN guide, help, messages), written from the store.
 */
package server;

import org.json.JSONObject;

final class WebPages {
    private final Store s;

    WebPages(StandInServer server) {
        s = server.store;
        server.pages.put("melmerel/detail", (r, id) -> feed(id, ""));
        server.pages.put("melmerel/share/video", (r, id) -> feed(id, "分享视频"));
        server.pages.put("melmerel/share/article", (r, id) -> feed(id, "分享文章"));
        server.pages.put("app/shop", (r, rest) -> {
            if (!rest.isEmpty()) return null;
            StringBuilder sb = new StringBuilder("<h1>MTN商城</h1><ul>");
            for (JSONObject c : s.table("commodities")) {
                sb.append("<li><a href=\"").append(s.base).append("app/shop/goods/").append(c.optInt("id")).append("\">")
                        .append(esc(c.optString("name"))).append("</a> ").append(c.optInt("price")).append(" MTN")
                        .append(c.optInt("stock") > 0 ? "" : "（已兑完）").append("</li>");
            }
            return html("MTN商城", sb.append("</ul>").toString());
        });
        server.pages.put("app/shop/goods", (r, id) -> {
            JSONObject c = s.find("commodities", num(id));
            if (c == null) return null;
            // The page asks the app for the session (AppWebView's "motionmobile" interface) and exchanges.
            return html(c.optString("name"), "<h1>" + esc(c.optString("title")) + "</h1><img src=\"" + c.optString("cover")
                    + "\"/><p>" + c.optInt("price") + " MTN，折扣 " + c.optInt("discount") + "%，剩余 " + c.optInt("stock")
                    + "</p><button onclick=\"var ss=window.motionmobile?motionmobile.getSession():'';"
                    + "fetch('" + s.base + "h/order/exchange?session='+ss,{method:'POST',headers:{'Content-Type':"
                    + "'application/x-www-form-urlencoded'},body:'commodityid=" + c.optInt("id") + "'}).then(function(x){"
                    + "return x.json()}).then(function(j){document.getElementById('r').textContent=j.errno==0?'兑换成功':j.errstr})"
                    + "\">兑换</button><p id=\"r\"></p>");
        });
        server.pages.put("melmerel/agreement", (r, rest) -> html("Motion平台协议",
                "<h1>Motion平台协议</h1><p>使用本应用即表示同意本协议。发布的内容须遵守法律法规，不得含有垃圾营销、不实、有害、违法或淫秽信息。</p>"));
        server.pages.put("app/mobile/strategy", (r, rest) -> {
            StringBuilder sb = new StringBuilder("<h1>MTN攻略</h1><p>每天共分配 ")
                    .append(s.config.optDouble("dailymtn", 0)).append(" MTN，按活跃度(AP)占比分给每个用户。</p><ul>");
            for (JSONObject t : s.table("tasks")) {
                sb.append("<li>").append(esc(t.optString("title"))).append("：+").append(t.optDouble("ap", 0)).append(" AP</li>");
            }
            return html("MTN攻略", sb.append("</ul>").toString());
        });
        server.pages.put("app/mobile/help", (r, rest) -> html("帮助与意见反馈",
                "<h1>帮助</h1><p>视频不能播放：检查网络后下拉刷新。</p><p>如何获得MTN：完成每日任务提高活跃度。</p>"
                        + "<p><a href=\"melmerel://client/msg\">查看消息</a></p>"));
        server.pages.put("client/msg", (r, rest) -> {
            StringBuilder sb = new StringBuilder("<h1>消息</h1><ul>");
            for (JSONObject m : s.table("msgs")) {
                if (m.optInt("touserid") == 0 || m.optInt("touserid") == r.vid() && r.vid() != 0) {
                    sb.append("<li><b>").append(esc(m.optString("title"))).append("</b> ").append(esc(m.optString("content"))).append("</li>");
                }
            }
            return html("消息", sb.append("</ul>").toString());
        });
    }

    private String feed(String id, String heading) {
        JSONObject f = s.find("feeds", num(id));
        if (f == null || f.optInt("isdelete") == 1) return null;
        JSONObject author = s.find("users", f.optInt("authorid"));
        String video = Views.hasVideo(f) ? "<video src=\"" + f.optJSONObject("video").optString("url") + "\" poster=\""
                + f.optString("cover") + "\" controls></video>" : "";
        return html(f.optString("title"), (heading.isEmpty() ? "" : "<p>" + heading + "</p>") + "<h1>" + esc(f.optString("title"))
                + "</h1><p>" + esc(author == null ? "" : author.optString("nickname")) + " · 阅读 " + f.optInt("read") + "</p>"
                + video + f.optString("content") + "<p><a href=\"melmerel://client/feed/" + f.optInt("id") + "\">在应用中打开</a></p>");
    }

    private static int num(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
    }
}
