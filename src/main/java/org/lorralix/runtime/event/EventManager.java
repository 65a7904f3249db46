/*
 * Keeps one lazily created registry that maps each event type to a list of listeners, and delivers
 * sendEvent calls to those listeners. Adding, removing and looking up listeners all lock on the
 * instance, but listeners are called outside that lock. A call from the main thread reaches
 * listeners before sendEvent returns; a call from any other thread is posted through
 * RT.getHandler() and runs later.
 */
package org.lorralix.runtime.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.os.Looper;
import android.util.SparseArray;

import org.lorralix.runtime.RT;

/**
 * @Description: 进程内事件总线，按事件类型分发，监听者在主线程被调用
 */
public class EventManager {

	private static EventManager instance;

	private final SparseArray<List<EventListener>> listeners = new SparseArray<List<EventListener>>();

	private EventManager() {
	}

	public static synchronized EventManager getInstance() {
		if (instance == null) {
			instance = new EventManager();
		}
		return instance;
	}

	/** 注册监听，同一监听对同一类型只注册一次 */
	public synchronized void addEventListener(int eventType, EventListener listener) {
		if (listener == null) {
			return;
		}
		List<EventListener> list = listeners.get(eventType);
		if (list == null) {
			// Copy-on-write lets dispatch walk a snapshot without the lock, even while a callback
			// adds or removes listeners.
			list = new CopyOnWriteArrayList<EventListener>();
			listeners.put(eventType, list);
		}
		// Adding the same listener twice for one type still gets it only one call per event.
		if (!list.contains(listener)) {
			list.add(listener);
		}
	}

	public synchronized void removeEventListener(int eventType, EventListener listener) {
		List<EventListener> list = listeners.get(eventType);
		if (list != null) {
			list.remove(listener);
		}
	}

	/** 移除该类型的全部监听 */
	public synchronized void unregisterAll(int eventType) {
		// A dispatch that already holds the old list keeps walking it to the end.
		listeners.remove(eventType);
	}

	/** 发送事件：在主线程时立即分发，否则投递到主线程 */
	public void sendEvent(final int eventType, final int arg1, final int arg2, final Object obj) {
		// On the main thread the listeners run synchronously, in the order they were added.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			dispatch(eventType, arg1, arg2, obj);
		} else {
			RT.getHandler().post(new Runnable() {
				@Override
				public void run() {
					dispatch(eventType, arg1, arg2, obj);
				}
			});
		}
	}

	private void dispatch(int eventType, int arg1, int arg2, Object obj) {
		List<EventListener> list;
		// Only the lookup is locked, so a listener that calls back into this manager cannot
		// deadlock.
		synchronized (this) {
			list = listeners.get(eventType);
		}
		if (list == null) {
			return;
		}
		for (EventListener l : list) {
			l.onEvent(eventType, arg1, arg2, obj);
		}
	}
}
