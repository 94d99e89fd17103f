/*
 * A ListView that wraps whatever adapter it is given, so every row is first bound by that adapter
 * and then has its content shown or hidden from a set of open positions. An item click toggles the
 * position and rebinds the clicked row in place. setAdapter and any data change clear the set, so
 * all rows start collapsed.
 */
package club.dorletia.app.view.expandablelayout;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import club.dorletia.app.R;

import java.util.HashSet;
import java.util.Set;

/**
 * 常见问题列表：每行只显示标题，点一下展开答案（行内的 tv_content），再点一下收起。
 * 展开状态按位置记录，行被复用或重新绑定时照样生效；数据变化后全部收起。
 */
public class QAExpandableLayoutListView extends ListView {

    /**
     * Holds positions, not ids. That is why the set is emptied whenever the adapter or its data
     * change, since a position may then point to a different item.
     */
    private final Set<Integer> expanded = new HashSet<>();
    private ExpandAdapter expandAdapter;

    public QAExpandableLayoutListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Installs the toggling wrapper even if the caller never sets a listener. A later call to
        // setOnItemClickListener replaces it with a new wrapper around the caller's listener.
        setOnItemClickListener(null);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        expanded.clear();
        // A null adapter gives a null wrapper, and the list is emptied through super.
        expandAdapter = adapter == null ? null : new ExpandAdapter(adapter);
        super.setAdapter(expandAdapter);
    }

    /** 先切换点中的行，再交给调用者设置的监听（可为 null） */
    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(position, view);
                if (listener != null) {
                    listener.onItemClick(parent, view, position, id);
                }
            }
        });
    }

    private void toggle(int position, View row) {
        // remove returns false when the position was not open, so it is added. A first tap on row
        // 2 opens it; a second tap closes it.
        if (!expanded.remove(position)) {
            expanded.add(position);
        }
        if (expandAdapter != null && row != null) {
            // 在同一个行视图上重新绑定，立即显示新的状态
            expandAdapter.getView(position, row, this);
        }
    }

    /** 包住调用者的 adapter：绑定后按展开状态隐藏内容部分 */
    private class ExpandAdapter extends BaseAdapter {
        final ListAdapter inner;

        ExpandAdapter(ListAdapter inner) {
            this.inner = inner;
            inner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    // The set is cleared before the notification, so the rows rebound afterwards
                    // all show collapsed.
                    expanded.clear();
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    expanded.clear();
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return inner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return inner.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return inner.getItemId(position);
        }

        /**
         * Forwarding the view types keeps ListView recycling each convertView only into rows of
         * the inner adapter's matching layout.
         */
        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return inner.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = inner.getView(position, convertView, parent);
            // 行内可点的链接文字、任务列表不应挡住整行的点击
            if (row instanceof ViewGroup) {
                ((ViewGroup) row).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            }
            // This runs after the inner binding, so it overrides any visibility the inner adapter
            // set.
            showState(row, expanded.contains(position));
            return row;
        }
    }

    /** 按展开状态显示或隐藏行内的内容部分 */
    protected void showState(View row, boolean open) {
        View content = row.findViewById(R.id.tv_content);
        // A row without tv_content is left unchanged.
        if (content != null) {
            content.setVisibility(open ? View.VISIBLE : View.GONE);
        }
    }
}
