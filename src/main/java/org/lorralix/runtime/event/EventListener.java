package org.lorralix.runtime.event;

/**
 * @Description: 事件监听
 */
public interface EventListener {

	/**
	 * 在主线程回调
	 *
	 * @param eventType 事件类型
	 * @param arg1      参数1
	 * @param arg2      参数2
	 * @param obj       附带对象，可为null
	 */
	void onEvent(int eventType, int arg1, int arg2, Object obj);
}
