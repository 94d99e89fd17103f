// Stand-in for the payment SDK (mobilesdk.OptionalCVS): convenience-store options, passed as extra
// "ChoosePayment.Optional".
package mobilesdk;

import java.io.Serializable;

public class OptionalCVS implements Serializable {
    private final String desc1, desc2, desc3, desc4;
    private final STORETYPE storeType;

    /** desc1..desc4 are the lines printed on the payment slip. */
    public OptionalCVS(String desc1, String desc2, String desc3, String desc4, STORETYPE storeType) {
        this.desc1 = desc1;
        this.desc2 = desc2;
        this.desc3 = desc3;
        this.desc4 = desc4;
        this.storeType = storeType;
    }

    @Override
    public String toString() {
        return "CVS " + storeType + " " + desc1 + "|" + desc2 + "|" + desc3 + "|" + desc4;
    }
}
