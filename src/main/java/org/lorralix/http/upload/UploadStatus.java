package org.lorralix.http.upload;

/**
 * @Description: 上传状态
 */
public class UploadStatus {
}
