// Stand-in for the payment SDK (mobilesdk.PAYMENTTYPE): the payment methods; toString is the value sent.
package mobilesdk;

public enum PAYMENTTYPE {
    ATM("ATM"), CVS("CVS"), CREDIT("Credit");

    private final String value;

    PAYMENTTYPE(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
