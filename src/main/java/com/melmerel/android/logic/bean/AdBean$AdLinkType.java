package com.melmerel.android.logic.bean;

/** 广告链接类型 */
public interface AdBean$AdLinkType
{
}
