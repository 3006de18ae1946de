/*
 * Main screen of the app: it shows a splash while the admin configuration loads, then starts the
 * rest of start-up in a fixed order and hosts five fragments that the bottom navigation bar
 * switches between. HawkAdm's success callback runs the later steps in this order: app
 * configuration and user login, site loading and the local proxy server, then the custom
 * navigation entry, which is fetched on a worker thread and applied through App.post. Incoming
 * intents go through checkAction, once after the sites load and again for each onNewIntent, and
 * can open a video, a live playlist or a site switch. The public static helpers at the end only
 * forward to private methods, so callbacks created elsewhere can reach them.
 */
package com.rensanix.android.tv.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

import com.rensanix.android.tv.App;
import com.rensanix.android.tv.R;
import com.rensanix.android.tv.Updater;
import com.rensanix.android.tv.bean.VodSite;
import com.rensanix.android.tv.databinding.ActivityMainBinding;
import com.rensanix.android.tv.db.AppDatabase;
import com.rensanix.android.tv.impl.Callback;
import com.rensanix.android.tv.lvdou.AdSdkUtils;
import com.rensanix.android.tv.lvdou.AdmUtils;
import com.rensanix.android.tv.lvdou.HawkAdm;
import com.rensanix.android.tv.lvdou.HawkCustom;
import com.rensanix.android.tv.lvdou.HawkUser;
import com.rensanix.android.tv.lvdou.Utils;
import com.rensanix.android.tv.lvdou.bean.AdmUser;
import com.rensanix.android.tv.lvdou.dialog.BoxDialog;
import com.rensanix.android.tv.lvdou.dialog.NoticeDialog;
import com.rensanix.android.tv.lvdou.impl.AdmCallback;
import com.rensanix.android.tv.receiver.ShortcutReceiver;
import com.rensanix.android.tv.ui.base.BaseActivity;
import com.rensanix.android.tv.ui.custom.FragmentStateManager;
import com.rensanix.android.tv.ui.fragment.RankingFragment;
import com.rensanix.android.tv.ui.fragment.SettingCustomFragment;
import com.rensanix.android.tv.ui.fragment.SettingFragment;
import com.rensanix.android.tv.ui.fragment.SettingPlayerFragment;
import com.rensanix.android.tv.ui.fragment.HomeFragment;
import com.google.android.material.navigation.NavigationBarView;
import com.orhanobut.hawk.Hawk;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ConfigCache;
import unnamed.DrawableHelper;
import unnamed.FileUtils;
import unnamed.ImageCache;
import unnamed.NotificationChannels;
import unnamed.ProxyContextManager;
import unnamed.RefreshEvent;
import unnamed.ResourceManager;
import unnamed.SecurityChecker;
import unnamed.ServerEvent;
import unnamed.SiteManager;
import unnamed.StartupHelper;
import unnamed.TaskScheduler;
import unnamed.UriUtils;

/**
 * Acts as its own listener for the navigation bar. mBinding is assigned only in getBinding, so
 * every method that touches the views depends on that call having run first.
 */
public class MainActivity extends BaseActivity implements NavigationBarView.OnItemSelectedListener {

    private ActivityMainBinding mBinding;
    private FragmentStateManager mManager;
    /**
     * True during the 5 second window after the first back press on the home tab; a second press
     * inside that window finishes the activity.
     */
    private boolean confirm;
    /**
     * The custom navigation item is shown only when both this title and customNavUrl are
     * non-empty; loadCustomNavConfig resets both to empty whenever the fetch fails.
     */
    private String customNavTitle = "";
    private String customNavUrl = "";

