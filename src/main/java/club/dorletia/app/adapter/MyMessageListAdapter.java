/*
 * Uses Rong's chat message list adapter as it is, except that allowShowCheckButton returns true
 * for every message, which allows a check button on each row.
 */
package club.dorletia.app.adapter;

import android.content.Context;

import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.model.Message;

/**
 * 聊天消息列表的Adapter
 */
public class MyMessageListAdapter extends MessageListAdapter {

    public MyMessageListAdapter(Context context) {
        super(context);
    }


    @Override
    protected boolean allowShowCheckButton(Message data) {
        return true;
    }
}
