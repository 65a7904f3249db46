/*
 * Renders one comment row in a list: setData unwraps a ListStateItem holding a CommentBean and
 * fills the author, content, time, reply count and like count. A one-reply preview is shown only
 * when the adapter's ownerView is a VideoCommentListViewInMask. Every tappable child shares one
 * CommentCellClickListener. A like tap goes through CommentCellUpvoteCallback, which updates
 * comment.state and calls animateLikeIcon. That animation uses a single ValueAnimator field, and
 * resetLikeIcons cancels it on each bind so a reused cell keeps no stale animation.
 */
package com.melmerel.android.cell;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.melmerel.android.R;
import com.melmerel.android.adapter.CommentAdapter;
import com.melmerel.android.logic.bean.CommentBean;
import com.melmerel.android.logic.bean.UserBean;
import com.melmerel.android.view.comment.VideoCommentListViewInMask;

import org.lorralix.adapter.ListCell;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.util.TimeUtil;

public class CommentCell extends LinearLayout implements ListCell {

    private FrescoImageView avatarView;
    private TextView nameView;

    private TextView titleView;
    private TextView subtitleView;
    private TextView contentView;

    private TextView replyPreviewView;
    private TextView moreRepliesView;

    private LinearLayout replyListLayout;

    private TextView timeView;

    private RelativeLayout likeButton;
    /**
     * Two icons stacked in the like button; outside an animation only the one matching
     * comment.state.myUpvoted is visible, and both are shown only while the animation runs.
     */
    ImageView likeIconOff, likeIconOn;
    TextView likeCountView;

    private TextView replyButtonView;

    private RelativeLayout moreLayout;

    ViewGroup rootView;

    /**
     * Stored by setData for the click listener, which passes position to the adapter's comment
     * callback and reads the adapter's feed and callback fields.
     */
    int position;
    CommentAdapter adapter;

    ListStateItem stateItem;
    CommentBean comment;

    /**
     * True while an upvote request is pending, so further like taps are ignored; the upvote
     * callback clears it on any response, success or failure.
     */
    boolean requesting = false;


    public CommentCell(Context context) {
        super(context);
        initView();
    }

    /**
     * Created by a field initializer, which runs before the constructor body, so it is already
     * non-null when initView attaches it to the child views.
     */
    View.OnClickListener clickListener = new CommentCellClickListener(this);


    final void animateLikeIcon(boolean like) {
        // ValueAnimator.cancel also fires onAnimationEnd, so the old listener first snaps the
        // icons to its own end state before the new animation takes over.
        cancelAnimator();
        likeAnimator = null;
        // Liking runs 0 to 1 and unliking runs 1 to 0 over 200 ms; the update listener maps that
        // value onto both icons.
        likeAnimator = like ? ValueAnimator.ofFloat(0.0f, 1.0f) : ValueAnimator.ofFloat(1.0f, 0.0f);
        likeAnimator.setDuration(200);
        likeAnimator.setInterpolator(new LinearInterpolator());
        likeAnimator.addUpdateListener(new CommentCellAnimatorUpdateListener(this));
        likeAnimator.addListener(new CommentCellAnimatorListener(this, like));
        likeAnimator.start();
    }

    private void findViews() {
        avatarView = (FrescoImageView) findViewById(R.id.image_avatar);
        nameView = (TextView) findViewById(R.id.textview_name);

        titleView = (TextView) findViewById(R.id.textview_comment_title);
        subtitleView = (TextView) findViewById(R.id.textview_subtitle);
        contentView = (TextView) findViewById(R.id.textview_post_content);

        replyPreviewView = (TextView) findViewById(R.id.textview_reply_preview);
        moreRepliesView = (TextView) findViewById(R.id.textview_more_replies);

        replyListLayout = (LinearLayout) findViewById(R.id.layout_replys);

        timeView = (TextView) findViewById(R.id.textview_time);

        likeIconOff = (ImageView) findViewById(R.id.image_like_off);
        likeIconOn = (ImageView) findViewById(R.id.image_like_on);
        likeCountView = (TextView) findViewById(R.id.textview_like_count);
        likeButton = (RelativeLayout) findViewById(R.id.relative_likelayout);

        replyButtonView = (TextView) findViewById(R.id.textview_reply);

        moreLayout = (RelativeLayout) findViewById(R.id.relative_morelayout);
    }

