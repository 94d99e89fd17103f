/*
 * Shows purchase plans as cells and tracks one selected position, drawn in a different background
 * colour. setSelectItem and notifyDataSetChanged both redraw the list. The override resets the
 * selection to 0 when the list shrinks below it, so getSelectItem stays a valid index as long as
 * the list is not empty.
 */
package club.dorletia.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import club.dorletia.app.R;
import club.dorletia.app.bean.VipPlans;

import java.util.List;

/**
 * 购买会员窗口里的方案格子（名称、价格），选中的一格换底色。
 */
public class VIPPlansAdapter_v3 extends BaseAdapter {
    Context context;
    List<VipPlans> data;
    /**
     * Starts at 0, so the first plan is selected before any tap.
     */
    int selectItem = 0;

    public VIPPlansAdapter_v3(Context context, List<VipPlans> data) {
        this.context = context;
        this.data = data;
    }

    public int getSelectItem() {
        return selectItem;
    }

    /** 选中一格并刷新 */
    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
        notifyDataSetChanged();
    }

    /** 列表被换成更短的一组方案时，超出范围的选中位置回到第一格 */
    @Override
    public void notifyDataSetChanged() {
        // With index 3 selected and the list replaced by 3 plans, 3 >= 3 resets the selection to 0
        // before redrawing. An out-of-range value passed to setSelectItem is reset the same way.
        if (selectItem >= data.size()) {
            selectItem = 0;
        }
        super.notifyDataSetChanged();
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_vip_plan, null);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_name.setText(data.get(position).getName());
        holder.tv_money.setText(data.get(position).getMoney());
        // The background is set on every row, selected or not; otherwise a recycled row would keep
        // the highlight of the row it last showed.
        convertView.setBackgroundColor(context.getResources().getColor(
                position == selectItem ? R.color.vip_plan_selected : R.color.vip_plan_normal));
        return convertView;
    }

    class ViewHolder {
        TextView tv_name;
        TextView tv_money;
    }
}
