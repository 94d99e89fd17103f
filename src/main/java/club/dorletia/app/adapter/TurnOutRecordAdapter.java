/*
 * Fills each withdrawal row from one TurnOutRecord. Every field is set on each call, so a recycled
 * row shows only the current record.
 */
package club.dorletia.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import club.dorletia.app.R;
import club.dorletia.app.bean.TurnOutRecord;

import java.util.List;

/**
 * One row per withdrawal: time, amount with currency, payout company and state (done "Y" =
 * paid out, anything else = in progress).
 */
public class TurnOutRecordAdapter extends BaseAdapter {
    Context context;
    List<TurnOutRecord> data;

    public TurnOutRecordAdapter(Context context, List<TurnOutRecord> data) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = View.inflate(context, R.layout.item_turn_out_record, null);
        }
        // The amount and currency are joined with a space, so 100 and "USD" read "100 USD". Only
        // the exact string "Y" counts as done; null, "y" or any other value shows the in-progress
        // text.
        TurnOutRecord record = data.get(position);
        ((TextView) view.findViewById(R.id.tv_turn_out_time)).setText(record.getUpdatetime());
        ((TextView) view.findViewById(R.id.tv_turn_out_amount)).setText(record.getWithdraw_amount() + " " + record.getCurrency());
        ((TextView) view.findViewById(R.id.tv_turn_out_company)).setText(record.getCashflow_company());
        ((TextView) view.findViewById(R.id.tv_turn_out_state)).setText("Y".equals(record.getDone())
                ? R.string.text_turn_out_done : R.string.text_turn_out_processing);
        return view;
    }
}
