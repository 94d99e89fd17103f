package club.dorletia.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import club.dorletia.app.R;
import club.dorletia.app.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * List of report reasons with multiple choice. sList holds the chosen reason strings and
 * chosenPositions the chosen positions as concatenated digits.
 */
public class SysNoteAdapter extends BaseAdapter {

    Context context;
    List<String> data;
    List<String> sList = new ArrayList<>();
    String chosenPositions = "";

    public SysNoteAdapter(Context context, List<String> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.item_sysnote, null);
            holder.tv_report_reason = (TextView) view.findViewById(R.id.tv_report_reason);
            holder.iv_selection = (ImageView) view.findViewById(R.id.iv_selection);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        // A row shows as chosen when its reason is in sList.
        if (sList.contains(data.get(position))) {
            holder.iv_selection.setImageResource(R.drawable.ic_choose_report);
        } else {
            holder.iv_selection.setImageResource(R.drawable.ic_no_report_selected);
        }
        holder.tv_report_reason.setText(data.get(position));

        return view;
    }

    class ViewHolder {
        TextView tv_report_reason;
        ImageView iv_selection;
    }

    /**
     * Toggles one row: a second tap removes the reason from both sList and chosenPositions.
     * Membership is checked by string value, so identical reasons count as one choice.
     */
    public void setSelect(int position) {
        if (sList.contains(data.get(position))) {
            sList.remove(data.get(position));
            chosenPositions = chosenPositions.replace("" + position, "");
            LogUtil.print("移除" + data.get(position));
        } else {
            sList.add(data.get(position));
            chosenPositions += position;
            LogUtil.print("新增" + data.get(position));
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list that setSelect keeps changing.
     */
    public List<String> getsList() {
        return sList;
    }
}
