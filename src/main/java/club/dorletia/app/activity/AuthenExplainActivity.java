/*
 * Shows a swipeable pager of explanation images with one page per CONTENT entry, each page built
 * by AuthenExplainFragment.newInstance from its index. Landing on the last page sets isEnter and
 * posts a message delayed by two seconds. When that message arrives and isEnter is still set, the
 * handler opens UserInfoEditActivity with the caller's "page" extra and finishes this screen.
 * Swiping off the last page, or destroying the activity, cancels the pending message.
 */
package club.dorletia.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import club.dorletia.app.R;
import club.dorletia.app.fragment.AuthenExplainFragment;

public class AuthenExplainActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Only the length is used here: it sizes the pager and marks the last page, so three entries
     * give pages 0 to 2, and index 2 starts the countdown.
     */
    public static final String[] CONTENT =
            new String[] { "authen_explain_1.jpg", "authen_explain_2.jpg", "authen_explain_3.jpg" };

    /**
     * The handler reads this flag when the message is delivered, so a countdown whose page was
     * left in time does nothing.
     */
    private boolean isEnter = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authen_explain);
        initView();
    }

    @Override
    protected void initView() {
        InstructionFragmentAdapter adapter = new InstructionFragmentAdapter(getSupportFragmentManager());
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);
    }

    /**
     * It is created as a field initializer, so it binds to the looper of the thread that
     * constructs the activity, and handleMessage runs there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(isEnter){
                Intent intent = new Intent(AuthenExplainActivity.this,UserInfoEditActivity.class);
                // The "page" extra is passed on to the editor unchanged, or 1 when the caller gave
                // none.
                intent.putExtra("page", getIntent().getIntExtra("page", 1));
                startActivity(intent);
                // Finishing removes this screen from the back stack, so Back from the editor skips
                // the explanation.
                finish();
            }
        }
    };

    class InstructionFragmentAdapter extends FragmentStatePagerAdapter {
        public InstructionFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return AuthenExplainFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every page has an empty title.
            return "";
        }
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageSelected(int position) {
        // On the last page, move on to the profile editor after two seconds
        if(position == CONTENT.length-1){
            isEnter = true;
            handler.sendEmptyMessageDelayed(0,2000);

        }else{
            isEnter = false;
            // Cancelling here means that returning to the last page later restarts the full two
            // seconds.
            handler.removeMessages(0);
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the pending message keeps the handler from starting the editor after this
        // activity is gone.
        handler.removeMessages(0);
    }
}
