/*
 * Lets the user compose a post as a vertical run of text boxes and images, style each text box,
 * attach tags and topics, and publish it. Text boxes and image items share one content layout;
 * each image item is followed by its own text box, and empty neighbouring boxes are merged away
 * whenever an image is deleted. The focus listener keeps focusedEditText pointing at the last
 * focused box, and the style buttons, image insertion and size popup all act on that box.
 * Publishing walks the content children into a LocalFeedBean, uploads each image still lacking a
 * URL one after another through QiniuMgr, then builds a FeedBean with tags and topics and sends it
 * through API_Feed. init must run before onShow and before any text box is created, because it
 * binds the views and turns the text sizes from dp into pixels.
 */
package com.melmerel.android.view.publish;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.melmerel.android.R;
import com.melmerel.android.dialog.ChooseImageDialog;
import com.melmerel.android.dialog.LoadingDialog;
import com.melmerel.android.logic.QiniuMgr;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.logic.api.API_Feed;
import com.melmerel.android.logic.bean.FeedBean;
import com.melmerel.android.logic.bean.LocalFeedBean;
import com.melmerel.android.logic.bean.TagBean;
import com.melmerel.android.logic.bean.TopicBean;
import com.melmerel.android.view.ViewGT;
import com.melmerel.android.view.search.ChooseTopicOfficialView;
import com.qiniu.android.http.ResponseInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.log.DLOG;
import org.lorralix.log.UMConstant;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.DMImageTool;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.UiUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.RoundFrameLayout;
import org.lorralix.widget.ToastHelper;
import org.lorralix.widget.cobe.ChooseImageFeature;
import org.lorralix.widget.tagcells.TagCells;
import org.lorralix.widget.tagcells.TagObj;
import org.lorralix.widget.tagcells.TagOnClickListener;

/**
 * A BaseView screen whose publish button, tag area, image button and popup toggle all route
 * through the single onClick below, while styling goes through styleClickListener.
 */
public class FeedCreateView extends BaseView implements View.OnClickListener {
    public FeedCreateView(Context context, ViewParam param) {
        super(context, param);
    }

    /**
     * Wraps one inflated image item and is stored as that item's view tag, so publishFeed can tell
     * image items from text boxes by checking the tag type.
     */
    class ImgHolder {
        /**
         * Local source of the image; loadImage sets it and publishFeed copies it into the FeedImg.
         */
        public String imagePath;
        public String imageUrl;
        /**
         * Pixel size read from the file; it stays 0 when the size cannot be read, and publishFeed
         * passes it on as the cover size.
         */
        public int imageWidth;
        public int imageHeight;
        private FrescoImageView imageView;
        private ImageView deleteButton;
        View itemView;

        public ImgHolder(View itemView) {
            super();
            this.itemView = itemView;
            bindViews(itemView);
            // publishFeed and the delete handler rely on this tag pointing back at the holder.
            itemView.setTag(this);
        }

        private void bindViews(View itemView) {
            imageView = (FrescoImageView) itemView.findViewById(R.id.iv_img);
            deleteButton = (ImageView) itemView.findViewById(R.id.btn_delete);
        }

