package com.melmerel.android.logic.api;

/**
 * 日志上报Controller
 */
public class API_Log {

}
