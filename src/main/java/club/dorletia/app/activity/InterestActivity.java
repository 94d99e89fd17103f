/*
 * Lets the user pick interests in two levels: a grid of categories, each opening a dialog of the
 * items under it, with the chosen items and per-category counts returned to the caller. The caller
 * passes the full item list, and possibly the category list, as intent extras. setData marks the
 * user's saved choices only when no categories came in, and categories are fetched from the server
 * only when that list is empty. Selection state lives on the shared item objects in interestList,
 * while each category's num holds how many of its items were chosen. The confirm button sends both
 * lists back with RESULT_OK so that a later visit can restore them.
 */
package club.dorletia.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import club.dorletia.app.R;
import club.dorletia.app.adapter.InterestPhotoAdapter;
import club.dorletia.app.bean.Character;
import club.dorletia.app.bean.Interest;
import club.dorletia.app.utils.HttpUtil;
import club.dorletia.app.utils.LogUtil;
import club.dorletia.app.utils.MyMultipartEntity;
import club.dorletia.app.utils.OnHttpLoadListener;
import club.dorletia.app.view.EditCharacterDialog;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

/**
 * 兴趣爱好选择
 */
public class InterestActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * The grid's adapter wraps the interests list itself, so later addAll/clear calls show up after
     * notifyDataSetChanged without re-creating the adapter.
     */
    GridView grid_view;
    /**
     * Every selectable item across all categories; its selected flags are the state that the
     * dialogs edit and that is returned to the caller.
     */
    ArrayList<Character> interestList;
    /**
     * Categories shown in the grid; the adapter is built over this same list instance, so it is
     * only changed in place and never reassigned.
     */
    ArrayList<Interest> interests = new ArrayList<>();
    InterestPhotoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interest);
        // Must be read before setData and before any grid click, since both walk this list.
        interestList = (ArrayList<Character>) getIntent().getSerializableExtra("interestList");
        initView();
        setData();
        // Filled after initView so the adapter, already bound to this list, shows the passed
        // categories; if they are non-empty, getInterestSortList only refreshes instead of
        // fetching.
        interests.addAll((Collection<Interest>) getIntent().getSerializableExtra("interests"));
        getInterestSortList();
    }

    /**
     * User's interest field is comma-separated ids, e.g. "10,23" marks the items with id "10" and
     * "23" selected. Only the first item with a matching id is marked. Only on a first visit (no
     * categories passed in): later visits keep the selection that the passed list carries.
     */
    private void setData() {
        if (userInfo.getInterest() != null && ((Collection<?>) getIntent().getSerializableExtra("interests")).isEmpty()) {
            String[] interestArray = userInfo.getInterest().split(",");
            for (int i = 0; i < interestArray.length; i++) {
                for (int j = 0; j < interestList.size(); j++) {
                    LogUtil.print(interestArray[i] + "==" + interestList.get(j).getId());
                    // Ids are compared as exact strings with no trimming, so a stored value of
                    // "10, 23" would leave " 23" unmatched.
                    if (interestArray[i].equals(interestList.get(j).getId())) {
                        interestList.get(j).setSelected(true);
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void initView() {
        super.initView();
        grid_view = (GridView) getViewById(R.id.grid_view);
        adapter = new InterestPhotoAdapter(this, interests);
        grid_view.setAdapter(adapter);
        grid_view.setOnItemClickListener(this);
        getViewByIdToClick(R.id.btn_determine);
    }

    /**
     * Grid index of the category whose dialog is open, kept so the dismiss listener knows which
     * category's count to update.
     */
    int position;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.position = position;
        List<Character> list = new ArrayList<>();
        // An item belongs to the clicked category when its id starts with the same character as
        // the category id: for category "2", items "21" and "25" are collected and "31" is not.
        // Only the first character is compared.
        for (int i = 0; i < interestList.size(); i++) {
            if (interests.get(position).getId().charAt(0) == interestList.get(i).getId().charAt(0)) {
                list.add(interestList.get(i));
            }
        }
        showEditInterestDialog(list);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_determine) {
            Bundle bundle = new Bundle();
            // Both lists go back so the caller can pass them in again; a non-empty interests list
            // then skips both the saved-selection pass and the network fetch.
            bundle.putSerializable("interestList", interestList);
            bundle.putSerializable("interests", interests);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 展示爱好文字内容
     */
    private void showEditInterestDialog(List<Character> list) {
        EditCharacterDialog editInterestDialog = new EditCharacterDialog(this, list);
        editInterestDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Result 1 with a list means the dialog was confirmed; any other outcome leaves
                // counts and selections unchanged.
                if (editInterestDialog.getResult() == 1 && editInterestDialog.getList() != null) {
                    // The category's count becomes the number of items chosen in the dialog, e.g.
                    // three chosen items show as 3 on that grid cell.
                    interests.get(position).setNum(editInterestDialog.getList().size());
                    adapter.notifyDataSetChanged();
                    // Clearing every item of this category first makes items unchecked in the
                    // dialog lose their selection; the next loop then re-marks only the returned
                    // items, matched by id.
                    for (int i = 0; i < list.size(); i++) {//本类别不显示选中效果
                        for (int j = 0; j < interestList.size(); j++) {
                            if (list.get(i).getId().equals(interestList.get(j).getId())) {
                                interestList.get(j).setSelected(false);
                            }
                        }
                    }
                    for (int i = 0; i < editInterestDialog.getList().size(); i++) {//本类别显示选中效果
                        for (int j = 0; j < interestList.size(); j++) {
                            if (editInterestDialog.getList().get(i).getId().equals(interestList.get(j).getId())) {
                                interestList.get(j).setSelected(true);
                                break;
                            }
                        }
                    }
                }
            }
        });
        editInterestDialog.show();
        editInterestDialog.setTv_title(getString(R.string.text_user_interest));
    }


    /**
     * 获取兴趣爱好分类列表
     */
    private void getInterestSortList() {
        // Categories passed in by the caller are reused as they are, so the server is asked only
        // when none came in.
        if (interests.size() != 0) {
            adapter.notifyDataSetChanged();
            return;
        }
        // The request carries an empty multipart body; a response with code 1 replaces the
        // categories with the parsed data array, while any other code, a parse error or a failure
        // leaves the grid as it was.
        MyMultipartEntity multipartEntity = new MyMultipartEntity();
        new HttpUtil().send("https://api.example/index.php/api_member_account/getInterestSortList", multipartEntity, null, new OnHttpLoadListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 1) {
                        interests.clear();
                        interests.addAll((Collection<Interest>) gson.fromJson(jsonObject.getJSONArray("data").toString(), new TypeToken<List<Interest>>() {
                        }.getType()));
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String result) {

            }
        });
    }
}
