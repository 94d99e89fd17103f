// Stand-in for the payment SDK (mobilesdk.BANKNAME): the bank choice of an ATM payment.
package mobilesdk;

public enum BANKNAME {
    ALL;

    /** The constant whose name matches (ignoring case), or null. */
    public static BANKNAME parse2BankName(String name) {
        for (BANKNAME bank : values()) {
            if (bank.name().equalsIgnoreCase(name)) {
                return bank;
            }
        }
        return null;
    }
}
