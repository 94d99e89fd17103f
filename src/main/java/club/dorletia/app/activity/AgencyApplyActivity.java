/*
 * Collects an application form with two ID images and a set of text fields, then uploads it as one
 * multipart request. Unsent input is saved as a JSON draft under the preference key "applyInfo" in
 * onDestroy, and setData restores it in onCreate. An image pick sets select first, and takeSuccess
 * uses it to copy the result into AppContext.mFile1 or mFile2 and set pic1 or pic2. uploadUserInfo
 * checks the required fields. On a server code of 1 it clears the draft and sets sent, so the
 * finish that follows does not save the draft again.
 */
package club.dorletia.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import club.dorletia.app.AppContext;
import club.dorletia.app.R;
import club.dorletia.app.bean.ApplyInfo;
import club.dorletia.app.utils.FileUtil;
import club.dorletia.app.utils.HttpUtil;
import club.dorletia.app.utils.MyMultipartEntity;
import club.dorletia.app.utils.OnHttpLoadListener;
import club.dorletia.app.utils.PreferenceUtils;
import club.dorletia.app.utils.StringUtils;

import com.google.gson.Gson;
import com.jph.takephoto.model.TResult;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class AgencyApplyActivity extends BaseActivity {

    ImageView img_idcard_1;
    ImageView img_idcard_2;
    EditText et_name;
    EditText et_old_name;
    EditText et_birthday;
    TextView tv_place;
    EditText et_mailing_address;
    EditText et_id_number;
    EditText et_phone;
    EditText et_email;
    EditText et_permanent_address;


    /**
     * Which image slot the next takeSuccess fills: 1 for the first, 2 for the second. With 0,
     * takeSuccess changes nothing.
     */
    int select = 0;

    ApplyInfo applyInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agency_apply);
        initView();
        setData();
    }

    /**
     * These flags mean the slot file holds a picked image. Upload needs both to be true, and the
     * draft stores a slot path only when its flag is set.
     */
    boolean pic1 = false;
    boolean pic2 = false;
    /**
     * This is set only when the server answers with code 1. It makes onDestroy skip saving the
     * draft.
     */
    boolean sent = false;

    private void setData() {
        // When parsing gives null, nothing is filled in and the form stays blank.
        applyInfo = gson.fromJson(PreferenceUtils.getString("applyInfo"), ApplyInfo.class);
        if (applyInfo != null) {
            // The stored path only marks that an image was chosen. The picture itself is loaded
            // from AppContext.mFile1. The memory cache is skipped because the same file is
            // overwritten by each new pick, so a cached bitmap would show the old image.
            if (!StringUtils.isEmpty(applyInfo.getNatureid_pic1())) {
                Picasso.with(this).load(AppContext.mFile1).skipMemoryCache().fit().centerInside().into(img_idcard_1);
                pic1 = true;
            }
            if (!StringUtils.isEmpty(applyInfo.getNatureid_pic2())) {
                Picasso.with(this).load(AppContext.mFile2).skipMemoryCache().fit().centerInside().into(img_idcard_2);
                pic2 = true;
            }
            // Each field is restored only when the draft holds a non-empty value, so empty fields
            // keep their layout defaults.
            if (!StringUtils.isEmpty(applyInfo.getName())) {
                et_name.setText(applyInfo.getName());
            }
            if (!StringUtils.isEmpty(applyInfo.getOld_name())) {
                et_old_name.setText(applyInfo.getOld_name());
            }

            if (!StringUtils.isEmpty(applyInfo.getBirthday())) {
                et_birthday.setText(applyInfo.getBirthday());
            }

            if (!StringUtils.isEmpty(applyInfo.getPlace())) {
                tv_place.setText(applyInfo.getPlace());
            }
            if (!StringUtils.isEmpty(applyInfo.getPermanent_address())) {
                et_permanent_address.setText(applyInfo.getPermanent_address());
            }
            if (!StringUtils.isEmpty(applyInfo.getMailing_address())) {
                et_mailing_address.setText(applyInfo.getMailing_address());
            }
            if (!StringUtils.isEmpty(applyInfo.getNatureid())) {
                et_id_number.setText(applyInfo.getNatureid());
            }
            if (!StringUtils.isEmpty(applyInfo.getPhone())) {
                et_phone.setText(applyInfo.getPhone());
            }
            if (!StringUtils.isEmpty(applyInfo.getEmail())) {
                et_email.setText(applyInfo.getEmail());
            }


        }
    }

    @Override
    protected void initView() {
        super.initView();
        et_name = (EditText) getViewById(R.id.et_name);
        et_old_name = (EditText) getViewById(R.id.et_old_name);
        et_birthday = (EditText) getViewById(R.id.et_birthday);
        tv_place = (TextView) getViewById(R.id.tv_place);
        et_mailing_address = (EditText) getViewById(R.id.et_mailing_address);
        et_id_number = (EditText) getViewById(R.id.et_id_number);
        et_phone = (EditText) getViewById(R.id.et_phone);
        et_email = (EditText) getViewById(R.id.et_email);
        et_permanent_address = (EditText) getViewById(R.id.et_permanent_address);
        // The place row and the send button are only registered for clicks. The two image views
        // are kept as fields as well, so Picasso can load into them.
        getViewByIdToClick(R.id.ll_place);
        getViewByIdToClick(R.id.btn_send_to_official);
        img_idcard_1 = (ImageView) getViewByIdToClick(R.id.img_idcard_1);
        img_idcard_2 = (ImageView) getViewByIdToClick(R.id.img_idcard_2);

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_send_to_official:
                uploadUserInfo();
                break;
            case R.id.ll_place:
                showPlaceDialog();
                break;
            case R.id.img_idcard_1:
                // select must be set before the picker opens, because takeSuccess reads it to
                // choose the target file and view.
                select = 1;
                showSetPicDialog(false, getString(R.string.text_img_1), AppContext.mFile1);
                break;
            case R.id.img_idcard_2:
                select = 2;
                showSetPicDialog(false, getString(R.string.text_img_2), AppContext.mFile2);
                break;
        }
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        if (select == 1) {
            try {
                FileUtil.copyFileUsingFileStreams(new File(result.getImage().getCompressPath()), AppContext.mFile1);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Picasso.with(this).load(AppContext.mFile1).skipMemoryCache().fit().centerInside().into(img_idcard_1);
            pic1 = true;
        } else if (select == 2) {
            try {
                FileUtil.copyFileUsingFileStreams(new File(result.getImage().getCompressPath()), AppContext.mFile2);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Picasso.with(this).load(AppContext.mFile2).skipMemoryCache().fit().centerInside().into(img_idcard_2);
            pic2 = true;
        }
    }

    private void uploadUserInfo() {
        // Required fields are name, birthday, permanent address, ID number, phone, email, place
        // and both images. Old name and mailing address may be blank and are sent as empty parts.
        if (StringUtils.isEmpty(et_name.getText().toString())
                || StringUtils.isEmpty(et_birthday.getText().toString())
                || StringUtils.isEmpty(et_permanent_address.getText().toString())
                || StringUtils.isEmpty(et_id_number.getText().toString())
                || StringUtils.isEmpty(et_phone.getText().toString())
                || StringUtils.isEmpty(et_email.getText().toString())
                || StringUtils.isEmpty(tv_place.getText().toString()) || !pic2 || !pic1) {
            showLongToast(R.string.text_need_all);
            return;
        }
        // The part names are the same keys the draft uses in ApplyInfo, so one form maps onto
        // both.
        MyMultipartEntity entity = new MyMultipartEntity();
        entity.addPart("natureid_pic1", new FileBody(AppContext.mFile1));
        entity.addPart("natureid_pic2", new FileBody(AppContext.mFile2));
        entity.addPart("name", et_name.getText().toString());
        entity.addPart("old_name", et_old_name.getText().toString());
        entity.addPart("birthday", et_birthday.getText().toString());
        entity.addPart("place", tv_place.getText().toString());
        entity.addPart("permanent_address", et_permanent_address.getText().toString());
        entity.addPart("mailing_address", et_mailing_address.getText().toString());
        entity.addPart("natureid", et_id_number.getText().toString());
        entity.addPart("phone", et_phone.getText().toString());
        entity.addPart("email", et_email.getText().toString());


        new HttpUtil().send("https://app.example/index.php/api_member_account/uploadUserInfo", entity, getString(R.string.text_uploading), new OnHttpLoadListener() {
            @Override
            public void onSuccess(String responseInfo) {
                try {
                    JSONObject object = new JSONObject(responseInfo);
                    // Code 1 means success. Any other code shows the server's msg text. A reply
                    // that is not JSON, or has no code, is only printed to the log.
                    if (object.getInt("code") == 1) {
                        showLongToast(getString(R.string.text_upload_success));
                        // The draft is cleared before finish. sent then stops onDestroy from
                        // writing the current fields back.
                        PreferenceUtils.setString("applyInfo", null);
                        sent = true;
                        AgencyApplyActivity.this.finish();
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
        });


    }

    private void showPlaceDialog() {
        // The dialog index which maps straight into this array, so the chosen label is what gets
        // stored and sent as place.
        final String items[] = getResources().getStringArray(R.array.place);
//创建对话框

        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(getString(R.string.text_userinfo_place));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                tv_place.setText(items[which]);
            }
        });
        builder.create().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sent) {
            // the draft was cleared when the application was sent
            return;
        }
        // A fresh object, so only non-empty fields are set. Empty fields stay unset, and setData
        // then skips them. This runs on every destroy until the application is sent.
        applyInfo = new ApplyInfo();


        // The path is saved only when the slot really holds a picked image, so a restored draft
        // sets pic1 and pic2 only when they were set before.
        if (AppContext.mFile1 != null && pic1) {
            applyInfo.setNatureid_pic1(AppContext.mFile1.getPath());
        }
        if (AppContext.mFile2 != null && pic2) {
            applyInfo.setNatureid_pic2(AppContext.mFile2.getPath());
        }
        if (!StringUtils.isEmpty(et_name.getText().toString())) {
            applyInfo.setName(et_name.getText().toString());
        }
        if (!StringUtils.isEmpty(et_old_name.getText().toString())) {
            applyInfo.setOld_name(et_old_name.getText().toString());
        }
        if (!StringUtils.isEmpty(et_birthday.getText().toString())) {
            applyInfo.setBirthday(et_birthday.getText().toString());
        }
        if (!StringUtils.isEmpty(tv_place.getText().toString())) {
            applyInfo.setPlace(tv_place.getText().toString());
        }
        if (!StringUtils.isEmpty(et_permanent_address.getText().toString())) {
            applyInfo.setPermanent_address(et_permanent_address.getText().toString());
        }
        if (!StringUtils.isEmpty(et_mailing_address.getText().toString())) {
            applyInfo.setMailing_address(et_mailing_address.getText().toString());
        }
        if (!StringUtils.isEmpty(et_id_number.getText().toString())) {
            applyInfo.setNatureid(et_id_number.getText().toString());
        }
        if (!StringUtils.isEmpty(et_phone.getText().toString())) {
            applyInfo.setPhone(et_phone.getText().toString());
        }
        if (!StringUtils.isEmpty(et_email.getText().toString())) {
            applyInfo.setEmail(et_email.getText().toString());
        }
        // This overwrites any earlier draft. When every field is empty, an object with no values
        // set is saved.
        PreferenceUtils.setString("applyInfo", new Gson().toJson(applyInfo));
    }
}
