/*
 * Extends the chat screen of the Rong IM conversation fragment with a title and a quick-greeting
 * popup. The view built by the parent is searched for the title, the greeting button and a divider
 * used as the popup's anchor. When the conversation is set up, the title comes from the URI, and
 * the greeting list is fetched once into datas. The popup gets that list each time it opens, and
 * when it closes, its list is copied back into datas.
 */
package club.dorletia.app.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import club.dorletia.app.AppContext;
import club.dorletia.app.R;
import club.dorletia.app.bean.Greetings;
import club.dorletia.app.utils.HttpUtil;
import club.dorletia.app.utils.MyMultipartEntity;
import club.dorletia.app.utils.OnHttpLoadListener;
import club.dorletia.app.view.QuickGreetingPopWin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.rong.imkit.fragment.ConversationFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyConversationFragment extends ConversationFragment implements View.OnClickListener {
    TextView tv_title;
    View divider;
    ImageView rc_quick_greetings;
    QuickGreetingPopWin popWin;
    /**
     * Shared list of greetings: filled by getQuickGreetings, handed to the popup, and replaced by
     * the popup's list on dismiss.
     */
    List<Greetings> datas = new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater,container,savedInstanceState);
        tv_title = (TextView) v.findViewById(R.id.tv_title);
        rc_quick_greetings = (ImageView) v.findViewById(R.id.rc_quick_greetings);
        divider = v.findViewById(R.id.divider);

        // Starts empty; initFragment fills it only when the URI's title differs from the user's
        // nickname.
        tv_title.setText("");
        rc_quick_greetings.setOnClickListener(this);
        return v;
    }

    @Override
    protected void initFragment(Uri uri) {
        super.initFragment(uri);
        // The title is shown unless it is the user's own nickname
        if(!uri.getQueryParameter("title").equals(AppContext.getUserInfo().getNickname())){
            tv_title.setText(uri.getQueryParameter("title"));
        }
        // The response is appended to datas, so calling this again would add the same greetings a
        // second time.
        getQuickGreetings();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rc_quick_greetings){
            showQuickGreetingPopWin();
        }

    }

    private void showQuickGreetingPopWin() {
        // Created on first use and kept, so later opens reuse the same window.
        if(popWin == null){
            popWin = new QuickGreetingPopWin(getContext());
        }
        if(!popWin.isShowing()){
            // The negative offset moves the popup up from the divider: at density 2.0, dp2px(-200)
            // gives -400 px.
            popWin.showAsDropDown(divider,0,dp2px(-200));
            popWin.setDatas(datas);
            popWin.setmTargetId(getTargetId());
            // The listener is set again on each open; on close, datas is cleared and refilled from
            // the popup.
            popWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    datas.clear();
                    datas.addAll(popWin.getDatas());
                }
            });
        }
    }

    private int dp2px(int dp) {
        // applyDimension returns a float and the cast truncates toward zero, e.g. 3.5 px becomes
        // 3.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext()
                .getResources().getDisplayMetrics());
    }

    @Override
    public boolean showMoreClickItem() {
        // Overrides the parent's hook to return true.
        return true;
    }

    private void getQuickGreetings(){
        MyMultipartEntity params = new MyMultipartEntity();
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.send("https://app.carshare.example/index.php/api_member/getQuickGreetings",params,null,new OnHttpLoadListener() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if(jsonObject.getInt("code") == 1){
                        datas.addAll(new Gson().fromJson(jsonObject.getString("data"),new TypeToken<List<Greetings>>(){}.getType()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String s) {
            }
        });
    }
}
