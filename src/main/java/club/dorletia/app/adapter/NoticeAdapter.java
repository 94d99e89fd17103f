/*
 * Binds a list of notices to rows of a list view, drawing each row in one of three ways picked by
 * its notice type: a plain message, a link taken from a JSON field, or a nested list of missions
 * backed by NoticeMissonAdapter. getView fills a recycled row, rewrites web links in the content
 * so CustomUrlSpan handles them, and attaches click handlers. The delete button and mission taps
 * call deleteANotice and receiveMissionReward, which post to the server and then change the shared
 * data list or a mission's status before refreshing the matching adapter.
 */
package club.dorletia.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import club.dorletia.app.R;
import club.dorletia.app.activity.UserInfoEditActivity;
import club.dorletia.app.activity.VideoActivity;
import club.dorletia.app.bean.NoticeInfo;
import club.dorletia.app.utils.CustomUrlSpan;
import club.dorletia.app.utils.DialogUtil;
import club.dorletia.app.utils.HttpUtil;
import club.dorletia.app.utils.MyMultipartEntity;
import club.dorletia.app.utils.OnHttpLoadListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeAdapter extends BaseAdapter {
    Context context;
    List<NoticeInfo> data;
    /**
     * Holds the NoticeMissonAdapter made by the last getView call that bound a MISSION row;
     * receiveMissionReward refreshes whichever adapter is stored here.
     */
    NoticeMissonAdapter adapter;

    public NoticeAdapter(Context context, List<NoticeInfo> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so callers read notices from data directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A null view means no recycled row is available, so the layout is inflated and its child
        // views are cached in a ViewHolder kept in the view's tag; later binds reuse that holder
        // instead of searching again.
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.adapter_notice, null);
            holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
            holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            holder.img_delect = (ImageView) view.findViewById(R.id.img_delect);
            holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            holder.line_long_top = view.findViewById(R.id.line_long_top);
            holder.line_long_buttom = view.findViewById(R.id.line_long_buttom);
            holder.img_new = view.findViewById(R.id.img_new);
            holder.ll_type_1 = (LinearLayout) view.findViewById(R.id.ll_type_1);
            holder.ll_type_2 = (LinearLayout) view.findViewById(R.id.ll_type_2);
            holder.listView = (ListView) view.findViewById(R.id.listView);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Rows are recycled, so the content, list and delete button visibility are reset before each
        // branch sets its own.
        holder.tv_content.setVisibility(View.VISIBLE);
        holder.listView.setVisibility(View.GONE);
        holder.img_delect.setVisibility(View.VISIBLE);
        holder.tv_title.setText(data.get(position).getTitle());
        // The type string picks the layout: MESSAGE and LINK show ll_type_1 with text, MISSION
        // shows ll_type_2 with the nested list; any other type keeps the reset visibility and only
        // the shared fields below are set.
        if (data.get(position).getNtype().equals("MESSAGE")) {
            holder.tv_content.setText(data.get(position).getContent());
            holder.ll_type_1.setVisibility(View.VISIBLE);
            holder.ll_type_2.setVisibility(View.GONE);
        } else if (data.get(position).getNtype().equals("LINK")) {
            try {
                // For LINK rows the notice's nptype string is parsed as JSON and its "url" field
                // becomes the content text; if parsing fails the stack trace is printed and the
                // row is still shown as type 1.
                JSONObject jsonObject = new JSONObject(data.get(position).getNptype());
                holder.tv_content.setText(jsonObject.getString("url"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            holder.ll_type_1.setVisibility(View.VISIBLE);
            holder.ll_type_2.setVisibility(View.GONE);
        } else if (data.get(position).getNtype().equals("MISSION")) {
            // Mission notices have no delete button and show their missions in the nested list
            // instead of the content text.
            holder.img_delect.setVisibility(View.GONE);
            holder.ll_type_1.setVisibility(View.GONE);
            holder.ll_type_2.setVisibility(View.VISIBLE);
            holder.tv_content.setVisibility(View.GONE);
            holder.listView.setVisibility(View.VISIBLE);
            // A new adapter is made on every bind of this row and stored in the shared field,
            // which is what lets a later reward claim refresh it.
            adapter = new NoticeMissonAdapter(context, data.get(position).getMission_list());
            holder.listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position_misson, long id) {

                    // Status 0 opens the screen where the mission is done, status 1 claims the
                    // reward, and any other status, such as 2 after a claim, does nothing.
                    if (data.get(position).getMission_list().get(position_misson).getStatus() == 0) {

                        // Mission id 2 opens UserInfoEditActivity with extra page=2, id 3 opens
                        // VideoActivity, and any other id opens UserInfoEditActivity without the
                        // extra; each case casts context to Activity, so this adapter must be
                        // built with an Activity for these taps to work.
                        switch (data.get(position).getMission_list().get(position_misson).getId()) {
                            case 2:
                                Intent intent = new Intent(context, UserInfoEditActivity.class);
                                intent.putExtra("page", 2);
                                context.startActivity(intent);
                                ((Activity) context).finish();
                                break;
                            case 3:
                                context.startActivity(new Intent(context, VideoActivity.class));
                                ((Activity) context).finish();
                                break;
                            default:
                                context.startActivity(new Intent(context, UserInfoEditActivity.class));
                                ((Activity) context).finish();
                                break;
                        }
                    } else if (data.get(position).getMission_list().get(position_misson).getStatus() == 1) {
                        receiveMissionReward(data.get(position).getMission_list().get(position_misson).getId(), position, position_misson);
                    }

                }
            });
        }
        // Only an is_read value of exactly "1" hides the new-notice marker; any other value shows
        // it.
        if (data.get(position).getIs_read().equals("1")) {
            holder.img_new.setVisibility(View.GONE);
        } else {
            holder.img_new.setVisibility(View.VISIBLE);
        }
        holder.tv_time.setText(data.get(position).getCreate_time());
        // The listener is set again on every bind so it captures this row's position, not the one
        // the recycled view had before.
        holder.img_delect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.showCommonDialog(context,
                        context.getResources().getString(R.string.dialog_delete_notice),
                        new DialogUtil.OnYesListener() {
                            @Override
                            public void onYes() {
                                deleteANotice(position);
                            }
                        });
            }
        });
        // Runs after the branches above have set the content text, so any link spans in that text
        // are the ones replaced.
        interceptHyperLink(holder.tv_content);
        // The last row hides both connector lines; all other rows show them.
        if (position == data.size() - 1) {
            holder.line_long_top.setVisibility(View.INVISIBLE);
            holder.line_long_buttom.setVisibility(View.INVISIBLE);
        } else {
            holder.line_long_top.setVisibility(View.VISIBLE);
            holder.line_long_buttom.setVisibility(View.VISIBLE);
        }
        return view;
    }

    class ViewHolder {
        TextView tv_content;
        TextView tv_title;
        ImageView img_delect;
        TextView tv_time;
        View line_long_top;
        View line_long_buttom;
        View img_new;
        LinearLayout ll_type_1;
        LinearLayout ll_type_2;
        ListView listView;
    }

    /***
     * Replaces web links in the text with CustomUrlSpan so clicks are handled in the app
     * */
    private void interceptHyperLink(TextView textView) {
        // The movement method is needed for clickable spans in the TextView to receive touches.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        CharSequence text = textView.getText();
        // Text set without link detection is not Spannable and is left as it is.
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) textView.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);

            if (urls.length == 0) {
                return;
            }

            // The builder copies the text with its existing spans, and a CustomUrlSpan is then
            // added over each matching link's range.
            SpannableStringBuilder style = new SpannableStringBuilder(text);

            for (URLSpan url : urls) {
                String linkURL = url.getURL();
                if (linkURL.indexOf("http://") == 0
                        || linkURL.indexOf("https://") == 0
                        || linkURL.indexOf("www") == 0) {
                    CustomUrlSpan myURLSpan = new CustomUrlSpan(context, linkURL);

                    style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url),
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            textView.setText(style);
        }
    }

    private void deleteANotice(final int position) {
        // Sends the notice id to the server; only a reply with code 1 removes the row at position
        // and refreshes the list, while other codes, unparsable replies and failures leave data
        // unchanged.
        MyMultipartEntity multipartEntity = new MyMultipartEntity();
        multipartEntity.addPart("nid", data.get(position).getNid());
        new HttpUtil()
                .send("https://api.service.example/index.php/api_me/deleteANotice", multipartEntity, "", new OnHttpLoadListener() {
                    @Override
                    public void onSuccess(String bodyString) {
                        try {
                            JSONObject jsonObject = new JSONObject(bodyString);
                            if (jsonObject.getInt("code") == 1) {
                                data.remove(position);
                                notifyDataSetChanged();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String str) {

                    }
                });
    }

    /***
     * 领取通知任务奖励
     * */
    private void receiveMissionReward(int MissionId, final int position_notice, final int position_Mission) {
        // Posts the mission id to the server and shows the reply's msg as a toast whatever the
        // code is; only code 1 marks the mission as claimed.
        MyMultipartEntity multipartEntity = new MyMultipartEntity();
        multipartEntity.addPart("mission_id", MissionId + "");
        new HttpUtil()
                .send("https://api.service.example/index.php/api_member_account/receiveMissionReward", multipartEntity, "", new OnHttpLoadListener() {
                    @Override
                    public void onSuccess(String bodyString) {
                        try {
                            JSONObject jsonObject = new JSONObject(bodyString);
                            Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            if (jsonObject.getInt("code") == 1) {
                                // Status 2 makes the nested row show the received icon and makes
                                // later taps on it do nothing, because the click handler acts only
                                // on 0 and 1.
                                data.get(position_notice).getMission_list().get(position_Mission).setStatus(2);
                                adapter.notifyDataSetChanged();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String str) {
                    }
                });
    }
}
