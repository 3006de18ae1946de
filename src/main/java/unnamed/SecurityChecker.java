/*
 * Environment checks. verify throws when the running package id differs from the one the build was
 * made for. checkAndTerminateIfVpnActive shows a toast, finishes the activity and kills the
 * process when the active network is a VPN or a JVM HTTP or HTTPS proxy property is set.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Process;
import android.text.TextUtils;

import com.rensanix.android.tv.BuildConfig;
import com.rensanix.android.tv.R;

public class SecurityChecker {

    private static Context context;

    public static void prepare(Context context) {
        SecurityChecker.context = context;
    }

    // The running package must be the one this build was made for.
    public static void verify(Context context) {
        if (!BuildConfig.APPLICATION_ID.equals(context.getPackageName())) {
            throw new SecurityException("package mismatch: " + context.getPackageName());
        }
    }

    public static boolean isVpnConnected(Context context) {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        Network network = manager.getActiveNetwork();
        // No active network counts as no VPN.
        if (network == null) return false;
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
        // True only when the active network itself has VPN transport.
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }

    public static boolean isProxyActive(Context context) {
        // Checks only the JVM proxy system properties, not the proxy stored in AppSettings, and
        // does not read the context.
        return !TextUtils.isEmpty(System.getProperty("http.proxyHost")) || !TextUtils.isEmpty(System.getProperty("https.proxyHost"));
    }

    public static void checkAndTerminateIfVpnActive(Activity activity) {
        if (isVpnConnected(activity) || isProxyActive(activity)) {
            NotificationChannels.showToast(R.string.security_vpn);
            activity.finish();
            // Killing the process ends the whole app at once, instead of returning to another
            // activity after finish.
            Process.killProcess(Process.myPid());
        }
    }
}
