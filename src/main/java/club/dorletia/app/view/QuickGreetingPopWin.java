/*
 * Bottom popup that lists the user's quick greetings and, on a tap, sends the tapped greeting's
 * text as a private text message to the target set through setmTargetId. tv_2 switches the popup
 * into a delete mode, where a tap asks for confirmation and then removes the greeting on the
 * server and from the list. tv_3 opens an input dialog whose confirmed text is added on the server
 * and appended to the list. One shared list backs the adapter, so setDatas and both HTTP callbacks
 * change that list and then call notifyDataSetChanged. setmTargetId supplies the recipient for
 * sending, so it should be set before the popup is shown.
 */
package club.dorletia.app.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import club.dorletia.app.R;
import club.dorletia.app.adapter.GreetingsAdapter;
import club.dorletia.app.bean.Greetings;
import club.dorletia.app.utils.DialogUtil;
import club.dorletia.app.utils.HttpUtil;
import club.dorletia.app.utils.MyMultipartEntity;
import club.dorletia.app.utils.OnHttpLoadListener;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QuickGreetingPopWin extends PopupWindow implements AdapterView.OnItemClickListener, View.OnClickListener{
    private View view;
    ListView list_greet;
    TextView tv_1;
    TextView tv_2;
    TextView tv_3;
    GreetingsAdapter adapter;
    /**
     * Single list instance handed to the adapter at construction; it is cleared and refilled
     * rather than replaced, so the adapter keeps seeing the same object.
     */
    List<Greetings> datas = new ArrayList<>();
    /**
     * Set back to 0 every time the popup is shown as a drop-down.
     */
    int result = 0;
    String mTargetId;
    /**
     * When true, row taps delete instead of send; it is flipped by tv_2 and is not reset when the
     * popup is dismissed or reopened.
     */
    boolean deleteable = false;
    private Context mContext;
    public QuickGreetingPopWin(final Context context) {
        mContext = context;
        // Inflated without a parent, so the popup's own setWidth and setHeight below decide its
        // size.
        view = LayoutInflater.from(context).inflate(R.layout.pop_quick_greeting, null);
        list_greet = (ListView)view.findViewById(R.id.list_greet);
        tv_1 = (TextView)view.findViewById(R.id.tv_1);
        tv_2 = (TextView)view.findViewById(R.id.tv_2);
        tv_3 = (TextView)view.findViewById(R.id.tv_3);
        tv_2.setOnClickListener(this);
        tv_3.setOnClickListener(this);
        adapter = new GreetingsAdapter(context, datas);
        list_greet.setAdapter(adapter);
        list_greet.setOnItemClickListener(this);
        setOutsideTouchable(true);
        // 给根视图添加触摸监听，触点在选择框上方时关闭弹出框
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // getTop is measured within ll_bg's parent, while event.getY is relative to the
                // root, so the comparison matches only when that parent is the root; e.g. with
                // ll_bg starting at 120, a release at y=80 dismisses and one at y=200 does not.
                int height = view.findViewById(R.id.ll_bg).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Consuming every event, including ACTION_DOWN, is what lets the later ACTION_UP
                // reach this listener.
                return true;
            }
        });
        //设置弹出窗体的View
        this.setContentView(view);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体可获得焦点
        this.setFocusable(true);
        //设置弹出窗体的背景和动画效果
        this.setBackgroundDrawable(new ColorDrawable(0xffffffff));
        this.setAnimationStyle(R.style.pop_anim);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        // The reset runs after super has shown the window, so a result left over from the previous
        // showing is discarded.
        result = 0;
    }

    public int getResult() {
        return result;
    }

    /**
     * Copies the items into the shared list instead of keeping the caller's list, so later adds
     * and deletes here leave the caller's list untouched; a null argument makes addAll throw.
     */
    public void setDatas(List<Greetings> list) {
        datas.clear();
        datas.addAll(list);
        adapter.notifyDataSetChanged();
    }
    /**
     * Returns the live list the adapter displays, so a caller that changes it must also get the
     * adapter notified.
     */
    public List<Greetings> getDatas() {
        return datas;
    }

    public void setmTargetId(String mTargetId) {
        this.mTargetId = mTargetId;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

        // In delete mode nothing is sent; the row's id and position are captured for the confirmed
        // delete.
        if(deleteable) {

                DialogUtil.showCommonDialog(mContext, mContext.getResources().getString(R.string.dialog_comfirm_delete), new DialogUtil.OnYesListener() {
                    @Override
                    public void onYes() {
                        // The numeric id is turned into a string by concatenation, and the
                        // position is the one tapped, not looked up again when the server answers.
                        deleteQuickGreetings(datas.get(position).getId()+"", position);
                    }
                });

        } else {
            TextMessage textMessage = TextMessage.obtain(datas.get(position).getText());
            // Each send is a private-conversation message to mTargetId whose text is the tapped
            // row's text.
            Message message = Message.obtain(mTargetId, Conversation.ConversationType.PRIVATE, textMessage);
            // All three callbacks are empty, so the popup stays open and shows nothing whatever
            // the send outcome is.
            RongIM.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
                @Override
                public void onAttached(Message message) {

                }

                @Override
                public void onSuccess(Message message) {

                }

                @Override
                public void onError(Message message, RongIMClient.ErrorCode errorCode) {

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_2:
                // The label shows the action the next tap will take: "cancel" in gray while delete
                // mode is on, "delete" in red while it is off.
                deleteable = !deleteable;
                if(deleteable) {
                    tv_2.setText(mContext.getResources().getString(R.string.text_cancel));
                    tv_2.setTextColor(mContext.getResources().getColor(R.color.gray_808080));
                } else {
                    tv_2.setText(mContext.getResources().getString(R.string.text_delete));
                    tv_2.setTextColor(mContext.getResources().getColor(R.color.red));
                }
                break;
            case R.id.tv_3:
                // A new input dialog is created on each tap; its result is read when it is
                // dismissed.
                final EditUserInfoDialog editUserInfoDialog = new EditUserInfoDialog(mContext);
                editUserInfoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Only a result of 1 leads to a server add; any other value just closes
                        // the dialog.
                        if(editUserInfoDialog.getResult() == 1) {
                            addQuickGreetings(editUserInfoDialog.getContent());
                        }
                    }
                });
                editUserInfoDialog.show();
                editUserInfoDialog.setTitle(mContext.getResources().getString(R.string.text_add_new));
                editUserInfoDialog.setHint("");
                editUserInfoDialog.setMultiLineInputType();
                break;
        }
    }

    /**
     * Posts the text to the server; only a reply with code 1 appends a new row, built from the
     * local text and the id the server returned. Other codes and onFailure leave the list
     * unchanged, and parse errors are only printed.
     */
    private void addQuickGreetings(final String text) {
        MyMultipartEntity reqEntity = new MyMultipartEntity();
        reqEntity.addPart("text", text);
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.send("https://api.example/index.php/api_member/addQuickGreetings", reqEntity, null, new OnHttpLoadListener() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if(jsonObject.getInt("code") == 1) {
                        Greetings greetings = new Greetings();
                        greetings.setText(text);
                        // A reply with code 1 but no "id" throws here, so the row is not added.
                        greetings.setId(jsonObject.getInt("id"));
                        datas.add(greetings);
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }
    /**
     * Posts the id; only on code 1 is the row at the captured position removed locally, while
     * other codes, failures and parse errors leave the list as it was.
     */
    private void deleteQuickGreetings(String id, final int position) {
        MyMultipartEntity reqEntity = new MyMultipartEntity();
        reqEntity.addPart("id", id);
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.send("https://api.example/index.php/api_member/deleteQuickGreetings", reqEntity, null, new OnHttpLoadListener() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if(jsonObject.getInt("code") == 1) {
                        // With a single item left, the list is emptied outright, whatever position
                        // was captured.
                        if(datas.size() == 1) {
                            datas.clear();
                        } else {
                            datas.remove(position);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }
}
