// Stand-in for the payment SDK (mobilesdk.STORETYPE): the store choice of a convenience-store payment.
package mobilesdk;

public enum STORETYPE {
    ALL;

    /** The constant whose name matches (ignoring case), or null. */
    public static STORETYPE parse2StoreType(String name) {
        for (STORETYPE store : values()) {
            if (store.name().equalsIgnoreCase(name)) {
                return store;
            }
        }
        return null;
    }
}
