/*
 * Lists the IM's private conversations in a ListView backed by conversations, a list shared with
 * ConversationAdapter. loadConversations refills that list from RongIMClient on every resume and
 * on every received message. The message listener and the user info receiver are set in
 * onCreateView and removed in onDestroyView, so they live as long as the view. Rows read names and
 * photos from RongUserInfoManager at draw time, so a redraw is all that a "refresh_user_info"
 * broadcast needs.
 */
package club.dorletia.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import club.dorletia.app.R;

import com.squareup.picasso.Picasso;

import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages tab: the IM's private conversations, latest first, reloaded on every resume and whenever
 * a message reaches the member; rows are redrawn when a member's name and photo arrive. A row shows
 * the other member's photo and name (the app's user info provider) and the latest text message;
 * tapping it opens the private chat.
 */
public class MessageFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Shared with the adapter and replaced in full by each load.
     */
    final List<Conversation> conversations = new ArrayList<>();
    ConversationAdapter adapter = new ConversationAdapter();
    final BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only redraws; getView re-reads the cached user info for each row.
            adapter.notifyDataSetChanged();
        }
    };
    final RongIMClient.OnReceiveMessageListener reload = new RongIMClient.OnReceiveMessageListener() {
        @Override
        public boolean onReceived(Message message, int left) {
            // Each incoming message reloads the whole list, so the new latest message and the new
            // order show.
            loadConversations();
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        ListView lv_conversation = (ListView) view.findViewById(R.id.lv_conversation);
        lv_conversation.setAdapter(adapter);
        lv_conversation.setOnItemClickListener(this);
        RongIM.setOnReceiveMessageListener(reload);
        // Registered with the hosting activity; onDestroyView must unregister from that same
        // activity.
        getActivity().registerReceiver(userInfoReceiver, new IntentFilter("refresh_user_info"));
        return view;
    }

    @Override
    public void onDestroyView() {
        RongIM.setOnReceiveMessageListener(null);
        getActivity().unregisterReceiver(userInfoReceiver);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each resume to pick up conversations that changed while another screen was
        // shown.
        loadConversations();
    }

    private void loadConversations() {
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> list) {
                conversations.clear();
                // A null list leaves the conversations empty. Only PRIVATE conversations pass, so
                // group and other conversation types never appear.
                for (int i = 0; list != null && i < list.size(); i++) {
                    if (list.get(i).getConversationType() == Conversation.ConversationType.PRIVATE) {
                        conversations.add(list.get(i));
                    }
                }
                adapter.notifyDataSetChanged();
            }

            // Errors are ignored, so the previous rows stay on screen.
            @Override
            public void onError(RongIMClient.ErrorCode e) {
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes conversations directly, since this ListView has no header rows.
        Conversation conversation = conversations.get(position);
        UserInfo info = RongUserInfoManager.getInstance().getUserInfo(conversation.getTargetId());
        // Uses the same name fallback as the row, so the chat title matches what was tapped.
        RongIM.getInstance().startPrivateChat(getActivity(), conversation.getTargetId(),
                info != null ? info.getName() : conversation.getConversationTitle());
    }

    class ConversationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public Object getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids; no stable ids are used.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Reuses the recycled row when one is given; otherwise it inflates without attaching,
            // as ListView requires.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_conversation, parent, false);
            }
            Conversation conversation = conversations.get(position);
            // May be null or any content type. Only a TextMessage gets a preview below; any other
            // type, such as an image, shows an empty line.
            MessageContent latest = conversation.getLatestMessage();
            UserInfo info = RongUserInfoManager.getInstance().getUserInfo(conversation.getTargetId());
            // the other member's name, or the conversation's title until the provider has answered
            ((TextView) view.findViewById(R.id.tv_conversation_title)).setText(
                    info != null ? info.getName() : conversation.getConversationTitle());
            // Without cached info the Uri is null, and Picasso shows only the placeholder avatar.
            Picasso.with(parent.getContext()).load(info != null ? info.getPortraitUri() : null)
                    .placeholder(R.drawable.avatar).into((ImageView) view.findViewById(R.id.iv_head));
            ((TextView) view.findViewById(R.id.tv_conversation_message)).setText(
                    latest instanceof TextMessage ? ((TextMessage) latest).getContent() : "");
            return view;
        }
    }
}
