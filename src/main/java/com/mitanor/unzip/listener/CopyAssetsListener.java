/*
 * Callbacks that report the start, progress, success, completion or failure of an unzip.
 */
package com.mitanor.unzip.listener;

/**
 * 解压进度回调，AssetsCopyUtils.unzip 在调用线程上回调。
 */
public interface CopyAssetsListener {

    void onStart();

    void onProgress(int currentProgress);

    void onComplete();

    void onSuccess();

    void onError(Exception e);
}
