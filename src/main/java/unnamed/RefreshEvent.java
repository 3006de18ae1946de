/*
 * An EventBus message that asks subscribers, such as BaseActivity's onRefreshEvent, to reload.
 * refresh posts a CONFIG event and reset posts a RESET event.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;

public class RefreshEvent {

    public enum RefreshType {
        CONFIG, RESET
    }

    private final RefreshType type;

    public RefreshEvent(RefreshType type) {
        this.type = type;
    }

    public static void reset() {
        EventBus.getDefault().post(new RefreshEvent(RefreshType.RESET));
    }

    public static void refresh() {
        EventBus.getDefault().post(new RefreshEvent(RefreshType.CONFIG));
    }

    public RefreshType getType() {
        return type;
    }
}
