/*
 * Turns a page's animation callbacks into state changes on its PPSkipBucketView. A slide start
 * blocks touch and then shows the neighbor in the slide's direction. A slide end removes the page
 * that slid away. A hide end settles the page now on screen and rebuilds its neighbors, and that
 * step is what clears blockTouch again. The start callbacks set animating and the end callbacks
 * clear it, and BucketLoadCallback reads the flag to decide when to call showNext.
 */
package com.melmerel.android.view.ppskip;

import android.view.View;

import org.lorralix.view.manager.BaseView;

class BucketAnimationListener implements PPSkipAnimationListener
{
    final PPSkipBucketView bucket;

    BucketAnimationListener(PPSkipBucketView bucket)
    {
        this.bucket=bucket;
    }

    @Override
    public void onSlideEnd(final PPSkipChild child, int pos)
    {
        bucket.postDelayed(new Runnable() {
            @Override
            public void run() {
                bucket.removeChild((BaseView) child);
            }
        }, 200);
        bucket.animating=false;
    }

    @Override
    public void onSlideStart(final PPSkipChild child,final int position,final boolean goback)
    {
        bucket.blockTouch=true;
        bucket.animating=true;
        bucket.postDelayed(new Runnable() {
            @Override
            public void run() {
                // goback shows position-1 with direction -1, otherwise position+1 with direction
                // 1, so showChild can reuse prevView or nextView instead of building a page.
                if (goback)
                {
                    bucket.currentView=bucket.showChild(position-1,-1);
                }
                else
                {
                    bucket.currentView=bucket.showChild(position+1,1);
                }
            }
        }, 10);
    }

    @Override
    public void onHideEnd(final PPSkipChild child, int pos)
    {
        ((View)child).postDelayed(new Runnable() {
            @Override
            public void run() {
                final BaseView page=(BaseView)child;
                if (!page.isDataLoaded())
                    page.refresh();
                if (bucket.isShowing()) {
                    page.onShow();
                } else {
                    page.onHide();
                }
                child.finishAnimation();
                page.isCacheable();
                // Neighbors are rebuilt 100 ms after the page finishes, and touch stays blocked
                // until then, so no swipe reaches the bucket while nextView and prevView are being
                // replaced.
                page.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bucket.updateAdjacentChildren(child);
                        bucket.blockTouch=false;
                    }
                },100);
            }
        }, 10);
        bucket.animating=false;
    }

    @Override
    public void onHideStart(PPSkipChild child, int pos, boolean goback)
    {
        bucket.animating=true;
    }
}
