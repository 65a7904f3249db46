/*
 * Shows one FeedBean at a time inside a FrameLayout container, normally holding the current page
 * plus ready-built pages for its two neighbors. Pages are PPSkipVideoView for feeds with video and
 * PPSkipFeedView otherwise. createChild builds each page, and each is given the shared
 * BucketAnimationListener, which calls back into showChild and updateAdjacentChildren as the user
 * moves between pages. Items come from a list passed in, from a DataLoader shared by the caller,
 * or from a loader created in refresh; loader results reach BucketLoadCallback. init must run
 * before refresh, because refresh depends on the container, remoteLoad and dataLoader that init
 * sets.
 */
package com.melmerel.android.view.ppskip;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.melmerel.android.R;
import com.melmerel.android.activity.MainActivity;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.logic.bean.FeedBean;
import com.melmerel.android.logic.loader.DL_FollowVideoList;
import com.melmerel.android.logic.loader.DL_RecommendVideoList;
import com.melmerel.android.logic.loader.DataLoader;

import java.util.ArrayList;
import java.util.List;

import org.lorralix.log.DLOG;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.UiUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ContentStateLayout;
import org.lorralix.view.manager.ViewManager;
import org.lorralix.view.manager.ViewParam;

public class PPSkipBucketView extends BaseView
{

    /**
     * Set from init's list or from the loader's getItems; getFeed treats null the same as an empty
     * list.
     */
    ArrayList<FeedBean> feeds;

    //当前视频位置
    int currentPosition;

    /**
     * Static, so every bucket shares one size: init fills it once, onLayout overwrites the height,
     * and each video page is sized from it.
     */
    static int screenWidth;
    static int screenHeight;

    private FrameLayout container;
    //相邻的Item View
    BaseView currentView;
    /**
     * Pages already built for currentPosition+1 and currentPosition-1, so showChild can reuse
     * them; each is null at that end of the list.
     */
    BaseView nextView;
    BaseView prevView;

    private RelativeLayout contentLayout;

    DataLoader<FeedBean> dataLoader;
    /**
     * True when the bucket creates and owns its loader, which decides whether onDetachedFromWindow
     * releases the loader or only detaches the callback.
     */
    boolean remoteLoad=false;
    /**
     * Stays -1 outside remote mode; in remote mode it holds viewParam.index, and 0 selects the
     * follow list that needs a logged-in user.
     */
    int initialIndex=-1;

    DataLoader.DlCallback loadCallback;

    /**
     * Prevents overlapping loadMore calls until BucketLoadCallback reports a result of any kind.
     */
    boolean loadingMore;

    boolean animating=false;;

    PPSkipAnimationListener animationListener;

    /**
     * While true, dispatchTouchEvent drops every event; it covers the time from slide start until
     * neighbors are rebuilt.
     */
    boolean blockTouch=false;

    /**
     * Must run after setContentView in init, because both ids come from that layout.
     */
    private void bindViews()
    {
        container=(FrameLayout)findViewById(R.id.container);
        contentLayout=(RelativeLayout)findViewById(R.id.content_layout);
    }

    public PPSkipBucketView(Context context, ViewParam param)
    {
        super(context, param);
        loadCallback=new BucketLoadCallback(this);
        animationListener=new BucketAnimationListener(this);
    }

    /**
     * Returns null rather than throwing when feeds is null or pos is out of range: with 10 items,
     * pos -1 and pos 10 both give null, so pages at the ends get null neighbors.
     */
    public FeedBean getFeed(int pos)
    {
        if (feeds==null||pos>=feeds.size()||pos<0)
        {
            return null;
        }
        return feeds.get(pos);
    }

    public FeedBean getFeedBefore(int pos)
    {
        return getFeed(pos-1);
    }

    public FeedBean getFeedAfter(int pos)
    {
        return getFeed(pos+1);
    }

