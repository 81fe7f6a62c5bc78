package zaldavan.llock;

import com.squareup.otto.Bus;

/**
 * The one bus the lock screen's parts share.
 */
public class EventBus {
    private static final Bus BUS = new Bus();

    public static Bus getInstance() {
        return BUS;
    }
}
