// Stand-in for RongCloud IMKit's io.rong.imkit.RongIM. The IM work is done in process by the IMLib
// stand-in (RongIMClient); the chat screens are the app's own, started through the rong://<package>/...
// intents that the manifest routes.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Map;

import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.CSCustomServiceInfo;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public class RongIM {
    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    private static final RongIM INSTANCE = new RongIM();

    /**
     * In IMKit, init must run before connect, because it prepares the SDK. In this stub, connect
     * also works without it.
     */
    public static void init(Context context) {
        // Nothing to set up: the stand-in keeps everything in memory.
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        RongIMClient.setConnectionStatusListener(listener);
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        RongIMClient.setOnReceiveMessageListener(listener);
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        RongUserInfoManager.getInstance().setUserInfoProvider(provider, isCacheUserInfo);
    }

    public void logout() {
        RongIMClient.getInstance().logout();
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        RongUserInfoManager.getInstance().setUserInfo(userInfo);
    }

    /** Keeps a user's new name and portrait; the kit's views show them at once. */
    public void refreshUserInfoCache(UserInfo userInfo) {
        RongUserInfoManager.getInstance().setUserInfo(userInfo);
        RongIMClient.getInstance().changed();
    }

    /** Opens the conversation list; each map entry (type name → aggregate) becomes a query parameter. */
    public void startConversationList(Context context, Map<String, Boolean> supportedConversation) {
        Uri.Builder b = base(context).appendPath("conversationlist");
        if (supportedConversation != null) {
            for (Map.Entry<String, Boolean> e : supportedConversation.entrySet()) {
                b.appendQueryParameter(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        start(context, new Intent(Intent.ACTION_VIEW, b.build()));
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title, null);
    }

    public void startCustomerServiceChat(Context context, String customServiceId, String title, CSCustomServiceInfo info) {
        startConversation(context, Conversation.ConversationType.CUSTOMER_SERVICE, customServiceId, title, info);
    }

    public void sendMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        RongIMClient.getInstance().sendMessage(message, pushContent, pushData, callback);
    }

    private void startConversation(Context context, Conversation.ConversationType type, String targetId, String title,
                                   CSCustomServiceInfo info) {
        RongIMClient.getInstance().setConversationTitle(type, targetId, title);
        Uri uri = base(context).appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (info != null) intent.putExtra("customServiceInfo", info);
        start(context, intent);
    }

    private static Uri.Builder base(Context context) {
        return new Uri.Builder().scheme("rong").authority(context.getPackageName());
    }

    private static void start(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
