/*
 * Runs startup once per process, in order: runtime info first, then the image pipeline, the saved
 * login user, push, analytics and a session refresh.
 */
package com.melmerel.android;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.facebook.fresco.FrescoImageHelper;
import com.melmerel.android.logic.UserMgr;
import com.umeng.analytics.MobclickAgent;

import org.lorralix.runtime.RT;

/**
 * 程序入口：运行时信息、图片库、登录用户、推送和统计
 */
public class MotionApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// 上下文、主线程Handler、目录、应用与设备信息、调试开关（PreferenceHelper随之可用）
		RT.init(this);
		// Must run before any view loads an image through FrescoImageHelper.
		FrescoImageHelper.init(this);
		UserMgr.getInstance().loadLoginUser();
		JPushInterface.init(this);
		// 页面时长由BaseView统计
		MobclickAgent.setDebugMode(RT.debug);
		MobclickAgent.openActivityDurationTrack(false);
		// 刷新会话，并取各模块的服务地址
		UserMgr.getInstance().refreshSession();
	}
}
