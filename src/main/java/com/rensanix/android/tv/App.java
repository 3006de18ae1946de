/*
 * Application subclass that holds the process-wide singleton, a ten-thread executor and a
 * main-thread handler, and runs all startup work in onCreate: filtering of uncaught exceptions,
 * repeated SecurityChecker passes, analytics setup, logging, network settings and delayed checks.
 * Configuration values come from getConfig, which looks first in an external file, then
 * SharedPreferences, then the assets properties file, and finally a default. getAppInfo packs
 * those values, together with the native API address, into one JSON string. The static helpers all
 * reach the object through instance, so they need the constructor to have run first. Activity
 * lifecycle callbacks track the foreground activity in the activity field and rerun the security
 * check on create, start and resume.
 */
package com.rensanix.android.tv;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.HandlerCompat;

import cat.ereza.customactivityoncrash.config.CaocConfig;

import com.rensanix.android.tv.lvdou.Utils;
import com.rensanix.android.tv.ui.activity.CrashActivity;
import com.github.catvod.Init;
import com.github.catvod.bean.Doh;
import com.github.catvod.net.OkHttp;
import com.google.gson.Gson;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.LogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AppCache;
import unnamed.AppSettings;
import unnamed.AppUpdater;
import unnamed.NotificationChannels;
import unnamed.ProxyContextManager;
import unnamed.SecurityChecker;
import unnamed.ServerEvent;
import unnamed.StartupHelper;

public class App extends Application {

    /**
     * Foreground activity as tracked by the lifecycle callbacks; it is cleared on pause, stop or
     * destroy of that same activity, so it can be null between screens.
     */
    public Activity activity;

    /**
     * Assigned in the constructor and again in onCreate; get() and every static helper built on it
     * depend on this being set.
     */
    public static App instance;

    /**
     * Backs execute; with ten threads, any tasks beyond ten running at once wait in the pool's
     * queue.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(10);
    /**
     * Created with HandlerCompat.createAsync, so its messages are asynchronous and are not held
     * back by sync barriers on the main looper.
     */
    public final Handler mainHandler = HandlerCompat.createAsync(Looper.getMainLooper());

    public static App get() {
        return instance;
    }

    public App() {
        instance = this;
    }

    public final Gson gson = new Gson();

    public static Gson gson() {
        return get().gson;
    }

    public static void execute(Runnable command) {
        get().executor.execute(command);
    }

    public static void post(Runnable action) {
        get().mainHandler.post(action);
    }

    /**
     * Removes any pending copy of the same Runnable before posting, so repeated calls reschedule
     * instead of stacking; a negative delay only cancels.
     */
    public static void post(Runnable action, long delayMillis) {
        get().mainHandler.removeCallbacks(action);
        if (delayMillis >= 0) get().mainHandler.postDelayed(action, delayMillis);
    }

    public static void removeCallbacks(Runnable action) {
        get().mainHandler.removeCallbacks(action);
    }

    public static void cancelCallbacks(Runnable... actions) {
        for (Runnable action : actions) get().mainHandler.removeCallbacks(action);
    }

    public static Activity activity() {
        return get().activity;
    }

    /**
     * String.format inserts each value as it is, in the key order app_id, app_key, app_api,
     * umeng_key, app_mark, umeng_channel; a rejected native address shows up as an empty app_api.
     */
    public static String getAppInfo() {
        String appId = getAppId();
        String umengKey = getUmengKey();
        String appMark = getAppMark();
        String umengChannel = getUmengChannel();

        String apiAddress = getNativeApiAddress();

        return String.format("{\"app_id\":\"%s\",\"app_key\":\"%s\",\"app_api\":\"%s\",\"umeng_key\":\"%s\",\"app_mark\":\"%s\",\"umeng_channel\":\"%s\"}",
                appId, getAppKey(), apiAddress, umengKey, appMark, umengChannel);
    }

