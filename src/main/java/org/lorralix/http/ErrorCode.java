package org.lorralix.http;

/** 错误码 **/
public class ErrorCode {
}
