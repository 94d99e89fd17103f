/*
 * Shows a filterable list of match candidates for one mission, and sends the user's accept or deny
 * choice for a candidate back to the server. Call setM_id, setM_type and optionally setShowBtn
 * before show(). Each show() restores seven filter flags from preferences, updates the check icons
 * and requests the passenger list (m_type "1") or the driver list (any other value). The replies
 * refill the datas list that the adapter displays. Confirming the filter panel, dismissing the
 * sort dialog, or receiving a "refresh" broadcast all reload the same list, and every valid reload
 * saves the flags again.
 */
package club.dorletia.app.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import club.dorletia.app.R;
import club.dorletia.app.adapter.MatchingAdapter;
import club.dorletia.app.bean.MatchingInfo;
import club.dorletia.app.utils.DialogUtil;
import club.dorletia.app.utils.HttpUtil;
import club.dorletia.app.utils.MyMultipartEntity;
import club.dorletia.app.utils.OnHttpLoadListener;
import club.dorletia.app.utils.PreferenceUtils;
import club.dorletia.app.utils.StringUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MatchingListDialog extends Dialog implements View.OnClickListener {
    ListView listView;
    MatchingAdapter adapter;
    int result = 0;

    ImageView btn_back;
    ImageView btn_sort_match;

    LinearLayout ll_sort;
    /**
     * Read only once, in initView, when the adapter is created. A later call to setShowBtn
     * therefore changes nothing after the dialog's first show().
     */
    boolean isShowBtn = true;
    /**
     * Registered in show() on every call and unregistered in onStop, when the dialog is dismissed.
     */
    RefreshReceiver refreshReceiver = new RefreshReceiver();

    public MatchingListDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_matching_list);
        initView();
    }

    /**
     * Dialog calls onCreate on the first show(), so this runs once per instance. Every clickable
     * view here routes to onClick.
     */
    private void initView() {
        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        btn_sort_match = findViewById(R.id.btn_sort_match);
        btn_sort_match.setOnClickListener(this);

        listView = findViewById(R.id.listView);
        // The adapter holds the same datas list that the network callbacks clear and refill. Each
        // refill must be followed by notifyDataSetChanged for the ListView to update.
        adapter = new MatchingAdapter(getContext(), datas);
        adapter.setShowBtn(isShowBtn);
        // Positions index into datas, so accept or deny always acts on the candidate currently
        // shown in that row.
        adapter.setMissionStatusListener(new MatchingAdapter.MissionStatusListener() {
            @Override
            public void onComfirm(int position) {
                acceptMission(datas.get(position));
            }

            @Override
            public void onDeny(int position) {
                denyMission(datas.get(position));
            }
        });
        listView.setAdapter(adapter);

        btn_determine_the_filter = findViewById(R.id.btn_determine_the_filter);
        iv_selection1 = findViewById(R.id.iv_selection1);
        iv_selection2 = findViewById(R.id.iv_selection2);
        iv_selection3 = findViewById(R.id.iv_selection3);
        iv_selection4 = findViewById(R.id.iv_selection4);
        iv_selection5 = findViewById(R.id.iv_selection5);
        iv_selection6 = findViewById(R.id.iv_selection6);
        iv_selection7 = findViewById(R.id.iv_selection7);

        ll_sort = findViewById(R.id.ll_sort);
        ll_sort_man = findViewById(R.id.ll_sort_man);
        ll_sort_woman = findViewById(R.id.ll_sort_woman);
        ll_sort_jiche = findViewById(R.id.ll_sort_jiche);
        ll_sort_zhongji = findViewById(R.id.ll_sort_zhongji);
        ll_sort_qiche = findViewById(R.id.ll_sort_qiche);

        ll_sort_no_criminal = findViewById(R.id.ll_sort_no_criminal);
        ll_sort_gift = findViewById(R.id.ll_sort_gift);
        btn_determine_the_filter.setOnClickListener(this);
        ll_sort_man.setOnClickListener(this);
        ll_sort_woman.setOnClickListener(this);
        ll_sort_jiche.setOnClickListener(this);
        ll_sort_zhongji.setOnClickListener(this);
        ll_sort_qiche.setOnClickListener(this);
        ll_sort_no_criminal.setOnClickListener(this);
        ll_sort_gift.setOnClickListener(this);
    }

    public void setShowBtn(boolean showBtn) {
        isShowBtn = showBtn;
    }

    @Override
    public void onClick(View view) {
        // The back button dismisses the dialog, which unregisters the receiver in onStop. The sort
        // button only opens the filter panel. Confirming hides the panel and reloads the list with
        // the current flags.
        switch (view.getId()) {
            case R.id.btn_back:
                dismiss();
                break;
            case R.id.btn_sort_match:
                ll_sort.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_determine_the_filter:
                ll_sort.setVisibility(View.GONE);
                // m_type must not be null here, because equals is called on it. Only "1" selects
                // the passenger request.
                if (m_type.equals("1")) {
                    getPassengerMatchList();
                } else {
                    getDriverMatchList();
                }
                break;
            // Each filter row toggles its flag between 1 (checked) and 0 (unchecked)
            case R.id.ll_sort_man:
                if (select1 == 1) {
                    iv_selection1.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_no_filter_selection));
                } else {
                    iv_selection1.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_filter_selection));
                }
                // Math.abs(x - 1) maps 1 to 0 and 0 to 1, so a checked row becomes unchecked. The
                // icon set just above already shows the new state.
                select1 = Math.abs(select1 - 1);
                break;
            case R.id.ll_sort_woman:
                if (select2 == 1) {
                    iv_selection2.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_no_filter_selection));
                } else {
                    iv_selection2.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_filter_selection));
                }
                select2 = Math.abs(select2 - 1);
                break;
            case R.id.ll_sort_jiche:
                if (select3 == 1) {
                    iv_selection3.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_no_filter_selection));
                } else {
                    iv_selection3.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_filter_selection));
                }
                select3 = Math.abs(select3 - 1);
                break;
            case R.id.ll_sort_zhongji:
                if (select4 == 1) {
                    iv_selection4.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_no_filter_selection));
                } else {
                    iv_selection4.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_filter_selection));
                }
                select4 = Math.abs(select4 - 1);
                break;
            case R.id.ll_sort_qiche:
                if (select5 == 1) {
                    iv_selection5.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_no_filter_selection));
                } else {
                    iv_selection5.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_filter_selection));
                }
                select5 = Math.abs(select5 - 1);
                break;
            case R.id.ll_sort_no_criminal:
                if (select6 == 1) {
                    iv_selection6.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_no_filter_selection));
                } else {
                    iv_selection6.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_filter_selection));
                }
                select6 = Math.abs(select6 - 1);
                break;
            case R.id.ll_sort_gift:
                if (select7 == 1) {
                    iv_selection7.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_no_filter_selection));
                } else {
                    iv_selection7.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_filter_selection));
                }
                select7 = Math.abs(select7 - 1);
                break;
        }
    }

    public int getResult() {
        return result;
    }

    /**
     * Created on first use and reused afterwards, so the dismiss listener is attached only once.
     */
    SortForMatchDialog sortDialog = null;

    /**
     * Closing the sort dialog, by outside touch or otherwise, reloads the list for the current
     * m_type.
     */
    public void showSortDialog() {
        if (sortDialog == null) {
            sortDialog = new SortForMatchDialog(getContext());
            sortDialog.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (m_type.equals("1")) {
                        getPassengerMatchList();
                    } else {
                        getDriverMatchList();
                    }
                }
            });
            sortDialog.setCanceledOnTouchOutside(true);
        }
        sortDialog.show();
    }

    /**
     * Shared by the adapter, the accept and deny handlers (through row positions) and both list
     * requests.
     */
    List<MatchingInfo> datas = new ArrayList<>();

    /**
     * Defaults, used when nothing is saved: gender and the three car-type rows are checked, the
     * last two rows are unchecked.
     */
    int select1 = 1;
    int select2 = 1;
    int select3 = 1;
    int select4 = 1;
    int select5 = 1;
    int select6 = 0;
    int select7 = 0;
    ImageView iv_selection1;
    ImageView iv_selection2;
    ImageView iv_selection3;
    ImageView iv_selection4;
    ImageView iv_selection5;
    ImageView iv_selection6;
    ImageView iv_selection7;
    ImageView btn_determine_the_filter;

    LinearLayout ll_sort_man;
    LinearLayout ll_sort_woman;
    LinearLayout ll_sort_jiche;
    LinearLayout ll_sort_zhongji;
    LinearLayout ll_sort_qiche;
    LinearLayout ll_sort_no_criminal;
    LinearLayout ll_sort_gift;

    @Override
    public void show() {
        // super.show() must come first. On the first call it runs onCreate, which binds the views
        // that setSelectionBtn and the visibility changes below use.
        super.show();
        // Restore the filter flags saved as "s1,s2,...,s7"
        String saveSelect = PreferenceUtils.getString("matching_select");
        if (!StringUtils.isEmpty(saveSelect)) {
            // For example, "1,0,1,1,0,0,1" sets select1=1, select2=0 and so on. A string with
            // fewer than seven parts leaves the remaining flags at their current values.
            String[] temps = saveSelect.split(",");
            for (int i = 0; i < temps.length; i++) {
                if (i == 0) {
                    select1 = Integer.valueOf(temps[i]);
                } else if (i == 1) {
                    select2 = Integer.valueOf(temps[i]);
                } else if (i == 2) {
                    select3 = Integer.valueOf(temps[i]);
                } else if (i == 3) {
                    select4 = Integer.valueOf(temps[i]);
                } else if (i == 4) {
                    select5 = Integer.valueOf(temps[i]);
                } else if (i == 5) {
                    select6 = Integer.valueOf(temps[i]);
                } else if (i == 6) {
                    select7 = Integer.valueOf(temps[i]);
                }
            }
        }

        // The filter panel starts hidden each time; btn_sort_match reveals it.
        ll_sort.setVisibility(View.GONE);
        setSelectionBtn();
        if (m_type.equals("1")) {
            getPassengerMatchList();
        } else {
            // Driver mode hides the three car-type rows, and getDriverMatchList never sends
            // car_type. Flags 3 to 5 still keep their values and are saved.
            ll_sort_jiche.setVisibility(View.GONE);
            ll_sort_qiche.setVisibility(View.GONE);
            ll_sort_zhongji.setVisibility(View.GONE);
            getDriverMatchList();
        }

        // The receiver reloads the list whenever a "refresh" broadcast arrives. This includes the
        // ones that acceptMission and denyMission send.
        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh");
        getContext().registerReceiver(refreshReceiver, filter);
    }

    /**
     * Makes the icons match the flags after they are restored: 0 shows the unselected icon and any
     * other value the selected one.
     */
    private void setSelectionBtn() {
        if (select1 == 0) {
            iv_selection1.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_no_filter_selection));
        } else {
            iv_selection1.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_filter_selection));
        }

        if (select2 == 0) {
            iv_selection2.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_no_filter_selection));
        } else {
            iv_selection2.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_filter_selection));
        }

        if (select3 == 0) {
            iv_selection3.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_no_filter_selection));
        } else {
            iv_selection3.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_filter_selection));
        }

        if (select4 == 0) {
            iv_selection4.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_no_filter_selection));
        } else {
            iv_selection4.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_filter_selection));
        }

        if (select5 == 0) {
            iv_selection5.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_no_filter_selection));
        } else {
            iv_selection5.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_filter_selection));
        }

        if (select6 == 0) {
            iv_selection6.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_no_filter_selection));
        } else {
            iv_selection6.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_filter_selection));
        }

        if (select7 == 0) {
            iv_selection7.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_no_filter_selection));
        } else {
            iv_selection7.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_filter_selection));
        }
    }

    /**
     * Both are sent with every request. m_type is also sent as mission_type and chooses the
     * passenger or driver path.
     */
    String m_id;
    String m_type;

    public void setM_id(String m_id) {
        this.m_id = m_id;
    }

    public void setM_type(String m_type) {
        this.m_type = m_type;
    }

    /**
     * Checks the filters, turns the flags into request fields, saves the flags and then posts the
     * request. Any failed check shows a toast and returns before anything is saved or sent, so the
     * current list stays.
     */
    private void getPassengerMatchList() {
        String gender;
        String car_type;
        String no_criminal;
        String gift;

        if (select1 == 0 && select2 == 0) {
            Toast.makeText(getContext(), getContext().getString(R.string.text_need_gender), Toast.LENGTH_LONG).show();
            return;
        }
        // Only "man" checked gives "M", only "woman" gives "F", and both checked give "NA".
        if (select1 == 0 && select2 == 1) {
            gender = "F";
        } else if (select1 == 1 && select2 == 0) {
            gender = "M";
        } else {
            gender = "NA";
        }

        // At least one car type must be checked. This guarantees car_type below is not empty
        // before the first character is cut off.
        if (select3 == 0 && select4 == 0 && select5 == 0) {
            Toast.makeText(getContext(), getContext().getString(R.string.text_need_car_type), Toast.LENGTH_LONG).show();
            return;
        }
        // Comma separated car type codes of the checked filters
        car_type = "";
        if (select3 == 1) {
            car_type += ",2";
        }
        if (select4 == 1) {
            car_type += ",3";
        }
        if (select5 == 1) {
            car_type += ",1";
        }
        // Each code is added with a leading comma and the first comma is then removed. For
        // example, rows 3 and 5 checked give ",2,1", which becomes "2,1".
        car_type = car_type.substring(1, car_type.length());

        // The last two flags become "Y" or "N".
        if (select6 == 1) {
            no_criminal = "Y";
        } else {
            no_criminal = "N";
        }

        if (select7 == 1) {
            gift = "Y";
        } else {
            gift = "N";
        }

        // Saved in the same "s1,...,s7" order that show() parses, and only after the checks above
        // pass.
        PreferenceUtils.setString("matching_select", select1 + "," + select2 + "," + select3 + "," + select4 + "," + select5 + "," + select6 + "," + select7);

        MyMultipartEntity entityBuilder = new MyMultipartEntity();
        entityBuilder.addPart("m_id", m_id);
        entityBuilder.addPart("gender", gender);
        entityBuilder.addPart("car_type", car_type);
        entityBuilder.addPart("no_criminal", no_criminal);
        entityBuilder.addPart("gift", gift);
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.send("https://app.example/index.php/api_activity/getPassengerMatchList", entityBuilder, "", new OnHttpLoadListener() {
            @Override
            public void onSuccess(String resCT) {
                try {
                    JSONObject jsonObject = new JSONObject(resCT);
                    // The list is replaced only when code is 1 and data is a non-empty array. Any
                    // other code, or an empty list, leaves the previous rows on screen.
                    if (jsonObject.getInt("code") == 1) {
                        List<MatchingInfo> data = new Gson().fromJson(jsonObject.getString("data"),
                                new TypeToken<List<MatchingInfo>>() {
                                }.getType());
                        if (data != null && data.size() > 0) {
                            datas.clear();
                            datas.addAll(data);
                            // Type 1 tells the adapter these rows come from the passenger request;
                            // the driver path uses 2.
                            adapter.setType(1);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    // Invalid JSON, a missing field or a bad data array all land here. The list is
                    // emptied and the no-match toast is shown.
                    e.printStackTrace();
                    datas.clear();
                    adapter.notifyDataSetChanged();
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.text_no_match),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String message) {

            }
        });
    }

    /**
     * Same flow as the passenger request, except that it has no car-type check or field and it
     * marks the adapter as type 2.
     */
    private void getDriverMatchList() {
        String gender;
        String no_criminal;
        String gift;

        if (select1 == 0 && select2 == 0) {
            Toast.makeText(getContext(), getContext().getString(R.string.text_need_gender), Toast.LENGTH_LONG).show();
            return;
        }
        if (select1 == 0 && select2 == 1) {
            gender = "F";
        } else if (select1 == 1 && select2 == 0) {
            gender = "M";
        } else {
            gender = "NA";
        }

        if (select6 == 1) {
            no_criminal = "Y";
        } else {
            no_criminal = "N";
        }

        if (select7 == 1) {
            gift = "Y";
        } else {
            gift = "N";
        }

        // All seven flags are saved, including the car-type ones this request ignores, so
        // switching modes keeps them.
        PreferenceUtils.setString("matching_select", select1 + "," + select2 + "," + select3 + "," + select4 + "," + select5 + "," + select6 + "," + select7);

        MyMultipartEntity entityBuilder = new MyMultipartEntity();
        entityBuilder.addPart("m_id", m_id);
        entityBuilder.addPart("gender", gender);
        entityBuilder.addPart("no_criminal", no_criminal);
        entityBuilder.addPart("gift", gift);
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.send("https://app.example/index.php/api_activity/getDriverMatchList", entityBuilder, "", new OnHttpLoadListener() {
            @Override
            public void onSuccess(String resCT) {
                try {
                    JSONObject jsonObject = new JSONObject(resCT);
                    if (jsonObject.getInt("code") == 1) {
                        List<MatchingInfo> data = new Gson().fromJson(jsonObject.getString("data"),
                                new TypeToken<List<MatchingInfo>>() {
                                }.getType());
                        if (data != null && data.size() > 0) {
                            datas.clear();
                            datas.addAll(data);
                            adapter.setType(2);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    datas.clear();
                    adapter.notifyDataSetChanged();
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.text_no_match),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String message) {

            }
        });
    }

    /**
     * Sends the chosen candidate's member id with this mission's id and type. The loading dialog
     * opened here is closed in onFinished.
     */
    private void acceptMission(MatchingInfo matchingInfo) {
        DialogUtil.showLoadingDialog(getContext(), R.string.text_uploading_data);
        MyMultipartEntity entityBuilder = new MyMultipartEntity();
        entityBuilder.addPart("mission_type", m_type);
        entityBuilder.addPart("m_id", m_id);
        entityBuilder.addPart("mission_member", matchingInfo.getMember_id());
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.send("https://app.example/index.php/api_activity/agreeMatch", entityBuilder, "", new OnHttpLoadListener() {
            @Override
            public void onSuccess(String resCT) {
                try {
                    JSONObject jsonObject = new JSONObject(resCT);
                    if (jsonObject.getInt("code") == 1) {
                        Intent intent = new Intent();
                        intent.setAction("refresh");
                        // "refresh" reaches this dialog's own receiver and any other registered
                        // one. "match_unread" is sent for other listeners.
                        getContext().sendBroadcast(intent);

                        Intent intent2 = new Intent();
                        intent2.setAction("match_unread");
                        getContext().sendBroadcast(intent2);

                        // After a successful accept the dialog closes. A non-1 code leaves it open
                        // with no message.
                        dismiss();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {

            }

            @Override
            public void onFinished() {
                super.onFinished();
                DialogUtil.closeLoadingDialog();
            }
        });
    }

    /**
     * Like acceptMission, but it sends only "refresh" and keeps the dialog open. The receiver then
     * reloads the list while the dialog is showing.
     */
    private void denyMission(MatchingInfo matchingInfo) {
        DialogUtil.showLoadingDialog(getContext(), R.string.text_uploading_data);
        MyMultipartEntity entityBuilder = new MyMultipartEntity();
        entityBuilder.addPart("mission_type", m_type);
        entityBuilder.addPart("m_id", m_id);
        entityBuilder.addPart("mission_member", matchingInfo.getMember_id());
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.send("https://app.example/index.php/api_activity/denyMatch", entityBuilder, "", new OnHttpLoadListener() {
            @Override
            public void onSuccess(String resCT) {
                try {
                    JSONObject jsonObject = new JSONObject(resCT);
                    if (jsonObject.getInt("code") == 1) {
                        Intent intent = new Intent();
                        intent.setAction("refresh");
                        getContext().sendBroadcast(intent);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {

            }

            @Override
            public void onFinished() {
                super.onFinished();
                DialogUtil.closeLoadingDialog();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Each dismiss ends the registration that show() made.
        getContext().unregisterReceiver(refreshReceiver);
    }

    /**
     * Inner class, so it reads this dialog's flags and m_type directly.
     */
    class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive when the dialog is not on screen do nothing.
            if (MatchingListDialog.this.isShowing()) {
                // The filter panel is hidden first, so the reload uses the saved flags rather than
                // edits made in an open panel.
                ll_sort.setVisibility(View.GONE);
                if (m_type.equals("1")) {
                    getPassengerMatchList();
                } else {
                    getDriverMatchList();
                }
            }
        }
    }
}