    public static String getNativeApiAddress() {
        try {
            String apiAddress = App.get().nativeGetAppApi();

            // 校验：Native层返回了错误信息
            if (apiAddress != null && apiAddress.startsWith("ERROR:"))
            {
                String errorMsg = "API地址获取失败，请检查网络连接";

                // Toast提示
                if (Looper.myLooper() == Looper.getMainLooper())
                {
                    Toast.makeText(App.get(), errorMsg, Toast.LENGTH_SHORT).show();
                }
                return "";
            }

            // 校验：返回值不能为空
            if (apiAddress == null || apiAddress.isEmpty())
            {
                String errorMsg = "API地址获取失败，请重启应用";

                // Toast提示
                if (Looper.myLooper() == Looper.getMainLooper())
                {
                    Toast.makeText(App.get(), errorMsg, Toast.LENGTH_SHORT).show();
                }
                return "";
            }

            // 校验：长度必须大于10个字符
            if (apiAddress.length() <= 10)
            {
                String errorMsg = "API地址格式不正确";


                // Toast提示
                if (Looper.myLooper() == Looper.getMainLooper())
                {
                    Toast.makeText(App.get(), errorMsg, Toast.LENGTH_SHORT).show();
                }
                return "";
            }

            // 校验：应该以http://开头（基本格式检查）
            if (!apiAddress.startsWith("http://"))
            {
                String errorMsg = "API地址格式不正确";


                // Toast提示
                if (Looper.myLooper() == Looper.getMainLooper())
                {
                    Toast.makeText(App.get(), errorMsg, Toast.LENGTH_SHORT).show();
                }
                return "";
            }



            return apiAddress;

        } catch (UnsatisfiedLinkError e) {


            // Toast提示
            if (Looper.myLooper() == Looper.getMainLooper())
            {
                // Reached when the native method has no loaded implementation, because
                // attachBaseContext ignores a failed loadLibrary.
                Toast.makeText(App.get(), "Native库加载失败，请重新安装应用", Toast.LENGTH_SHORT).show();

            }


        } catch (Exception e) {


            // Toast提示
            if (Looper.myLooper() == Looper.getMainLooper())
            {
                Toast.makeText(App.get(), "API地址获取异常，请重启应用", Toast.LENGTH_SHORT).show();

            }

        }

        // Both catch branches fall through to here, so the caller gets the same empty string as
        // for a rejected address.
        return "";
    }

    // Core configuration method
    public static String getConfig(String key, String defaultValue) {
        // 配置读取顺序：外部文件 > SharedPreferences > Assets > 默认值

        try {
            // 1. 首先尝试从外部文件读取 - 最高优先级
            String externalConfig = readExternalConfig(key);
            // Values are trimmed, and an all-whitespace value counts as absent, so the next source
            // is tried; for example, an external file whose first line is only spaces falls
            // through to SharedPreferences.
            if (externalConfig != null && !externalConfig.trim().isEmpty()) {

                return externalConfig.trim();
            }

            // 2. 然后尝试从SharedPreferences读取
            String sharedPrefsConfig = readSharedPreferencesConfig(key);
            if (sharedPrefsConfig != null && !sharedPrefsConfig.trim().isEmpty()) {

                return sharedPrefsConfig.trim();
            }

            // 3. 最后尝试从Assets配置文件读取
            String assetConfig = readAssetConfig(key);
            if (assetConfig != null && !assetConfig.trim().isEmpty()) {

                return assetConfig.trim();
            }



            // 4. 返回默认值
            return defaultValue;

        } catch (Exception e) {
            return defaultValue;
        }
    }

    // Read configuration from assets configuration file
    public static String readAssetConfig(String key) {
        // The whole properties file is opened and parsed again on every lookup; a missing file or
        // missing key yields null.
        try {
            Properties properties = new Properties();
            android.content.res.AssetManager assetManager = App.get().getAssets();
            InputStream inputStream = assetManager.open("app_config.properties");
            properties.load(inputStream);
            inputStream.close();

            return properties.getProperty(key);
        } catch (Exception e) {
            return null;
        }
    }

