/*
 * Runs the profile setup screen shown after a first login: it fetches the member's current
 * profile, lets the user pick a head photo and a cover photo, which are uploaded at once, and set
 * a name, birthday, sex and orientation through dialogs, then validates everything and submits it.
 * The dialogs write their choices into the text views, and upLoadDate later reads those texts
 * back, so the labels act as the screen's store for name, sex and orientation. Birth date parts,
 * photo and cover URLs live in the inherited userInfo. Submission is refused until userInfo holds
 * both a photo and a cover photo.
 */
package club.dorletia.app.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import club.dorletia.app.AppContext;
import club.dorletia.app.R;
import club.dorletia.app.bean.UserInfo;
import club.dorletia.app.utils.BitmapUtils;
import club.dorletia.app.utils.HttpUtil;
import club.dorletia.app.utils.LogUtil;
import club.dorletia.app.utils.MyMultipartEntity;
import club.dorletia.app.utils.OnHttpLoadListener;
import club.dorletia.app.utils.StringUtils;
import club.dorletia.app.view.CircleTransform;
import club.dorletia.app.view.EditSexDialog;
import club.dorletia.app.view.EditSexOrientDialog;
import club.dorletia.app.view.EditUserInfoDialog;

import com.jph.takephoto.model.TResult;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.squareup.picasso.Picasso;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FirstLoginActivity extends BaseActivity {

    /**
     * img_head shows the circular head photo and img_bg the cover photo; both are reloaded after a
     * pick or after the server profile arrives.
     */
    ImageView img_head,img_bg;
    /**
     * These labels are both display and input: upLoadDate reads their texts to build the request,
     * so their contents must stay in the exact label strings that upLoadDate compares against.
     */
    TextView tv_user_name,tv_user_birthday,tv_user_sex,tv_user_sexorient;
    /**
     * Date the birthday picker opens on, defaulting to 1990-01-01; month is 1-based here, unlike
     * DatePicker's 0-based month.
     */
    int year = 1990, month = 1, day = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_login);
        initView();
        // The profile request runs after initView because its callback writes into the views found
        // there.
        getMyInfo();
    }

    @Override
    protected void initView() {
        super.initView();
        // The views fetched through getViewByIdToClick are the ones whose ids onClick switches on;
        // the plain getViewById labels are only written to.
        img_head=(ImageView)getViewByIdToClick(R.id.img_head);
        img_bg=(ImageView)getViewByIdToClick(R.id.img_bg);
        getViewByIdToClick(R.id.img_bg_select);
        getViewByIdToClick(R.id.btn_start_registration);

        getViewByIdToClick(R.id.ll_user_name);
        getViewByIdToClick(R.id.ll_user_birthday);
        getViewByIdToClick(R.id.ll_user_sex);
        getViewByIdToClick(R.id.ll_user_sexorient);

        tv_user_name=(TextView)getViewById(R.id.tv_user_name);
        tv_user_birthday=(TextView)getViewById(R.id.tv_user_birthday);
        tv_user_sex=(TextView)getViewById(R.id.tv_user_sex);
        tv_user_sexorient=(TextView)getViewById(R.id.tv_user_sexorient);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_head:
                showSetPicDialog(true,true);
                break;
            case R.id.img_bg_select:
                // Request code 1111 must match the check in onActivityResult, which loads and
                // uploads the chosen background.
                openActivity(SetBgActivity.class,1111);
                break;
            case R.id.btn_start_registration:
                // Submits the profile; the method name notwithstanding, it sends profile data, not
                // just a date.
                upLoadDate();
                break;
            case R.id.ll_user_name:
                // The title string doubles as the key that decides the input type and which label
                // receives the result, so it must be exactly text_setting_name.
                showEditUserInfoDialog(getString(R.string.text_setting_name),"",false);
                break;
            case R.id.ll_user_birthday:
                openSetYearDialog();
                break;
            case R.id.ll_user_sex:
                showEditSexDialog();
                break;
            case R.id.ll_user_sexorient:
                showEditSexOrientDialog();
                break;
        }
    }

    /**
     * Shows a one-line text dialog; content becomes the hint, not prefilled text. A result of 1
     * from the dialog means the entry was confirmed, and only then is the name label updated.
     */
    private void showEditUserInfoDialog(final String title, String content, boolean isPassword) {
        final EditUserInfoDialog editUserInfoDialog=new EditUserInfoDialog(this);
        editUserInfoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(editUserInfoDialog.getResult()==1){
                    if(title.equals(getString(R.string.text_setting_name))){
                        tv_user_name.setText(editUserInfoDialog.getContent());
                    }
                }
            }
        });
        editUserInfoDialog.show();
        // Title, hint and input type are set after show(), once the dialog has built its views.
        editUserInfoDialog.setTitle(title);
        editUserInfoDialog.setHint(content);
        // Password mode takes precedence; otherwise only the name dialog gets the person-name input
        // type.
        if(isPassword){
            editUserInfoDialog.setPasswordInputType();
        }else {
            if(title.equals(getString(R.string.text_setting_name))){
                editUserInfoDialog.setPersonNameInputType();
            }
        }
    }

    private void showEditSexDialog(){
        final EditSexDialog editSexDialog=new EditSexDialog(this);
        editSexDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Result 1 sets the man label, 2 the woman label; dismissing without a choice keeps it.
                if(editSexDialog.getResult()==1){
                    tv_user_sex.setText(getString(R.string.text_man));
                }else if(editSexDialog.getResult()==2){
                    tv_user_sex.setText(getString(R.string.text_woman));
                }
            }
        });
        editSexDialog.show();
    }

    private void showEditSexOrientDialog(){
        final EditSexOrientDialog editSexOrientDialog=new EditSexOrientDialog(this);
        editSexOrientDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // As with sex, result 2 sets the woman label.
                if(editSexOrientDialog.getResult()==1){
                    tv_user_sexorient.setText(getString(R.string.text_man));
                }else if(editSexOrientDialog.getResult()==2){
                    tv_user_sexorient.setText(getString(R.string.text_woman));
                }
            }
        });
        editSexOrientDialog.show();
    }

    private void openSetYearDialog() {
        // month - 1 converts the stored 1-based month to the picker's 0-based month; the listener
        // is null because the custom positive button below reads the picker itself.
        final DatePickerDialog mDialog = new DatePickerDialog(this, null, year, month - 1, day);
        // Caps the picker at the current time, so a future birthday cannot be chosen.
        mDialog.getDatePicker().setMaxDate(new Date().getTime());
        mDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.btn_save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DatePicker mDatePicker = mDialog.getDatePicker();
                year = mDatePicker.getYear();
                // No grouping separators in the year
                DecimalFormat format = new DecimalFormat("####");
                format.setGroupingUsed(false);
                // Example: picking 5 March 2000 gives getMonth() 2, so month becomes 3 and the
                // label reads "2000/03/05", while userInfo stores "2000", "3" and "5" unpadded.
                month = mDatePicker.getMonth() + 1;
                day = mDatePicker.getDayOfMonth();
                // The birth date goes into userInfo here, not into the label, because upLoadDate
                // sends these fields and only checks the label for emptiness.
                userInfo.setBirth_year(year+"");
                userInfo.setBirth_month(month+"");
                userInfo.setBirth_day(day+"");
                String birthday = MessageFormat.format("{0}/{1}/{2}",format.format(year),
                        String.format("%02d", month),String.format("%02d", day));
                tv_user_birthday.setText(birthday);
            }
        });
        // Cancel does nothing, so year, month, day and userInfo keep their previous values.
        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, (getString(R.string.btn_cancel)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        mDialog.show();
        mDialog.setTitle(getString(R.string.text_setting_birthday));
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        AppContext.mCropFile=new File(result.getImage().getOriginalPath());
        Bitmap bitmap = BitmapFactory.decodeFile(result.getImage().getOriginalPath());
        // When the copy into mHeadFile succeeds the view loads that file with skipMemoryCache, so
        // Picasso does not reuse an image cached for the same path; otherwise it shows the
        // original file, which is not cached-by-path in the same way.
        if(BitmapUtils.saveBitmapFile(bitmap,AppContext.mHeadFile)){
            Picasso.with(this)
                    .load(AppContext.mHeadFile)
                    .transform(new CircleTransform(15,R.color.white))
                    .skipMemoryCache()
                    .fit()
                    .centerInside()
                    .into(img_head);
        }else {
            Picasso.with(this)
                    .load(AppContext.mCropFile)
                    .transform(new CircleTransform(15,R.color.white))
                    .fit()
                    .centerInside()
                    .into(img_head);
        }
        // decodeFile gives null for a file that is no image it can read.
        if(bitmap!=null){
            // Picasso decodes its own copy from the file, so this bitmap is only needed for the
            // save above and can be freed here.
            bitmap.recycle();
        }
        // Reveals the img_head_camera view once a head photo has been chosen.
        setViewVisibile(R.id.img_head_camera);
        uploadPhoto(1 ,AppContext.mHeadFile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result from the background screen started with 1111 reloads the cover;
        // a cancelled pick leaves img_bg unchanged.
        if(requestCode==1111 && resultCode==RESULT_OK) {
            LogUtil.print("加载背景图");
            Picasso.with(this)
                    .load(AppContext.mCacheFile_bg)
                    .skipMemoryCache()
                    .fit()
                    .centerInside()
                    .into(img_bg);
            uploadPhoto(3 , AppContext.mCacheFile_bg);
        }
    }

    /**
     * Fetches the profile and copies selected fields into userInfo before saving it and refreshing
     * the views; nickname and birth date are not copied from the response, so they keep whatever
     * userInfo already held.
     */
    private void getMyInfo(){
        MyMultipartEntity params = new MyMultipartEntity();
        new HttpUtil().send("https://api.service.example/index.php/api_member_account/getMyInfo", params, null, new OnHttpLoadListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // Any code other than 1 is ignored silently, and a malformed response only
                    // prints a stack trace, leaving the views as they were.
                    if (object.getInt("code") == 1) {
                        JSONObject data = object.getJSONObject("data");
                        UserInfo info = gson.fromJson(data.toString(), UserInfo.class);
                        userInfo.setGender(info.getGender());
                        userInfo.setBlood(info.getBlood());
                        userInfo.setHeight(info.getHeight());
                        userInfo.setSchool(info.getSchool());
                        userInfo.setCareer(info.getCareer());
                        userInfo.setSexorient(info.getSexorient());
                        userInfo.setCharacter(info.getCharacter());
                        userInfo.setCity(info.getCity());
                        userInfo.setInterest(info.getInterest());
                        userInfo.setRelationship(info.getRelationship());
                        userInfo.setCoverphoto(info.getCoverphoto());
                        userInfo.setPhoto(info.getPhoto());
                        AppContext.saveUserInfo(userInfo);
                        setUserInfo();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorInfo) {
                showToast(R.string.toast_network_fail);
            }
        });
    }

    /**
     * Uploads a photo file; type 1 is the head photo and type 3 the cover, and on success the
     * returned data string is stored as the photo or cover URL in the user info saved by
     * AppContext. Other types send the request with no loading dialog and store nothing.
     */
    private void uploadPhoto(final int type, File file) {
        if(type==1){
            showLoadingDialog(getString(R.string.text_upload_headphoto),false);
        }else if(type==3){
            showLoadingDialog(getString(R.string.text_upload_coverphoto),false);
        }
        MyMultipartEntity params = new MyMultipartEntity();
        FileBody fileBody = new FileBody(file);
        // The server receives the file under "photo" and the kind under "type", so the numbers 1
        // and 3 must agree with what the server expects.
        params.addPart("photo", fileBody);
        params.addPart("type", type);
        new HttpUtil().send("https://api.service.example/index.php/api_member_account/uploadPhoto", params, null, new OnHttpLoadListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("code") == 1) {
                        if(type==1){
                            UserInfo userInfo = AppContext.getUserInfo();
                            userInfo.setPhoto(object.getString("data"));
                            AppContext.saveUserInfo(userInfo);
                        }else if(type==3){
                            UserInfo userInfo = AppContext.getUserInfo();
                            userInfo.setCoverphoto(object.getString("data"));
                            AppContext.saveUserInfo(userInfo);
                        }
                    } else {
                        showToast(object.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorInfo) {
                showToast(R.string.toast_network_fail);
                // The dialog is closed both here and in onFinished, so it is dismissed whether or
                // not the finished callback follows a failure.
                closeLoadingDialog();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                closeLoadingDialog();
            }
        });
    }

    /**
     * Validates in a fixed order, photo, cover, name, sex, orientation, birthday, and stops at the
     * first gap with a toast naming it. Passing checks also write the name, gender and orientation
     * into userInfo before the request is built.
     */
    private void upLoadDate(){
        if(StringUtils.isEmpty(userInfo.getPhoto())){
            showToast(getString(R.string.text_need_upload_photo));
            return;
        }
        if(StringUtils.isEmpty(userInfo.getCoverphoto())){
            showToast(getString(R.string.text_need_upload_coverphoto));
            return;
        }
        if(StringUtils.isEmpty(tv_user_name.getText().toString())){
            showToast(getString(R.string.text_user_name)+getString(R.string.text_cannot_be_null));
            return;
        }else {
            userInfo.setNickname(tv_user_name.getText().toString());
        }
        if(StringUtils.isEmpty(tv_user_sex.getText().toString())){
            showToast(getString(R.string.text_user_sex)+getString(R.string.text_cannot_be_null));
            return;
        }else {
            // Gender is "M" only when the label equals text_man exactly; any other non-empty text
            // maps to "F".
            userInfo.setGender(tv_user_sex.getText().toString().equals(getString(R.string.text_man))?"M":"F");
        }
        if(StringUtils.isEmpty(tv_user_sexorient.getText().toString())){
            showToast(getString(R.string.text_user_sexorient)+getString(R.string.text_cannot_be_null));
            return;
        }else {
            // Same rule as gender: "M" only for the exact text_man label, otherwise "F".
            userInfo.setSexorient(tv_user_sexorient.getText().toString().equals(getString(R.string.text_man))?"M":"F");
        }
        // Only the label is checked; the birth fields sent below come from userInfo, filled by the
        // date picker or already held from earlier.
        if(StringUtils.isEmpty(tv_user_birthday.getText().toString())){
            showToast(getString(R.string.text_user_birthday)+getString(R.string.text_cannot_be_null));
            return;
        }
        MyMultipartEntity params = new MyMultipartEntity();
        params.addPart("nickname", userInfo.getNickname());
        params.addPart("gender", userInfo.getGender());
        params.addPart("birth_year", userInfo.getBirth_year());
        params.addPart("birth_month", userInfo.getBirth_month());
        params.addPart("birth_day", userInfo.getBirth_day());
        params.addPart("sexorient", userInfo.getSexorient());
        // The profile is saved locally before the request, so it stays saved even if the server
        // rejects it.
        AppContext.saveUserInfo(userInfo);
        // Unlike the other requests, this one passes a loading message as the third argument.
        new HttpUtil().send("https://api.service.example/index.php/api_member_account/registerMore", params, getString(R.string.text_uploading_data), new OnHttpLoadListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("code") == 1) {
                        showToast(getString(R.string.text_save_success));
                        Map<String, Boolean> supportedConversation = new HashMap<>();
                        supportedConversation.put(Conversation.ConversationType.PRIVATE.getName(), false); //设置其他会话聚合，false不聚合,true聚合。
                        // On success opens the conversation list with private conversations not
                        // aggregated, then closes this screen; finish() here is the way out of
                        // this screen, since back is ignored.
                        RongIM.getInstance().startConversationList(FirstLoginActivity.this, supportedConversation);
                        finish();
                    } else {
                        showToast(object.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorInfo) {
                showToast(R.string.toast_network_fail);
            }
        });
    }

    /**
     * Fills the views from userInfo, skipping any empty field so existing labels and placeholders
     * remain. The birthday is built unpadded, so 2000/3/5 appears here where the picker would show
     * 2000/03/05, and it is shown only when birth_day is non-empty.
     */
    private void setUserInfo(){
        if(!StringUtils.isEmpty(userInfo.getNickname())){
            tv_user_name.setText(userInfo.getNickname());
        }
        if(!StringUtils.isEmpty(userInfo.getBirth_day())){
            tv_user_birthday.setText(userInfo.getBirth_year()+"/"+userInfo.getBirth_month()+"/"+userInfo.getBirth_day());
        }
        if(!StringUtils.isEmpty(userInfo.getGender())){
            // Mirrors upLoadDate's mapping: "M" shows text_man and any other non-empty value shows
            // text_woman.
            tv_user_sex.setText(getString(userInfo.getGender().equals("M")?R.string.text_man:R.string.text_woman));
        }
        if(!StringUtils.isEmpty(userInfo.getSexorient())){
            tv_user_sexorient.setText(getString(userInfo.getSexorient().equals("M")?R.string.text_man:R.string.text_woman));
        }
        if(!StringUtils.isEmpty(userInfo.getCoverphoto())){
            // Cover and head photos load from the stored URLs; the head photo falls back to the
            // upload placeholder on error, while the cover only has a placeholder while loading.
            Picasso.with(this)
                    .load(userInfo.getCoverphoto())
                    .skipMemoryCache()
                    .placeholder(R.drawable.ic_backgrounds)
                    .fit()
                    .centerInside()
                    .into(img_bg);
        }
        if(!StringUtils.isEmpty(userInfo.getPhoto())){
            Picasso.with(this)
                    .load(userInfo.getPhoto())
                    .transform(new CircleTransform(15,R.color.white))
                    .skipMemoryCache()
                    .placeholder(R.drawable.ic_uploada_head_image)
                    .error(R.drawable.ic_uploada_head_image)
                    .fit()
                    .centerInside()
                    .into(img_head);
        }
    }

    @Override
    public void onBackPressed() {
    }
}
