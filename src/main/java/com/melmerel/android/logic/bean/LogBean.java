/*
 * Declares an empty bean type with no fields or methods.
 */
package com.melmerel.android.logic.bean;

public class LogBean {
}
