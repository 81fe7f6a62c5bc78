/*
 * Stand-in for the app store's billing service (a plain stand-in, not the store): every purchase
 * answers unpaid. Only a test's own call to setPaidForTest makes it answer paid.
 */
package billing;

import android.app.Activity;

public class Store {
    private static boolean paid;

    /** Asks the store to buy the item; true only when the purchase is confirmed. */
    public static boolean purchase(Activity activity, String item) {
        return paid;
    }

    public static void setPaidForTest(boolean paidForTest) {
        paid = paidForTest;
    }
}
