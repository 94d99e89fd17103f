/*
 * Supplies a gift entry for the chat extension panel: the panel asks it for an icon and a title,
 * and a click opens GiftSendActivity with the conversation's target id as the recipient.
 */
package club.dorletia.app.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import club.dorletia.app.R;
import club.dorletia.app.activity.GiftSendActivity;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

/**
 * Function : 融云会话扩展栏中的礼物插件
 */
public class GiftPlugin implements IPluginModule {
    Context mContext;
    public GiftPlugin() {
    }

    @Override
    public Drawable obtainDrawable (Context context) {
        return ContextCompat.getDrawable(context, R.drawable.rc_ic_gift_selector);
    }

    @Override
    public String obtainTitle (Context context) {
        return context.getString(R.string.text_gift);
    }

    @Override
    public void onClick (Fragment currentFragment, RongExtension extension) {
        // mContext is taken afresh on each click from the hosting fragment's activity, so the
        // fragment must be attached when the plugin is tapped.
        mContext = currentFragment.getActivity();
        Intent intent = new Intent(mContext, GiftSendActivity.class);
        // The keys to_userid and m_type must match the names GiftSendActivity reads from its
        // intent.
        intent.putExtra("to_userid", extension.getTargetId());
        intent.putExtra("m_type", 3);
        mContext.startActivity(intent);
    }

    /**
     * The activity is started without a request code, so there is no result to handle here.
     */
    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
    }
}
