package com.melmerel.android.logic.bean;

/** 数据类型分为：话题、用户、标签 */
public interface ColumnBean$DataType {
}
