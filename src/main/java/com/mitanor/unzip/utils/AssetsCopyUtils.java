/*
 * Extracts a zip from the app's assets and streams each entry to disk. Entries whose name contains
 * ".apk" go to the app's private file directory, and other files and directories go under
 * FileUtils.SD_CARD_PATH. Callbacks run on the calling thread in this order: onStart, onProgress
 * repeatedly, then onSuccess or onError. The percent comes from how many compressed bytes remain
 * in the asset stream, so it tracks the archive rather than the extracted size.
 */
package com.mitanor.unzip.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.mitanor.unzip.listener.CopyAssetsListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AssetsCopyUtils {
    /**
     * 解压assets的zip压缩文件到指定目录
     *  @param context 上下文对象
     * @param listener 回调接口
     */
    public static void unzip(final Context context, CopyAssetsListener listener) {
        String assetsZipFileName = "mitanor.zip";  //assets目录下的压缩文件名字
        FileUtils.getObbPath(context);
        final AssetManager assets = context.getAssets();
        final String downFilePath = FileUtils.SD_CARD_PATH;
        //解压assets的zip压缩文件
        //获取zip压缩文件的输入流
        try {
            // Runs before the asset is opened, so the UI is switched to its copying state even
            // when opening fails and onError follows.
            listener.onStart();
            // Both streams are closed when the copy ends or fails.
            try (InputStream inputStream = assets.open(assetsZipFileName);
                 ZipInputStream zipIn = new ZipInputStream(inputStream)) {
                // Percent is zip bytes read times 100 divided by max, the zip's size. For example,
                // 512000 read of 1024000 gives 50.
                long max = inputStream.available();
                long currentProgress = 0;
                ZipEntry zipEntry;
                //遍历所有zip文件里面的文件
                while ((zipEntry = zipIn.getNextEntry()) != null) {
                    if (!zipEntry.isDirectory()) {

                        // apk放到应用私有目录，其余文件放到SD卡目录
                        String targetPathOrg = null;
                        // Subfolders in an entry name are not created here. They must already
                        // exist from earlier directory entries, otherwise FileOutputStream throws
                        // FileNotFoundException and onError fires.
                        if (zipEntry.getName().contains(".apk")) {
                            targetPathOrg = FileUtils.getAppPrivateFilePath(context) + File.separator + zipEntry.getName();
                        } else {
                            targetPathOrg = downFilePath + File.separator + zipEntry.getName();
                        }

                        //这里判断是文件，则进行创建和拷贝
                        File file = new File(targetPathOrg);
                        // Each output file is closed before the next entry is read, and any
                        // existing file at that path is truncated and overwritten.
                        try (FileOutputStream fos = new FileOutputStream(file)) {
                            byte[] buffer = new byte[1024];
                            int len = 0;
                            // read returns -1 at the end of the current entry only; getNextEntry
                            // then moves to the next one.
                            while ((len = zipIn.read(buffer)) != -1) {
                                fos.write(buffer, 0, len);
                                // Progress is reported after every 1024-byte chunk, so the
                                // listener may receive the same percent many times in a row.
                                currentProgress = max - inputStream.available();
                                listener.onProgress((int) (currentProgress * 100 / max));
                            }
                        }
                    } else {
                        //如果是目录，则创建空目录
                        String name = zipEntry.getName();
                        // Drops the trailing slash, so "data/" becomes "data". mkdir creates one
                        // level only, so a nested folder needs its parent's entry to come earlier.
                        name = name.substring(0, name.length() - 1);
                        File folder = new File(downFilePath+File.separator+name);
                        folder.mkdir();
                    }
                }
            }
            // Reached only after every entry is written and both streams are closed.
            listener.onSuccess();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            listener.onError(e);
        } catch (IOException e) {
            e.printStackTrace();
            listener.onError(e);
        }
    }
}
