/*
 * Shows terms text read from the app's assets, chosen by the "terms_type" extra: 0 and 1 show the
 * member terms, and 2 shows the user agreement. The confirm button acts only after clickable is
 * set. Type 0 sets it at once, and the others set it when the user drags far enough. Once
 * clickable, type 0 goes back. Type 1 opens this screen again as type 2 and finishes. Type 2
 * stores "agree_terms" and opens login. This chains the two texts before sign-in.
 */
package club.dorletia.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import club.dorletia.app.R;
import club.dorletia.app.utils.PreferenceUtils;

import java.io.IOException;
import java.io.InputStream;

public class TermsActivity extends BaseActivity {

    /**
     * Defaults to 0 when the extra is absent. It must be read before initView, whose switch uses
     * it.
     */
    int type = 0;
    ScrollView scrollView;
    TextView tv_title;
    TextView tv_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        type = getIntent().getIntExtra("terms_type", 0);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        scrollView = getViewById(R.id.scrollView);
        getViewByIdToClick(R.id.btn_i_know);
        tv_title = getViewById(R.id.tv_title);
        tv_content = getViewById(R.id.tv_content);

        // Any other type sets no title or content text.
        switch (type) {
            case 0:
            case 1:
                if (type == 0) {
                    clickable = true;

                }
                tv_title.setText(getString(R.string.text_vip_terms));
                tv_content.setText(readAssetsTxt(this, "terms/member_terms"));
                break;
            case 2:
                tv_title.setText(getString(R.string.text_user_agreement));
                tv_content.setText(readAssetsTxt(this, "terms/user_agreement"));
                break;
        }

        // Returning false leaves the touch to the ScrollView, so scrolling still works while
        // progress is tracked.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (scrollView.getScrollY() <= 0) {
                        System.out.println("已经滑动到屏幕顶部");
                    }
                    int scrollViewMeasuredHeight = scrollView.getChildAt(0).getMeasuredHeight();
                    int scrollY = scrollView.getScrollY();
                    int viewHeight = scrollView.getHeight();

                    // Checked only on drag events. The condition holds once the visible bottom
                    // reaches a quarter of the content height, e.g. content 4000 with viewport 800
                    // needs scrollY of at least 200, since 4000/4 = 1000 <= 200 + 800.
                    if ((scrollViewMeasuredHeight * 1) / 4 <= (scrollY + viewHeight)) {
                        clickable = true;
                    }
                }
                return false;
            }
        });

    }

    /**
     * Gate for the confirm button. It is set in initView for type 0 and by the scroll listener
     * otherwise.
     */
    boolean clickable = false;

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.btn_i_know:
                if (clickable) {

                    switch (type) {
                        case 0:
                            onBack(view);
                            break;
                        case 1:
                            Bundle bundle = new Bundle();
                            bundle.putInt("terms_type", 2);
                            openActivity(TermsActivity.class, bundle);
                            finish();
                            break;
                        case 2:

                            // The stored agreement flag is set only after both texts have been
                            // passed in the type 1 to type 2 chain, or when type 2 is opened
                            // directly.
                            PreferenceUtils.setBoolean("agree_terms", true);
                            openActivity(LoginActivity.class);
                            finish();
                            break;
                    }

                } else {
                    showToast(R.string.text_need_read);
                }
                break;
        }

    }

    /**
     * Appends ".txt" to the asset path, sizes a buffer from available(), fills it with one read
     * call and decodes it as UTF-8. On IOException it logs and returns a fixed error message
     * string instead of throwing.
     */
    public static String readAssetsTxt(Context context, String path) {
        try {
            //Return an AssetManager instance for your application's package
            InputStream is = context.getAssets().open(path + ".txt");
            int size = is.available();

            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            // Convert the buffer into a string.
            return new String(buffer, "utf-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "读取错误，请检查文件名";
        }
    }
}
