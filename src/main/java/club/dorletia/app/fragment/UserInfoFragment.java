/*
 * Runs one profile-editing step. It loads the user's stored profile and the relationship,
 * character, city and interest option lists from the server, shows them in rows that open edit
 * dialogs, and uploads the edited profile. onActivityCreated binds the views first and then starts
 * five requests. Each callback stores its result and calls setUserInfo, which renders only once
 * the relationship, interest and city lists are all present. Edits go into the row TextViews and
 * into the fields blood, rls, city_id, year, month, day and the id lists. upLoadDate reads them
 * back into the shared userInfo, saves it and posts it, and success is handed to the StepListener.
 */
package club.dorletia.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import club.dorletia.app.AppContext;
import club.dorletia.app.R;
import club.dorletia.app.activity.InterestActivity;
import club.dorletia.app.activity.UserInfoEditActivity;
import club.dorletia.app.bean.Character;
import club.dorletia.app.bean.City;
import club.dorletia.app.bean.Interest;
import club.dorletia.app.bean.Relationship;
import club.dorletia.app.utils.HttpUtil;
import club.dorletia.app.utils.MyMultipartEntity;
import club.dorletia.app.utils.OnHttpLoadListener;
import club.dorletia.app.utils.StringUtils;
import club.dorletia.app.view.EditBloodDialog;
import club.dorletia.app.view.EditCharacterDialog;
import club.dorletia.app.view.EditHeightDialog;
import club.dorletia.app.view.EditSexDialog;
import club.dorletia.app.view.EditSexOrientDialog;
import club.dorletia.app.view.EditUserInfoDialog;
import club.dorletia.app.view.FlowLayout;

import com.google.gson.reflect.TypeToken;

