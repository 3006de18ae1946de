/*
 * Unit conversions and screen facts, read mostly from the application's resources.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;

import com.rensanix.android.tv.App;

public class ScreenUtils {

    public static int dp2px(float dp) {
        // Rounds to the nearest pixel: 8 dp at density 1.5 is 12.5, and adding 0.5 before
        // truncating gives 13.
        return (int) (dp * App.get().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(float sp) {
        return (int) (sp * App.get().getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static boolean isLand(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPad() {
        // A smallest width of 600 dp or more counts as a tablet. The smallest width stays the same
        // when the screen rotates.
        return App.get().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * The current width in pixels, which swaps with the height when the screen rotates.
     */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenWidth() {
        return App.get().getResources().getDisplayMetrics().widthPixels;
    }
}
