/*
 * Sets up process-wide services once when the application starts: the API cache, preferences, the
 * image loader, working folders on external storage, the user agent, and crash reporting with
 * in-app upgrade checks. onCreate runs the init steps in a fixed order after the base class. The
 * static fields hold state shared across the app: the user agent string, one lazily built request
 * parameter object, and a login flag. closeApp tears the app down from anywhere by clearing the
 * activity stack, closing the database and killing the process.
 */
package com.mibevel.PrimaryClassTV;

import android.graphics.Bitmap;

import com.android.volley.BasicParams;
import com.base.AppPreference;
import com.base.BaseApplication;
import com.mibevel.PrimaryClassTV.db.DBOpenHelper;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;
import com.utils.FileUtil;
import com.utils.PhoneUtil;
import com.utils.SDCardUtil;
import com.utils.cache.ApiCache;
import com.utils.log.Logger;

import java.io.File;

public class MyApplication extends BaseApplication {
    public static String userAgent;
    public static BasicParams basicParams;
    public static boolean isLogin = false;

    @Override
    public void onCreate() {
        super.onCreate();
        initCache();
        initLog();
        initSP();
        initImage();
        initDirs();
        initUserAgent();
        initBugly();
    }

    /**
     * Every call returns the same static instance, so the new random value replaces the one seen
     * by any earlier caller still holding it.
     */
    public static BasicParams getBasicParams(String random) {
        // The fixed fields are filled only on the first call. Later calls change only random.
        if (null == basicParams) {
            basicParams = new BasicParams();
            basicParams.appkey = Constant.APPKEY;
            basicParams.appVersion = PhoneUtil.getVerName(MyApplication.getInstance());
            basicParams.appVersionCode = String.valueOf(PhoneUtil.getVerCode(MyApplication.getInstance()));
            basicParams.deviceID = "000000000000000";
            basicParams.packageName = PhoneUtil.getPackageName(MyApplication.getInstance());
        }
        basicParams.random = random;
        return basicParams;
    }

    private void initUserAgent() {
        userAgent = PhoneUtil.getUserAgent(getApplicationContext());
    }

    /**
     * The folders are created only when external storage is reported available. Otherwise nothing
     * is created and no error is raised.
     */
    private void initDirs() {
        if (SDCardUtil.detectAvailable()) {
            FileUtil.createFolder(SDCardUtil.getEXTSDDirctory() + File.separator + "mibevel");
            FileUtil.createFolder(SDCardUtil.getEXTSDDirctory() + File.separator + "mibevel" + File.separator + ".nomedia");
            FileUtil.createFolder(SDCardUtil.getEXTSDDirctory() + File.separator + "mibevel/image");
        }
    }

    protected void initSP() {
        AppPreference.init(getApplicationContext(), Constant.SP);
    }

    protected void initCache() {
        ApiCache.init(getApplicationContext());
    }

    protected void initImage() {
        ImageLoader mImageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(getApplicationContext());
        builder.threadPriority(Thread.MIN_PRIORITY);
        builder.denyCacheImageMultipleSizesInMemory();
        // Disc-cached images are capped at 400x500 and saved as JPEG at quality 100.
        builder.discCacheExtraOptions(400, 500, Bitmap.CompressFormat.JPEG, 100);
        builder.discCacheFileNameGenerator(new Md5FileNameGenerator());
        // LIFO makes the most recently requested image load first, which favours what is currently
        // on screen.
        builder.tasksProcessingOrder(QueueProcessingType.LIFO);
        // 80 * 1024 * 1024 = 83,886,080 bytes of disc cache.
        builder.discCacheSize(80 * 1024 * 1024);
        mImageLoader.init(builder.build());
    }

    protected void initLog() {
    }

    /**
     * The order matters. Activities are popped and the database is closed before killProcess,
     * because nothing after that call runs.
     */
    public static void closeApp() {
        BaseApplication application = BaseApplication.getInstance();
        application.getActivityManager().popAllActivity();
        application.setActivityManager(null);
        DBOpenHelper.getInstance().closeDatabase();
        Logger.i("BaseApplication", "已关闭APP");
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void initBugly() {
        beta();
        // Crash reporting is set up after beta() has configured and initialised the upgrade
        // module.
        CrashReport.initCrashReport(getApplicationContext(), Constant.BUGLY_APP_ID, true);
    }

    private void beta() {
        /**
         * true表示app启动自动初始化升级模块;
         * false不自动初始化
         */
        Beta.autoInit = true;

        /**
         * true表示初始化时自动检查升级
         * false表示不会自动检查升级,需要手动调用Beta.checkUpgrade()方法;
         */
        Beta.autoCheckUpgrade = true;

        /**
         * 设置升级检查周期为60s
         */
        Beta.upgradeCheckPeriod = 60 * 1000;

        /**
         * 设置启动延时为5s，APP启动5s后初始化SDK
         */
        Beta.initDelay = 5 * 1000;

        /**
         * 设置通知栏大图标，largeIconId为项目中的图片资源；
         */
        Beta.largeIconId = R.mipmap.ic_launcher;

        /**
         * 设置状态栏小图标，smallIconId为项目中的图片资源Id;
         */
        Beta.smallIconId = R.mipmap.ic_launcher;

        /**
         * 设置更新弹窗默认展示的banner，defaultBannerId为项目中的图片资源Id;
         * 当后台配置的banner拉取失败时显示此banner;
         */
        Beta.defaultBannerId = R.mipmap.ic_launcher;

        /**
         * 已经确认过的弹窗在APP下次启动自动检查更新时会再次显示;
         */
        Beta.showInterruptedStrategy = true;

        /**
         * 只允许在BookShelfActivity上显示更新弹窗，其他activity上不显示弹窗;
         */
        Beta.canShowUpgradeActs.add(BookShelfActivity.class);
        // Every Beta field above is assigned before this call so that initialisation picks up
        // those settings.
        Bugly.init(getApplicationContext(), Constant.BUGLY_APP_ID, true);
    }
}
