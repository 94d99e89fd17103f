// Stand-in for RongCloud IMKit's io.rong.imkit.widget.adapter.MessageListAdapter: the rows of the chat
// view, one "sender: text" line a message, oldest first. In selection mode a row shows a check box
// when allowShowCheckButton allows it.
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

public class MessageListAdapter extends BaseAdapter {
    protected Context mContext;
    private final List<Message> messages = new ArrayList<>();
    private final Set<Integer> checked = new HashSet<>();
    private boolean selectionMode;

    public MessageListAdapter(Context context) {
        mContext = context;
    }

    public void setMessages(List<Message> list) {
        messages.clear();
        messages.addAll(list);
        notifyDataSetChanged();
    }

    public void setSelectionMode(boolean on) {
        selectionMode = on;
        checked.clear();
        notifyDataSetChanged();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    protected boolean allowShowCheckButton(Message data) {
        return data.getContent() != null;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Message getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return messages.get(position).getMessageId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This stub builds a new row on every call and ignores convertView. IMKit's adapter reuses
        // a passed-in view and only binds the new message to it.
        LinearLayout row = new LinearLayout(mContext);
        final Message m = getItem(position);
        if (selectionMode && allowShowCheckButton(m)) {
            CheckBox box = new CheckBox(mContext);
            box.setChecked(checked.contains(m.getMessageId()));
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton b, boolean isChecked) {
                    if (isChecked) checked.add(m.getMessageId()); else checked.remove(m.getMessageId());
                }
            });
            row.addView(box);
        }
        UserInfo sender = RongUserInfoManager.getInstance().getUserInfo(m.getSenderUserId());
        String name = sender != null && sender.getName() != null ? sender.getName() : m.getSenderUserId();
        String text = m.getContent() instanceof TextMessage ? ((TextMessage) m.getContent()).getContent() : "";
        TextView tv = new TextView(mContext);
        tv.setPadding(16, 12, 16, 12);
        tv.setText((name != null ? name + ": " : "") + text);
        row.addView(tv);
        return row;
    }
}
