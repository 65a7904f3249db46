/*
 * Paged order requests on the order base URL: the order list and the "mtnflow" list. Both append
 * UserMgr's common query, send "page" and "pagesize", and pass the caller's isForce to
 * HttpUtil.get.
 */
package com.melmerel.android.logic.api;

import com.melmerel.android.logic.UserMgr;

import org.lorralix.http.HttpParam;
import org.lorralix.http.HttpUtil;
import org.lorralix.http.JSONResponse;

/**
 * [Order Controller]
 *
 */
public class API_Order {

	static public String getBaseUrl() {
		return API_Serviceinfo.orderUrl;
	}

	/** 获取订单列表 */
	public static void fetchOrders(int pageIndex, int pageSize,
			JSONResponse jsonResponse, boolean isForce) {
		String requestUrl = UserMgr.appendCommonParams(getBaseUrl()+"list");
		HttpParam params = new HttpParam();
		params.put("page", pageIndex);
		params.put("pagesize", pageSize);
		
		HttpUtil.get(requestUrl, params, jsonResponse, isForce, true);
	}

	/** 获取 mtnflow 数据 */
	public static void fetchMtnFlow(int pageIndex, int pageSize,
			JSONResponse jsonResponse, boolean isForce) {
		// Same paging and flags as fetchOrders, on the "mtnflow" path.
		String requestUrl = UserMgr.appendCommonParams(getBaseUrl()+"mtnflow");
		HttpParam params = new HttpParam();
		params.put("page", pageIndex);
		params.put("pagesize", pageSize);
		HttpUtil.get(requestUrl, params, jsonResponse, isForce, true);
	}

}