    /**
     * The page receives its item, a {before, after} pair and its index through ViewParam, and
     * starts GONE so nothing shows until showChild makes it visible.
     */
    public PPSkipFeedView createFeedView(int index,FeedBean feed,FeedBean[] around)
    {
        ViewParam vp=new ViewParam();
        vp.data=feed;
        vp.data1=around;
        vp.index=index;

        PPSkipFeedView f=(PPSkipFeedView)ViewManager.createView(PPSkipFeedView.class,vp,getContext());
        f.setVisibility(GONE);
        return f;
    }

    public PPSkipVideoView createVideoView(int index,FeedBean feed,FeedBean[] around)
    {
        ViewParam vp=new ViewParam();
        vp.data=feed;
        vp.data1=around;
        vp.index=index;

        PPSkipVideoView pv=(PPSkipVideoView)ViewManager.createView(PPSkipVideoView.class,vp,getContext());
        pv.setSize(screenWidth,screenHeight);
        pv.setVisibility(GONE);
        return pv;
    }

    /**
     * Runs once a page has settled: it drops every other child, builds fresh neighbors around the
     * child's position, and tops up the list near its end. With 20 feeds and currentPosition 16,
     * 20-16=4 is below 5, so loadMore runs.
     */
    public void updateAdjacentChildren(PPSkipChild child)
    {
        releaseOthers(child);

        nextView=createChild(child.getPosition()+1,1);
        prevView=createChild(child.getPosition()-1,-1);

        if (nextView != null) {
            // The two -1 sizes are MATCH_PARENT, and clearing the margins makes the page fill the
            // container exactly.
            container.addView(nextView, -1, -1);
            ((ViewGroup.MarginLayoutParams) nextView.getLayoutParams()).setMargins(0,0,0,0);
            nextView.refresh();

            ((PPSkipChild) nextView).setAnimationListener(animationListener);
        }

        if (prevView!=null)
        {
            container.addView(prevView, -1, -1);
            ((ViewGroup.MarginLayoutParams)prevView.getLayoutParams()).setMargins(0,0,0,0);
            prevView.refresh();

            ((PPSkipChild) prevView).setAnimationListener(animationListener);
        }

        if (feeds.size()-currentPosition<5)
        {
            loadMore();
        }
    }

    /**
     * Returns null when pos has no item, which is how neighbors past either end become null; a
     * feed with video gets a video page, any other feed a feed page.
     */
    public BaseView createChild(int pos,final int direction)
    {
        FeedBean feed=getFeed(pos);

        if (feed == null) {
            return null;
        }

        FeedBean feedBefore=getFeedBefore(pos);
        FeedBean feedAfter=getFeedAfter(pos);

        FeedBean[] around={feedBefore,feedAfter};

        BaseView child;
        if (feed.hasVideo())
        {
            child=createVideoView(pos,feed,around);
        }
        else
        {
            child=createFeedView(pos,feed,around);
        }

        child.setParentView(this);
        return child;
    }

