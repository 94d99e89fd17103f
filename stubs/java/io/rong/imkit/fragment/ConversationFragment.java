// Stand-in for RongCloud IMKit's io.rong.imkit.fragment.ConversationFragment: the chat view. It shows the
// conversation named by the host activity's intent data (rong://<package>/conversation/<type>?targetId=&title=)
// and an input bar. Its view is the layout rc_fr_conversation (the app overrides it: title, quick-greeting
// button, divider), to which it adds the message list and the input bar (RongExtension).
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import io.rong.imkit.RongExtension;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

public class ConversationFragment extends Fragment {
    private Conversation.ConversationType conversationType;
    private String targetId;
    private ListView listView;
    private MessageListAdapter adapter;
    private RongExtension extension;
    private final Runnable reload = new Runnable() {
        @Override
        public void run() {
            loadMessages();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context c = getActivity();
        ViewGroup root = (ViewGroup) inflater.inflate(
                getResources().getIdentifier("rc_fr_conversation", "layout", c.getPackageName()), container, false);
        listView = new ListView(c);
        adapter = new MessageListAdapter(c);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // In this stub, a long press goes straight into selection mode when
                // showMoreClickItem allows it. In IMKit, a long press opens a menu of message
                // actions, and selection starts from that menu.
                if (!showMoreClickItem() || adapter.isSelectionMode()) return false;
                adapter.setSelectionMode(true);
                return true;
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        extension = new RongExtension(c);
        extension.setFragment(this);
        root.addView(extension);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Uri uri = getActivity().getIntent().getData();
        if (uri != null) initFragment(uri);
    }

    @Override
    public void onDestroyView() {
        RongIMClient.getInstance().removeMessageObserver(reload);
        super.onDestroyView();
    }

    protected void initFragment(Uri uri) {
        targetId = uri.getQueryParameter("targetId");
        conversationType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
        extension.setConversation(conversationType, targetId);
        RongIMClient.getInstance().addMessageObserver(reload);
        loadMessages();
    }

    public String getTargetId() {
        return targetId;
    }

    /** Whether a long press on a message turns on selection mode ("more"). */
    public boolean showMoreClickItem() {
        return false;
    }

    /** Leaves selection mode if it is on; true when the back press was used up here. */
    public boolean onBackPressed() {
        if (adapter != null && adapter.isSelectionMode()) {
            adapter.setSelectionMode(false);
            return true;
        }
        return false;
    }

    private void loadMessages() {
        // This stub fetches every stored message at once with Integer.MAX_VALUE. IMKit's chat view
        // loads history in pages as the user scrolls back.
        RongIMClient.getInstance().getLatestMessages(conversationType, targetId, Integer.MAX_VALUE,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        if (getView() == null) return;
                        Collections.reverse(messages);
                        adapter.setMessages(messages);
                        listView.setSelection(adapter.getCount() - 1);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                    }
                });
    }
}
