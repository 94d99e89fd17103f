/*
 * Plays either a video passed in by URL or, when there is no videoUrl extra, the locally recorded
 * file at AppContext.mMp4, and starts playback as soon as the view is set up. When a URL is given
 * and the member_id extra equals the logged-in user's id, a button appears that reopens
 * VideoActivity to record again and closes this screen.
 */
package club.dorletia.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import club.dorletia.app.AppContext;
import club.dorletia.app.R;
import club.dorletia.app.view.MyVideoPlayer;

public class VideoPlayActivity extends BaseActivity {
    MyVideoPlayer mp_video;
    TextView btn_record_again;

    String videoUrl;
    int member_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        videoUrl = getIntent().getStringExtra("videoUrl");
        // Defaults to 0 when the extra is missing, and the owner check below then compares 0 with
        // the user's id.
        member_id = getIntent().getIntExtra("member_id",0);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        mp_video = getViewById(R.id.mp_video);
        btn_record_again = getViewByIdToClick(R.id.btn_record_again);

        if(videoUrl!=null) {
            mp_video.setUp(videoUrl, 0);
            if(member_id==userInfo.getId()){
                btn_record_again.setVisibility(View.VISIBLE);
            }
        }else {
            mp_video.setUp(AppContext.mMp4.getPath(), 0);
        }
        mp_video.startVideo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyVideoPlayer.goOnPlayOnPause();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId()==R.id.btn_record_again){
            openActivity(VideoActivity.class);
            finish();
        }
    }
}
