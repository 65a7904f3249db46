/*
 * A view that shows one of four page states, which are loading, empty, load error and network
 * error. It shows a spinner or an icon, plus a message, and reports taps on itself to a listener.
 * It starts hidden. showState fills in the icon and text, makes the view visible and raises it
 * above its siblings. hide clears the state. The state field ties these together, because the
 * click handler forwards a tap only while a state is set.
 */
package org.lorralix.view.manager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melmerel.android.R;

/**
 * 内容状态层：加载中、空数据、加载失败、网络错误。盖在页面内容之上，隐藏时不占位。
 * 点击状态层回调给监听者（一般是所在的 BaseView，用来重试）。
 */
public class ContentStateLayout extends FrameLayout {

    public static enum ContentStateType {
        Loading, Empty, LoadErr, NetErr
    }

    /** 状态层的点击 */
    public interface StateListener {
        void onContentStateClick(ContentStateType type, View view);
    }

    /** 图标和文字所在的块，页面可以给它加 padding 让出头部 */
    public View stateView;

    ImageView iconView;
    ProgressBar progressBar;
    TextView textView;

    /**
     * Null while hidden, so a tap that arrives after hide() is dropped by the click handler.
     */
    ContentStateType state;
    StateListener stateListener;

    public ContentStateLayout(Context context) {
        this(context, null);
    }

    public ContentStateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated with attachToRoot true, so its views become children of this
        // layout and the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.layout_content_state, this, true);
        stateView = findViewById(R.id.state_view);
        iconView = (ImageView) findViewById(R.id.state_icon);
        progressBar = (ProgressBar) findViewById(R.id.state_progress);
        textView = (TextView) findViewById(R.id.state_text);
        setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state != null && stateListener != null) {
                    stateListener.onContentStateClick(state, ContentStateLayout.this);
                }
            }
        });
    }

    public void setStateListener(StateListener listener) {
        this.stateListener = listener;
    }

    /**
     * @param iconRes 图标资源，0 用该状态的默认图标
     * @param msg     提示语，为空时用该状态的默认提示
     */
    public void showState(ContentStateType type, int iconRes, String msg) {
        state = type;
        boolean loading = type == ContentStateType.Loading;
        progressBar.setVisibility(loading ? VISIBLE : GONE);
        iconView.setVisibility(loading ? GONE : VISIBLE);
        if (!loading) {
            // Example: showState(Empty, 0, null) picks state_empty_icon, while LoadErr and NetErr
            // both fall back to state_error_icon when iconRes is 0.
            iconView.setImageResource(iconRes != 0 ? iconRes
                    : type == ContentStateType.Empty ? R.drawable.state_empty_icon : R.drawable.state_error_icon);
        }
        if (msg == null || msg.length() == 0) {
            // Default text by state: Loading gives content_loading, Empty gives content_empty,
            // NetErr gives error_network, and LoadErr gives error_do_anything.
            int res = loading ? R.string.content_loading : type == ContentStateType.Empty ? R.string.content_empty
                    : type == ContentStateType.NetErr ? R.string.error_network : R.string.error_do_anything;
            msg = getResources().getString(res);
        }
        textView.setText(msg);
        setVisibility(VISIBLE);
        // Moves this view to the end of its parent's child order, so it draws over page content
        // that was added after it.
        bringToFront();
    }

    public void hide() {
        state = null;
        setVisibility(GONE);
    }

    /** 当前显示的状态，隐藏时为 null */
    public ContentStateType getState() {
        return state;
    }

    /** 状态层的背景色 */
    public void setStateColor(int color) {
        setBackgroundColor(color);
    }
}
