/*
 * Records a clip of up to 15 seconds into the file at AppContext.mMp4 through RecordMp4, showing
 * the camera preview on a SurfaceView, then asks whether to retake it or upload it. The surface
 * callbacks start and stop the camera. btn_take starts a take, and a Handler runnable then ticks
 * every 150 ms to advance reclen and the progress bar. For the first 3 seconds the button is
 * hidden, so the take cannot be stopped. After that the button reappears so the user can stop the
 * take, and at 15 seconds recording stops by itself. Either way the runnable opens
 * VideoUploadDialog, whose result resets the bar or sends the file to the server.
 */
package club.dorletia.app.activity;

import android.content.DialogInterface;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import club.dorletia.app.AppContext;
import club.dorletia.app.R;
import club.dorletia.app.utils.HttpUtil;
import club.dorletia.app.utils.LogUtil;
import club.dorletia.app.utils.MyMultipartEntity;
import club.dorletia.app.utils.OnHttpLoadListener;
import club.dorletia.app.view.VideoUploadDialog;

import com.jiangdg.mediacodec4mp4.RecordMp4;
import com.jiangdg.mediacodec4mp4.bean.EncoderParams;
import com.jiangdg.mediacodec4mp4.model.H264EncodeConsumer;
import com.jiangdg.mediacodec4mp4.utils.CameraManager;
import com.lidroid.xutils.http.client.multipart.content.FileBody;

import org.json.JSONObject;

public class VideoActivity extends BaseActivity implements SurfaceHolder.Callback{
    SurfaceView surface_view;
    ProgressBar progressbar;
    ImageView btn_take;
    TextView tv_recording_status;

    /**
     * Minimum take length in ms; until reclen reaches it the stop button stays hidden.
     */
    int short_time=3000;//短时->3s
    /**
     * Elapsed recording time in ms, advanced by 150 per tick; 0 means idle, and both onClick and
     * the runnable rely on that to tell whether a take is running.
     */
    int reclen = 0;//录像计时
    /**
     * Tick count shown on the bar, one per 150 ms, so 15000 ms gives 100, which matches
     * setMax(100).
     */
    int progress=0;//进度

    SurfaceHolder mSurfaceHolder;
    RecordMp4 mRecMp4;

