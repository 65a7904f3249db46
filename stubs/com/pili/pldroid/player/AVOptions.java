// Stand-in for the PLDroidPlayer 2.1.x video player API (com.pili.pldroid.player), a native
// player that Maven Central does not serve; only the members the app uses.
package com.pili.pldroid.player;

import java.util.HashMap;

/** Player options by name ("timeout", "mediacodec", ...). */
public class AVOptions {
    private final HashMap<String, Integer> options = new HashMap<String, Integer>();

    public void setInteger(String key, int value) {
        options.put(key, value);
    }
}
