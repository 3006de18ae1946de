/*
 * Re-checks the stored login against the backend every ten minutes on the main thread. start posts
 * the first run one interval out, and each run posts itself again. stop removes the pending run.
 * The single shared instance owns the one Runnable, so start and stop act on the same callback.
 */
package unnamed;

import com.rensanix.android.tv.App;
import com.rensanix.android.tv.impl.Callback;
import com.rensanix.android.tv.lvdou.AdmUtils;
import com.rensanix.android.tv.lvdou.HawkUser;
import com.rensanix.android.tv.lvdou.bean.AdmUser;

import java.util.concurrent.TimeUnit;

public class TaskScheduler {

    private static final long INTERVAL = TimeUnit.MINUTES.toMillis(10);
    private static final TaskScheduler instance = new TaskScheduler();

    private final Runnable task = new Runnable() {
        @Override
        public void run() {
            // Same rule as MainActivity.index: code 1 with data keeps the user, anything else clears it.
            if (HawkUser.checkLogin()) {
                new AdmUtils().index(new Callback() {

                    @Override
                    public void success(String msg) {
                        AdmUser result = AdmUser.objectFromData(msg);
                        if (result != null && result.getCode() == 1 && result.getData() != null) HawkUser.saveUser(result);
                        else HawkUser.saveUser(null);
                    }
                });
            }
            // Rescheduled whether or not a user is logged in and before the index answer arrives,
            // so the check keeps going after a logout.
            App.post(this, INTERVAL);
        }
    };

    public static TaskScheduler getInstance() {
        return instance;
    }

    public void start() {
        App.post(task, INTERVAL);
    }

    public void stop() {
        App.removeCallbacks(task);
    }
}
