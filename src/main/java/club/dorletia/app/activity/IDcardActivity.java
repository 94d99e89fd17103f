/*
 * Collects a member's identity document, made up of two photos and an ID number, and uploads it to
 * api_member_account/uploadID. When userInfo's auth info already holds a number, setData downloads
 * the two stored pictures into AppContext.mFile1 and mFile2 and fills the number field. New photos
 * come from the inherited picker (showSetPicDialog, then takeSuccess) and are copied over the same
 * two files; the select field tells takeSuccess which file to use. When natureid_status is "2",
 * the save button is hidden and every click is ignored, so nothing can be changed.
 */
package club.dorletia.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import club.dorletia.app.AppContext;
import club.dorletia.app.R;
import club.dorletia.app.utils.FileUtil;
import club.dorletia.app.utils.HttpUtil;
import club.dorletia.app.utils.MyMultipartEntity;
import club.dorletia.app.utils.OnHttpLoadListener;
import club.dorletia.app.utils.StringUtils;

import com.excellence.downloader.Downloader;
import com.excellence.downloader.exception.DownloadError;
import com.excellence.downloader.utils.IListener;
import com.jph.takephoto.model.TResult;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class IDcardActivity extends BaseActivity {

    ImageView img_uploadphotos;
    ImageView img_idcard_1;
    ImageView img_idcard_2;
    ImageView btn_save;
    EditText et_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idcard);
        // Paired with Downloader.destroy in onDestroy.
        Downloader.init(this, 2, 1);
        initView();
        setData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Downloader.destroy();
    }

    private void setData() {
        // A stored number means the document was submitted before. Both slots are shown and the
        // placeholder is hidden, which also lets uploadID pass its photo check without new
        // pictures.
        if (!StringUtils.isEmpty(userInfo.getAuthInfo().getNatureid())) {
            img_uploadphotos.setVisibility(View.GONE);
            img_idcard_1.setVisibility(View.VISIBLE);
            img_idcard_2.setVisibility(View.VISIBLE);
            download(AppContext.mFile1, userInfo.getAuthInfo().getNatureid_pic1(), 1);
            download(AppContext.mFile2, userInfo.getAuthInfo().getNatureid_pic2(), 2);
            et_id.setText(userInfo.getAuthInfo().getNatureid());
        }
    }

    /**
     * type 1 or 2 picks the image view that shows the saved file. The progress, cancel and error
     * callbacks do nothing, so a failed download leaves that view without its picture.
     */
    private void download(File saveFile, String fileUrl, final int type) {
        Downloader.addTask(saveFile, fileUrl, new IListener() {
            @Override
            public void onPreExecute(long total) {

            }

            @Override
            public void onProgressChange(long done, long total) {

            }

            @Override
            public void onProgressChange(long done, long total, long speed) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onSuccess() {
                switch (type) {
                    case 1:
                        // skipMemoryCache is used because downloads and photo picks overwrite the
                        // same file path, and a bitmap cached for that path would be stale.
                        Picasso.with(IDcardActivity.this).load(AppContext.mFile1).skipMemoryCache().fit().centerCrop().into(img_idcard_1);
                        break;
                    case 2:
                        Picasso.with(IDcardActivity.this).load(AppContext.mFile2).skipMemoryCache().fit().centerCrop().into(img_idcard_2);
                        break;
                }
            }

            @Override
            public void onError(DownloadError error) {

            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        img_uploadphotos = (ImageView) getViewByIdToClick(R.id.img_uploadphotos);
        img_idcard_1 = (ImageView) getViewByIdToClick(R.id.img_idcard_1);
        img_idcard_2 = (ImageView) getViewByIdToClick(R.id.img_idcard_2);
        getViewByIdToClick(R.id.btn_save);
        et_id = (EditText) getViewById(R.id.et_id);
        btn_save = (ImageView) getViewById(R.id.btn_save);
        // Status "2" hides the save button here, and onClick ignores all clicks for the same
        // status.
        if ("2".equals(userInfo.getAuthInfo().getNatureid_status())) {
            btn_save.setVisibility(View.GONE);
        }
    }

    /**
     * Slot of the picture being picked, 1 or 2. onClick sets it before the picker opens and
     * takeSuccess reads it. While it is still 0, takeSuccess changes nothing.
     */
    int select = 0;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if ("2".equals(userInfo.getAuthInfo().getNatureid_status())) {
            return;
        }
        switch (v.getId()) {
            case R.id.img_uploadphotos:
                // The placeholder fills slot 1 first, then slot 2. Example: on a new account the
                // first pick goes to mFile1 and the placeholder stays visible; the next tap finds
                // img_idcard_1 visible and fills mFile2.
                if (img_idcard_1.getVisibility() == View.GONE) {
                    select = 1;
                    showSetPicDialog(false, getString(R.string.text_img_1), AppContext.mFile1);
                } else {
                    select = 2;
                    showSetPicDialog(false, getString(R.string.text_img_2), AppContext.mFile2);
                }
                break;
            case R.id.img_idcard_1:
                select = 1;
                showSetPicDialog(false, getString(R.string.text_img_1), AppContext.mFile1);
                break;
            case R.id.img_idcard_2:
                select = 2;
                showSetPicDialog(false, getString(R.string.text_img_2), AppContext.mFile2);
                break;
            case R.id.btn_save:
                uploadID();
                break;
        }
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // Slot 1 keeps the placeholder visible so the second photo can still be added. Only slot 2
        // hides it.
        if (select == 1) {
            img_idcard_1.setVisibility(View.VISIBLE);
            try {
                // The compressed photo is copied over the shared file that is uploaded later. A
                // failed copy is only printed, and the view then shows whatever that file already
                // held.
                FileUtil.copyFileUsingFileStreams(new File(result.getImage().getCompressPath()), AppContext.mFile1);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Picasso.with(this).load(AppContext.mFile1).skipMemoryCache().fit().centerInside().into(img_idcard_1);
        } else if (select == 2) {
            img_idcard_2.setVisibility(View.VISIBLE);
            img_uploadphotos.setVisibility(View.GONE);
            try {
                FileUtil.copyFileUsingFileStreams(new File(result.getImage().getCompressPath()), AppContext.mFile2);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Picasso.with(this).load(AppContext.mFile2).skipMemoryCache().fit().centerInside().into(img_idcard_2);
        }
    }

    private void uploadID() {
        MyMultipartEntity entity = new MyMultipartEntity();
        // A visible placeholder means the second photo is still missing.
        if (img_uploadphotos.getVisibility() == View.VISIBLE) {
            showLongToast(getString(R.string.text_need_two));
            return;
        }
        // The number must have at least 8 characters and pass StringUtils.isTWID; if either check
        // fails, no request is sent.
        if (et_id.getText().toString().length() < 8 || !StringUtils.isTWID(et_id.getText().toString())) {
            showLongToast(getString(R.string.text_need_idnumber));
            return;
        }
        showLoadingDialog(R.string.text_uploading, false);
        entity.addPart("pic1", new FileBody(AppContext.mFile1));
        entity.addPart("pic2", new FileBody(AppContext.mFile2));
        // Sends the entered text after StringUtils.toUpperCase with the range 0 to 1.
        entity.addPart("natureid", StringUtils.toUpperCase(et_id.getText().toString(), 0, 1));
        new HttpUtil().send("https://app.service.example/index.php/api_member_account/uploadID", entity, null, new OnHttpLoadListener() {
            @Override
            public void onSuccess(String str) {
                // The dialog is closed here and again in onFinished. Code 1 finishes the activity;
                // any other code shows the server's msg.
                closeLoadingDialog();
                try {
                    JSONObject object = new JSONObject(str);
                    if (object.getInt("code") == 1) {
                        showToast(getString(R.string.text_upload_success));
                        finish();
                    } else {
                        showToast(object.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                showToast(R.string.toast_network_fail);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                closeLoadingDialog();
            }
        });
    }
}
