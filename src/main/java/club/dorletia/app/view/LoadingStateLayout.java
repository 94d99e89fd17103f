/*
 * Compound view that shows a loading spinner or a status message, driven by one of five state
 * constants passed to setErrorType. init inflates the shared layout once and keeps references to
 * the message text and the progress bar. setErrorType hides the spinner, shows it again only for
 * the loading state, updates the message and records the state for getErrorState. Callers can
 * override the message afterwards through setErrorMessage.
 */
package club.dorletia.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import club.dorletia.app.R;
import club.dorletia.app.utils.TDevice;

public class LoadingStateLayout extends LinearLayout {
    public static final int NETWORK_ERROR = 1;
    public static final int NETWORK_LOADING = 2;
    public static final int NODATA = 3;
    public static final int HIDE_LAYOUT = 4;
    public static final int NOT_FOUND = 5;
    private Context context;
    private TextView tv_error;
    private View progressBar;
    /**
     * Starts as HIDE_LAYOUT even though the view is visible until setErrorType changes it.
     */
    private int mErrorState = HIDE_LAYOUT;

    public LoadingStateLayout(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public LoadingStateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        // Both ids must exist in layout_loading_state, or later calls that use the text or spinner
        // throw NullPointerException.
        View view = View.inflate(context, R.layout.layout_loading_state, null);
        tv_error = (TextView) view.findViewById(R.id.tv_error);
        progressBar = view.findViewById(R.id.progressBar);
        addView(view);
    }

    public void setErrorMessage(String errorMessage) {
        tv_error.setText(errorMessage);
    }

    public void setErrorMessage(int errorMessage) {
        tv_error.setText(errorMessage);
    }

    public int getErrorState(){
        return  mErrorState;
    }
    public void setErrorType(int errorType) {
        // Cleared for every type, including unknown ones, so only NETWORK_LOADING ends with the
        // spinner showing.
        progressBar.setVisibility(View.GONE);
        switch (errorType) {
            case NETWORK_ERROR:
                mErrorState = NETWORK_ERROR;
                // With no connection the message reports a network error; with a connection it
                // asks the user to tap to refresh.
                if (!TDevice.hasInternet())
                    tv_error.setText(R.string.text_network_error);
                else{
                    tv_error.setText(R.string.text_click_to_refresh);
                }
                break;
            // Neither this case nor NETWORK_ERROR touches visibility, so after HIDE_LAYOUT the
            // view stays gone until NODATA or NOT_FOUND makes it visible again.
            case NETWORK_LOADING:
                mErrorState = NETWORK_LOADING;
                progressBar.setVisibility(View.VISIBLE);
                tv_error.setText(R.string.text_loading);
                break;
            case NODATA:
                mErrorState = NODATA;
                setVisibility(View.VISIBLE);
                tv_error.setText(R.string.text_not_found);
                break;
            case HIDE_LAYOUT:
                mErrorState = HIDE_LAYOUT;
                setVisibility(View.GONE);
                break;
            case NOT_FOUND:
                mErrorState = NOT_FOUND;
                setVisibility(View.VISIBLE);
                tv_error.setText(R.string.text_not_found);
                break;
            // An unknown value leaves the state and text as they were, with the spinner hidden.
            default:
                break;
        }

    }
}
