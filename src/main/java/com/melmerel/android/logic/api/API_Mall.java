package com.melmerel.android.logic.api;

/**
 * [Mall Controller]
 *
 */
public class API_Mall {

}