    /**
     * Restores full alpha and scale 1 on both icons, undoing any half-finished animation, then
     * shows only the icon for the current myUpvoted flag; comment must be non-null.
     */
    private void resetLikeIcons() {
        cancelAnimator();

        likeIconOff.setAlpha(1.0f);
        likeIconOff.setScaleX(1.0f);
        likeIconOff.setScaleY(1.0f);
        likeIconOn.setAlpha(1.0f);
        likeIconOn.setScaleX(1.0f);
        likeIconOn.setScaleY(1.0f);

        likeIconOff.setVisibility(comment.state.myUpvoted ? View.GONE : View.VISIBLE);
        likeIconOn.setVisibility(comment.state.myUpvoted ? View.VISIBLE : View.GONE);
    }

    /**
     * The animator currently driving the like icons; it stays null until the first successful like
     * or unlike.
     */
    ValueAnimator likeAnimator;

    private void cancelAnimator() {
        if (likeAnimator != null) {
            likeAnimator.cancel();
        }
    }

    public void initView() {
        // Inflating with this cell as the root attaches the children to it and returns the cell
        // itself, so hiding rootView hides the whole row.
        rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(
                R.layout.view_list_cell_comment, this);
        findViews();

        likeCountView.setOnClickListener(clickListener);
        likeButton.setOnClickListener(clickListener);
        replyListLayout.setOnClickListener(clickListener);

        avatarView.setOnClickListener(clickListener);
        nameView.setOnClickListener(clickListener);

        replyButtonView.setOnClickListener(clickListener);
    }

    @Override
    public void setData(Object object, int position, BaseAdapter adapter1) {
        this.position = position;
        // This cast is outside the try, so the adapter must be a CommentAdapter or a
        // ClassCastException reaches the caller.
        this.adapter = (CommentAdapter) adapter1;
        try {
            // A null item or an item that is not a ListStateItem wrapping a CommentBean throws
            // here, and the catch turns it into a hidden row.
            stateItem = (ListStateItem) object;
            comment = (CommentBean)(stateItem.data);
        } catch (Exception e){
            comment = null;
        }
        if (comment!=null) {

            if (comment.author!=null) {

                UserBean author = comment.author;

                // 头像
                FrescoImageHelper.getAvatar_M(author.avatar, avatarView);
                // 昵称
                nameView.setText(author.nickname);
            }

            // 发言内容
            String postContent = comment.content;
            contentView.setText(postContent);

            // The reply block appears only in the video comment list; every other owner hides it.
            if (this.adapter.ownerView instanceof VideoCommentListViewInMask) {
                // 视频评论
                if (comment.replys!=null && comment.replys.size()>0 && comment.replyCount>0) {

                    // 最多显示一条回复
                    int maxItemCount = 1;
                    // 填充回复列表（最多一条）
                    CommentBean replyComment = comment.replys.get(0);

                    // The preview uses only the first reply, formatted as nickname followed by
                    // content, so that reply's author must be non-null.
                    String previewContent = replyComment.author.nickname+": "+replyComment.content;
                    replyPreviewView.setText(previewContent);

                    // With one reply previewed, the link shows only when there are more. For
                    // example, replyCount 5 shows the link with the number 5, while replyCount 1
                    // hides it.
                    if (comment.replyCount > maxItemCount) {
                        moreRepliesView.setText("查看全部"+comment.replyCount+"条评论 >");
                        moreRepliesView.setVisibility(View.VISIBLE);
                    } else {
                        moreRepliesView.setVisibility(View.GONE);
                    }
                    replyListLayout.setVisibility(View.VISIBLE);
                } else {
                    replyListLayout.setVisibility(View.GONE);
                }
            } else {
                replyListLayout.setVisibility(View.GONE);
            }

            // 时间
            timeView.setText(TimeUtil.formatTime(comment.createTime));


            // 回复数
            replyButtonView.setText(comment.replyCount>0 ? String.valueOf(comment.replyCount) : "");

            // 点赞数
            likeCountView.setText(""+comment.state.upvoteCount);

            // 点赞图标
            resetLikeIcons();

            // 可显示
            rootView.setVisibility(View.VISIBLE);
        } else {
            // 不可见
            rootView.setVisibility(View.GONE);
        }
    }

}
