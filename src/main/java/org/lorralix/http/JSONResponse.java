package org.lorralix.http;

import org.json.JSONObject;

/**
 * @Description: 自定义的Response接口。输入为JSONObject类型
 */
public interface JSONResponse {

    /**
     * @Title: onResponse
     * @param json     JSONObject类型的输入
     * @param what     状态信息
     * @param msg      消息
     * @param isCache  是否来自缓存
     */
    public void onResponse(JSONObject json, int what, String msg, boolean isCache);

}
