/*
 * Dialog for buying a VIP plan. A banner pages through benefit cards, and a grid shows half of the
 * supplied plans at a time. A toggle flips which half is shown (first half when checked, second
 * when unchecked) by rebuilding the temp list that backs the grid adapter. The pay button does one
 * of three things: shows a prompt leading to QA_Activity for vip_type 2 users while checked;
 * rejects users already at or above the target level; or opens ChoosePayTypeActivity with the
 * selected plan. The setters touch views created in onCreate, so callers set the title, explain
 * list, plans and level after the dialog is shown.
 */
package club.dorletia.app.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import club.dorletia.app.AppContext;
import club.dorletia.app.R;
import club.dorletia.app.activity.ChoosePayTypeActivity;
import club.dorletia.app.activity.QA_Activity;
import club.dorletia.app.adapter.VIPPlansAdapter_v3;
import club.dorletia.app.bean.VipExplain;
import club.dorletia.app.bean.VipPlans;
import club.dorletia.app.utils.DialogUtil;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class BuyVIPDialog extends Dialog implements View.OnClickListener
{
    int result = 0;

    BGABanner banner_guide_content;

    Context context;
    /**
     * Target level of the offered plans, set through setVipLevel and compared with the user's
     * current level before paying.
     */
    int vipLevel;
    GridView grid_view;
    VIPPlansAdapter_v3 adapter;
    /**
     * Full plan list as given to setList. temp holds the visible half and is the list the adapter
     * reads.
     */
    List<VipPlans> list = new ArrayList<>();
    ImageView iv_check;
    LinearLayout ll_check;
    ImageView btn_to_pay;

    TextView tv_title;

    /**
     * Starts true, so the first half of the plans shows by default.
     */
    boolean checked = true;
    List<VipPlans> temp = new ArrayList<>();

    List<VipExplain> vipExplainList = new ArrayList<>();

    public BuyVIPDialog(Context context)
    {
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_buy_vip);
        context = getContext();
        initView();
    }

    private void initView()
    {
        tv_title = (TextView)findViewById(R.id.tv_title);

        ll_check = (LinearLayout)findViewById(R.id.ll_check);
        iv_check = (ImageView)findViewById(R.id.iv_check);
        btn_to_pay = (ImageView)findViewById(R.id.btn_to_pay);

        banner_guide_content = (BGABanner)findViewById(R.id.banner_guide_content);

        banner_guide_content.setAdapter(new  BGABanner.Adapter<CardView, VipExplain>()
        {
            @Override
            public void fillBannerItem(BGABanner banner, CardView itemView, VipExplain model, int position)
            {
                ImageView img = (ImageView)itemView.findViewById(R.id.img);
                TextView tv_title = (TextView)itemView.findViewById(R.id.tv_title);
                TextView tv_body = (TextView)itemView.findViewById(R.id.tv_body);
                // The logo is a drawable resource id, which Picasso loads directly into the card
                // image.
                Picasso.with(context)
                        .load(model.getLogo())
                        .into(img);
                tv_title.setText(model.getTitle());
                tv_body.setText(model.getBody());
            }
        });

        grid_view = (GridView)findViewById(R.id.grid_view);

        // The adapter is bound to temp, so setData must change that same list instance rather than
        // replace it.
        adapter = new VIPPlansAdapter_v3(context, temp);
        grid_view.setAdapter(adapter);
        grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The adapter keeps the selection as a position into temp, which the pay button
                // later uses to pick the plan.
                adapter.setSelectItem(position);
            }
        });

        ll_check.setOnClickListener(this);
        btn_to_pay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ll_check:
                checked = !checked;
                if (checked)
                {
                    iv_check.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_open_payment));
                } else
                {
                    iv_check.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_cl_payment));
                }
                // Rebuilds temp for the new toggle state. The adapter's selected position is not
                // reset here.
                setData();
                break;
            case R.id.btn_to_pay:

                // vip_type 2 with the toggle checked diverts to the prompt instead of paying.
                if(AppContext.getUserInfo().getVip_type()==2&&checked)
                {
                    DialogUtil.showCommonDialog(context, context.getResources().getString(R.string.text_vip_type2), new DialogUtil.OnYesListener() {
                        @Override
                        public void onYes()
                        {
                            context.startActivity(new Intent(context, QA_Activity.class));
                        }
                    });
                }else
                {
                    // For example, a user at level 2 opening a level 2 dialog gets the toast. Only
                    // a strictly lower level proceeds.
                    if (AppContext.getUserInfo().getVip() >= vipLevel)
                    {
                        Toast.makeText(context, context.getResources().getString(R.string.text_vip_level_high), Toast.LENGTH_LONG).show();
                    } else
                    {
                        Bundle bundle = new Bundle();
                        // The selected plan is passed as a Serializable extra under the key
                        // VipPlans.
                        bundle.putSerializable("VipPlans", temp.get(adapter.getSelectItem()));
                        Intent intent = new Intent(context, ChoosePayTypeActivity.class);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                }
                break;
            default:
                break;
        }
    }

    public void setTitle(String title)
    {
        this.tv_title.setText(title);
    }

    public void setVipExplainList(List<VipExplain> vipExplainList)
    {
        this.vipExplainList.clear();
        this.vipExplainList.addAll(vipExplainList);

        banner_guide_content.setData(R.layout.layout_vip_explain, vipExplainList, null);
    }

    public void setList(List<VipPlans> list)
    {
        this.list.clear();
        this.list.addAll(list);
        // 4 plans give 2 columns and 6 give 3, matching the half shown. Other sizes keep the
        // layout's column count.
        if(list.size()==4)
        {
            grid_view.setNumColumns(2);
        }else if(list.size()==6)
        {
            grid_view.setNumColumns(3);
        }
        setData();
    }

    public void setData()
    {
        // With 6 plans, checked shows indexes 0 to 2 and unchecked shows 3 to 5; with 4, it is 0
        // to 1 and 2 to 3. Any other size leaves temp empty.
        temp.clear();
        if (checked)
        {
            if(list.size()==4)
            {
                temp.addAll(list.subList(0, 2));
            }else if(list.size()==6)
            {
                temp.addAll(list.subList(0, 3));
            }
        } else
        {
            if(list.size()==4)
            {
                temp.addAll(list.subList(2, 4));
            }else if(list.size()==6)
            {
                temp.addAll(list.subList(3, 6));
            }
        }
        adapter.notifyDataSetChanged();
    }

    public int getResult()
    {
        return result;
    }
    public void setVipLevel(int vipLevel)
    {
        this.vipLevel = vipLevel;
    }
}
