/*
 * Runnable that calls App.runUmengStartupCheck on the stored App, where StartupHelper failures are
 * swallowed.
 */
package com.rensanix.android.tv;

/**
 * 延迟执行友盟启动状态检查的任务
 */
public class DelayedStartupTask implements Runnable {
    public final App app;
    
    public DelayedStartupTask(App app) {
        this.app = app;
    }
    
    @Override
    public void run() {
        App.runUmengStartupCheck(app);
    }
}
