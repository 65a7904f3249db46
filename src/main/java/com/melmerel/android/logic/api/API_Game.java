package com.melmerel.android.logic.api;

/**
 * [游戏 Controller]
 */
public class API_Game {

}
