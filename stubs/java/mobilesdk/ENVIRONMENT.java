// Stand-in for the payment SDK (mobilesdk.ENVIRONMENT): which payment server a trade is for.
package mobilesdk;

public enum ENVIRONMENT {
    OFFICIAL
}
