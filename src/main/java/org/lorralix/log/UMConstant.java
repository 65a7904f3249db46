/*
 * Lists fixed event names as enum constants, from app login and sharing to ad views.
 */
package org.lorralix.log;

public enum UMConstant {
    
    AppRegist,
    AppLogin,
    AppLogout,
    AppTokenInvalid,
    //'登录失效token
	UserInfoEdit,
	BindPhone,
	ToOldAccountLogin,
	PublicVideo,
	PublicFeed,
	ShareClass,
	ShareTo,
	AppUpgradeOk,
	AppUpgradeDialogShow,
	AdClick,
	AdClickUV,
	AdView,
	AdViewUV;
}
