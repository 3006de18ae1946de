/*
 * Creates the app's default notification channel and shows short toasts. Both toast methods hand
 * the toast to App.post instead of showing it directly.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.widget.Toast;

import com.rensanix.android.tv.App;
import com.rensanix.android.tv.R;

public class NotificationChannels {

    private static final String DEFAULT = "default";

    public static void createChannel() {
        // Notification channels exist only from Android 8.0 (API 26), so older versions skip this.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager manager = App.get().getSystemService(NotificationManager.class);
        // Creating a channel whose id already exists does not add a second one.
        manager.createNotificationChannel(new NotificationChannel(DEFAULT, App.get().getString(R.string.channel_default), NotificationManager.IMPORTANCE_DEFAULT));
    }

    public static void showToast(String text) {
        App.post(() -> Toast.makeText(App.get(), text, Toast.LENGTH_SHORT).show());
    }

    public static void showToast(int resId) {
        showToast(App.get().getString(resId));
    }
}
