/*
 * One tag: a type, display text, a mutable selected flag that TagCells flips on click, and
 * optional attached data.
 */
package org.lorralix.widget.tagcells;

/**
 * 一个标签
 */
public class TagObj {

    /** 0 普通；其它值由使用者约定 */
    public int type;
    public String text;
    public boolean selected;
    /** 附带的数据（TopicBean、TagBean …） */
    public Object data;

    public TagObj(int type, String text, boolean selected, Object data) {
        this.type = type;
        this.text = text;
        this.selected = selected;
        this.data = data;
    }

    /**
     * Copies each field. The data object is shared, not cloned.
     */
    public TagObj(TagObj obj) {
        this(obj.type, obj.text, obj.selected, obj.data);
    }
}
