/*
 * Helpers for external-storage paths, free-space text and handing an APK to the system installer.
 * The unzip code writes into the obb and private paths. The tests check the free-space text and
 * the installer intent against these helpers.
 */
package com.mitanor.unzip.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtils {

    /**
     * Read once when the class loads, so every path built here shares this root.
     */
    public static final String SD_CARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * SD卡上应用的obb目录，不存在则创建
     */
    public static String getObbPath(Context context) {
        File obbDir = new File(SD_CARD_PATH + File.separator + "Android" + File.separator + "obb"
                + File.separator + context.getPackageName());
        if (!obbDir.exists()) {
            obbDir.mkdirs();
        }
        return obbDir.getAbsolutePath();
    }

    /**
     * 应用私有目录，位于外部存储上，系统安装器可以读取其中的apk
     */
    public static String getAppPrivateFilePath(Context context) {
        return context.getExternalFilesDir(null).getAbsolutePath();
    }

    /**
     * SD卡剩余空间，如 1.5GB
     */
    public static String getSDFreeSpace() {
        // Example: 2147483648 bytes is divided three times by 1024 to give 2.0 with unit index 3.
        // "0.##" drops the empty decimals, giving "2GB". The unit index stops at "TB", so larger
        // sizes stay in TB.
        double size = new StatFs(SD_CARD_PATH).getAvailableBytes();
        int unit = 0;
        while (size >= 1024 && unit < SIZE_UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        return new DecimalFormat("0.##").format(size) + SIZE_UNITS[unit];
    }

    /**
     * 调起系统安装器安装apk；targetSdkVersion 低于24，可直接传file://地址
     */
    public static void install(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // Needed because the context may not be an Activity, and starting an activity from any
        // other context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