    Handler handler = new Handler();//定时器
    /**
     * Trace: after 20 ticks reclen is 3000, so the next tick takes the long branch and shows the
     * stop button. After 100 ticks reclen is 15000 and progress is 100, so the following tick
     * stops recording and shows the dialog. The loop ends because only the two counting branches
     * post the runnable again.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            LogUtil.print(reclen);
            if(reclen<short_time) {//短时录制，重复拍摄
                // startRecord hides the button before the first tick, so reclen is 0 with the
                // button visible only after onClick's stop has reset it; that pairing detects a
                // user stop and ends the loop.
                if(reclen==0&&btn_take.getVisibility()==View.VISIBLE){//已停止且按钮可见时弹窗
                    showDialog();
                }else {
                    reclen += 150;
                    progress++;
                    progressbar.setProgress(progress);//设置进度条
                    //150ms后再次执行
                    handler.postDelayed(this,150);
                }
            }else if(reclen<15000){//长时录制
                reclen += 150;
                progress++;
                tv_recording_status.setText(getString(R.string.text_video_authen_click_to_stop));
                progressbar.setProgress(progress);//设置进度条
                btn_take.setVisibility(View.VISIBLE);
                //150ms后再次执行
                handler.postDelayed(this,150);
            }else{//录制结束
                // Automatic stop at the 15 s limit; resetting reclen lets the next button press
                // start a new take.
                progressbar.setVisibility(View.GONE);
                mRecMp4.stopRecord();
                reclen=0;
                showDialog();
            }
        }
    };

    VideoUploadDialog dialog;//提交的弹窗

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        // The recorder is set up here, before initView registers the surface callback that starts
        // the camera.
        mRecMp4 = RecordMp4.getRecordMp4Instance();
        mRecMp4.init(this);
        mRecMp4.setOverlayType(RecordMp4.OverlayType.TIME);
        setParams();
        initView();
    }

    private void setParams() {
        EncoderParams params = new EncoderParams();
        // Output goes to the same file that uploadVideo later sends and that VideoPlayActivity
        // plays back when it has no URL.
        params.setVideoPath(AppContext.mMp4.getPath());
        params.setFrameWidth(CameraManager.PREVIEW_WIDTH);
        params.setFrameHeight(CameraManager.PREVIEW_HEIGHT);
        params.setBitRateQuality(H264EncodeConsumer.Quality.LOW);
        params.setFrameRateDegree(H264EncodeConsumer.FrameRate._20fps);
        // Mono 16-bit PCM from the microphone, sampled at 8000 Hz and encoded at 16000 bits per
        // second.
        params.setAudioBitrate(16000);
        params.setAudioSampleRate(8000);
        params.setAudioChannelConfig(AudioFormat.CHANNEL_IN_MONO);
        params.setAudioChannelCount(1);
        params.setAudioFormat(AudioFormat.ENCODING_PCM_16BIT);
        params.setAudioSouce(MediaRecorder.AudioSource.MIC);
        params.setFrontCamera(false);
        mRecMp4.setEncodeParams(params);
    }

    @Override
    protected void initView() {
        super.initView();
        surface_view = getViewById(R.id.surface_view);
        btn_take = getViewByIdToClick(R.id.btn_take);
        progressbar = getViewById(R.id.progressbar);
        progressbar.setMax(100);
        tv_recording_status = getViewById(R.id.tv_recording_status);

        // Only registers the surface callback; the camera starts later in surfaceCreated, once the
        // surface exists.
        initMediaRecorder();//预览
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId()==R.id.btn_take){
            // A zero reclen means idle, so the press starts a take; otherwise the take is already
            // past 3 s, since the button is hidden before that, and the press stops it.
            if(reclen==0){//开始录制短时视频
                startRecord();
            }else {
                tv_recording_status.setText(getString(R.string.text_video_authen_click));
                // Resetting reclen makes the next pending tick see 0 with the button visible, so
                // it opens the dialog instead of counting on.
                reclen=0;
                mRecMp4.stopRecord();
            }
        }
    }

    private void startRecord() {
        // Stays hidden until the runnable passes short_time, so a take cannot be stopped in its
        // first 3 s.
        btn_take.setVisibility(View.GONE);
        tv_recording_status.setText(getString(R.string.text_video_authen_short_time));
        progress = 0;
        progressbar.setVisibility(View.VISIBLE);
        reclen = 0;
        mRecMp4.startRecord();
        //启动定时器，每150ms更新一次
        handler.postDelayed(runnable, 150);
    }

    private void initMediaRecorder() {
        mSurfaceHolder = surface_view.getHolder();
        mSurfaceHolder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The camera can only start here because the holder's surface now exists; it is switched
        // whenever isFrontCamera reports false.
        if(mRecMp4 != null) {
            mRecMp4.startCamera(surfaceHolder);
            if(!mRecMp4.isFrontCamera()) {
                mRecMp4.switchCamera();
            }
        }
        calculateSize();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
       // Releases the camera with the surface; surfaceCreated starts it again if the surface is
       // recreated.
       if(mRecMp4 != null) {
            mRecMp4.stopCamera();
        }
    }

    void showDialog(){
        // A new dialog is built on each call, and because it is not cancelable it closes only
        // through its own choices, which the dismiss listener reads as a result.
        dialog = new VideoUploadDialog(this);
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {//设置弹窗关闭时的监听事件
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Result 1 clears and hides the bar so the next press starts fresh; results other
                // than 1 and 2 leave the screen as it is.
                if (VideoActivity.this.dialog.getResult() == 1) {//选择拍摄时，进度条清零开始重拍
                    progressbar.setProgress(0);
                    progressbar.setVisibility(View.GONE);
                }else if(VideoActivity.this.dialog.getResult() ==2){//选择确认时，上传录像到服务器
                    uploadVideo();
                }
            }
        });
        dialog.show();
    }

    private void uploadVideo(){
        // The loading dialog is closed first in both callbacks, before the response is handled.
        showLoadingDialog(R.string.text_uploading,false);
        MyMultipartEntity params = new MyMultipartEntity();
        // Sends the recorded file as the multipart part named "video".
        params.addPart("video",new FileBody(AppContext.mMp4));
        new HttpUtil().send("https://api.example/index.php/api_member_account/uploadVideo", params, null, new OnHttpLoadListener() {
            @Override
            public void onSuccess(String result) {
                closeLoadingDialog();
                try {
                    JSONObject json = new JSONObject(result);
                    // Code 1 means success, so the activity shows a toast and closes; any other
                    // code shows the server's msg text, and a parse error is only printed.
                    if(json.getInt("code")==1){
                        showToast(getString(R.string.text_upload_success));
                        finish();
                    }else {
                        showToast(json.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String err) {
                closeLoadingDialog();
                showToast(R.string.toast_network_fail);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any recording still running when the screen is destroyed.
        mRecMp4.stopRecord();
        handler.removeMessages(0);
    }

    private void calculateSize(){
        float width = getResources().getDisplayMetrics().widthPixels;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)surface_view.getLayoutParams();
        // Height is scaled to a 720x1280 portrait frame at full screen width; for example, 1080 px
        // wide gives 1280*1080/720 = 1920 px high. The cast throws if the view's parent is not a
        // FrameLayout.
        layoutParams.height = (int)(1280*width/720);
        layoutParams.width = (int)width;
        surface_view.setLayoutParams(layoutParams);
    }
}
