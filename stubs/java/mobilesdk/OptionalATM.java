// Stand-in for the payment SDK (mobilesdk.OptionalATM): ATM options, passed as extra "ChoosePayment.Optional".
package mobilesdk;

import java.io.Serializable;

public class OptionalATM implements Serializable {
    private final int expireDate;
    private final BANKNAME bankName;

    /** @param expireDate days the ATM account stays payable */
    public OptionalATM(int expireDate, BANKNAME bankName) {
        this.expireDate = expireDate;
        this.bankName = bankName;
    }

    @Override
    public String toString() {
        return "ATM ExpireDate=" + expireDate + " Bank=" + bankName;
    }
}
