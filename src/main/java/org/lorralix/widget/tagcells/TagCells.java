/*
 * Shows a list of TagObj as a flow of TextView children. setTags or setTagviewBuilder rebuilds one
 * child per tag. onMeasure places the children left to right with gaps, wraps to a new line when
 * the next one will not fit, and records each offset in lefts and tops. onLayout applies those
 * offsets plus padding. A click flips the tag's selected flag when selection is enabled, then
 * tells the select and click listeners.
 */
package org.lorralix.widget.tagcells;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmerel.android.R;

import org.lorralix.util.PhoneUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签流式布局：一行排满换行（singleline 时只排一行）。
 * 可选中时点击切换标签的选中状态并通知 OnItemSelectListener；点击都会通知 TagOnClickListener。
 */
public class TagCells extends ViewGroup implements View.OnClickListener {

    /**
     * 选中状态变化
     */
    public interface OnItemSelectListener {
        /**
         * Called after obj.selected and the view's selected state have already been flipped, so
         * obj shows the new state.
         */
        void onItemSelect(TagCells cells, View view, int position, TagObj obj);
    }

    /**
     * 自定义标签 View
     */
    public interface TagviewBuilder {

        /** 标签高度(px) */
        int getTagHeight();

        /**
         * Called once per tag in buildTagViews, before bindTagView on the same view.
         */
        TextView createTagView(int position);

        /**
         * 绑定数据
         * @return 标签宽度(px)
         */
        int bindTagView(TextView tagView, TagObj tag, int position);

        /** 标签已放到 (left, top, right, bottom) */
        void onTagLayout(TextView tagView, int position, int left, int top, int right, int bottom);
    }

    /**
     * Replaced, not changed in place, by setTags. getTags returns this live list, so selection
     * flips made by clicks show in it.
     */
    private ArrayList<TagObj> tags = new ArrayList<TagObj>();
    /**
     * Gap in px between tags on one line. divideVertical is the gap between lines. Both default to
     * 8dp.
     */
    private int divideHorizontal;
    private int divideVertical;
    /**
     * When true, tags that do not fit on the first line are hidden, not wrapped.
     */
    private boolean singleLine;
    /**
     * setOnItemSelectListener also sets this to true.
     */
    private boolean selectable;

    private TagviewBuilder tagviewBuilder;
    private TagOnClickListener tagClickListener;
    private OnItemSelectListener itemSelectListener;

    /**
     * These arrays run in parallel with the children by index and are reallocated in
     * buildTagViews. tagWidths is filled only on the builder path. A left of -1 marks a hidden
     * tag.
     */
    private int[] tagWidths = new int[0];
    private int[] lefts = new int[0];
    private int[] tops = new int[0];

    public TagCells(Context context) {
        this(context, null);
    }

