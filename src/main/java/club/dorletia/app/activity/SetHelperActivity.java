/*
 * Lets the user pick an emergency contact from the address book or edit its number, then posts the
 * name and number to the server. The pick button starts the contacts picker with request code 0.
 * onActivityResult keeps the returned Uri in a field. From API 23 on, if READ_CONTACTS is not
 * granted, it asks for it with code 1, so onRequestPermissionsResult can read that same stored Uri
 * later. getPhoneContacts returns the name and a number with a country prefix added, or null after
 * a toast. On submit, the name field and the current edit-text number are sent. Local user info is
 * updated only when the server accepts them.
 */
package club.dorletia.app.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import club.dorletia.app.AppContext;
import club.dorletia.app.R;
import club.dorletia.app.utils.HttpUtil;
import club.dorletia.app.utils.MyMultipartEntity;
import club.dorletia.app.utils.OnHttpLoadListener;
import club.dorletia.app.utils.StringUtils;
import club.dorletia.app.utils.TDevice;

import org.json.JSONObject;

public class SetHelperActivity extends BaseActivity {

    TextView tv_helper;
    EditText et_phone;
    /**
     * Contact Uri from the picker, kept so the permission callback can still read it after the
     * permission request returns.
     */
    Uri uri;

    /**
     * Name that is submitted. It starts as the saved auth-info name and is replaced when a contact
     * is picked. Null or empty blocks submission.
     */
    String name;
    /**
     * Set from a picked contact, but the number that is submitted is read from et_phone instead.
     */
    String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_helper);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        et_phone = getViewById(R.id.et_phone);
        getViewByIdToClick(R.id.btn_set_up_contacts);
        getViewByIdToClick(R.id.btn_fillin);

        tv_helper = getViewById(R.id.tv_helper);


        // Read even when the saved name is empty. In that case submission stays blocked until a
        // contact is picked.
        name = userInfo.getAuthInfo() != null ? userInfo.getAuthInfo().getEmergent_contact_name() : null;

        // Only a non-empty saved name fills the label and reveals the number field. Otherwise
        // et_phone keeps its layout visibility.
        if (userInfo.getAuthInfo() != null && !StringUtils.isEmpty(userInfo.getAuthInfo().getEmergent_contact_name())) {
            tv_helper.setText(userInfo.getAuthInfo().getEmergent_contact_name() + " " + userInfo.getAuthInfo().getEmergent_contact_phone());
            et_phone.setVisibility(View.VISIBLE);
            et_phone.setText(userInfo.getAuthInfo().getEmergent_contact_phone());
        }

        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rebuilds the label on every edit, e.g. name "Ann" with typed "+8613800000000"
                // shows "Ann +8613800000000". The setText calls after a pick fire this watcher as
                // well.
                tv_helper.setText(name + " " + s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_set_up_contacts:
                // ACTION_PICK on the contacts table returns the chosen contact's Uri in the result
                // Intent. Code 0 is what onActivityResult checks.
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, 0);
                break;
            case R.id.btn_fillin:
                updateEmergContact();
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            if (data == null) {
                return;
            }
            uri = data.getData();
            // Runtime permission checks exist only from API 23. Below that the contact is read
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    // Request code 1 is matched in onRequestPermissionsResult, which finishes the
                    // read with the stored uri.
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1);
                } else {
                    String[] res = getPhoneContacts(uri);
                    if (res != null) {
                        // The pattern "\\s*" strips all whitespace, e.g. "+86 138 0000 0000"
                        // becomes "+8613800000000", before the number is stored and shown.
                        res[1] = res[1].replaceAll("\\s*", "");
                        name = res[0];
                        phone = res[1];
                        tv_helper.setText(res[0] + " " + res[1]);
                        et_phone.setVisibility(View.VISIBLE);
                        // Showing the field lets the user correct the number. This setText also
                        // triggers the watcher, which rebuilds the label.
                        et_phone.setText(res[1]);
                    }
                }
            } else {
                String[] res = getPhoneContacts(uri);
                if (res != null) {
                    res[1] = res[1].replaceAll("\\s*", "");
                    name = res[0];
                    phone = res[1];
                    tv_helper.setText(res[0] + " " + res[1]);
                    et_phone.setVisibility(View.VISIBLE);
                    et_phone.setText(res[1]);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The contact is read only when the first result is a grant. A denial leaves the screen
        // unchanged.
        if (requestCode == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            String[] res = getPhoneContacts(uri);
            if (res != null) {
                res[1] = res[1].replaceAll("\\s*", "");
                name = res[0];
                phone = res[1];
                tv_helper.setText(res[0] + " " + res[1]);
                et_phone.setVisibility(View.VISIBLE);
                et_phone.setText(res[1]);
            }
        }
    }

    /**
     * Reads the display name and _ID from the picked contact row, then queries the phone data rows
     * for that contact id and takes the first number. It returns {name, number}, or null after
     * showing a toast.
     */
    private String[] getPhoneContacts(Uri uri) {
        String[] contact = new String[2];
        //得到ContentResolver对象
        ContentResolver cr = getContentResolver();
        //取得电话本中开始一项的光标
        Cursor cursor = cr.query(uri, null, null, null, null);
        if (cursor != null) {
            // Cursors start before the first row, so it must move before getString can be called.
            cursor.moveToFirst();
            //取得联系人姓名
            int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
            contact[0] = cursor.getString(nameFieldColumnIndex);
            //取得电话号码
            String ContactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            // The contact id is passed as a selection argument to fill the "=?" placeholder.
            Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{ContactId}, null);
            if (phone != null) {
                phone.moveToFirst();
                // A contact with no phone rows leaves moveToFirst false, so getString throws
                // CursorIndexOutOfBoundsException. The catch shows a toast asking for a number and
                // returns null.
                try {
                    contact[1] = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // For "zh_tw", a leading "0" is replaced by +886, e.g. "0912345678" becomes
                    // "+886912345678". Any other number without "+" gets +886 prepended.
                    if (TDevice.getSystemLang().equals("zh_tw")) {
                        if (contact[1].substring(0, 1).equals("0")) {
                            contact[1] = "+886" + contact[1].substring(1, contact[1].length());
                        } else if (!contact[1].substring(0, 1).equals("+")) {
                            contact[1] = "+886" + contact[1];
                        }
                    } else {
                        // Otherwise a leading "1" gets +86, e.g. "13800000000" becomes
                        // "+8613800000000". A "+" number is kept as is. Anything else shows an
                        // error toast and returns null.
                        if (contact[1].substring(0, 1).equals("1")) {
                            contact[1] = "+86" + contact[1];
                        } else if (!contact[1].substring(0, 1).equals("+")) {
                            phone.close();
                            cursor.close();
                            showLongToast(R.string.text_phone_error);
                            return null;
                        }
                    }
                } catch (CursorIndexOutOfBoundsException e) {
                    showLongToast(R.string.text_need_help_phone_number);
                    phone.close();
                    cursor.close();
                    return null;
                }

            }
            phone.close();
            cursor.close();
        } else {
            return null;
        }
        return contact;
    }


    /**
     * Sends the stored name and whatever et_phone holds at send time, so manual edits to a picked
     * number are what gets saved.
     */
    private void updateEmergContact() {
        if (StringUtils.isEmpty(name)) {
            showToast(R.string.text_need_emergent);
            return;
        }

        MyMultipartEntity params = new MyMultipartEntity();

        params.addPart("emergent_contact_name", name);
        params.addPart("emergent_contact_phone", et_phone.getText().toString());

        HttpUtil http = new HttpUtil();

        http.send("https://api.example/index.php/api_member_account/updateEmergContact", params, getString(R.string.text_uploading), new OnHttpLoadListener() {
            @Override
            public void onSuccess(String t) {

                try {
                    JSONObject json = new JSONObject(t);
                    int code = json.getInt("code");
                    if (code == 1) {
                        // Local user info is saved, with the new contact, only on code 1. Any other
                        // code shows the server's message and keeps the screen open.
                        userInfo.getAuthInfo().setEmergent_contact_name(name);
                        // The number is read from et_phone again when the response arrives, not
                        // taken from the value that was sent.
                        userInfo.getAuthInfo().setEmergent_contact_phone(et_phone.getText().toString());
                        AppContext.saveUserInfo(userInfo);
                        finish();
                    } else {
                        showToast(json.getString("msg"));
                    }
                } catch (Exception e) {
                    // An unparsable reply or a missing "code" or "msg" key is only logged, and the
                    // screen stays open.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String strMsg) {

            }
        });
    }


}
