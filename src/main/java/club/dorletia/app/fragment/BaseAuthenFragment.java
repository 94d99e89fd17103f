/*
 * First step of the profile editing flow: it shows whether identity, phone and emergency contact
 * verification are done, and opens the matching activity for each. setData fills the three labels
 * and icons from the UserInfo saved in AppContext, first right after initView and again whenever
 * the Refresh_myAutn broadcast arrives. The continue button hands control back to the host through
 * stepListener.onStep1Success.
 */
package club.dorletia.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import club.dorletia.app.AppContext;
import club.dorletia.app.R;
import club.dorletia.app.activity.IDcardActivity;
import club.dorletia.app.activity.PhoneAuthenActivity;
import club.dorletia.app.activity.SetHelperActivity;
import club.dorletia.app.activity.UserInfoEditActivity;
import club.dorletia.app.utils.StringUtils;

public class BaseAuthenFragment extends BaseFragment {
    TextView tv_phone, tv_contact, tv_nature;
    TextView tv_personaldata_icon, tv_phone_icon, tv_contact_icon;
    UserInfoEditActivity.StepListener stepListener;
    /**
     * Stays null until onActivityCreated registers it, which is why onDestroy checks it.
     */
    RefreshAuthReceiver receiver;

    public void setStepListener(UserInfoEditActivity.StepListener listener) {
        stepListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_authen_base, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run before setData, because setData writes into the text views that
        // initView looks up.
        initView();
        setData();
        receiver = new RefreshAuthReceiver();
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("Refresh_myAutn");
        // The receiver is registered on mContext here and unregistered in onDestroy. Both calls
        // must use the same context. setData runs again from this receiver.
        mContext.registerReceiver(receiver, myIntentFilter);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Covers a fragment destroyed before onActivityCreated ever registered the receiver.
        if (receiver != null) {
            mContext.unregisterReceiver(receiver);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        getViewByIdToClick(R.id.ll_authen_personaldata);
        getViewByIdToClick(R.id.ll_authen_phone);
        getViewByIdToClick(R.id.ll_authen_contact);
        getViewByIdToClick(R.id.btn_continue_to_write);

        tv_nature = (TextView) getViewById(R.id.tv_nature);
        tv_phone = (TextView) getViewById(R.id.tv_phone);
        tv_contact = (TextView) getViewById(R.id.tv_contact);

        tv_personaldata_icon = (TextView) getViewById(R.id.tv_personaldata_icon);
        tv_phone_icon = (TextView) getViewById(R.id.tv_phone_icon);
        tv_contact_icon = (TextView) getViewById(R.id.tv_contact_icon);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_authen_personaldata:
                openActivity(IDcardActivity.class);
                break;
            case R.id.ll_authen_phone:
                openActivity(PhoneAuthenActivity.class);
                break;
            case R.id.ll_authen_contact:
                openActivity(SetHelperActivity.class);
                break;
            case R.id.btn_continue_to_write:
                // The host must have called setStepListener first; there is no null check here.
                stepListener.onStep1Success();
                break;
        }
    }


    private void setData() {
        // Re-read on every call, so a broadcast refresh picks up info other screens saved. Without
        // AuthInfo, the labels keep their layout text.
        userInfo = AppContext.getUserInfo();
        if (userInfo.getAuthInfo() == null)
            return;
        // Identity status "2" means verified and gets the yellow icon. "1" with a non-empty
        // natureid shows the pending text. Anything else shows the prompt, and both non-verified
        // cases use the same plain icon.
        if (userInfo.getAuthInfo().getNatureid_status().equals("2")) {
            tv_nature.setText(getString(R.string.text_identify_authen_ok));
            Drawable drawable = getResources().getDrawable(R.drawable.ic_authen_personaldatayellow);
            // setCompoundDrawables draws with the drawable's own bounds, so these are set to its
            // minimum size first; without them the icon would not show.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_personaldata_icon.setCompoundDrawables(null, drawable, null, null);
        } else if (userInfo.getAuthInfo().getNatureid_status().equals("1") && !StringUtils.isEmpty(userInfo.getAuthInfo().getNatureid())) {
            tv_nature.setText(getString(R.string.text_identify_status1));
            Drawable drawable = getResources().getDrawable(R.drawable.ic_authen_personaldata);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_personaldata_icon.setCompoundDrawables(null, drawable, null, null);
        } else {
            tv_nature.setText(getString(R.string.text_authen_click));
            Drawable drawable = getResources().getDrawable(R.drawable.ic_authen_personaldata);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_personaldata_icon.setCompoundDrawables(null, drawable, null, null);
        }

        // Only status "2" counts as a verified phone; every other value shows the prompt.
        if (userInfo.getAuthInfo().getMobile_status().equals("2")) {
            tv_phone.setText(getString(R.string.text_phone_authen_ok));
            Drawable drawable = getResources().getDrawable(R.drawable.ic_authen_phonetyellow);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_phone_icon.setCompoundDrawables(null, drawable, null, null);
        } else {
            tv_phone.setText(getString(R.string.text_authen_sm_click));
            Drawable drawable = getResources().getDrawable(R.drawable.ic_authen_phone);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_phone_icon.setCompoundDrawables(null, drawable, null, null);
        }
        // The contact row is judged only by whether an emergency phone number is saved; no status
        // field is read.
        if (!StringUtils.isEmpty(userInfo.getAuthInfo().getEmergent_contact_phone()) ) {
            tv_contact.setText(getString(R.string.text_contact_authen_ok));
            Drawable drawable = getResources().getDrawable(R.drawable.ic_authen_emergency_contact_yellow);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_contact_icon.setCompoundDrawables(null, drawable, null, null);
        } else {
            tv_contact.setText(getString(R.string.text_authen_click_toset));
            Drawable drawable = getResources().getDrawable(R.drawable.ic_authen_emergency_contact);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_contact_icon.setCompoundDrawables(null, drawable, null, null);
        }
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread and setData can update
     * views directly.
     */
    class RefreshAuthReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            setData();
        }
    }
}
