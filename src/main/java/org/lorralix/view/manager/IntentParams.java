/*
 * A process-wide, synchronized map from generated keys to ViewParam objects, so page parameters
 * never go through Intent serialization. Callers create a key, put the param, pass the key in the
 * Intent, and remove the entry when done.
 */
package org.lorralix.view.manager;

import java.util.HashMap;

/**
 * ViewParam 不放进 Intent，而是按 key 存在这里，Intent 里只带 key（见 GenericActivity）
 */
public class IntentParams {

    private static final IntentParams instance = new IntentParams();

    public static IntentParams getInstance() {
        return instance;
    }

    private final HashMap<String, ViewParam> params = new HashMap<String, ViewParam>();
    private int seq = 0;

    /** 每次打开页面一个新的 key */
    public synchronized String createKey(Class<?> fromContextClass, Class<?> viewClass) {
        // Example: a key looks like a.B>c.D#3. The counter keeps two openings of the same page
        // from the same caller distinct.
        return fromContextClass.getName() + ">" + viewClass.getName() + "#" + (++seq);
    }

    public synchronized void put(String key, ViewParam param) {
        params.put(key, param);
    }

    public synchronized ViewParam get(String key) {
        return key == null ? null : params.get(key);
    }

    public synchronized void remove(String key) {
        params.remove(key);
    }
}