    /**
     * Reuses nextView when it sits at pos and direction is 1, reuses prevView when it sits at pos
     * and direction is -1, and otherwise builds a new page. show gets goback true only for
     * direction -1. Every branch updates currentPosition, and callers store the returned page in
     * currentView.
     */
    public BaseView showChild(final int pos, final int direction)
    {
        BaseView result;

        if (nextView!=null&&((PPSkipChild)nextView).getPosition()==pos&&direction==1)
        {
            result=nextView;

            nextView.setVisibility(VISIBLE);
            nextView.onShow();
            ((PPSkipChild)nextView).show(true, direction < 0);

            currentPosition=pos;
            DLOG.debug(getViewName(),"showChild A p="+currentPosition+" data.size="+feeds.size()+" total="+(dataLoader==null?0:dataLoader.getTotal()));
        }
        else if (prevView!=null&&((PPSkipChild)prevView).getPosition()==pos&&direction==-1)
        {
            result=prevView;

            prevView.setVisibility(VISIBLE);
            prevView.onShow();
            ((PPSkipChild)prevView).show(true, direction < 0);

            currentPosition=pos;
            DLOG.debug(getViewName(),"showChild B p="+currentPosition+" data.size="+feeds.size()+" total="+(dataLoader==null?0:dataLoader.getTotal()));
        }
        else
        {
            result=createChild(pos,direction);
            // Direction 0 is a jump rather than a slide, used by refresh and by the first load:
            // the container is emptied so the new page is the only child.
            if (direction==0)
            {
                removeChild(currentView);
                removeAllChildren();
                container.addView(result, -1, -1);
                result.refresh();
                ((ViewGroup.MarginLayoutParams)result.getLayoutParams()).setMargins(0, 0, 0, 0);
                result.setVisibility(VISIBLE);
                result.onShow();
                ((PPSkipChild) result).setAnimationListener(animationListener);
                // Calling onHideEnd here sends a jump through the same settle step as a slide:
                // refresh the page if needed, show or hide it by the bucket's state, finish its
                // animation, then rebuild neighbors and unblock touch.
                animationListener.onHideEnd((PPSkipChild)result,pos);
            }
            else
            {
                container.addView(result, -1, -1);
                result.refresh();
                ((ViewGroup.MarginLayoutParams)result.getLayoutParams()).setMargins(0, 0, 0, 0);
                result.setVisibility(VISIBLE);
                result.onShow();

                ((PPSkipChild) result).setAnimationListener(animationListener);
                ((PPSkipChild) result).show(true, direction < 0);
            }

            currentPosition=pos;
            DLOG.debug(getViewName(),"showChild C p="+currentPosition+" data.size="+feeds.size()+" total="+(dataLoader==null?0:dataLoader.getTotal()));
        }
        return result;
    }

    /**
     * Hiding the bucket hides every page it holds, not only the current one.
     */
    @Override
    public void onHide() {
        super.onHide();

        int count=container.getChildCount();

        for (int i=0;i<count;i++)
        {
            View v=container.getChildAt(i);
            if (v!=null&&v instanceof BaseView)
            {
                ((BaseView)v).onHide();
            }
        }
    }