    public static String readExternalConfig(String key) {
        try {
            // The key becomes part of the file name, so the key app_id is read from app_id.txt in
            // that folder.
            String configPath = "/sdcard/mobile_config/" + key + ".txt";
            File configFile = new File(configPath);

            if (configFile.exists() && configFile.canRead()) {
                BufferedReader reader = new BufferedReader(new FileReader(configFile));
                // Only the first line is used; an empty file makes readLine return null, and
                // getConfig then moves on to the next source.
                String line = reader.readLine();
                reader.close();
                return line;
            }
        } catch (Exception e) {

        }
        return null;
    }

    // Read configuration from SharedPreferences
    public static String readSharedPreferencesConfig(String key) {
        try {
            // If the stored value for this key is not a string, getString throws
            // ClassCastException, which is turned into null here.
            android.content.SharedPreferences prefs = App.get().getSharedPreferences("app_config", Context.MODE_PRIVATE);
            return prefs.getString(key, null);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAppId() {
        String appId = getConfig("app_id", "10004");
        if (appId == null || appId.isEmpty()) {
            return "10004";
        }
        return appId;
    }

    // Config getter methods
    public static String getAppKey() {
        // Defaults to an empty string, so a key found in no source shows up as an empty app_key in
        // getAppInfo.
        return getConfig("app_key", "");
    }

    public static String getAppMark() {
        String appMark = getConfig("app_mark", "mobile-box-ui-9");
        if (appMark == null || appMark.isEmpty()) {
            return "mobile-box-ui-9";
        }
        return appMark;
    }


    public static String getUmengKey() {
        return getConfig("umeng_key", "");
    }

    public static String getUmengChannel() {
        return getConfig("umeng_channel", "");
    }

    // 显示消息并安全退出
    public final void showMessageAndExit(String message) {
        // Shows a long toast and then, unless a debugger is connected or awaited, kills the
        // process one second later through the main handler, which gives the toast time to appear.
        // If showing the toast throws, the process is killed at once instead, again only when no
        // debugger is present.
        try {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            // 调试模式下不退出，仅显示消息
            if (isDebuggerAttached()) {
                return;
            }
            post(() -> exitProcess(), 1000);
        } catch (Exception e) {
            // 调试模式下不退出进程
            if (!isDebuggerAttached()) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }

    // 在应用启动时加载N库
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        Init.set(base);

        try {
            // Loads the library behind the native methods; a load failure is ignored, and later
            // native calls then throw UnsatisfiedLinkError, which their callers catch.
            System.loadLibrary("security");
        } catch (UnsatisfiedLinkError e) {

        }
    }

    // N方法声明
    public native String nativeGetAppApi();
    public native String nativeGetDynamicParamNames(String appMark);
    private native boolean nativeCheckApiConsistency(String pkg);
    private native void nativeShowMessageAndExit(String message);
    public native String nativeGetSecurityHash(long time);
    public native String nativeGetDeviceId();
    public native String nativeGetTimeToken(long time);
    private native void nativeSetEmulatorDetection(boolean enable);
    
    /**
     * API一致性检查
     */
    public final void verifyApiConsistency() {
        // Calls the native check only when the native address is not empty, and passes it the
        // whole getAppInfo JSON, although the parameter is named pkg. Any error, including a
        // missing library, is swallowed.
        try {
            String appInfo = getAppInfo();
            try {
                String apiFromNative = nativeGetAppApi();
                if (apiFromNative != null && !apiFromNative.isEmpty()) {
                    nativeCheckApiConsistency(appInfo);

                }
            } catch (UnsatisfiedLinkError | Exception e) {

            }
        } catch (Exception e) {

        }
    }
    
    /**
     * 运行延迟的API检查
     */
    private void runPeriodicApiCheck() {
        try {
            verifyApiConsistency();
        } catch (Exception e) {

        }
    }
    
    /**
     * 运行延迟的安全检查
     */
    private void runPeriodicSecurityCheck() {
        try {

            checkGlobalSecurity();

        } catch (Exception e) {

        }
    }

    // 全局安全检查
    public final void checkGlobalSecurity() {

        // Any exception from prepare or verify kills the process immediately, with no message and
        // whether or not a debugger is attached.
        try {
            // 使用全局检查器
            SecurityChecker.prepare(this);
            SecurityChecker.verify(this);

            // 仅在非调试模式下检查调试器连接
            if (!isDebuggerAttached() && isDebuggerConnected()) {  // 检查调试器是否附加

                android.os.Process.killProcess(android.os.Process.myPid());
            }


        } catch (Exception e) {

            // 安全检查失败时退出应用（无论是否调试）
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    public final boolean isDebuggerConnected() {
        return Debug.isDebuggerConnected();
    }

    public final boolean isDebuggerAttached() {
        try {
            // True when a debugger is connected or the process is waiting for one; the exit paths
            // use this to avoid quitting while debugging.
            return Debug.isDebuggerConnected() || Debug.waitingForDebugger();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Empty hook that onCreate runs between initSecurityCheck and checkSecurityInit.
     */
    public final void onBeforeInit() {
    }

    // 校验并设置UMeng参数
    public final void checkUmengStartup() {


        try {
            // Any failure is swallowed, so this check can never stop startup.
            StartupHelper.checkStartup(this);
        } catch (Exception e) {

        }
    }

    @Override
    public PackageManager getPackageManager() {
        // While proxyEnabled is set, both the package manager and the package name come from the
        // context held by ProxyContextManager instead of the base context; the flag starts out
        // false.
        if (!proxyEnabled) return getBaseContext().getPackageManager();
        return ProxyContextManager.get().getContext().getPackageManager();
    }

    public boolean proxyEnabled;

    public void setProxyEnabled(boolean enabled) {
        proxyEnabled = enabled;
    }

    @Override
    public String getPackageName() {
        if (!proxyEnabled) return getBaseContext().getPackageName();
        return ProxyContextManager.get().getContext().getPackageName();
    }

    @Override
    public void onCreate() {

        super.onCreate();
        instance = this;
        
        // 设置全局崩溃捕获器
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            // Captures the handler installed before this one, so exceptions that are not filtered
            // out still reach it.
            private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            private final String appPackageName = "com.rensanix.android.tv";
            
            @Override
            public void uncaughtException(@NonNull Thread t, @NonNull Throwable e) {
                // A NullPointerException is dropped only when its top stack frame lies outside the
                // app package and the thread is not the main thread; that thread then ends without
                // the previous handler being called. Every other throwable, including a
                // NullPointerException on the main thread, goes to the previous handler.
                try {
                    // 检查是否是空指针异常
                    if (e instanceof NullPointerException) {
                        // 获取堆栈信息
                        StackTraceElement[] stackTraceElements = e.getStackTrace();
                        
                        // 确保堆栈不为空
                        if (stackTraceElements != null && stackTraceElements.length > 0) {
                            // 获取第一个堆栈元素（崩溃类名）
                            String crashClassName = stackTraceElements[0].getClassName();
                            
                            // 检查崩溃类是否来自当前应用包名
                            if (!crashClassName.startsWith(appPackageName) && t != Looper.getMainLooper().getThread()) {
                                // 非应用包名、非主线程的空指针异常，不退出应用，直接忽略（主线程已无法继续运行）
                                return;
                            }
                        }
                    }
                } catch (Exception ignored) {
                    // 捕获处理异常时的异常，确保不影响应用崩溃处理流程
                }
                
                // 其他情况（非空指针异常，来自应用包名或主线程的空指针异常），交给默认处理器
                if (defaultHandler != null) {
                    // If no handler was installed before this one, the throwable is dropped here.
                    defaultHandler.uncaughtException(t, e);
                }
            }
        });



        // 初始化全局安全检查器
        initSecurityCheck();

        // 初始化前执行
        onBeforeInit();

        // 初始化安全检查器
        checkSecurityInit();

        // 初始化友盟SDK
        initUmengSdk();

        // new Handler() binds to the current looper, which is the main looper inside onCreate, and
        // StartupHelper.delayedInit runs three seconds later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                StartupHelper.delayedInit(App.this);
            }
        }, 3000);
        
        StartupHelper.checkAndSetNewUser(this);
        StartupHelper.setRemoteConfig(this);


        // 创建通知渠道
        NotificationChannels.createChannel();

        // 安全检查在init之前完成

        Logger.addLogAdapter(createLogAdapter());
        // getAppInfo runs here on the main thread, so the config reads and the native lookup block
        // startup, and any rejected address shows a toast.
        Utils.init(this, getAppInfo());
        AppCache.get();
        // EventBus throws if the same subscriber registers twice, hence the check; onServerEvent
        // is the subscriber method it finds.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);

        OkHttp.get().setProxy(AppSettings.getProxy());
        OkHttp.get().setDoh(Doh.objectFrom(AppSettings.getDoh()));

        // Sets CrashActivity as the error screen in silent background mode, but enabled(false)
        // keeps the library from showing it.
        CaocConfig.Builder.create().backgroundMode(CaocConfig.BACKGROUND_MODE_SILENT).errorActivity(CrashActivity.class).enabled(false).apply();
        
        // 初始化Native模拟器检测设置
        try {
            // The native emulator-detection switch is turned off only when no debugger is present;
            // without the library the call throws and is ignored.
            if (!isDebuggerAttached()) {  // 没有调试器连接
                nativeSetEmulatorDetection(false); // 禁用模拟器检测

            }
        } catch (UnsatisfiedLinkError | Exception e) {

        }
        
        // 应用启动时立即检查API一致性
        try {
            // Runs the first API check now; scheduleApiCheck repeats it once after 30 seconds, and
            // scheduleSecurityCheck adds one more security pass after 15 seconds, both on the main
            // handler.
            verifyApiConsistency();

        } catch (Exception e) {

        }
        
        // 延迟启动API检查
        scheduleApiCheck();
        
        // 延迟启动安全检查
        scheduleSecurityCheck();

        // 检查应用更新
        if (AppUpdater.shouldCheck()) {
            AppUpdater.check();
        }

        // Create, start and resume make the activity current and run a full security check, so any
        // SecurityChecker exception during a screen change kills the process. Pause, stop and
        // destroy clear the field only while it still holds that activity. For example, when A
        // opens B, B is made current before A stops, so A's onStop leaves B in place.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity a, @Nullable Bundle s) {
                if (a != activity()) setActivity(App.this, a);
                // 每次Activity创建时检查安全
                runGlobalSecurityCheck(App.this);
            }

            @Override
            public void onActivityStarted(@NonNull Activity a) {
                if (a != activity()) setActivity(App.this, a);
                // 每次Activity启动时检查安全
                runGlobalSecurityCheck(App.this);
            }

            @Override
            public void onActivityResumed(@NonNull Activity a) {
                if (a != activity()) setActivity(App.this, a);
                // 每次Activity恢复时检查安全
                runGlobalSecurityCheck(App.this);
            }

            @Override
            public void onActivityPaused(@NonNull Activity a) {
                if (a == activity()) setActivity(App.this, null);
            }

            @Override
            public void onActivityStopped(@NonNull Activity a) {
                if (a == activity()) setActivity(App.this, null);
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity a) {
                if (a == activity()) setActivity(App.this, null);
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity a, @NonNull Bundle outState) {
            }
        });
    }

    // 运行全局安全检查的静态方法
    public static void runGlobalSecurityCheck(App app) {
        app.checkGlobalSecurity();
    }

    // 运行友盟启动状态检查的静态方法
    public static void runUmengStartupCheck(App app) {
        app.checkUmengStartup();
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated process environments, so on real devices the
        // EventBus registration lasts as long as the process.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        super.onTerminate();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServerEvent(ServerEvent event) {
        // Runs on the main thread because of ThreadMode.MAIN, and only logs the event; a null
        // message is logged as an empty string.
        Logger.d("App接收到ServerEvent: " + event.getType() + " - " + (event.getMessage() != null ? event.getMessage() : ""));
    }

    // 初始化全局安全检查器
    public final void initSecurityCheck() {
        // Same steps as checkGlobalSecurity: an exception kills the process with no message,
        // unlike checkSecurityInit, which shows a toast first.
        try {
            SecurityChecker.prepare(this);
            SecurityChecker.verify(this);

            // 仅在非调试模式下检查调试器连接
            if (!isDebuggerAttached() && isDebuggerConnected()) {  // 检查调试器是否附加

                android.os.Process.killProcess(android.os.Process.myPid());
            }


        } catch (Exception e) {

            // 安全检查失败时退出应用
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    // 初始化安全检查
    public final void checkSecurityInit() {

        try {
            // 使用SecurityChecker进行安全检查
            SecurityChecker.prepare(this);
            SecurityChecker.verify(this);


        } catch (Exception e) {

            // Unlike the other security paths, this one shows a toast, delays the exit by one
            // second, and does not exit while a debugger is present.
            showMessageAndExit("安全检查失败，应用将退出");
        }
    }

    // 友盟统计初始化
    public final void initUmengSdk() {



        // All analytics setup is skipped when the key is blank. The channel defaults to an empty
        // string, not null, so an unset channel is passed on empty rather than as default.
        try {
            // 获取友盟配置
            String umengKey = getUmengKey();
            String umengChannel = getUmengChannel();

            // 检查友盟Key是否配置
            if (umengKey == null || umengKey.trim().isEmpty()) {

                return;
            }

            // 关闭SDK日志
            UMConfigure.setLogEnabled(false);

            // 正式初始化友盟SDK
            UMConfigure.init(this, umengKey,
                    umengChannel != null ? umengChannel : "default",
                    UMConfigure.DEVICE_TYPE_PHONE, null);

            // 设置统计参数
            MobclickAgent.setSessionContinueMillis(1000L);
            // A session continuation of 1000 ms means that returning after more than one second in
            // the background starts a new session.
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

            // 设置场景类型
            MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);

            // 启用崩溃收集
            MobclickAgent.setCatchUncaughtExceptions(true);

        } catch (Exception e) {

        }
    }

    /**
     * 创建日志适配器
     *
     * @return LogAdapter 日志适配器
     */
    public final LogAdapter createLogAdapter() {
        // No method lines, no thread info and an empty tag; because isLoggable returns true,
        // messages of every priority are printed in every build.
        return new AndroidLogAdapter(PrettyFormatStrategy
                .newBuilder()
                .methodCount(0).showThreadInfo(false).tag("")
                .build()) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return true;
            }
        };
    }

    // 15秒后运行一次安全检查
    public final void scheduleSecurityCheck() {

        // post removes a pending copy first, but each call creates a new lambda, so a second call
        // adds another run instead of rescheduling the first.
        post(() -> runPeriodicSecurityCheck(), 15000);
    }
    
    /**
     * 30秒后运行一次API校验
     */
    public final void scheduleApiCheck() {

        post(() -> runPeriodicApiCheck(), 30000);
    }
    // 设置当前Activity的方法
    public final void setCurrentActivity(Activity activity) {
        this.activity = activity;
    }

    public static void setActivity(App app, Activity a) {
        app.setCurrentActivity(a);
    }

    /**
     * 退出进程
     */
    public static void exitProcess() {
        // Kills the process directly, without finishing activities or running lifecycle callbacks.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
