/*
 * Lets the user view a sample no-criminal-record certificate, see their own copy, apply through a
 * dialog or upload a new photo. Uploading runs through showSetPicDialog and then takeSuccess,
 * which copies the compressed image into AppContext.mFile1. That one file feeds both the img_2
 * preview and the multipart upload. When the auth status is "2", the application and upload
 * entries are hidden and only the two images remain.
 */
package club.dorletia.app.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import club.dorletia.app.AppContext;
import club.dorletia.app.R;
import club.dorletia.app.utils.BitmapUtils;
import club.dorletia.app.utils.FileUtil;
import club.dorletia.app.utils.HttpUtil;
import club.dorletia.app.utils.MyMultipartEntity;
import club.dorletia.app.utils.OnHttpLoadListener;
import club.dorletia.app.view.FreeAuthenDialog;

import com.jph.takephoto.model.TResult;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class NoCriminalRecordActivity extends BaseActivity {

    ImageView btn_photo_upload;
    LinearLayout ll_application;
    ImageView img_1; // 无犯罪记录证明
    ImageView img_2; // 你的无犯罪记录证明

    /**
     * Created on the first tap and reused after that.
     */
    FreeAuthenDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_criminal_record);

        initView();
    }

    @Override
    protected void initView() {
        super.initView();

        img_1 = getViewById(R.id.img_1);
        img_2 = getViewById(R.id.img_2);

        ll_application = getViewByIdToClick(R.id.ll_application);
        btn_photo_upload = getViewByIdToClick(R.id.btn_photo_upload);

        // The sample picture comes from a bundled asset, not from the network.
        img_1.setImageBitmap(BitmapUtils.getImageFromAssetsFile(this, "no_criminal_record.jpg"));
        // skipMemoryCache makes Picasso load the image again rather than reuse a cached bitmap for
        // the same address, so a replaced certificate can appear.
        Picasso.with(this).load(userInfo.getAuthInfo().getNo_criminal_record()).skipMemoryCache().fit().centerInside().into(img_2);

        // 状态为 "2" 时隐藏申请和上传入口
        if ("2".equals(userInfo.getAuthInfo().getNo_criminal_record_status())) {
            ll_application.setVisibility(View.GONE);
            btn_photo_upload.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.ll_application:
                showFreeAuthenDialog();
                break;
            case R.id.btn_photo_upload:
                // mFile1 is the same file that takeSuccess writes and the upload reads.
                showSetPicDialog(false, getString(R.string.text_upload_photo), AppContext.mFile1);
                break;
        }
    }

    private void showFreeAuthenDialog() {
        // Building the dialog once keeps repeated taps from stacking new instances, and isShowing
        // keeps show from being called on one already visible.
        if (dialog == null) {
            dialog = new FreeAuthenDialog(this);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);

        try {
            // Copies the compressed photo into mFile1, which both the preview and the upload read.
            // If the copy fails, nothing is shown or uploaded.
            FileUtil.copyFileUsingFileStreams(new File(result.getImage().getCompressPath()), AppContext.mFile1);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // The preview is drawn from the copied file before the upload starts, so it appears
        // whatever the upload's outcome.
        Picasso.with(this).load(AppContext.mFile1).skipMemoryCache().fit().centerInside().into(img_2);
        uploadNoCriminalRecord();
    }

    // 上传无犯罪记录证明
    private void uploadNoCriminalRecord() {
        MyMultipartEntity entity = new MyMultipartEntity();
        // Sends the copied file under the form field no_criminal_record.
        entity.addPart("no_criminal_record", new FileBody(AppContext.mFile1));

        new HttpUtil().send("https://app.service.example/index.php/api_member_account/uploadNoCriminalRecord", entity, getString(R.string.text_uploading), new OnHttpLoadListener() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Both branches toast the server's msg, so the user sees the result text
                    // whether or not the code is 1.
                    if (jsonObject.getInt("code") == 1) {
                        showToast(jsonObject.getString("msg"));
                    } else {
                        showToast(jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String s) {
                showToast(R.string.toast_network_fail);
            }
        });
    }
}
