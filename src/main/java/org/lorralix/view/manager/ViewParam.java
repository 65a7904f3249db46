/*
 * Mutable holder for the values passed when opening a page; every field is public and optional,
 * and the constructors set at most the title.
 */
package org.lorralix.view.manager;

/**
 * 打开页面时传给 BaseView 的参数
 */
public class ViewParam {

    /** 页面标题，有标题栏的页面显示它 */
    public String title;

    /** 主要数据 */
    public Object data;

    /** 次要数据 */
    public Object data1;

    /** 位置 */
    public int index;

    /** 自由使用的字符串 */
    public String type;

    public int objectType;

    public ViewParam() {
    }

    public ViewParam(String title) {
        this.title = title;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