        /**
         * Must be called after itemView has been added to a parent, since the view was inflated
         * with a null root and its layout params only exist once addView has given them.
         */
        public void loadImage(String path) {
            imagePath = path;
            Point point = DMImageTool.getImageSize(imagePath);
            // A zero or unreadable size leaves the layout params untouched, which also avoids
            // dividing by zero in the ratio.
            if (point != null && point.y != 0 && point.x != 0) {
                imageWidth = point.x;
                imageHeight = point.y;
                float width = imageWidth;
                float height = imageHeight;
                float ratio = width * 1f / height;
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
                // Landscape or square images fill the width, so the height is width over ratio;
                // e.g. 1200x800 gives ratio 1.5, and on a 1080 px screen the height is 720.
                if (imageWidth >= imageHeight) {
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = (int) (screenWidth / ratio);
                } else {
                    // Portrait images get a square-screen height and a proportional width; e.g.
                    // 600x1200 gives ratio 0.5, so the item is 540 wide and 1080 tall. The 0.1
                    // floor stops very tall images from shrinking to a sliver.
                    if (ratio < 0.1f) ratio = 0.1f;
                    params.height = screenWidth;
                    params.width = (int) (ratio * params.height);
                }

                params.topMargin = PhoneUtil.dip2px(15f, getContext());
                itemView.setLayoutParams(params);
            }
            // Loading is started even when the size could not be read; only the layout sizing is
            // skipped.
            FrescoImageHelper.getImage(imagePath, FrescoParam.QiniuParam.Z_MAX_L, imageView);

            deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the tag first means the detached view can no longer be read as an
                    // image item.
                    itemView.setTag(null);
                    ViewGroup p = (ViewGroup) itemView.getParent();
                    p.removeView(itemView);
                    // Removing an image leaves the text box before it and the one after it side by
                    // side, so empty boxes are dropped to keep one box between images.
                    removeEmptyEditTexts();
                }
            });
        }
    }

    /**
     * Containers for the three groups of chosen tags and topics; tagClassEditListener shows or
     * hides each one to match its cells.
     */
    RelativeLayout tagClassLayout, topicLayout, officialTopicLayout;
    RelativeLayout tagAddLayout;
    private TextView titleView, hintView;
    TagCells selectedTagCells;
    private RelativeLayout selectedTagLayout;
    LinearLayout contentLayout;
    private TextView tagClassHint, topicHint;
    TagCells tagClassCells, topicCells, officialTopicCells;
    ScrollView scrollView;
    private ImageView addImageButton, addTopicButton, addTagButton, addOfficialTopicButton;
    private ImageView boldButton, italicButton;
    ImageView smallSizeButton, mediumSizeButton, largeSizeButton;
    private RoundFrameLayout popupFrame;
    private RelativeLayout popupMask;
    private View popupAnchor;
    private View headerView;
    private ImageView backButton, closeButton;
    private TextView headerTitle, publishButton;
    private LinearLayout headerActions;
    /**
     * Screen width in pixels, set in init and used for image sizing and popup placement.
     */
    int screenWidth;
    /**
     * Topics chosen through the topic picker or passed in the view parameter; the first entries
     * sent as topics in submitFeed.
     */
    ArrayList<TagObj> selectedTags;
    LoadingDialog loadingDialog;

    /**
     * Creates a single non-cancelable dialog on first use and reuses it. The message is reset on
     * every show because the upload and submit steps overwrite it.
     */
    void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext(), "正在处理...");
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.setMessage("正在处理...");

        loadingDialog.show();
    }

    void hideLoading() {
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    /**
     * Builds a text box that starts at normalTextSize, which is only in pixels once init has
     * converted it. Registering focusListener is what lets styling and image insertion find this
     * box.
     */
    final EditText createEditText() {
        EditText editText = new EditText(getContext());
        int lineHeight = PhoneUtil.dip2px(15f, getContext());
        editText.setPadding(0, PhoneUtil.dip2px(15f, getContext()), 0, 0);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
        editText.setTextColor(0xFF333333);
        // A minimum of three 15 dp lines keeps an empty box tall enough to tap.
        editText.setMinHeight(lineHeight * 3);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setOnFocusChangeListener(focusListener);
        // set cursor color
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(editText, R.drawable.shape_cursor_orange);
        } catch (Exception ignored) {
        }
        return editText;
    }

    /**
     * The item is inflated without a parent, so its layout params are null until a caller adds it
     * to contentLayout.
     */
    final ImgHolder createImgHolder() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_feed_detail_img, null);
        return new ImgHolder(view);
    }

    /**
     * Hides the selected-topic row when the list is null or empty.
     */
    final void updateSelectedTagVisibility() {
        if (selectedTags != null && selectedTags.size() > 0) {
            selectedTagLayout.setVisibility(View.VISIBLE);
        } else {
            selectedTagLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The add-tag row shows when any one of the three tag groups holds at least one tag.
     */
    final void updateTagAddVisibility() {
        boolean show = tagClassCells.hasTags() || topicCells.hasTags() || officialTopicCells.hasTags();
        if (!show) {
            tagAddLayout.setVisibility(GONE);
        } else {
            tagAddLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * These start in dp and init overwrites them with pixel values. Text size is later compared
     * against them with ==, so a box's size is only recognised if it was set to exactly one of
     * these values in pixels.
     */
    int largeTextSize = 30, mediumTextSize = 25, smallTextSize = 20, normalTextSize = 15;
    /**
     * Only records a box when it gains focus; losing focus does not clear focusedEditText, so it
     * keeps pointing at the last focused box until removeEmptyEditTexts removes that box.
     */
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                if (view instanceof EditText) {
                    focusedEditText = (EditText) view;
                }
            }
        }
    };

    /**
     * Tapping a selected topic removes it from selectedTags and redraws the row; the same list
     * instance is handed back to the cells.
     */
    TagOnClickListener tagClickListener = new TagOnClickListener() {
        @Override
        public void onTagClick(TagObj tagObj, TextView v, int pos) {
            selectedTags.remove(tagObj);
            selectedTagCells.setTags(selectedTags);
            updateSelectedTagVisibility();
        }
    };

    /**
     * Draws the selected-topic chips, with an icon for topic types 1 and 2 and the text prefixed
     * by '#'.
     */
    TagCells.TagviewBuilder tagViewBuilder = new TagCells.TagviewBuilder() {
        int h = PhoneUtil.dip2px(20f, getContext());
        int p = PhoneUtil.dip2px(2f, getContext());
        int iconW = PhoneUtil.dip2px(14f, getContext());

        @Override
        public int getTagHeight() {
            return h;
        }

        @Override
        public TextView createTagView(int viewType) {
            TextView tv = new TextView(getContext());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tv.setTextColor(0xFF666666);
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine();
            tv.setCompoundDrawablePadding(p);
            return tv;
        }

        @Override
        public int bindTagView(TextView textView, TagObj tag, int pos) {
            int w = 0;
            // Assumes every tag in these cells carries a TopicBean; any other data type throws
            // ClassCastException.
            TopicBean bean = (TopicBean) tag.data;
            if (bean.type == 1) {
                w = iconW;
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_topic_flag, 0);
            } else if (bean.type == 2) {
                w = iconW;
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_content_flag, 0);
            }

            String text = "#" + tag.text;

            textView.setText(StringUtil.highlightKeyword(text, "#", "#666666"));

            return w + (int) (textView.getPaint().measureText(text) + textView.getPaddingLeft() + textView.getPaddingRight()) + p;
        }

        @Override
        public void onTagLayout(TextView textView, int pos, int i, int i1, int i2, int i3) {
        }
    };

    /**
     * Tapping a tag in any of the three groups reopens the tag editor by simulating a click on the
     * add-tag row, rather than removing the tag in place.
     */
    TagOnClickListener tagRemoveListener = new TagOnClickListener() {
        @Override
        public void onTagClick(TagObj obj, TextView v, int pos) {
            tagAddLayout.performClick();
        }
    };

    /**
     * Changes the focused box's typeface or size, then syncs all style button icons to it. Nothing
     * happens when no box has had focus yet.
     */
    View.OnClickListener styleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Debounces repeated taps so a double tap does not flip a style twice.
            if (ClickUtil.isFastClick()) return;

            switch (view.getId()) {
                // Toggles bold but keeps the current italic state: NORMAL goes to BOLD, ITALIC to
                // BOLD_ITALIC, and back again.
                case R.id.btn_bold:
                    if (focusedEditText != null) {
                        boolean isItalic = focusedEditText.getTypeface().isItalic();
                        int style = Typeface.NORMAL;
                        if (!focusedEditText.getTypeface().isBold()) {
                            style = isItalic ? Typeface.BOLD_ITALIC : Typeface.BOLD;
                        } else {
                            style = isItalic ? Typeface.ITALIC : Typeface.NORMAL;
                        }
                        Typeface typeface = Typeface.defaultFromStyle(style);
                        focusedEditText.setTypeface(typeface);
                    }
                    break;
                // Toggles italic but keeps the bold state, mirroring the bold case.
                case R.id.btn_italic:
                    if (focusedEditText != null) {
                        boolean isItalic = focusedEditText.getTypeface().isItalic();
                        boolean isBold = focusedEditText.getTypeface().isBold();
                        int style = Typeface.NORMAL;
                        if (!isItalic) {
                            style = isBold ? Typeface.BOLD_ITALIC : Typeface.ITALIC;
                        } else {
                            style = isBold ? Typeface.BOLD : Typeface.NORMAL;
                        }
                        Typeface typeface = Typeface.defaultFromStyle(style);
                        focusedEditText.setTypeface(typeface);
                    }
                    break;
                // Each size button toggles: if the box already has that button's size, it goes
                // back to normalTextSize; otherwise it takes that size and the other two button
                // icons are reset.
                case R.id.btn_small:
                    if (focusedEditText != null) {
                        if (focusedEditText.getTextSize() == largeTextSize) {
                            smallSizeButton.setImageResource(R.drawable.ic_edit_small_normal);
                            focusedEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
                        } else {
                            smallSizeButton.setImageResource(R.drawable.ic_edit_small_selected);
                            focusedEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeTextSize);
                            mediumSizeButton.setImageResource(R.drawable.ic_edit_medium_normal);
                            largeSizeButton.setImageResource(R.drawable.ic_edit_large_normal);
                        }
                    }
                    break;
                case R.id.btn_medium:
                    if (focusedEditText != null) {
                        if (focusedEditText.getTextSize() == mediumTextSize) {
                            mediumSizeButton.setImageResource(R.drawable.ic_edit_medium_normal);
                            focusedEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
                        } else {
                            mediumSizeButton.setImageResource(R.drawable.ic_edit_medium_selected);
                            focusedEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumTextSize);
                            smallSizeButton.setImageResource(R.drawable.ic_edit_small_normal);
                            largeSizeButton.setImageResource(R.drawable.ic_edit_large_normal);
                        }
                    }
                    break;
                case R.id.btn_large:
                    if (focusedEditText != null) {
                        if (focusedEditText.getTextSize() == smallTextSize) {
                            largeSizeButton.setImageResource(R.drawable.ic_edit_large_normal);
                            focusedEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
                        } else {
                            largeSizeButton.setImageResource(R.drawable.ic_edit_large_selected);
                            focusedEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
                            smallSizeButton.setImageResource(R.drawable.ic_edit_small_normal);
                            mediumSizeButton.setImageResource(R.drawable.ic_edit_medium_normal);
                        }
                    }
                    break;
            }
            // The switch sets icons per case, but this resync from the box's actual typeface and
            // size is what leaves the buttons in their final state.
            if (focusedEditText != null) updateStyleButtons(focusedEditText);
        }
    };

    /**
     * Highlights bold and italic from the box's typeface and at most one size button from an exact
     * pixel match; a null box or normal size leaves every icon unselected.
     */
    void updateStyleButtons(EditText editText) {
        if (editText != null && editText.getTypeface().isBold()) {
            boldButton.setImageResource(R.drawable.ic_edit_bold_selected);
        } else {
            boldButton.setImageResource(R.drawable.ic_edit_bold_normal);
        }
        if (editText != null && editText.getTypeface().isItalic()) {
            italicButton.setImageResource(R.drawable.ic_edit_italic_selected);
        } else {
            italicButton.setImageResource(R.drawable.ic_edit_italic_normal);
        }
        if (editText != null && editText.getTextSize() == largeTextSize) {
            smallSizeButton.setImageResource(R.drawable.ic_edit_small_selected);
            mediumSizeButton.setImageResource(R.drawable.ic_edit_medium_normal);
            largeSizeButton.setImageResource(R.drawable.ic_edit_large_normal);
        } else if (editText != null && editText.getTextSize() == mediumTextSize) {
            smallSizeButton.setImageResource(R.drawable.ic_edit_small_normal);
            mediumSizeButton.setImageResource(R.drawable.ic_edit_medium_selected);
            largeSizeButton.setImageResource(R.drawable.ic_edit_large_normal);
        } else if (editText != null && editText.getTextSize() == smallTextSize) {
            smallSizeButton.setImageResource(R.drawable.ic_edit_small_normal);
            mediumSizeButton.setImageResource(R.drawable.ic_edit_medium_normal);
            largeSizeButton.setImageResource(R.drawable.ic_edit_large_selected);
        } else {
            smallSizeButton.setImageResource(R.drawable.ic_edit_small_normal);
            mediumSizeButton.setImageResource(R.drawable.ic_edit_medium_normal);
            largeSizeButton.setImageResource(R.drawable.ic_edit_large_normal);
        }
    }

    /**
     * The box that style changes and image insertion target; it may be null before any box is
     * focused or after it is removed.
     */
    EditText focusedEditText;

    /**
     * Scans adjacent pairs of text boxes and drops one empty box from each pair: the first if it
     * is empty, otherwise the second if that one is empty. For example, ["", "a"] drops the first
     * and ["a", ""] drops the second. Two non-empty boxes stay.
     */
    final void removeEmptyEditTexts() {
        List<View> removedChilds = new ArrayList<>();
        int childCount = contentLayout.getChildCount();
        // Views are only collected during the scan, so indices stay stable against the original
        // child count; getChildAtIndex returns null for i + 1 past the end.
        for (int i = 0; i < childCount; i++) {
            View child = getChildAtIndex(i);
            if (child == null) continue;
            if (child instanceof EditText) {
                View nextChild = getChildAtIndex(i + 1);
                if (nextChild != null && nextChild instanceof EditText) {
                    EditText e = (EditText) child;
                    EditText ne = (EditText) nextChild;
                    if (TextUtils.isEmpty(e.getText().toString())) {
                        removedChilds.add(child);
                    } else if (TextUtils.isEmpty(ne.getText().toString())) {
                        removedChilds.add(nextChild);
                    }
                }
            }
        }

        for (View view : removedChilds) {
            // Clears the reference so style and insert actions do not target a detached box.
            if (view == focusedEditText) {
                focusedEditText = null;
            }
            contentLayout.removeView(view);
        }
    }

    /**
     * Turns the content children, in order, into LocalFeedBean items: non-empty text with its
     * style, and image items from their holders. Then it either uploads images or submits straight
     * away.
     */
    private void publishFeed() {
        LocalFeedBean localFeedBean = new LocalFeedBean();
        int childCount = contentLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            try {
                View view = getChildAtIndex(i);
                if (view == null) continue;
                if (view instanceof EditText) {
                    EditText editText = (EditText) view;
                    if (!TextUtils.isEmpty(editText.getText().toString())) {
                        String content = editText.getText().toString();
                        boolean isBold = editText.getTypeface().isBold();
                        boolean isItalic = editText.getTypeface().isItalic();
                        // The size is stored as a code: large 1, medium 2, small 3, and 0 for
                        // normal or any size that matches none of them exactly.
                        int size = (int) editText.getTextSize();
                        int textSize = 0;
                        if (size == largeTextSize) {
                            textSize = 1;
                        } else if (size == mediumTextSize) {
                            textSize = 2;
                        } else if (size == smallTextSize) {
                            textSize = 3;
                        }
                        localFeedBean.addItem(new LocalFeedBean.FeedText(content, isBold, isItalic, textSize));
                    }
                } else if (view.getTag() != null && view.getTag() instanceof ImgHolder) {
                    ImgHolder holder = (ImgHolder) view.getTag();
                    localFeedBean.addItem(new LocalFeedBean.FeedImg(holder.imagePath, holder.imageUrl, holder.imageWidth, holder.imageHeight));
                }
            } catch (Exception e) {
                // One failing child is logged and skipped, so the rest of the content is still
                // collected.
                e.printStackTrace();
            }
        }
        // Nothing is sent when every text box is empty and there are no images.
        if (localFeedBean == null || localFeedBean.items == null || localFeedBean.items.size() <= 0) {
            ToastHelper.show("没有输入内容");
        } else {
            showLoading();
            try {
                ArrayList<LocalFeedBean.FeedImg> imageList = localFeedBean.getImages();
                if (imageList != null && imageList.size() > 0) {
                    // The upload cursor is reset here because it is a field that keeps its value
                    // from an earlier attempt.
                    uploadIndex = 0;
                    uploadImages(localFeedBean, imageList);
                } else {
                    submitFeed(localFeedBean);
                }
            } catch (Exception e) {
                hideLoading();
            }
        }
    }

    int uploadIndex = 0;

    /**
     * Uploads images one at a time, starting at uploadIndex, and calls itself from each upload
     * callback to move on. It calls submitFeed only after the last image has a URL. Images that
     * already have a URL are skipped without a network call.
     */
    void uploadImages(LocalFeedBean localFeedBean, ArrayList<LocalFeedBean.FeedImg> imageList) {
        LocalFeedBean.FeedImg img = imageList.get(uploadIndex);
        if (!StringUtil.isEmpty(img.url)) {
            if (uploadIndex + 1 < imageList.size()) {
                uploadIndex++;
                uploadImages(localFeedBean, imageList);
            } else {
                submitFeed(localFeedBean);
            }
        } else {
            if (loadingDialog != null) {
                // Progress is shown as a 1-based count, e.g. the second of three images shows 2/3.
                loadingDialog.setMessage("上传图片 " + (uploadIndex + 1) + "/" + imageList.size());
            }
            // img.alt is what gets passed as the upload source and key.
            QiniuMgr.upload(img.alt, QiniuMgr.Account_Motion.FEED, new QiniuMgr.QiniuUploadListener(img.alt, true) {
                @Override
                public void onProgress(double v) {
                    img.ratio = v;
                }

                @Override
                public void onComplete(String url, ResponseInfo info) {
                    try {
                        if (!StringUtil.isEmpty(url)) {
                            img.url = url;
                            if (uploadIndex + 1 < imageList.size()) {
                                uploadIndex++;
                                uploadImages(localFeedBean, imageList);
                            } else {
                                submitFeed(localFeedBean);
                            }
                        } else {
                            // A failed upload marks the image with ratio -1, logs an event, hides
                            // the dialog and stops the chain, so the feed is not submitted.
                            img.ratio = -1;
                            DLOG.onEvent(UMConstant.PublicFeed, "fail_img");
                            hideLoading();
                        }
                    } catch (Exception e) {
                        hideLoading();
                    }

                }
            });
        }
    }

    /**
     * Builds the server FeedBean from the uploaded content and sends it. The loading dialog is
     * hidden on every path that ends: success, error code, or exception.
     */
    public void submitFeed(LocalFeedBean localFeedBean) {
        try {
            if (loadingDialog != null) loadingDialog.setMessage("提交内容...");

            FeedBean feedBean = new FeedBean();
            // Title and body are both derived from the local items, and the body is sent as HTML.
            feedBean.title = localFeedBean.getSummary();
            feedBean.content = localFeedBean.toHtml();

            // The first image, if any, supplies the cover URL, its source in extra, and its size.
            LocalFeedBean.FeedImg firstImage = localFeedBean.getFirstImage();
            if (firstImage != null) {
                feedBean.cover = firstImage.url;
                feedBean.extra = firstImage.alt;
                feedBean.coverWidth = firstImage.width;
                feedBean.coverHeight = firstImage.height;
            }
            // Topics are sent in this order: selected topics first, then official topics, then
            // regular topics. tags is only assigned when the tag group is non-empty.
            feedBean.topics = new ArrayList<>();
            if (selectedTags != null && selectedTags.size() > 0) {
                for (TagObj tagObj : selectedTags) {
                    TopicBean bean = (TopicBean) tagObj.data;
                    feedBean.topics.add(bean);
                }
            }

            ArrayList<TagObj> tagClassList = tagClassCells.getTags();
            if (tagClassList != null && tagClassList.size() > 0) {
                feedBean.tags = new ArrayList<>();
                for (TagObj tagObj : tagClassList) {
                    // Tag cells carry TagBean data, while the other two groups carry TopicBean.
                    TagBean bean = (TagBean) tagObj.data;
                    feedBean.tags.add(bean);
                }
            }

            ArrayList<TagObj> officialTopicList = officialTopicCells.getTags();
            if (officialTopicList != null && officialTopicList.size() > 0) {
                for (TagObj tagObj : officialTopicList) {
                    TopicBean bean = (TopicBean) tagObj.data;
                    feedBean.topics.add(bean);
                }
            }

            ArrayList<TagObj> topicList = topicCells.getTags();
            if (topicList != null && topicList.size() > 0) {
                for (TagObj tagObj : topicList) {
                    TopicBean bean = (TopicBean) tagObj.data;
                    feedBean.topics.add(bean);
                }
            }

            API_Feed.createFeed(feedBean, new JSONResponse() {
                @Override
                public void onResponse(JSONObject jsonObject, int errcode, String errstring, boolean from_cache) {
                    try {
                        // Success requires both a body and error code 0. The new id, the local
                        // time and the logged-in user are filled in before the bean is broadcast,
                        // so receivers get a complete feed.
                        if (jsonObject != null && errcode == 0) {
                            hideLoading();

                            int fid = jsonObject.optInt("feedid");
                            feedBean.id = fid;
                            feedBean.createTime = System.currentTimeMillis();
                            feedBean.author = UserMgr.getInstance().getLoginUser();
                            EventManager.getInstance().sendEvent(327683, 0, 0, feedBean);
                            EventManager.getInstance().sendEvent(393217, 0, 0, null);
                            // publish feed success
                            close();
                        } else {
                            hideLoading();
                            // Error code -2 gets its own message; every other failure shows the
                            // generic create-feed error.
                            if (errcode == -2) {
                                ToastHelper.show(RT.getString(R.string.txt_err_upload_forbidden));
                            } else {
                                ToastHelper.show(RT.getString(R.string.txt_err_create_feed));
                            }
                        }
                    } catch (Exception e) {
                        hideLoading();
                    }
                }
            });
        } catch (Exception e) {
            hideLoading();
        }
    }

    /**
     * Position of the view among the content children, found by identity, or -1 when it is absent.
     */
    private int indexOfContentChild(View view) {
        try {
            int childCount = contentLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                if (view == getChildAtIndex(i)) return i;
            }
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * A bounds-checked child lookup that returns null instead of throwing, so callers can safely
     * probe i + 1.
     */
    private View getChildAtIndex(int i) {
        if (i < 0 || i >= contentLayout.getChildCount()) return null;
        return contentLayout.getChildAt(i);
    }

    @Override
    public void onShow() {
        super.onShow();
        EditText editText = createEditText();
        contentLayout.addView(editText, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                showInputMethod(editText);
            }
        }, 200L);
    }

    @Override
    public void init() {
        setContentView(R.layout.activity_feed_create);
        findViews();

        // Converts the text sizes in place; this must happen before any text box is created or any
        // size comparison is made.
        largeTextSize = PhoneUtil.dip2px(largeTextSize, getContext());
        mediumTextSize = PhoneUtil.dip2px(mediumTextSize, getContext());
        smallTextSize = PhoneUtil.dip2px(smallTextSize, getContext());
        normalTextSize = PhoneUtil.dip2px(normalTextSize, getContext());

        publishButton.setText("发布");
        publishButton.setVisibility(View.VISIBLE);
        publishButton.setOnClickListener(this);

        popupFrame.setVisibility(GONE);
        screenWidth = PhoneUtil.getScreenWidth(getContext());
        // layout
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) popupFrame.getLayoutParams();
        // Centres the popup at 37.5% of the screen width, e.g. a 1080 px screen and a 400 px popup
        // give 405 - 200 = 205 px.
        layoutParams.leftMargin = (int) (screenWidth * 0.375f - layoutParams.width / 2);
        popupFrame.setLayoutParams(layoutParams);

        popupMask.setOnClickListener(this);
        // The mask only catches taps while the popup is shown; onClick then hides the popup.
        popupMask.setClickable(false);

        tagAddLayout.setOnClickListener(this);
        // All three tag groups reopen the editor when tapped.
        tagClassCells.setOnTagClickListener(tagRemoveListener);
        topicCells.setOnTagClickListener(tagRemoveListener);
        officialTopicCells.setOnTagClickListener(tagRemoveListener);

        addImageButton.setOnClickListener(this);
        addTopicButton.setOnClickListener(this);
        addTagButton.setOnClickListener(this);
        addOfficialTopicButton.setOnClickListener(this);

        boldButton.setOnClickListener(styleClickListener);
        italicButton.setOnClickListener(styleClickListener);
        smallSizeButton.setOnClickListener(styleClickListener);
        mediumSizeButton.setOnClickListener(styleClickListener);
        largeSizeButton.setOnClickListener(styleClickListener);

        // With a translucent status bar, both this view and the activity's root view fit system
        // windows, so the header is not drawn under the bar.
        if (UiUtil.isTranslucentStatusBar()) {
            setFitsSystemWindows(true);
            ViewGroup contentViewGroup = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView().findViewById(android.R.id.content);
            View rootView = contentViewGroup.getChildAt(0);
            rootView.setFitsSystemWindows(true);
        }

        selectedTagCells.setTagviewBuilder(tagViewBuilder);
        selectedTagCells.setOnTagClickListener(tagClickListener);

        // An optional starting topic from the view parameter is placed by type: 0–2 go to regular
        // topics, 3 to official topics, 4 to the selected topics. Other types are ignored. Note
        // that onTagClassEdited takes tags, official topics, then topics. A non-TopicBean
        // parameter throws and is swallowed.
        try {
            TopicBean topicBean = (TopicBean) viewParam.data1;
            if (topicBean != null) {
                switch (topicBean.type) {
                    case 0:
                    case 1:
                    case 2:
                        ArrayList<TopicBean> topicBeans = new ArrayList<>();
                        topicBeans.add(topicBean);
                        tagClassEditListener.onTagClassEdited(null, null, topicBeans);
                        break;
                    case 3:
                        ArrayList<TopicBean> officialTopicBeans = new ArrayList<>();
                        officialTopicBeans.add(topicBean);
                        tagClassEditListener.onTagClassEdited(null, officialTopicBeans, null);
                        break;
                    case 4:
                        selectedTags = new ArrayList<>();
                        TagObj tagObj = new TagObj(0, topicBean.title, false, topicBean);
                        selectedTags.add(tagObj);
                        selectedTagCells.setTags(selectedTags);
                        break;
                }
            }
        } catch (Exception e) {
        }

        // Runs after the preset, so the rows match whatever was filled in.
        updateSelectedTagVisibility();
        updateTagAddVisibility();
    }

    private void findViews() {
        headerView = findViewById(R.id.v_header_view);
        backButton = (ImageView) findViewById(R.id.btn_back);
        headerTitle = (TextView) findViewById(R.id.tv_title);
        publishButton = (TextView) findViewById(R.id.btn_publish);
        closeButton = (ImageView) findViewById(R.id.btn_close);
        headerActions = (LinearLayout) findViewById(R.id.ll_header_action);
        contentLayout = (LinearLayout) findViewById(R.id.ll_edit_content);
        tagClassHint = (TextView) findViewById(R.id.tv_tag_class_hint);
        topicHint = (TextView) findViewById(R.id.tv_topic_hint);
        tagClassCells = (TagCells) findViewById(R.id.tag_cells_tagclass);
        tagClassLayout = (RelativeLayout) findViewById(R.id.rl_tag_class);
        topicCells = (TagCells) findViewById(R.id.tag_cells_topic);
        topicLayout = (RelativeLayout) findViewById(R.id.rl_topic);
        officialTopicCells = (TagCells) findViewById(R.id.tag_cells_official_topic);
        officialTopicLayout = (RelativeLayout) findViewById(R.id.rl_official_topic);
        tagAddLayout = (RelativeLayout) findViewById(R.id.rl_add_tag);
        titleView = (TextView) findViewById(R.id.tv_title_hint);
        hintView = (TextView) findViewById(R.id.tv_header_hint);
        selectedTagCells = (TagCells) findViewById(R.id.tag_cells_selected);
        selectedTagLayout = (RelativeLayout) findViewById(R.id.rl_selected_tag);
        scrollView = (ScrollView) findViewById(R.id.sv_layout);
        addImageButton = (ImageView) findViewById(R.id.btn_add_image);
        addTopicButton = (ImageView) findViewById(R.id.btn_add_topic);
        addTagButton = (ImageView) findViewById(R.id.btn_add_tag);
        addOfficialTopicButton = (ImageView) findViewById(R.id.btn_add_official_topic);
        boldButton = (ImageView) findViewById(R.id.btn_bold);
        italicButton = (ImageView) findViewById(R.id.btn_italic);
        smallSizeButton = (ImageView) findViewById(R.id.btn_small);
        mediumSizeButton = (ImageView) findViewById(R.id.btn_medium);
        largeSizeButton = (ImageView) findViewById(R.id.btn_large);
        popupFrame = (RoundFrameLayout) findViewById(R.id.fl_popup);
        popupMask = (RelativeLayout) findViewById(R.id.rl_mask);
        popupAnchor = findViewById(R.id.si_anchor);
    }

    @Override
    public String getViewName() {
        return "FeedCreateView";
    }

    /**
     * The view's own tag reports the view name, which is separate from the ImgHolder tags set on
     * image items.
     */
    @Override
    public Object getTag() {
        return getViewName();
    }

    @Override
    public void onClick(View view) {
        if (ClickUtil.isFastClick()) return;

        if (popupFrame.getVisibility() == View.VISIBLE) {
            popupFrame.setVisibility(View.GONE);
            popupMask.setClickable(false);

            if (view.getId() == R.id.btn_add_topic) return;
        }

        switch (view.getId()) {
            case R.id.btn_publish:
                try {
                    publishFeed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Passes the three current groups to the tag editor as a tags, topics, official topics
            // array; the edited result comes back through tagClassEditListener.
            case R.id.rl_add_tag:
            case R.id.btn_add_official_topic:
                ArrayList<TagBean> tagList = new ArrayList<>();
                ArrayList<TagObj> _tagList = tagClassCells.getTags();
                if (_tagList != null && _tagList.size() > 0) {
                    for (TagObj obj : _tagList) {
                        tagList.add((TagBean) obj.data);
                    }
                }

                ArrayList<TopicBean> topicList = new ArrayList<>();
                ArrayList<TagObj> _topicList = topicCells.getTags();
                if (_topicList != null && _topicList.size() > 0) {
                    for (TagObj obj : _topicList) {
                        topicList.add((TopicBean) obj.data);
                    }
                }

                ArrayList<TopicBean> officialTopicList = new ArrayList<>();
                ArrayList<TagObj> _officialTopicList = officialTopicCells.getTags();
                if (_officialTopicList != null && _officialTopicList.size() > 0) {
                    for (TagObj obj : _officialTopicList) {
                        officialTopicList.add((TopicBean) obj.data);
                    }
                }

                ViewGT.openEditPublishTagClass(getController(), new Object[]{tagList, topicList, officialTopicList}, tagClassEditListener);
                updateTagAddVisibility();
                break;
            case R.id.btn_add_image:
                // Opens the image picker with 9 as the picker's first numeric argument; chosen
                // images arrive in chooseImageCallback.
                ChooseImageDialog dialog = new ChooseImageDialog(getContext(), null, 9, 0, false, 1.0f, chooseImageCallback);
                dialog.show();
                break;
            case R.id.btn_add_topic:
                // The style popup only opens when some box has focus, and the buttons are synced
                // to that box before it shows.
                if (popupFrame.getVisibility() == GONE) {
                    if (focusedEditText != null) {
                        updateStyleButtons(focusedEditText);

                        popupFrame.setVisibility(View.VISIBLE);
                        popupMask.setClickable(true);
                    }
                }
                break;
            case R.id.btn_add_tag:
                // The chosen topic replaces the whole selected list with a single entry rather
                // than adding to it.
                ViewGT.openChooseOfficialTopic(getController(), new ChooseTopicOfficialView.ChooseTopicOfficialListener() {
                    @Override
                    public void onTopicChosen(TopicBean topicBean) {
                        if (topicBean != null) {
                            try {
                                TagObj tagObj = new TagObj(0, topicBean.title, false, topicBean);
                                selectedTags = new ArrayList<>();
                                selectedTags.add(tagObj);
                                selectedTagCells.setTags(selectedTags);
                                updateSelectedTagVisibility();
                            } catch (Exception e) {
                            }
                        }
                    }
                });
                updateSelectedTagVisibility();
                break;
        }
    }

    /**
     * Inserts each chosen image followed by a new text box. With a focused box, the pairs go right
     * after it in order; otherwise they go at the end of the content.
     */
    ChooseImageFeature.ChooseImageCallback chooseImageCallback = new ChooseImageFeature.ChooseImageCallback() {
        @Override
        public void onImagesChosen(List<String> uriList) {
            if (uriList != null && uriList.size() > 0) {
                showLoading();
                // content view index of focused edit text
                int focusIndex = -1;
                if (focusedEditText != null) focusIndex = indexOfContentChild(focusedEditText);
                EditText tempEditText = null;
                // without a focused edit text the images are appended, otherwise inserted after it
                boolean appendToEnd = focusIndex == -1;
                // Each image adds two views, hence 2 * i. For example, focus at index 2 puts image
                // 0 at 3 with its box at 4, then image 1 at 5 with its box at 6.
                int insertToIndex = appendToEnd ? -1 : focusIndex + 1;

                for (int i = 0; i < uriList.size(); i++) {
                    String imgUri = uriList.get(i);
                    ImgHolder imgHolder = createImgHolder();
                    // Index -1 makes addView append. The item is added before loadImage so that it
                    // has layout params to resize.
                    contentLayout.addView(imgHolder.itemView,
                            appendToEnd ? -1 : insertToIndex + 2 * i,
                            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    imgHolder.loadImage(imgUri);
                    tempEditText = createEditText();
                    contentLayout.addView(tempEditText,
                            appendToEnd ? -1 : insertToIndex + 2 * i + 1,
                            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                hideLoading();
                // Focus moves to the box after the last inserted image, and focusListener makes it
                // the new target. The scroll always goes to the bottom, even when inserting
                // mid-content.
                if (tempEditText != null) {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    tempEditText.requestFocus();
                }
            }
        }
    };

    /**
     * Rebuilds each of the three groups from the lists it receives. A null or empty list clears
     * that group's cells and hides its container.
     */
    EditPublishTagClassView.OnTagclassEditListener tagClassEditListener = new EditPublishTagClassView.OnTagclassEditListener() {
        @Override
        public void onTagClassEdited(ArrayList<TagBean> tagList, ArrayList<TopicBean> officialTopicList, ArrayList<TopicBean> topicList) {
            try {
                if (tagList != null && tagList.size() > 0) {
                    ArrayList<TagObj> tagObjs = new ArrayList<>();
                    for (TagBean bean : tagList) {
                        tagObjs.add(new TagObj(0, bean.title, false, bean));
                    }

                    tagClassCells.setTags(tagObjs);
                    tagClassLayout.setVisibility(View.VISIBLE);
                } else {
                    tagClassLayout.setVisibility(View.GONE);
                    tagClassCells.clearTags();
                }

                if (topicList != null && topicList.size() > 0) {
                    ArrayList<TagObj> topicObjs = new ArrayList<>();
                    for (TopicBean bean : topicList) {
                        topicObjs.add(new TagObj(0, bean.title, false, bean));
                    }

                    topicCells.setTags(topicObjs);
                    topicLayout.setVisibility(View.VISIBLE);
                } else {
                    topicLayout.setVisibility(View.GONE);
                    topicCells.clearTags();
                }

                if (officialTopicList != null && officialTopicList.size() > 0) {
                    ArrayList<TagObj> officialTopicObjs = new ArrayList<>();
                    for (TopicBean bean : officialTopicList) {
                        officialTopicObjs.add(new TagObj(0, bean.title, false, bean));
                    }

                    officialTopicCells.setTags(officialTopicObjs);
                    officialTopicLayout.setVisibility(View.VISIBLE);
                } else {
                    officialTopicLayout.setVisibility(View.GONE);
                    officialTopicCells.clearTags();
                }
            } catch (Exception e) {
            }
            // Runs even when building the groups threw, so the add-tag row still reflects what the
            // cells hold.
            updateTagAddVisibility();
        }
    };
}
