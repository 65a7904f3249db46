package com.melmerel.android.pop;

/**
 * 菜单项参数.
 */
public class PopMenuParam {

}