    public TagCells(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8dp in pixels, used for each gap that the XML leaves out.
        int def = PhoneUtil.dip2px(8, context);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagCells);
        divideHorizontal = a.getDimensionPixelSize(R.styleable.TagCells_divide_horizontal, def);
        divideVertical = a.getDimensionPixelSize(R.styleable.TagCells_divide_vertical, def);
        singleLine = a.getBoolean(R.styleable.TagCells_singleline, false);
        a.recycle();
    }

    /**
     * 设置标签；元素是 TagObj，或任意对象（按其文字生成普通标签）
     */
    public void setTags(List<?> list) {
        ArrayList<TagObj> objs = new ArrayList<TagObj>();
        if (list != null) {
            for (Object o : list) {
                // Any other element becomes a type 0, unselected tag with no data. A null element
                // becomes a tag that reads "null", because String.valueOf is given an Object.
                objs.add(o instanceof TagObj ? (TagObj) o : new TagObj(0, String.valueOf(o), false, null));
            }
        }
        tags = objs;
        buildTagViews();
    }

    public ArrayList<TagObj> getTags() {
        return tags;
    }

    public ArrayList<TagObj> getSelectedTags() {
        ArrayList<TagObj> list = new ArrayList<TagObj>();
        for (TagObj t : tags) {
            if (t.selected) {
                list.add(t);
            }
        }
        return list;
    }

    public boolean hasTags() {
        return !tags.isEmpty();
    }

    public void clearTags() {
        // setTags(null) leaves an empty list and removes every child view.
        setTags(null);
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setOnTagClickListener(TagOnClickListener listener) {
        tagClickListener = listener;
    }

    /**
     * 监听选中，同时让标签可以选中
     */
    public void setOnItemSelectListener(OnItemSelectListener listener) {
        itemSelectListener = listener;
        // Turns selection on. A later setSelectable(false) turns it off again while the listener
        // stays set.
        selectable = true;
    }

    public void setTagviewBuilder(TagviewBuilder builder) {
        tagviewBuilder = builder;
        // Rebuilds the current tags so they use the new builder. Passing null goes back to the
        // default views.
        buildTagViews();
    }

    private void buildTagViews() {
        // Old children go first, so child i again matches tags.get(i) and slot i of each array.
        removeAllViews();
        int n = tags.size();
        tagWidths = new int[n];
        lefts = new int[n];
        tops = new int[n];
        for (int i = 0; i < n; i++) {
            TagObj tag = tags.get(i);
            TextView view;
            if (tagviewBuilder != null) {
                view = tagviewBuilder.createTagView(i);
                // This width is later used as the exact measured width. On the default path
                // tagWidths[i] stays 0 and is not read.
                tagWidths[i] = tagviewBuilder.bindTagView(view, tag, i);
            } else {
                view = createDefaultTagView();
                view.setText(tag.text);
            }
            view.setSelected(tag.selected);
            view.setOnClickListener(this);
            addView(view);
        }
    }

    /**
     * Default tag: 10dp by 4dp padding, 13dp text centered on one line, with color and background
     * from state lists so the selected state can show.
     */
    private TextView createDefaultTagView() {
        TextView tv = new TextView(getContext());
        int h = PhoneUtil.dip2px(10, getContext());
        int v = PhoneUtil.dip2px(4, getContext());
        tv.setPadding(h, v, h, v);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        tv.setTextColor(getResources().getColorStateList(R.color.tag_cells_item_text));
        tv.setBackgroundResource(R.drawable.tag_cells_item_bg);
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine();
        return tv;
    }

    @Override
    public void onClick(View v) {
        int position = indexOfChild(v);
        // Guards a view that is not a child (-1) or a position with no tag.
        if (position < 0 || position >= tags.size()) {
            return;
        }
        TagObj tag = tags.get(position);
        if (selectable) {
            // Flipped before the listeners run, so both the select and the click callback see the
            // new state.
            tag.selected = !tag.selected;
            v.setSelected(tag.selected);
            if (itemSelectListener != null) {
                itemSelectListener.onItemSelect(this, v, position, tag);
            }
        }
        if (tagClickListener != null) {
            // Runs on every click, whether or not selection is on. The cast holds because
            // buildTagViews adds only TextViews.
            tagClickListener.onTagClick(tag, (TextView) v, position);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit every tag goes on one line.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, lineHeight = 0, usedWidth = 0;
        boolean full = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (tagviewBuilder != null) {
                // Builder tags get exactly the width from bindTagView and the builder's height.
                child.measure(MeasureSpec.makeMeasureSpec(tagWidths[i], MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(tagviewBuilder.getTagHeight(), MeasureSpec.EXACTLY));
            } else {
                // Default tags are at most the content width. Math.max keeps the spec from going
                // negative when padding is wider than the view.
                child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, maxWidth), MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // x > 0 means the first tag of a line is always placed, even if it is wider than
            // maxWidth. Example: maxWidth 300, gap 8, widths 120, 120, 100: the tags sit at 0 and
            // 128, x reaches 256, and 256+100 > 300 wraps the third tag.
            if (!full && x > 0 && x + w > maxWidth) {
                if (singleLine) {
                    // Once full is set it stays set, so every later tag is hidden as well, even a
                    // smaller one that would fit.
                    full = true;
                } else {
                    x = 0;
                    // The next line's top is this line's top plus its tallest tag plus the
                    // vertical gap.
                    y += lineHeight + divideVertical;
                    lineHeight = 0;
                }
            }
            if (full) {
                // 单行放不下的不显示
                lefts[i] = -1;
                continue;
            }
            lefts[i] = x;
            tops[i] = y;
            x += w + divideHorizontal;
            // The trailing gap after the last tag is left out of the used width.
            usedWidth = Math.max(usedWidth, x - divideHorizontal);
            lineHeight = Math.max(lineHeight, h);
        }
        // An exact width is kept as given. Otherwise the width of the widest line plus padding is
        // resolved against the spec.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        // Height is the last line's top plus its tallest tag plus padding. With no tags it is
        // padding only.
        int height = resolveSize(y + lineHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (lefts[i] < 0) {
                // Hidden tags are collapsed to zero size at the origin.
                child.layout(0, 0, 0, 0);
                continue;
            }
            // Offsets from onMeasure are relative to the content area, so padding is added here.
            int left = getPaddingLeft() + lefts[i];
            int top = getPaddingTop() + tops[i];
            int right = left + child.getMeasuredWidth();
            int bottom = top + child.getMeasuredHeight();
            child.layout(left, top, right, bottom);
            if (tagviewBuilder != null) {
                // Reports the final box, in this view's coordinates, after the child is laid out.
                tagviewBuilder.onTagLayout((TextView) child, i, left, top, right, bottom);
            }
        }
    }
}