import io.rong.imkit.RongIM;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class UserInfoFragment extends BaseFragment {

    /**
     * Row value views. upLoadDate reads their text back, so the text shown is also what gets sent:
     * for example, tv_user_sex must read exactly the text_man string for gender M.
     */
    TextView tv_user_name;
    TextView tv_user_birthday;
    TextView tv_user_sex;
    TextView tv_user_blood;
    TextView tv_user_height;
    TextView tv_user_school;
    TextView tv_user_career;
    TextView tv_user_sexorient;
    TextView tv_user_relationship;
    TextView tv_user_character;
    TextView tv_user_interest;
    TextView tv_user_city;
    /**
     * Tag containers: fl_type holds the character tags and fl_type2 the interest tags. Each one is
     * shown in place of tv_user_character or tv_user_interest when it has tags.
     */
    FlowLayout fl_type;
    FlowLayout fl_type2;

    /**
     * Option lists filled by the four list requests. Each stays null until its response with code
     * 1 arrives, and the dialogs and setUserInfo return early while a list they need is still
     * null.
     */
    List<City> cityList;
    List<Relationship> relationshipList;
    ArrayList<Character> characterList;
    /**
     * interestList is also replaced by the list InterestActivity returns, whose items carry the
     * selected flag that bindData3 reads.
     */
    ArrayList<Character> interestList;
    /**
     * Character ids from the last bindData call, joined with commas on upload.
     */
    List<String> idList;
    /**
     * After bindData2, idList2 and idList3 point to the same list. bindData3 later replaces only
     * idList3, which is the one that is uploaded.
     */
    List<String> idList2;
    List<String> idList3;
    /**
     * Sent to InterestActivity together with interestList and replaced by the list it returns;
     * nothing else in this class reads it.
     */
    ArrayList<Interest> interests = new ArrayList<Interest>();
    /**
     * Blood code (A, B, AB or O), set only by the blood dialog. While it is null, upload keeps the
     * blood value userInfo already holds.
     */
    String blood;
    /**
     * Index into relationshipList, not an id. Upload maps it to the id, e.g. rls 2 sends
     * relationshipList.get(2).getId().
     */
    int rls;
    /**
     * -1 means no city was matched or chosen, in which case upload leaves userInfo's city as it
     * is.
     */
    int city_id = -1;
    /**
     * Must be set before the continue button succeeds, because the upload callback calls
     * onStep2Success on it without a null check.
     */
    UserInfoEditActivity.StepListener stepListener;

    public void setStepListener(UserInfoEditActivity.StepListener stepListener) {
        this.stepListener = stepListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so the layout_ attributes on its root are not
        // resolved against container.
        return inflater.inflate(R.layout.fragment_userinfo, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are bound before any request starts, because every response callback ends in
        // setUserInfo, which writes into these views.
        initView();
        getMyInfo();
        getRelationshipList();
        getCharacterList();
        getCityList();
        getInterestList();
    }

    @Override
    protected void initView() {
        super.initView();
        // Each row registered here is one of the ids dispatched in onClick.
        getViewByIdToClick(R.id.ll_user_name);
        getViewByIdToClick(R.id.ll_user_birthday);
        getViewByIdToClick(R.id.ll_user_sex);
        getViewByIdToClick(R.id.ll_user_blood);
        getViewByIdToClick(R.id.ll_user_height);
        getViewByIdToClick(R.id.ll_user_school);
        getViewByIdToClick(R.id.ll_user_career);
        getViewByIdToClick(R.id.ll_user_sexorient);
        getViewByIdToClick(R.id.ll_user_relationship);
        getViewByIdToClick(R.id.ll_user_character);
        getViewByIdToClick(R.id.ll_user_interest);
        getViewByIdToClick(R.id.ll_user_city);
        getViewByIdToClick(R.id.btn_continue_to_write2);
        tv_user_name = (TextView) getViewById(R.id.tv_user_name);
        tv_user_birthday = (TextView) getViewById(R.id.tv_user_birthday);
        tv_user_sex = (TextView) getViewById(R.id.tv_user_sex);
        tv_user_blood = (TextView) getViewById(R.id.tv_user_blood);
        tv_user_height = (TextView) getViewById(R.id.tv_user_height);
        tv_user_school = (TextView) getViewById(R.id.tv_user_school);
        tv_user_career = (TextView) getViewById(R.id.tv_user_career);
        tv_user_sexorient = (TextView) getViewById(R.id.tv_user_sexorient);
        tv_user_relationship = (TextView) getViewById(R.id.tv_user_relationship);
        tv_user_character = (TextView) getViewById(R.id.tv_user_character);
        tv_user_interest = (TextView) getViewById(R.id.tv_user_interest);
        tv_user_city = (TextView) getViewById(R.id.tv_user_city);
        fl_type = (FlowLayout) getViewById(R.id.fl_type);
        fl_type2 = (FlowLayout) getViewById(R.id.fl_type2);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_user_name:
                // Name, school and career share one text dialog; the title string passed in
                // decides which row receives the result.
                showEditUserInfoDialog(getString(R.string.text_setting_name), "", false);
                break;
            case R.id.ll_user_birthday:
                openSetYearDialog();
                break;
            case R.id.ll_user_sex:
                // The sex dialog opens only while userInfo has no gender. Once getMyInfo loads a
                // gender, or an earlier tap on continue stores one, this row stops responding.
                if (StringUtils.isEmpty(userInfo.getGender()))
                    showEditSexDialog();
                break;
            case R.id.ll_user_blood:
                showEditBloodDialog();
                break;
            case R.id.ll_user_height:
                showEditHeightDialog();
                break;
            case R.id.ll_user_school:
                showEditUserInfoDialog(getString(R.string.text_setting_school), "", false);
                break;
            case R.id.ll_user_career:
                showEditUserInfoDialog(getString(R.string.text_setting_career), "", false);
                break;
            case R.id.ll_user_sexorient:
                showEditSexOrientDialog();
                break;
            case R.id.ll_user_relationship:
                showRelationshipDialog();
                break;
            case R.id.ll_user_character:
                showEditCharacterDialog();
                break;
            case R.id.ll_user_interest:
                // Interests need interestList to be loaded. The request code 234 used here must
                // match the case in onActivityResult.
                if (interestList == null)
                    return;
                Bundle bundle = new Bundle();
                bundle.putSerializable("interestList", interestList);
                bundle.putSerializable("interests", interests);
                Intent intent = new Intent(getContext(), InterestActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 234);
                break;
            case R.id.ll_user_city:
                cityListDialog();
                break;
            case R.id.btn_continue_to_write2:
                upLoadDate();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 234:
                // On RESULT_OK both lists are replaced by the activity's copies and the tags are
                // rebuilt from the items it marked selected. Any other result keeps the current
                // tags.
                if (resultCode == Activity.RESULT_OK) {
                    interestList = (ArrayList<Character>) data.getSerializableExtra("interestList");
                    interests = (ArrayList<Interest>) data.getSerializableExtra("interests");
                    tv_user_interest.setVisibility(View.GONE);
                    fl_type2.setVisibility(View.VISIBLE);
                    bindData3(interestList);
                }
                break;
        }
    }

    private void cityListDialog() {
        // Does nothing until getCityList has stored the list.
        if (cityList == null)
            return;
        // items keeps the same order as cityList, so the clicked index which picks both the shown
        // name and the stored id.
        final String items[] = new String[cityList.size()];
        for (int i = 0; i < cityList.size(); i++) {
            items[i] = cityList.get(i).getCity();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(getString(R.string.text_user_city));
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                city_id = cityList.get(which).getId();
                tv_user_city.setText(items[which]);
            }
        });
        builder.create().show();
    }

    private void upLoadDate() {
        // Name and sex are the only required fields. A failing check shows a toast and stops
        // before anything is saved or sent.
        if (StringUtils.isEmpty(tv_user_name.getText().toString())) {
            showToast(getString(R.string.text_user_name) + getString(R.string.text_cannot_be_null));
            return;
        }

        // userInfo is written step by step, so a stop at the sex check still leaves the new
        // nickname in the in-memory userInfo.
        userInfo.setNickname(tv_user_name.getText().toString());
        if (StringUtils.isEmpty(tv_user_sex.getText().toString())) {
            showToast(getString(R.string.text_user_sex) + getString(R.string.text_cannot_be_null));
            return;
        }
        if (!StringUtils.isEmpty(tv_user_sex.getText().toString())) {
            // Gender is M only when the shown text equals the text_man string; any other text
            // gives F.
            userInfo.setGender(tv_user_sex.getText().toString().equals(getString(R.string.text_man)) ? "M" : "F");
        }

        // The height is sent without the unit shown, for example "170" from "170cm" (height dialog)
        // or "170 cm" (setUserInfo).
        if (!StringUtils.isEmpty(tv_user_height.getText().toString())) {
            userInfo.setHeight(tv_user_height.getText().toString().replace("cm", "").trim());
        }
        if (!StringUtils.isEmpty(blood))
            userInfo.setBlood(blood);
        if (!StringUtils.isEmpty(tv_user_school.getText().toString())) {
            userInfo.setSchool(tv_user_school.getText().toString());
        }
        if (!StringUtils.isEmpty(tv_user_career.getText().toString())) {
            userInfo.setCareer(tv_user_career.getText().toString());
        }
        if (!StringUtils.isEmpty(tv_user_sexorient.getText().toString())) {
            // Same mapping as gender: M only for text equal to text_man, and any other shown text
            // gives F.
            userInfo.setSexorient(tv_user_sexorient.getText().toString().equals(getString(R.string.text_man)) ? "M" : "F");
        }
        // The relationship id is looked up through rls only when a relationship text is shown.
        // relationshipList is non-null at that point, because both the dialog and setUserInfo fill
        // that text only after the list has loaded.
        if (!StringUtils.isEmpty(tv_user_relationship.getText().toString()))
            userInfo.setRelationship(relationshipList.get(rls).getId() + "");
        if (city_id != -1) {
            userInfo.setCity(city_id + "");
        }
        // Joins the character ids with commas and no trailing separator, e.g. [3, 7, 12] gives
        // "3,7,12". While idList is still null, an empty string is sent.
        String ids = "";
        if (idList != null) {
            for (int i = 0; i < idList.size(); i++) {
                if (i == 0) {
                    ids = ids + idList.get(i);
                } else {
                    ids += "," + idList.get(i);
                }
            }
        }
        userInfo.setCharacter(ids);
        // The interest ids come from idList3: the stored ones (bindData2), or the tags marked
        // selected in InterestActivity once it returns (bindData3).
        String interestIds = "";
        if (idList3 != null) {
            for (int i = 0; i < idList3.size(); i++) {
                if (i == 0) {
                    interestIds = interestIds + idList3.get(i);
                } else {
                    interestIds += "," + idList3.get(i);
                }
            }
        }
        userInfo.setInterest(interestIds);

        // Every part comes from userInfo, so fields not edited on this screen carry whatever
        // getMyInfo or earlier saves left there.
        MyMultipartEntity entity = new MyMultipartEntity();
        entity.addPart("nickname", userInfo.getNickname());
        entity.addPart("gender", userInfo.getGender());
        entity.addPart("birth_year", userInfo.getBirth_year());
        entity.addPart("birth_month", userInfo.getBirth_month());
        entity.addPart("birth_day", userInfo.getBirth_day());
        entity.addPart("blood", userInfo.getBlood());
        entity.addPart("height", userInfo.getHeight());
        entity.addPart("school", userInfo.getSchool());
        entity.addPart("career", userInfo.getCareer());
        entity.addPart("city", userInfo.getCity());
        entity.addPart("sexorient", userInfo.getSexorient());
        entity.addPart("relationship", userInfo.getRelationship());
        entity.addPart("character", userInfo.getCharacter());
        entity.addPart("interest", userInfo.getInterest());
        // The profile is saved locally before the request starts, so the local copy is kept even
        // when the upload fails or the server rejects it.
        AppContext.saveUserInfo(userInfo);

        new HttpUtil().send("https://api.example/index.php/api_member_account/registerMore", entity, getString(R.string.text_uploading_data), new OnHttpLoadListener() {
            @Override
            public void onSuccess(String strData) {
                try {
                    JSONObject json_ = new JSONObject(strData);
                    // Code 1 means success: the IM user record is refreshed only when a photo URL
                    // exists, then the step listener moves on. Any other code shows the server's
                    // msg.
                    if (json_.getInt("code") == 1) {
                        if (!StringUtils.isEmpty(userInfo.getPhoto())) {
                            RongIM.getInstance().setCurrentUserInfo(new io.rong.imlib.model.UserInfo(userInfo.getId() + "", userInfo.getNickname(), Uri.parse(userInfo.getPhoto())));
                        }
                        showToast(getString(R.string.text_save_success));
                        stepListener.onStep2Success();
                    } else {
                        showToast(json_.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {
                showToast(R.string.toast_network_fail);
            }
        });
    }

    /**
     * 编辑身高对话框
     */
    private void showEditHeightDialog() {
        final EditHeightDialog heightDialog = new EditHeightDialog(mContext);
        heightDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Result 1 means confirmed. The height is shown with a cm suffix, which upLoadDate
                // strips again.
                if (heightDialog.getResult() == 1) {
                    tv_user_height.setText(heightDialog.getHeight() + "cm");
                }
            }
        });
        heightDialog.show();
        heightDialog.setTitle(getString(R.string.text_setting_height));
    }

    /**
     * 编辑基本信息对话框
     */
    private void showEditUserInfoDialog(final String title, final String requestName, boolean inputType) {
        final EditUserInfoDialog editUserInfoDialog = new EditUserInfoDialog(mContext);
        editUserInfoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Each branch checks the result again and compares the title with a resource
                // string. A title that matches none of them leaves every row unchanged.
                if (editUserInfoDialog.getResult() == 1) {
                    if (title.equals(getString(R.string.text_setting_name))) {
                        tv_user_name.setText(editUserInfoDialog.getContent());
                    }
                }
                if (editUserInfoDialog.getResult() == 1) {
                    if (title.equals(getString(R.string.text_setting_height))) {
                        tv_user_height.setText(editUserInfoDialog.getContent() + " cm");
                    }
                }
                if (editUserInfoDialog.getResult() == 1) {
                    if (title.equals(getString(R.string.text_setting_school))) {
                        tv_user_school.setText(editUserInfoDialog.getContent());
                    }
                }
                if (editUserInfoDialog.getResult() == 1) {
                    if (title.equals(getString(R.string.text_setting_career))) {
                        tv_user_career.setText(editUserInfoDialog.getContent());
                    }
                }
            }
        });
        editUserInfoDialog.show();
        editUserInfoDialog.setTitle(title);
        // requestName is used only as the input hint.
        editUserInfoDialog.setHint(requestName);
        // inputType true switches to password input. Otherwise only the name title gets
        // person-name input, and school and career keep the dialog's default.
        if (inputType) {
            editUserInfoDialog.setPasswordInputType();
        } else {
            if (title.equals(getString(R.string.text_setting_name))) {
                editUserInfoDialog.setPersonNameInputType();
            }
        }
    }

    /**
     * 编辑性别对话框
     */
    private void showEditSexDialog() {
        final EditSexDialog editSexDialog = new EditSexDialog(mContext);
        editSexDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Result 1 shows the man text; any other result shows the woman text.
                if (editSexDialog.getResult() == 1) {
                    tv_user_sex.setText(getString(R.string.text_man));
                } else {
                    tv_user_sex.setText(getString(R.string.text_woman));
                }
            }
        });
        editSexDialog.show();
    }

    /**
     * 编辑感兴趣的性别的对话框
     */
    private void showEditSexOrientDialog() {
        final EditSexOrientDialog editSexOrientDialog = new EditSexOrientDialog(mContext);
        editSexOrientDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Result 1 shows the "man" text, 2 the "woman" text; no choice keeps the text.
                if (editSexOrientDialog.getResult() == 1) {
                    tv_user_sexorient.setText(getString(R.string.text_man));
                } else if (editSexOrientDialog.getResult() == 2) {
                    tv_user_sexorient.setText(getString(R.string.text_woman));
                }
            }
        });
        editSexOrientDialog.show();
    }

    /**
     * 编辑血型的对话框
     */
    private void showEditBloodDialog() {
        final EditBloodDialog editBloodDialog = new EditBloodDialog(mContext);
        editBloodDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Each result from 1 to 4 sets both the code sent on upload and the shown label.
                // Any other result changes neither.
                if (editBloodDialog.getResult() == 1) {
                    blood = "A";
                    tv_user_blood.setText(getString(R.string.btn_im_a));
                } else if (editBloodDialog.getResult() == 2) {
                    blood = "B";
                    tv_user_blood.setText(getString(R.string.btn_im_b));
                } else if (editBloodDialog.getResult() == 3) {
                    blood = "AB";
                    tv_user_blood.setText(getString(R.string.btn_im_ab));
                } else if (editBloodDialog.getResult() == 4) {
                    blood = "O";
                    tv_user_blood.setText(getString(R.string.btn_im_o));
                }
            }
        });
        editBloodDialog.show();
    }

    /**
     * Birth date the picker opens on, with a 1-based month. It defaults to 1 January 1990 and is
     * replaced by a loaded or picked date.
     */
    int year = 1990;
    int month = 1;
    int day = 1;

    private void openSetYearDialog() {
        Calendar c = Calendar.getInstance();
        // No date-set listener is passed; the positive button reads the date from the picker
        // instead. The month is shifted because DatePicker months start at 0.
        final DatePickerDialog mDialog = new DatePickerDialog(mContext, null, year, month - 1, day);
        // 最大日期为今天，不能选择以后的日期
        mDialog.getDatePicker().setMaxDate(new Date().getTime());
        mDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getString(R.string.btn_save), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatePicker datePicker = mDialog.getDatePicker();
                        // Example: picking 5 March 1992 gives getMonth() 2, so month becomes 3.
                        // userInfo then stores "1992", "3" and "5", while the row shows
                        // "1992/03/05".
                        year = datePicker.getYear();
                        DecimalFormat format = new DecimalFormat("####");
                        format.setGroupingUsed(false);// 不使用分组分隔符
                        month = datePicker.getMonth() + 1;
                        day = datePicker.getDayOfMonth();
                        userInfo.setBirth_year(year + "");
                        userInfo.setBirth_month(month + "");
                        userInfo.setBirth_day(day + "");
                        String date = MessageFormat.format("{0}/{1}/{2}", format.format(year), String.format("%02d", month), String.format("%02d", day));
                        tv_user_birthday.setText(date);
                    }
                });
        // Cancel only closes the dialog, so year, month and day keep their previous values.
        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        mDialog.show();
        mDialog.setTitle(getString(R.string.text_setting_birthday));
    }

    private void showRelationshipDialog() {
        if (relationshipList == null)
            return;
        // items follow relationshipList order, so which is both the label index and the value
        // stored in rls.
        String items[] = new String[relationshipList.size()];
        for (int i = 0; i < relationshipList.size(); i++) {
            items[i] = relationshipList.get(i).getName();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getString(R.string.text_setting_relationship));
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                rls = which;
                tv_user_relationship.setText(relationshipList.get(which).getName());
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 编辑性格标签的对话框
     */
    private void showEditCharacterDialog() {
        // The dialog gets characterList as it currently stands, which is still null if its request
        // has not returned.
        final EditCharacterDialog editCharacterDialog = new EditCharacterDialog(mContext, characterList);
        editCharacterDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Result 1 rebuilds the character tags from the dialog's list. Any other result
                // hides the tags and shows the placeholder, while idList keeps its ids.
                if (editCharacterDialog.getResult() == 1) {
                    tv_user_character.setVisibility(View.GONE);
                    fl_type.setVisibility(View.VISIBLE);
                    bindData(editCharacterDialog.getList());
                } else {
                    tv_user_character.setVisibility(View.VISIBLE);
                    fl_type.setVisibility(View.GONE);
                }
            }
        });
        editCharacterDialog.show();
        editCharacterDialog.setTv_title(getString(R.string.text_user_character));
    }

    /**
     * 编辑兴趣标签的对话框
     */
    private void showEditInterestDialog() {
        final EditCharacterDialog editCharacterDialog = new EditCharacterDialog(mContext, interestList);
        editCharacterDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (editCharacterDialog.getResult() == 1) {
                    tv_user_interest.setVisibility(View.GONE);
                    fl_type2.setVisibility(View.VISIBLE);
                    bindData2(editCharacterDialog.getList());
                } else {
                    tv_user_interest.setVisibility(View.VISIBLE);
                    fl_type2.setVisibility(View.GONE);
                }
            }
        });
        editCharacterDialog.show();
        editCharacterDialog.setTv_title(getString(R.string.text_user_interest));
    }

    /**
     * 获取我的基本个人资料*
     */
    private void getMyInfo() {
        MyMultipartEntity entity = new MyMultipartEntity();
        new HttpUtil().send("https://api.example/index.php/api_member_account/getMyInfo", entity, null, new OnHttpLoadListener() {

            @Override
            public void onSuccess(String strData) {
                try {
                    JSONObject json_ = new JSONObject(strData);
                    if (json_.getInt("code") == 1) {
                        // Only these attributes are copied from the response. Fields not copied,
                        // such as nickname and birth date, keep what userInfo already held.
                        club.dorletia.app.bean.UserInfo info = gson.fromJson(json_.getJSONObject("data").toString(), club.dorletia.app.bean.UserInfo.class);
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
                        // Saved before rendering. setUserInfo may still return early if the lists
                        // are not all loaded, in which case the list callbacks render the profile
                        // later.
                        AppContext.saveUserInfo(userInfo);
                        setUserInfo();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {
                showToast(R.string.toast_network_fail);
            }
        });
    }

    private void setUserInfo() {
        // The relationship, interest and city lists are required here. characterList is not
        // required, and its block below is skipped while it is null. Each list callback and
        // getMyInfo call this method, so it can run several times and rewrites the rows each time.
        if (relationshipList == null || interestList == null || cityList == null)
            return;
        if (!StringUtils.isEmpty(userInfo.getNickname())) {
            tv_user_name.setText(userInfo.getNickname());
        }
        // The loaded date is shown unpadded, e.g. "1992/3/5", and also seeds the picker. A
        // non-numeric part throws from Integer.valueOf; the calling callback's catch only logs it,
        // which leaves the later rows unrendered.
        if (!StringUtils.isEmpty(userInfo.getBirth_day())) {
            tv_user_birthday.setText(userInfo.getBirth_year() + "/" + userInfo.getBirth_month() + "/" + userInfo.getBirth_day());
            if (!StringUtils.isEmpty(userInfo.getBirth_year())) {
                year = Integer.valueOf(userInfo.getBirth_year());
            }
            if (!StringUtils.isEmpty(userInfo.getBirth_month())) {
                month = Integer.valueOf(userInfo.getBirth_month());
            }
            if (!StringUtils.isEmpty(userInfo.getBirth_day())) {
                day = Integer.valueOf(userInfo.getBirth_day());
            }
        }
        if (!StringUtils.isEmpty(userInfo.getGender())) {
            tv_user_sex.setText(userInfo.getGender().equals("M") ? getString(R.string.text_man) : getString(R.string.text_woman));
        }
        if (!StringUtils.isEmpty(userInfo.getBlood())) {
            // Only the label is set here and the blood field stays null, so upload keeps the
            // loaded userInfo blood unchanged.
            tv_user_blood.setText(userInfo.getBlood() + getString(R.string.btn_blood));
        }
        if (!StringUtils.isEmpty(userInfo.getHeight())) {
            tv_user_height.setText(userInfo.getHeight() + " cm");
        }
        if (!StringUtils.isEmpty(userInfo.getSchool())) {
            tv_user_school.setText(userInfo.getSchool());
        }
        if (!StringUtils.isEmpty(userInfo.getCareer())) {
            tv_user_career.setText(userInfo.getCareer());
        }
        if (!StringUtils.isEmpty(userInfo.getCity())) {
            // The raw city value is shown first, then replaced by the city name when it matches an
            // id in cityList. Only a match sets city_id.
            tv_user_city.setText(userInfo.getCity());
            for (int i = 0; i < cityList.size(); i++) {
                if (userInfo.getCity().equals(cityList.get(i).getId() + "")) {
                    tv_user_city.setText(cityList.get(i).getCity());
                    city_id = cityList.get(i).getId();
                    break;
                }
            }

        }
        if (!StringUtils.isEmpty(userInfo.getSexorient())) {
            tv_user_sexorient.setText(userInfo.getSexorient().equals("M") ? getString(R.string.btn_like_man) : getString(R.string.btn_like_woman));
        }
        if (!StringUtils.isEmpty(userInfo.getRelationship())) {
            // The stored relationship id is mapped back to its list index in rls. An id that is
            // not in the list leaves the row and rls unchanged.
            for (int i = 0; i < relationshipList.size(); i++) {
                if (userInfo.getRelationship().equals(relationshipList.get(i).getId() + "")) {
                    rls = i;
                    tv_user_relationship.setText(relationshipList.get(i).getName());
                    break;
                }
            }
        }
        // Stored ids are matched against the loaded options in stored order, and unknown ids are
        // dropped: e.g. "4,9" with only id 9 loaded yields one tag. bindData then refills idList
        // from the matches.
        if (!StringUtils.isEmpty(userInfo.getCharacter()) && characterList != null) {
            tv_user_character.setVisibility(View.GONE);
            fl_type.setVisibility(View.VISIBLE);
            String s[] = userInfo.getCharacter().split(",");
            List<Character> list = new ArrayList<Character>();
            for (int i = 0; i < s.length; i++) {
                for (int j = 0; j < characterList.size(); j++) {
                    if (s[i].equals(characterList.get(j).getId() + "")) {
                        list.add(characterList.get(j));
                        break;
                    }
                }
            }
            bindData(list);
        }
        // Same matching for interests. bindData2 sets idList3, so these ids are what upload sends
        // until InterestActivity returns a new selection.
        if (!StringUtils.isEmpty(userInfo.getInterest())) {
            tv_user_interest.setVisibility(View.GONE);
            fl_type2.setVisibility(View.VISIBLE);
            String s[] = userInfo.getInterest().split(",");
            List<Character> list = new ArrayList<Character>();
            for (int i = 0; i < s.length; i++) {
                for (int j = 0; j < interestList.size(); j++) {
                    if (s[i].equals(interestList.get(j).getId() + "")) {
                        list.add(interestList.get(j));
                        break;
                    }
                }
            }
            bindData2(list);
        }
    }

    /**
     * 获取感情状况列表*
     */
    private void getRelationshipList() {
        MyMultipartEntity entity = new MyMultipartEntity();
        new HttpUtil().send("https://api.example/index.php/api_member_account/getRelationshipList", entity, null, new OnHttpLoadListener() {

            @Override
            public void onSuccess(String strData) {
                try {
                    JSONObject json_ = new JSONObject(strData);
                    if (json_.getInt("code") == 1) {
                        // A successful list triggers a render attempt. Here a non-1 code or a
                        // network failure shows a toast, unlike the city and interest requests,
                        // which stay silent in both cases.
                        relationshipList = gson.fromJson(json_.getJSONArray("data").toString(), new TypeToken<List<Relationship>>() {
                        }.getType());
                        setUserInfo();
                    } else {
                        showToast(json_.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {
                showToast(R.string.toast_network_fail);
            }
        });
    }

    /**
     * 获取性格标签列表*
     */
    private void getCharacterList() {
        MyMultipartEntity entity = new MyMultipartEntity();
        new HttpUtil().send("https://api.example/index.php/api_member_account/getCharacterList", entity, null, new OnHttpLoadListener() {

            @Override
            public void onSuccess(String strData) {
                try {
                    JSONObject json_ = new JSONObject(strData);
                    if (json_.getInt("code") == 1) {
                        characterList = gson.fromJson(json_.getJSONArray("data").toString(), new TypeToken<List<Character>>() {
                        }.getType());
                        setUserInfo();
                    } else {
                        showToast(json_.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {
                showToast(R.string.toast_network_fail);
            }
        });
    }

    /**
     * 获取城市列表*
     */
    private void getCityList() {
        MyMultipartEntity entity = new MyMultipartEntity();
        new HttpUtil().send("https://api.example/index.php/api_member_account/getCityList", entity, null, new OnHttpLoadListener() {

            @Override
            public void onSuccess(String strData) {
                try {
                    JSONObject json_ = new JSONObject(strData);
                    if (json_.getInt("code") == 1) {
                        cityList = gson.fromJson(json_.getJSONArray("data").toString(), new TypeToken<List<City>>() {
                        }.getType());
                        setUserInfo();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {
            }
        });
    }

    /**
     * 获取兴趣列表*
     */
    private void getInterestList() {
        MyMultipartEntity entity = new MyMultipartEntity();
        new HttpUtil().send("https://api.example/index.php/api_member_account/getInterestList", entity, null, new OnHttpLoadListener() {

            @Override
            public void onSuccess(String strData) {
                try {
                    JSONObject json_ = new JSONObject(strData);
                    if (json_.getInt("code") == 1) {
                        interestList = gson.fromJson(json_.getJSONArray("data").toString(), new TypeToken<List<Character>>() {
                        }.getType());
                        setUserInfo();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {
            }
        });
    }

    private void bindData(List<Character> list) {
        // An empty or null list returns before clearing anything, so the old tags and idList stay.
        if (list == null || list.size() == 0) {
            return;
        }
        // idList is rebuilt in tag order with one id per tag, so upload sends exactly the
        // characters shown.
        idList = new ArrayList<String>();
        fl_type.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            View v = View.inflate(getContext(), R.layout.layout_tag_d, null);
            TextView tv_type = (TextView) v.findViewById(R.id.tv_type);
            LinearLayout ll_bg = (LinearLayout) v.findViewById(R.id.ll_bg);
            idList.add(list.get(i).getId());
            tv_type.setText(list.get(i).getName());
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The margins are raw pixels, not dp.
            lp.setMargins(10, 10, 10, 10);
            fl_type.addView(v, fl_type.getChildCount(), lp);
        }

    }

    private void bindData2(List<Character> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        // Both id fields get one shared list, so filling idList2 also fills idList3, which is what
        // upload reads.
        idList3 = idList2 = new ArrayList<String>();
        fl_type2.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            View v = View.inflate(getContext(), R.layout.layout_tag_d, null);
            TextView tv_type = (TextView) v.findViewById(R.id.tv_type);
            LinearLayout ll_bg = (LinearLayout) v.findViewById(R.id.ll_bg);
            idList2.add(list.get(i).getId());
            tv_type.setText(list.get(i).getName());
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(10, 10, 10, 10);
            fl_type2.addView(v, fl_type2.getChildCount(), lp);
        }

    }

    /**
     * For an empty or null list the placeholder returns and the tags are hidden, but idList3 keeps
     * its earlier ids.
     */
    private void bindData3(List<Character> list) {
        if (list == null || list.size() == 0) {
            tv_user_interest.setVisibility(View.VISIBLE);
            fl_type2.setVisibility(View.GONE);
            return;
        }
        // Only items marked selected get a tag and an id. If none are selected, idList3 ends up
        // empty, fl_type2 stays visible but empty, and an empty interest string is sent.
        idList3 = new ArrayList<String>();
        fl_type2.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isSelected()) {
                View v = View.inflate(getContext(), R.layout.layout_tag_d, null);
                TextView tv_type = (TextView) v.findViewById(R.id.tv_type);
                LinearLayout ll_bg = (LinearLayout) v.findViewById(R.id.ll_bg);
                idList3.add(list.get(i).getId());
                tv_type.setText(list.get(i).getName());
                ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(10, 10, 10, 10);
                fl_type2.addView(v, fl_type2.getChildCount(), lp);
            }
        }

    }
}