    /**
     * Shows the splash view with a cached image when one is usable and with the bundled drawable
     * otherwise, then asks the ad SDK to show a splash ad on the same view. The ad result callback
     * is empty, so the ad outcome has no effect on start-up.
     */
    private void LoadImage() {
        try {
            File file = ImageCache.getCacheFile(8888);
            mBinding.splash.setVisibility(View.VISIBLE);
            // The bundled splash is used when the cached splash file is absent or empty. Otherwise
            // the cached file is decoded and processed, and any failure there falls into the catch
            // below, which deletes the broken file.
            if (!file.exists() || file.length() < 1) mBinding.splash.setBackgroundResource(R.drawable.ic_app_splash);
            else mBinding.splash.setBackgroundDrawable(DrawableHelper.process(Drawable.createFromPath(file.getAbsolutePath())));
        } catch (Exception e) {
            // After the delete, the next launch takes the !file.exists() branch and goes straight
            // to the bundled drawable instead of failing on the same file again.
            ImageCache.getCacheFile(8888).delete();
            mBinding.splash.setBackgroundResource(R.drawable.ic_app_splash);
        }
        // The ad request is delayed by 1000 ms, so the static splash is visible first.
        App.post(() -> {
            new AdSdkUtils().splashAD(this, mBinding.splash, result -> {});
        }, 1000);
    }

    /**
     * Long-click handler for the live item. It asks the launcher to pin a shortcut that opens
     * LiveActivity, and passes a broadcast to ShortcutReceiver as the callback for a successful
     * pin. Returning true consumes the long press, so no normal click follows it.
     */
    private boolean addShortcut(View view) {
        ShortcutManagerCompat.requestPinShortcut(this, new ShortcutInfoCompat.Builder(this, getString(R.string.nav_live)).setIcon(IconCompat.createWithResource(this, R.mipmap.ic_launcher)).setIntent(new Intent(Intent.ACTION_VIEW, null, this, LiveActivity.class)).setShortLabel(getString(R.string.nav_live)).build(), PendingIntent.getBroadcast(this, 0, new Intent(this, ShortcutReceiver.class).setAction(ShortcutReceiver.ACTION), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT).getIntentSender());
        return true;
    }

    /**
     * Switches the hosted fragment by position, using the mapping in initFragment (0 home, 1
     * ranking, 2 settings, 3 player settings, 4 custom settings).
     */
    public void change(int position) {
        this.mManager.change(position);
    }

