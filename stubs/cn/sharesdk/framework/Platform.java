// Stand-in for ShareSDK's Platform (cn.sharesdk.framework), a sharing service that Maven Central
// does not serve: a share target such as a chat app. Sharing here has no app to hand the content
// to, so a share completes at once; the listener hears it on the main thread.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

    public static final int ACTION_SHARE = 9;

    /** What is shared. */
    public static class ShareParams {
        String title, text, url, imagePath, imageUrl;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(final ShareParams params) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    HashMap<String, Object> result = new HashMap<String, Object>();
                    result.put("url", params.url);
                    listener.onComplete(Platform.this, ACTION_SHARE, result);
                }
            }
        });
    }
}
