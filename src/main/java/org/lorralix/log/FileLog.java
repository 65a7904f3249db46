package org.lorralix.log;

/**
 * 文件日志
 */
public class FileLog {

}
