/*
 * Shows a screen that unpacks the app's bundled archive on a background thread and then starts
 * installing any APK it produced. initData starts a worker thread that runs AssetsCopyUtils.unzip.
 * Its listener callbacks post Messages to a main-looper Handler, and the handler updates the views
 * according to arg1. The install button calls install again on demand. A second back press within
 * two seconds closes the activity.
 */
package com.mitanor.unzip;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mitanor.unzip.listener.CopyAssetsListener;
import com.mitanor.unzip.utils.AssetsCopyUtils;
import com.mitanor.unzip.utils.FileUtils;
import com.zalsavio.carparking.multyplayer.R;

import java.io.File;

public class MainActivity extends Activity {

    private TextView mCopyTip,mInstallSpace, mInstallBtn, mCustomerService,mAppVersion;
    private ProgressBar mCopyProgressBar;

    /**
     * Bound to the main looper so that only the UI thread touches the views; the worker thread
     * only posts messages here.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // arg1 is a kind code set by the listener in initData: 0 updates progress, 1 shows a
            // status text, and 2 marks success. arg2 carries a percent, and any other code is
            // ignored.
            switch (msg.arg1) {
                case 0:
                    mCopyProgressBar.setProgress(msg.arg2);
                    break;
                case 1:
                    // Both onStart and onError send code 1, so the button stays unclickable until
                    // a code 2 message arrives.
                    mInstallBtn.setClickable(false);
                    mCopyTip.setText(msg.obj.toString());
                    break;
                case 2:
                    mInstallBtn.setClickable(true);
                    mCopyProgressBar.setProgress(msg.arg2);
                    mCopyTip.setText(msg.obj.toString());
                    // Installation starts by itself once the copy succeeds, without waiting for a
                    // button press.
                    install();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // initView must run first because initData reads every view field it assigns.
        initView();
        initData();
    }

    private void initView() {
        mCopyTip = findViewById(R.id.cop_tip);
        mInstallSpace = findViewById(R.id.install_space);
        mCopyProgressBar = findViewById(R.id.progress_bar);
        mInstallBtn = findViewById(R.id.app_install);
        mCustomerService = findViewById(R.id.customer_service);
        mAppVersion = findViewById(R.id.app_version);
    }

    private void initData() {
        try {
            mAppVersion.setText("版 本：  v"+getVersionName());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String gameSize = this.getString(R.string.game_size);
        // Below API 18 the free-space line is not filled in and keeps its layout text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mInstallSpace.setText(gameSize + "/当前剩余" + FileUtils.getSDFreeSpace());
        }

        mCustomerService.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openCustomerService();
            }
        });

        mInstallBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                install();
            }
        });

        // unzip blocks until the whole archive is processed, so it runs on its own thread; each
        // callback takes a pooled Message from the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AssetsCopyUtils.unzip(MainActivity.this, new CopyAssetsListener() {
                    @Override
                    public void onStart() {
                        Message msg = handler.obtainMessage();
                        msg.arg1 = 1;
                        msg.obj = "资源拷贝中，请勿退出！";
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onProgress(int currentProgress) {
                        Message msg = handler.obtainMessage();
                        msg.arg1 = 0;
                        msg.arg2 = currentProgress;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSuccess() {
                        Message msg = handler.obtainMessage();
                        msg.arg1 = 2;
                        msg.arg2 = 100;
                        msg.obj = "资源准备完毕，请安装程序。";
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(Exception e) {
                        Message message = handler.obtainMessage();
                        message.arg1 = 1;
                        message.obj = "数据异常，请联系客服！";
                        handler.sendMessage(message);
                    }
                });
            }
        }).start();
    }

    /**
     * Lists the private file directory and passes every name containing ".apk" to
     * FileUtils.install, so two matching files start two installs.
     */
    private void install() {
        String appPrivateFilePath = FileUtils.getAppPrivateFilePath(MainActivity.this);
        File file = new File(appPrivateFilePath);

        String[] apkFileName = file.list();
        for (int i = 0; i < apkFileName.length; i++) {
            // The match is a substring test, so a name such as "a.apk.tmp" also counts.
            if (apkFileName[i].contains(".apk")) {
                FileUtils.install(MainActivity.this, appPrivateFilePath + File.separator + apkFileName[i]);
            }
        }
    }

    private void openCustomerService() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("https://h5.unzip-app.example/apps/kefu?from=android");
        intent.setData(uri);
        // Pinning this component targets that browser; where it is missing, any app that views
        // the link opens it.
        intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setComponent(null);
            startActivity(intent);
        }
    }

    /**
     * Time of the last back press that showed the toast; starting at 0 makes the first press
     * always show it.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // For example, presses at 10000 and 11500 ms are 1500 apart, which is not over 2000,
            // so the second one finishes. A press at 12500 after 10000 is 2500 apart, so it shows
            // the toast again and resets the time.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // Consuming the event stops the default back handling from finishing the activity on
            // the first press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Flags 0 ask only for basic package info. A missing package throws, and initData catches the
     * exception.
     */
    private String getVersionName() throws PackageManager.NameNotFoundException {
        PackageManager packageManager = this.getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        return packageInfo.versionName;
    }

}
