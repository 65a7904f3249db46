// Stand-in for the PLDroidPlayer 2.1.x video player API (com.pili.pldroid.player), a native
// player that Maven Central does not serve; only the members the app uses.
package com.pili.pldroid.player;

public interface PLOnBufferingUpdateListener {
    void onBufferingUpdate(int percent);
}
