package club.dorletia.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import club.dorletia.app.R;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages tab: the IM conversation list, reloaded on every resume. A row shows the title and
 * the latest text message; tapping it opens the private chat.
 */
public class MessageFragment extends Fragment implements AdapterView.OnItemClickListener {
    final List<Conversation> conversations = new ArrayList<>();
    ConversationAdapter adapter = new ConversationAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        ListView lv_conversation = (ListView) view.findViewById(R.id.lv_conversation);
        lv_conversation.setAdapter(adapter);
        lv_conversation.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> list) {
                conversations.clear();
                if (list != null) {
                    conversations.addAll(list);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Conversation conversation = conversations.get(position);
        RongIM.getInstance().startPrivateChat(getActivity(), conversation.getTargetId(), conversation.getConversationTitle());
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_conversation, parent, false);
            }
            Conversation conversation = conversations.get(position);
            MessageContent latest = conversation.getLatestMessage();
            ((TextView) view.findViewById(R.id.tv_conversation_title)).setText(conversation.getConversationTitle());
            ((TextView) view.findViewById(R.id.tv_conversation_message)).setText(
                    latest instanceof TextMessage ? ((TextMessage) latest).getContent() : "");
            return view;
        }
    }
}