    /**
     * Routes an intent to playback: ACTION_SEND pushes the shared text, and ACTION_VIEW with data
     * either opens a live playlist or handles a deep link. Any other intent does nothing beyond
     * the VPN check at the top.
     */
    private void checkAction(final Intent intent) {
        SecurityChecker.checkAndTerminateIfVpnActive(this);
        
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            VideoActivity.push(this, intent.getStringExtra(Intent.EXTRA_TEXT));
        } else if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            if ("text/plain".equals(intent.getType()) || UriUtils.getPath(intent.getData()).endsWith(".m3u")) {
                loadLive("file:/" + FileUtils.getFilePath(this, intent.getData()));
            } else {
                Uri data = intent.getData();
                String id = data.getQueryParameter("id");
                String sourceId = data.getQueryParameter("cid");
                String flag = data.getQueryParameter("keys");
                String name = data.getQueryParameter("name");
                String pic = data.getQueryParameter("pics");
                // A deep link needs both name and cid to open a specific title. Otherwise the
                // whole URI is pushed as a playback link. A cid that is not an int names no site.
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(sourceId)) {
                    VodSite vodSite = null;
                    try {
                        vodSite = VodSite.findById(Integer.parseInt(sourceId));
                    } catch (NumberFormatException ignored) {
                    }
                    if (vodSite == null) {
                        CollectActivity.start(getActivity(), name);
                    } else if (Integer.parseInt(sourceId) != SiteManager.getCurrentSiteId()) {
                        this.loadConfig(vodSite, flag, id, name, pic);
                    } else {
                        VideoActivity.start(getActivity(), flag, id, name, pic);
                    }
                } else {
                    VideoActivity.push(this, intent.getData().toString());
                }
            }
        }
    }

    /**
     * Depth-first search that returns the first ImageView in pre-order: the view itself, then each
     * child in index order. It returns null when the subtree has no ImageView.
     */
    private ImageView findIconView(View view) {
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                ImageView found = findIconView(viewGroup.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Start of the start-up chain. The splash is shown, the status text is set, and HawkAdm loads
     * the admin configuration. message() updates the status text, error() offers a retry or close
     * dialog, and success() starts every later initialisation step.
     */
    private void getAdmConf() {
        try {
            LoadImage();
            mBinding.speed.setText("正在选择线路");
            HawkAdm.get().load(new AdmCallback() {

                @Override
                public void error(String msg) {
                    try {
                        if (mBinding != null && mBinding.speed != null) mBinding.speed.setText(msg);
                        BoxDialog.create(getActivity(), new BoxDialog.Callback() {

                            @Override
                            public void retry() {
                                // Deleting both stored keys makes the retry load the configuration
                                // from scratch. reloadAdmConf then reruns this whole method,
                                // splash included.
                                Hawk.delete("adm_url");
                                Hawk.delete("app_urls");
                                reloadAdmConf(MainActivity.this);
                            }

                            @Override
                            public void close() {
                                finish();
                            }
                        }).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void message(String msg) {
                    if (mBinding != null && mBinding.speed != null) mBinding.speed.setText(msg);
                }

                @Override
                public void success() {
                    try {
                        if (mBinding != null && mBinding.home != null) mBinding.home.setFitsSystemWindows(true);
                        // The splash stays for 5000 ms after success and is hidden only if it is
                        // still visible then. The notice dialog is tied to that same check, so it
                        // opens only when this code hides the splash.
                        App.post(() -> {
                            try {
                                if (mBinding != null && mBinding.splash != null && isVisible(mBinding.splash)) {
                                    mBinding.splash.setVisibility(View.GONE);
                                    NoticeDialog.get().start(getActivity());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }, 5000);
                        // Order of the post-success steps: app config and login, then sites and
                        // the proxy server, then the custom navigation fetch, which runs on a
                        // worker thread.
                        loadAppConfig(MainActivity.this);
                        runInitConfig(MainActivity.this);
                        infoList();
                        reloadCustomNavConfig(MainActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Reached only when something throws synchronously before or during the load call. It
            // hides the splash after 2000 ms and shows a toast asking for a restart.
            App.post(() -> {
                try {
                    if (mBinding != null && mBinding.splash != null) mBinding.splash.setVisibility(View.GONE);
                    NotificationChannels.showToast("初始化失败，请重启应用");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }, 2000);
        }
    }

    /**
     * Both branches end in setAppConfig. The load runs first only when HawkCustom has no stored
     * configuration, and otherwise the stored one is used directly.
     */
    private void getAppConfig() {
        if (!HawkCustom.get().hasConfig()) {
            HawkCustom.get().load(new Callback() {

                @Override
                public void success() {
                    applyAppConfig(MainActivity.this);
                }
            });
        } else {
            setAppConfig();
        }
    }

    /**
     * When logged in, the stored user is refreshed from the server, or cleared if the reply lacks
     * code 1 or data. When logged out and register is true, an automatic logon is tried. On a
     * successful logon, the user id is recorded as an "auto_mobile" registration, and a failure
     * while reading it is ignored.
     */
    private void index(boolean register) {
        if (HawkUser.checkLogin()) {
            new AdmUtils().index(new Callback() {

                @Override
                public void success(String msg) {
                    AdmUser result = AdmUser.objectFromData(msg);
                    if (result != null && result.getCode() == 1 && result.getData() != null) HawkUser.saveUser(result);
                    else HawkUser.saveUser(null);
                }
            });
        } else if (register) {
            new AdmUtils().autoLogon(new Callback() {

                @Override
                public void success(String msg) {
                    AdmUser result = AdmUser.objectFromData(msg);
                    if (result != null && result.getCode() == 1 && result.getData() != null) {
                        HawkUser.saveUser(result);
                        try {
                            String userId = String.valueOf(result.getData().getUserinfo().getId());
                            StartupHelper.recordRegister(MainActivity.this, userId, "auto_mobile");
                        } catch (Exception e) {
                            // ignored
                        }
                    } else if (result != null && result.getMsg() != null && result.getMsg().contains("设备登陆数量超过上限")) {
                    } else new AdmUtils().autoLogon(null, false);
                }

                @Override
                public void error(String msg) {
                }
            }, true);
        }
    }

    /**
     * Order matters: the drawable helper and the proxy server are started before the sites load,
     * because getCallback's success handler then processes the launching intent and can open
     * content right away.
     */
    private void initConfig() {
        DrawableHelper.getInstance().init();
        ProxyContextManager.getInstance().getServer().startServer();
        SiteManager.getInstance().getRepository().loadSites(getCallback(), true);
    }

    /**
     * getItem maps positions 0 to 4 to fresh fragment instances and returns null for any other
     * position. Only a fresh start (bundle == null) selects position 0 here; a restored instance
     * selects nothing in this method.
     */
    private void initFragment(Bundle bundle) {
        this.mManager = new FragmentStateManager(this.mBinding.container, getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return HomeFragment.newInstance();
                }
                if (position == 1) {
                    return new RankingFragment();
                }
                if (position == 2) {
                    return SettingFragment.newInstance();
                }
                if (position == 3) {
                    return SettingPlayerFragment.newInstance();
                }
                if (position == 4) {
                    return SettingCustomFragment.newInstance();
                }
                return null;
            }
        };
        if (bundle == null) {
            this.mManager.change(0);
        }
    }

    /**
     * Fetches the custom navigation entry on App.execute with 10 second connect and read timeouts.
     * Each outcome posts work through App.post that updates the fields and calls setNavigation. A
     * failed request, a code other than 1 or an exception clears the fields, so the item is
     * hidden.
     */
    private void loadCustomNavConfig() {
        App.execute(() -> {
            try {
                String apiUrl = Utils.getApi("api/advertisement/list?position=mobile_custom_nav");
                
                OkHttpClient httpClient = new OkHttpClient.Builder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(10, TimeUnit.SECONDS)
                        .build();
                        
                Request request = new Request.Builder()
                        .url(apiUrl)
                        .build();
                        
                Response response = httpClient.newCall(request).execute();
                if (response.isSuccessful() && response.body() != null) {
                    String responseBody = response.body().string();
                    
                    JSONObject jsonResponse = new JSONObject(responseBody);
                    
                    // optInt returns 0 when "code" is missing, so a reply without it takes the
                    // failure branch below.
                    int code = jsonResponse.optInt("code");
                    
                    if (code == 1) {
                        JSONArray dataArray = jsonResponse.optJSONArray("data");
                        
                        App.post(() -> {
                            if (dataArray != null && dataArray.length() > 0) {
                                try {
                                    // Only the first array element is used. If it is not a JSON
                                    // object, the exception is swallowed, and the fields keep
                                    // their previous values without a call to setNavigation.
                                    JSONObject navConfig = dataArray.getJSONObject(0);
                                    customNavTitle = navConfig.optString("title", "");
                                    customNavUrl = navConfig.optString("url", "");
                                    
                                    setNavigation();
                                } catch (Exception e) {
                                    // ignored
                                }
                            } else {
                                customNavTitle = "";
                                customNavUrl = "";
                                setNavigation();
                            }
                        });
                    } else {
                        App.post(() -> {
                            customNavTitle = "";
                            customNavUrl = "";
                            setNavigation();
                        });
                    }
                } else {
                    response.close();
                    App.post(() -> {
                        customNavTitle = "";
                        customNavUrl = "";
                        setNavigation();
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                App.post(() -> {
                    customNavTitle = "";
                    customNavUrl = "";
                    setNavigation();
                });
            }
        });
    }

    /**
     * Before switching sites, the process is killed when a VPN or a proxy is detected, or when
     * either check throws. Otherwise the site is switched, and on success the title opens and a
     * refresh is broadcast; an error is shown as a toast.
     */
    private void loadConfig(VodSite vodSite, String key, String id, String name, String pic) {
        try {
            if (SecurityChecker.isVpnConnected(this)) {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
                return;
            }
            if (SecurityChecker.isProxyActive(this)) {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
                return;
            }
        } catch (Exception e) {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
            return;
        }

        SiteManager.switchSite(vodSite, new Callback() {

            @Override
            public void success() {
                VideoActivity.start(getActivity(), key, id, name, pic);
                RefreshEvent.reset();
                RefreshEvent.refresh();
            }

            @Override
            public void error(String msg) {
                NotificationChannels.showToast(msg);
            }
        });
    }

    /**
     * An absolute http or https URL opens as it is. Any other value, for example "page/help", is
     * resolved through Utils.getAdminUrl first, and an empty URL does nothing.
     */
    private void onCustomNavClick() {
        if (!customNavUrl.isEmpty()) {
            if (customNavUrl.startsWith("http://") || customNavUrl.startsWith("https://")) {
                WebActivity.start(this, customNavUrl);
            } else {
                WebActivity.start(this, Utils.getAdminUrl(customNavUrl));
            }
        }
    }

    public void infoList() {
    }

    /**
     * Returning false tells the navigation bar not to select the live item, so the tab that was
     * highlighted before stays highlighted while LiveActivity opens.
     */
    private boolean openLive() {
        LiveActivity.start(this);
        return false;
    }

    /**
     * Automatic registration is requested only when the site config, its app_config and an
     * auto_register value of exactly "1" are all present. Any null along that chain gives false.
     */
    private void setAppConfig() {
        index(HawkAdm.getSiteConfig() != null && HawkAdm.getSiteConfig().getApp_config() != null && "1".equals(HawkAdm.getSiteConfig().getApp_config().getAuto_register()));
    }

    private void setConfirm() {
        this.confirm = true;
        NotificationChannels.showToast(R.string.app_exit);
        // Clears the flag after 5000 ms, so a later back press asks for confirmation again.
        App.post(() -> this.confirm = false, 5000);
    }

    /**
     * The home, ranking and settings items are always made visible. Live depends on
     * ProxyContextManager.isLiveAvailable, and the custom item on both custom fields. onBackPress
     * reads the home item's visibility to decide whether to call this first.
     */
    private void setNavigation() {
        mBinding.navigation.getMenu().findItem(R.id.vod).setVisible(true);
        mBinding.navigation.getMenu().findItem(R.id.ranking).setVisible(true);
        mBinding.navigation.getMenu().findItem(R.id.setting).setVisible(true);
        mBinding.navigation.getMenu().findItem(R.id.live).setVisible(ProxyContextManager.isLiveAvailable());
        
        boolean hasCustomNav = !customNavTitle.isEmpty() && !customNavUrl.isEmpty();
        mBinding.navigation.getMenu().findItem(R.id.custom_nav).setVisible(hasCustomNav);
        if (hasCustomNav) {
            mBinding.navigation.getMenu().findItem(R.id.custom_nav).setTitle(customNavTitle);
        }
    }

    /**
     * Tints the first icon found under the view over 2000 ms through three color segments, one for
     * each third of the progress. Example: progress 0.5 falls in the second segment with fraction
     * (0.5 - 0.33) * 3 = 0.51, so the color lies about halfway between colors[1] and colors[2].
     */
    private void startColorGradientAnimation(View view) {
        ImageView iconView = findIconView(view);
        if (iconView == null) return;
        
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(2000);
        
        final int[] colors = {0xFF1E9600, 0xFFFFF200, 0xFFCC3333, 0xFF999999}; 
        
        animator.addUpdateListener(animation -> {
            float progress = animation.getAnimatedFraction();
            int color;
            
            if (progress <= 0.33f) {
                float fraction = progress * 3;
                ArgbEvaluator evaluator = new ArgbEvaluator();
                color = (int) evaluator.evaluate(fraction, colors[0], colors[1]);
            } else if (progress <= 0.66f) {
                float fraction = (progress - 0.33f) * 3;
                ArgbEvaluator evaluator = new ArgbEvaluator();
                color = (int) evaluator.evaluate(fraction, colors[1], colors[2]);
            } else {
                float fraction = (progress - 0.66f) * 3;
                ArgbEvaluator evaluator = new ArgbEvaluator();
                color = (int) evaluator.evaluate(fraction, colors[2], colors[3]);
            }
            
            iconView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        });
        
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removes the tint so the icon goes back to its normal drawing, then posts a
                // layout pass on the navigation bar.
                iconView.clearColorFilter();
                
                mBinding.navigation.post(() -> {
                    mBinding.navigation.requestLayout();
                });
            }
        });
        animator.start();
    }

    /**
     * Callback used by the site load. Success handles the launching intent, so deep links wait
     * until the sites exist, and then broadcasts a refresh. Error resets the refresh state, clears
     * the config cache and shows the message.
     */
    private Callback getCallback() {
        return new Callback() {

            @Override
            public void success() {
                handleIntent(MainActivity.this, getIntent());
                RefreshEvent.reset();
                RefreshEvent.refresh();
            }

            @Override
            public void error(String msg) {
                RefreshEvent.reset();
                ConfigCache.clear();
                NotificationChannels.showToast(msg);
            }
        };
    }

    @Override
    public ViewBinding getBinding() {
        this.mBinding = ActivityMainBinding.inflate(getLayoutInflater());
        return this.mBinding;
    }

    @Override
    public boolean handleBack() {
        return true;
    }

    /**
     * Wires the navigation bar. The live item also gets a long-click handler that offers to pin a
     * launcher shortcut.
     */
    @Override
    public void initEvent() {
        this.mBinding.navigation.setOnItemSelectedListener(this);
        this.mBinding.navigation.findViewById(R.id.live).setOnLongClickListener(this::addShortcut);
    }

    /**
     * Start-up order: device id check, update check, fragment manager, task scheduler, then the
     * admin config chain. initFragment must run before anything that calls mManager. A synchronous
     * failure only changes the status text.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        try {
            Utils.ensureDeviceIdConsistency();
            
            Updater.get().release().start(this);
            initFragment(savedInstanceState);
            TaskScheduler.getInstance().start();
            getAdmConf();
        } catch (Exception e) {
            e.printStackTrace();
            mBinding.speed.setText("初始化失败，请重启应用");
        }
    }

    /**
     * Back handling falls through levels. A hidden home item restores the navigation first.
     * Positions 4 and 3 return to settings (2), while settings or ranking selects the home item,
     * which runs onNavigationItemSelected and shows position 0. On home, the first press only arms
     * confirm and the second within 5 seconds finishes. If no branch matches, the press does
     * nothing here.
     */
    @Override
    public void onBackPress() {
        if (!mBinding.navigation.getMenu().findItem(R.id.vod).isVisible()) {
            setNavigation();
        } else if (this.mManager.isVisible(4)) {
            this.mManager.change(2);
        } else if (this.mManager.isVisible(3)) {
            this.mManager.change(2);
        } else if (this.mManager.isVisible(2)) {
            this.mBinding.navigation.setSelectedItemId(R.id.vod);
        } else if (this.mManager.isVisible(1)) {
            this.mBinding.navigation.setSelectedItemId(R.id.vod);
        } else if (this.mManager.canBack(0)) {
            if (!this.confirm) {
                setConfirm();
                return;
            }
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A refresh is broadcast so listeners can redraw for the new configuration.
        RefreshEvent.refresh();
    }

    /**
     * The VPN check runs right after super.onCreate. A failure in the home-page launch check is
     * ignored, so it never blocks creation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            SecurityChecker.checkAndTerminateIfVpnActive(this);
            
            try {
                StartupHelper.checkHomePageLaunch(this);
            } catch (Exception e) {
                // ignored
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the drawable helper, proxy context, sites, database, resources and task scheduler
     * that start-up acquired.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        DrawableHelper.getInstance().destroy();
        ProxyContextManager.getInstance().release();
        SiteManager.getInstance().clear();
        AppDatabase.release();
        ResourceManager.getInstance().clear();
        TaskScheduler.getInstance().stop();
    }

    /**
     * Selecting the item that is already selected returns false at once, with no animation or
     * fragment change. Otherwise the item view gets the scale and color animations before the id
     * is mapped. Live and custom items return false, so the current tab stays selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        if (this.mBinding.navigation.getSelectedItemId() == item.getItemId()) {
            return false;
        }
        
        View clickedView = mBinding.navigation.findViewById(item.getItemId());
        if (clickedView != null) {
            Animation scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.nav_item_click);
            clickedView.startAnimation(scaleAnimation);
            
            startColorGradientAnimation(clickedView);
        }
        
        if (item.getItemId() == R.id.vod) {
            return this.mManager.change(0);
        }
        if (item.getItemId() == R.id.ranking) {
            return this.mManager.change(1);
        }
        if (item.getItemId() == R.id.setting) {
            return this.mManager.change(2);
        }
        if (item.getItemId() == R.id.live) {
            return openLive();
        }
        if (item.getItemId() == R.id.custom_nav) {
            onCustomNavClick();
        }
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        checkAction(intent);
    }

    /**
     * A CONFIG refresh rebuilds the navigation, so the live item's visibility follows the new
     * configuration.
     */
    @Override
    public void onRefreshEvent(RefreshEvent event) {
        super.onRefreshEvent(event);
        if (event.getType().equals(RefreshEvent.RefreshType.CONFIG)) {
            setNavigation();
        }
    }

    /**
     * Only PUSH server events are handled; their data goes to VideoActivity.push on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServerEvent(ServerEvent event) {
        if ((event.getType() != ServerEvent.ServerEventType.PUSH)) return;
        VideoActivity.push(this, event.getData());
    }

    /**
     * Opens a site built from the playlist URL, then starts the live screen once the site is open.
     * An error is not handled here.
     */
    private void loadLive(String url) {
        ProxyContextManager.openSite(VodSite.fromUrl(url, 1), new Callback() {

            @Override
            public void success() {
                launchLive(MainActivity.this);
            }
        });
    }

    /**
     * These static helpers expose the activity's binding and private steps. The callbacks in this
     * class call them, for example handleIntent from getCallback and reloadAdmConf from the retry
     * dialog.
     */
    public static ActivityMainBinding bindingOf(MainActivity activity) {
        return activity.mBinding;
    }

    public static void handleIntent(MainActivity activity, Intent intent) {
        activity.checkAction(intent);
    }

    public static void reloadAdmConf(MainActivity activity) {
        activity.getAdmConf();
    }

    public static void loadAppConfig(MainActivity activity) {
        activity.getAppConfig();
    }

    public static void runInitConfig(MainActivity activity) {
        activity.initConfig();
    }

    public static void reloadCustomNavConfig(MainActivity activity) {
        activity.loadCustomNavConfig();
    }

    public static boolean launchLive(MainActivity activity) {
        return activity.openLive();
    }

    public static void applyAppConfig(MainActivity activity) {
        activity.setAppConfig();
    }
}
