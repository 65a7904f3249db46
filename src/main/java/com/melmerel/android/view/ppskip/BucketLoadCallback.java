/*
 * Applies DataLoader results to the bucket. Every result hides the content state and clears
 * loadingMore, so loadMore can run again. On success with what 0, the bucket takes the loader's
 * items and shows the first one, or the Empty state if the list is empty. With any other what, it
 * extends the following page through showNext. A failure shows an error state only when what is 0
 * and the loader holds no items.
 */
package com.melmerel.android.view.ppskip;

import com.melmerel.android.logic.loader.DataLoader;

import java.util.ArrayList;

import org.lorralix.view.manager.ContentStateLayout;

class BucketLoadCallback implements DataLoader.DlCallback
{
    final PPSkipBucketView bucket;

    BucketLoadCallback(PPSkipBucketView bucket)
    {
        this.bucket=bucket;
    }

    @Override
    public void onLoaded(final DataLoader dataLoader, int code, String message, int what, int total, ArrayList list)
    {
        bucket.hideContentState();
        if (code==0)
        {
            if (what==0)
            {
                bucket.feeds=dataLoader.getItems();
                if (list == null || list.size() == 0)
                {
                    bucket.contentStateLayout.showState(ContentStateLayout.ContentStateType.Empty, 0, null);
                }
                else
                {
                    bucket.currentView=bucket.showChild(0, 0);
                }
            }
            else
            {
                if (!bucket.animating)
                {
                    bucket.showNext();
                }
                else
                {
                    // While a slide is running, showNext waits 400 ms so the next page is not
                    // rebuilt while the animation is still moving it.
                    bucket.postDelayed(new Runnable() {
                        public void run() {
                            bucket.showNext();
                        }
                    }, 400);
                }
            }
        }
        else if (what==0&&dataLoader.getItems().size()==0)
        {
            // code -2 maps to NetErr, and any other failure maps to LoadErr.
            ContentStateLayout.ContentStateType type= code==-2?ContentStateLayout.ContentStateType.NetErr: ContentStateLayout.ContentStateType.LoadErr;

            bucket.contentStateLayout.showState(type, 0, null);
        }

        bucket.loadingMore=false;
    }
}
