package club.dorletia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ScrollView;

import club.dorletia.app.activity.FirstLoginActivity;
import club.dorletia.app.activity.LoginActivity;
import club.dorletia.app.activity.MainActivity;
import club.dorletia.app.activity.TermsActivity;
import club.dorletia.app.activity.WelcomeActivity;
import club.dorletia.app.bean.UserInfo;
import club.dorletia.app.utils.PreferenceUtils;

import org.junit.Test;

/** The splash routing, the terms and the guide. */
public class StartTest extends AppTestBase {

    private static Activity afterSplash() throws Exception {
        open(WelcomeActivity.class);
        return awaitStarted();
    }

    @Test
    public void splashRoutesNewReturningAndStoredUsers() throws Exception {
        Activity terms = afterSplash();
        assertEquals(TermsActivity.class, terms.getClass());
        assertEquals(1, terms.getIntent().getIntExtra("terms_type", 0));

        PreferenceUtils.setBoolean("agree_terms", true);
        assertEquals(LoginActivity.class, afterSplash().getClass());

        UserInfo user = new UserInfo();
        user.setNickname("Amy");
        user.setPhoto("http://127.0.0.1/files/amy.png");
        AppContext.saveUserInfo(user);
        // the conversation-list intent opens the main screen
        assertEquals(MainActivity.class, afterSplash().getClass());
    }

    private static void read(Activity terms) {
        ScrollView scrollView = terms.findViewById(R.id.scrollView);
        scrollView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 400, 0));
        for (int y = 300; y >= -300; y -= 100) {
            scrollView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
    }

    @Test
    public void termsMustBeReadThenAccepted() throws Exception {
        Activity terms = afterSplash();
        click(root(terms), R.id.btn_i_know);
        assertEquals(terms.getString(R.string.text_need_read), toast());
        assertEquals(null, startedActivity());

        read(terms);
        click(root(terms), R.id.btn_i_know);
        Activity agreement = startedActivity();
        assertEquals(2, agreement.getIntent().getIntExtra("terms_type", 0));
        read(agreement);
        click(root(agreement), R.id.btn_i_know);
        assertEquals(LoginActivity.class, startedActivity().getClass());
        assertTrue(PreferenceUtils.getBoolean("agree_terms", false));
    }

    @Test
    public void guideOpensFromHelp() throws Exception {
        AppContext.saveUserInfo(new UserInfo());
        FirstLoginActivity first = open(FirstLoginActivity.class);
        assertTrue(clickText(root(first), first.getString(R.string.lbl_help)));
        Activity guide = startedActivity();
        for (int id : new int[]{R.id.img_1, R.id.img_2, R.id.img_3}) {
            assertNotNull(((BitmapDrawable) ((ImageView) guide.findViewById(id)).getDrawable()).getBitmap());
        }
    }
}
