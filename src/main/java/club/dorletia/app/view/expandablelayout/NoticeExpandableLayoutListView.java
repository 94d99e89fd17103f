/*
 * Notice list that keeps the parent's per-position open state and click toggling, but changes how
 * a row shows that state.
 */
package club.dorletia.app.view.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import club.dorletia.app.R;

/**
 * 官方通知列表：每行收起时只显示标题、时间等，点一下展开内容部分（ll_type_1 文字/链接，
 * ll_type_2 任务列表，显示哪个由 NoticeAdapter 决定），再点一下收起。
 * 展开状态按位置记录，行被复用或重新绑定时照样生效；数据变化（如删除通知）后全部收起。
 */
public class NoticeExpandableLayoutListView extends QAExpandableLayoutListView {

    public NoticeExpandableLayoutListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 展开时保留 NoticeAdapter 按类型设的可见性，收起时两部分都隐藏 */
    @Override
    protected void showState(View row, boolean open) {
        // On open nothing is touched, so the visibility that the wrapped adapter's getView set
        // just before stays as it is. The parent's tv_content handling is not used here.
        if (!open) {
            row.findViewById(R.id.ll_type_1).setVisibility(View.GONE);
            row.findViewById(R.id.ll_type_2).setVisibility(View.GONE);
        }
    }
}
