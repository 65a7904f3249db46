package com.melmerel.android.logic.bean;

/** 反馈类型 */
public interface FeedbackBean$FeedbackType {
}
