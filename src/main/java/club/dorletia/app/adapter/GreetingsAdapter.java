/*
 * Turns a list of Greetings into one-line rows; the list is the caller's own, not a copy.
 */
package club.dorletia.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import club.dorletia.app.R;
import club.dorletia.app.bean.Greetings;

import java.util.List;

/**
 * 快捷问候语列表，每行一句。
 */
public class GreetingsAdapter extends BaseAdapter {
    Context context;
    List<Greetings> data;

    public GreetingsAdapter(Context context, List<Greetings> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_greeting, null);
        }
        // Looked up on every call, whether the row is new or recycled, and always overwritten.
        TextView tv_text = (TextView) convertView.findViewById(R.id.tv_text);
        tv_text.setText(data.get(position).getText());
        return convertView;
    }
}
