/*
 * Models a locally saved post as an ordered list of items, each either styled text or an image,
 * that can render itself as an HTML fragment. toHtml joins each item's own fragment in list order,
 * so the order of addItem calls is the order on the page. getImages, getFirstImage and getSummary
 * walk the same list to pick out image or text items.
 */
package com.melmerel.android.logic.bean;

import android.text.TextUtils;

import com.facebook.fresco.FrescoParam;

import org.lorralix.util.StringUtil;

import java.util.ArrayList;

/**
 * 本地保存帖子
 */

public class LocalFeedBean {

    /**
     * Each implementation returns a complete block ending in a newline, so blocks can be joined
     * directly.
     */
    public interface LocalFeedItem {
        String toHtml();
    }

    public static class FeedText implements LocalFeedItem {
        String text;
        boolean bold;
        boolean italic;
        /**
         * Values 1, 2 and 3 each select one size class in toHtml; any other value adds no size
         * class.
         */
        int size;

        public FeedText() {

        }

        public FeedText(String text, boolean bold, boolean italic, int size) {
            this.text = text;
            this.bold = bold;
            this.italic = italic;
            this.size = size;
        }

        @Override
        public String toHtml() {
            // Class names are collected with a trailing space each and trimmed once at the end;
            // for example, bold true, italic false and size 2 give class="ftw_700 fts_m".
            String style = "";
            if (bold) {
                style += "ftw_700 ";
            }
            if (italic) {
                style += "ft_i ";
            }
            switch (size) {
                case 1:
                    style += "fts_l ";
                    break;
                case 2:
                    style += "fts_m ";
                    break;
                case 3:
                    style += "fts_s ";
                    break;
            }

            StringBuilder builder = new StringBuilder();
            builder.append("<p");
            // With no flags and an unmatched size the style stays empty, and the paragraph gets no
            // class attribute at all.
            if (!TextUtils.isEmpty(style)) {
                builder.append(" class=\"").append(style.trim()).append("\"");
            }
            builder.append(">").append(StringUtil.toHtmlText(text)).append("</p>\n");
            return builder.toString();
        }
    }

    public static class FeedImg implements LocalFeedItem {
        public String alt;
        public String url;
        public int width;
        public int height;
        /**
         * Neither constructor sets ratio, so it stays -1 unless assigned directly.
         */
        public double ratio = -1;

        public FeedImg() {

        }

        public FeedImg(String alt, String url, int width, int height) {
            this.alt = alt;
            this.url = url;
            this.width = width;
            this.height = height;
        }

        @Override
        public String toHtml() {
            StringBuilder builder = new StringBuilder();
            String css = "w100";
            // An image with an empty url renders as an empty string.
            if (!TextUtils.isEmpty(url)) {
                try {
                    builder.append("<div class=\"img-warp\">");
                    builder.append("<img");
                    if (!TextUtils.isEmpty(css)) {
                        builder.append(" class=\"").append(css).append("\"");
                    }
                    // The trimmed url goes through FrescoParam, and the URI it returns, not the
                    // raw url, becomes the img src.
                    FrescoParam frescoParam = new FrescoParam(url.trim(), FrescoParam.QiniuParam.Z_MIN_L);
                    String uri = frescoParam.getURI();
                    builder.append(" src=\"").append(uri).append("\"/>");
                    builder.append("</div>\n");
                } catch (Exception e) {
                }

            }
            return builder.toString();
        }

    }

    public ArrayList<LocalFeedItem> items = new ArrayList<>();

    public String toHtml() {
        StringBuilder builder = new StringBuilder();
        for (LocalFeedItem item : items) {
            builder.append(item.toHtml());
        }
        return builder.toString();
    }
    public void addItem(LocalFeedItem item){
        items.add(item);
    }

    /**
     * Builds a new list on each call, so adding to the result does not change items.
     */
    public ArrayList<LocalFeedBean.FeedImg> getImages() {
        ArrayList<LocalFeedBean.FeedImg> images = new ArrayList<>();
        for (LocalFeedItem item : items) {
            if(item instanceof LocalFeedBean.FeedImg){
                images.add((LocalFeedBean.FeedImg) item);
            }
        }
        return images;
    }

    /**
     * Joins the trimmed text of every text item with no separator and keeps at most the first 30
     * characters; texts "Hi " and " there" give "Hithere".
     */
    public String getSummary() {
        StringBuilder builder = new StringBuilder();
        for (LocalFeedItem item : items) {
            if(item instanceof LocalFeedBean.FeedText){
                builder.append(((LocalFeedBean.FeedText) item).text.trim());
            }
        }
        return builder.substring(0, builder.length() < 30 ? builder.length() : 30);
    }
    /**
     * Returns the earliest image in list order, or null when the post has no image items.
     */
    public LocalFeedBean.FeedImg getFirstImage() {
        for (LocalFeedItem item : items) {
            if(item instanceof LocalFeedBean.FeedImg){
                return (LocalFeedBean.FeedImg) item;
            }
        }
        return null;
    }
}
