/*
 * Dialog that lists gifts under a title chosen by type, with a return button that dismisses it.
 * Callers set the type and the list before show(): setGiftList builds the adapter, and show()
 * applies the title and adapter only after super.show(), because the views are looked up in
 * onCreate, which runs during the first show.
 */
package club.dorletia.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import club.dorletia.app.R;
import club.dorletia.app.adapter.GiftAdapter;
import club.dorletia.app.bean.Gift;

import java.util.List;

/**
 * Function : 礼物列表弹框
 */
public class LookAtGiftListDialog extends Dialog implements View.OnClickListener {
    TextView btn_return, tv_title;
    ListView listView;
    List<Gift> giftList;
    GiftAdapter adapter;
    /**
     * Starts at 0 and is read back through getResult.
     */
    int result = 0;
    // 2 shows sent gifts, anything else received gifts
    int type = 1;
    public LookAtGiftListDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_lookat_gift_list);
        initView();
    }

    private void initView() {
        btn_return = (TextView) findViewById(R.id.btn_return);
        listView = (ListView) findViewById(R.id.listView);
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_return.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_return:
                dismiss();
                break;
        }
    }

    @Override
    public void show() {
        super.show();
        if (type == 2) {
            tv_title.setText(getContext().getResources().getString(R.string.text_send_gift));
        } else {
            tv_title.setText(getContext().getResources().getString(R.string.text_received_gift));
        }
        // If setGiftList was never called, adapter is null and the list stays empty.
        listView.setAdapter(adapter);
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setGiftList(List<Gift> giftList) {
        this.giftList = giftList;
        // A new adapter is built on each call, but it reaches the ListView only at the next
        // show().
        adapter = new GiftAdapter(getContext(), giftList);
    }

    public int getResult() {
        return result;
    }
}