    /**
     * Pause and resume reach every child, as show and hide do, so a page can stop its video and
     * hide its comment mask while another page covers the bucket.
     */
    @Override
    public void onPause() {
        super.onPause();
        for (int i=0;i<container.getChildCount();i++)
        {
            ((BaseView)container.getChildAt(i)).onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        for (int i=0;i<container.getChildCount();i++)
        {
            ((BaseView)container.getChildAt(i)).onResume();
        }
    }

    @Override
    public void onShow() {
        super.onShow();

        View active=null;

        int count=container.getChildCount();

        // Every page is shown again, and the last one reporting isActive is kept as a fallback for
        // when currentView is null.
        for (int i=0;i<count;i++)
        {
            View v=container.getChildAt(i);
            if (v!=null&&v instanceof BaseView)
            {
                ((BaseView)v).onShow();
                if (((PPSkipChild)v).isActive())
                {
                    active=v;
                }
            }
        }

        try
        {
            if (currentView!=null)
                currentView.isCacheable();
            else if (active!=null)
                ((BaseView)active).isCacheable();
        }
        catch(Exception e)
        {

        }
    }

    /**
     * Drops nextView and prevView unless one of them is except, then removes every other remaining
     * child apart from except.
     */
    public void releaseOthers(PPSkipChild except)
    {
        if (except!=nextView)
        {
            removeChild((BaseView)nextView);
            nextView=null;
        }

        if (except!=prevView)
        {
            removeChild((BaseView)prevView);
            prevView=null;
        }

        try
        {
            // With one child or none there is nothing besides except to remove.
            if (container.getChildCount()<=1)
            {
                return;
            }

            // Children are copied out first, because removing while indexing the container would
            // shift later children down and skip them.
            ArrayList<View> views=new ArrayList<View>();
            for (int i=0;i<container.getChildCount();i++)
            {
                View v=container.getChildAt(i);
                if (v==except)
                {
                    continue;
                }
                else
                {
                    views.add(v);
                }
            }

            for (View v:views)
            {
                removeChild((BaseView)v);
            }

            views.clear();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs after more items arrive. If nextView exists, it only rebinds that page's neighbors,
     * since its following item may now exist. Without nextView, it rebinds the current page and
     * builds nextView for pos+1, which may now have an item. With neither, it shows item 0.
     */
    public void showNext()
    {
        try
        {
            if (nextView!=null)
            {
                int pos=((PPSkipChild)nextView).getPosition();
                ((PPSkipChild)nextView).bindData(getFeedBefore(pos),getFeedAfter(pos));
            }
            else if (currentView!=null)
            {
                int pos=((PPSkipChild)currentView).getPosition();

                ((PPSkipChild)currentView).bindData(getFeedBefore(pos),getFeedAfter(pos));

                nextView=createChild(pos+1,1);
                if (nextView!=null)
                {
                    container.addView(nextView, -1, -1);
                    ((ViewGroup.MarginLayoutParams)nextView.getLayoutParams()).setMargins(0, 0, 0, 0);
                    nextView.refresh();

                    ((PPSkipChild)nextView).setAnimationListener(animationListener);
                }
            }
            else
            {
                showChild(0,0);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Always takes index 0 until the container is empty, hiding each page before it is removed.
     */
    public void removeAllChildren()
    {
        try
        {
            while (container.getChildCount()>0)
            {
                BaseView v=(BaseView)container.getChildAt(0);
                v.setVisibility(GONE);
                v.onHide();
                container.removeView(v);
            }
        }
        catch(Exception e)
        {

        }
    }

    /**
     * A null page is ignored, so releaseOthers can pass neighbors that were never built.
     */
    public void removeChild(BaseView v)
    {
        if (v!=null)
        {
            try
            {
                v.setVisibility(GONE);
                v.onHide();
                container.removeView(v);
            }
            catch(Exception e)
            {
            }
        }
    }

    /**
     * A bucket built from a list or a shared loader shows currentPosition from the items it has;
     * if the loader has none, it starts a reload unless one is already running, and shows Loading
     * in both cases. A remote bucket starts again from the first item, builds its loader on the
     * first call only, and reloads on every refresh.
     */
    @Override
    public void refresh() {
        if (!remoteLoad)
        {
            if (feeds!=null&&feeds.size()>0)
            {
                currentView=showChild(currentPosition,0);
            }
            else if (dataLoader!=null)
            {
                feeds=dataLoader.getItems();
                if (feeds.size()>0)
                {
                    currentView=showChild(currentPosition,0);
                }
                else
                {
                    if (!dataLoader.isLoading())
                    {
                        dataLoader.reload(false);

                        showContentState(ContentStateLayout.ContentStateType.Loading, 0, null);
                    }
                    else
                    {
                        showContentState(ContentStateLayout.ContentStateType.Loading, 0, null);
                    }
                }
            }

            super.refresh();
        }
        else
        {
            currentPosition=0;
            
            // With index 0 and no logged-in user, nothing is loaded and no state is shown.
            if (initialIndex==0)
            {
                //已经登录
                if (UserMgr.getInstance().isLogin())
                {
                    showContentState(ContentStateLayout.ContentStateType.Loading, 0, null);

                    if (dataLoader==null)
                    {
                        dataLoader=new DL_FollowVideoList();
                        dataLoader.addCallback(loadCallback);
                    }

                    dataLoader.reload(false);

                    super.refresh();
                }
            }
            else
            {
                showContentState(ContentStateLayout.ContentStateType.Loading, 0, null);

                if (dataLoader==null)
                {
                    dataLoader=new DL_RecommendVideoList();
                    dataLoader.addCallback(loadCallback);
                }

                dataLoader.reload(false);

                super.refresh();
            }


        }
    }

    @Override
    public void init() {
        setContentView(R.layout.view_pp_skip_buckets);

        bindViews();

        // The status bar height is subtracted from the screen's height once, when it is first read,
        // and only when the status bar is not translucent; a height kept from onLayout is already
        // the visible one.
        if (screenWidth==0||screenHeight==0)
        {
            screenWidth=MainActivity.getInstance().screenWidth;
            screenHeight=MainActivity.getInstance().screenHeight;

            if (!UiUtil.isTranslucentStatusBar())
            {
                screenHeight-=UiUtil.getStatusBarHeight();
            }
        }

        // The view has three sources. A list shows that list. A DataLoader in data1 is shared with
        // the caller, and its items are read in refresh. Anything else switches to remote mode,
        // where index picks which list to fetch.
        if (viewParam.data!=null&& viewParam.data instanceof List)
        {
            feeds=(ArrayList<FeedBean>) viewParam.data;
            currentPosition=viewParam.index;
            remoteLoad=false;
        }
        else if (viewParam.data1!=null&& viewParam.data1 instanceof DataLoader)
        {
            dataLoader=(DataLoader)viewParam.data1;
            dataLoader.addCallback(loadCallback);

            currentPosition=viewParam.index;
            remoteLoad=false;
        }
        else
        {
            remoteLoad=true;

            if (viewParam!=null)
                initialIndex=viewParam.index;
        }

        getController().setMode(this,1);

        //设置背景
        layoutHolder.rootView.setBackgroundResource(R.color.main_bg_const);
    }

    @Override
    public boolean onBackPressed() {

        // Only video pages have a videoHeader, so any other page goes straight to the default
        // handling.
        if (currentView instanceof PPSkipVideoView)
        {
            PPSkipVideoView v=(PPSkipVideoView)currentView;

            // A full-page video is returned to normal instead of falling through to the default
            // back handling.
            if (v.videoHeader.isFullPage())
            {
                v.videoHeader.toggleControls();

                return false;
            }
        }

        return super.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (blockTouch) return false;

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Always false, so the bucket is rebuilt rather than kept.
     */
    @Override
    public boolean isCacheable() {
        return false;
    }

    /**
     * Returns the view name string, not any tag set through setTag.
     */
    @Override
    public Object getTag() {
        return getViewName();
    }

    @Override
    public String getViewName() {
        return "PPSkipBucketView";
    }

    /**
     * A loader the bucket created is released. A loader shared through data1 only loses this
     * bucket's callback, so the caller can keep using it.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        EventManager.getInstance().sendEvent(4,1,0,null);

        if (dataLoader!=null)
        {
            if (remoteLoad)
            {
                dataLoader.release();
            }
            else
            {
                dataLoader.removeCallback(loadCallback);
            }
        }
    }

    /**
     * Keeps the shared screenHeight equal to the laid-out height, so video pages created later, in
     * any bucket, match the space the bucket really has.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int currentHeight=b-t;
        if (currentHeight!=screenHeight)
        {
            screenHeight=currentHeight;
        }
    }


    @Override
    public void onContentStateClick(ContentStateLayout.ContentStateType type, View contentView) {
        super.onContentStateClick(type, contentView);

        // A tap on any state other than Loading reloads.
        if (type!= ContentStateLayout.ContentStateType.Loading)
        {
            refresh();
        }
    }

    /**
     * Does nothing while a load is pending, without a loader, or when the loader reports no more
     * items. initialIndex 0 also requires a logged-in user; any other value, including -1 outside
     * remote mode, loads.
     */
    public void loadMore()
    {
        if (!loadingMore&&dataLoader!=null&&dataLoader.canLoadMore())
        {
            if (initialIndex==0)
            {
                //已经登录
                if (UserMgr.getInstance().isLogin())
                {
                    loadingMore=true;

                    dataLoader.loadMore();
                }
            }
            else if (initialIndex==1)
            {
                loadingMore=true;

                dataLoader.loadMore();
            }
            else
            {
                loadingMore=true;

                dataLoader.loadMore();
            }
        }
    }
}
