package club.dorletia.app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import club.dorletia.app.R;
import club.dorletia.app.adapter.VIPExplainAdapter;
import club.dorletia.app.bean.VipExplain;
import club.dorletia.app.utils.VipExplainUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The lint suppression covers the non-default constructor. level picks which VIP tier's
 * explanations are listed; it is kept in the arguments, which a fragment made again by the
 * system still has.
 */
@SuppressLint("ValidFragment")
public class VIPPlanFragment extends BaseFragment {
    View view;
    int level=0;
    public VIPPlanFragment(){
    }
    public VIPPlanFragment(int level){
        Bundle args=new Bundle();
        args.putInt("level",level);
        setArguments(args);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view= inflater.inflate(R.layout.fragment_vip_plan,null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        level=getArguments().getInt("level");
        initView();
    }

    ListView listView;
    List<VipExplain> vipExplainList=new ArrayList<>();
    VIPExplainAdapter vipExplainAdapter;
    @Override
    protected void initView() {
        super.initView();
        listView=(ListView) view.findViewById(R.id.listView);
        vipExplainAdapter=new VIPExplainAdapter(mContext,vipExplainList);
        listView.setAdapter(vipExplainAdapter);
        setData();
    }

    /**
     * Cleared first so repeated calls never duplicate entries. Tiers 0-3 are handled; any other
     * level leaves the list empty.
     */
    private void setData(){
        vipExplainList.clear();
        if(level==0){
            vipExplainList.addAll(VipExplainUtil.getVip0ExplainList(mContext));
        }else if(level==1){
            vipExplainList.addAll(VipExplainUtil.getVip1ExplainList(mContext));
        }else if(level==2){
            vipExplainList.addAll(VipExplainUtil.getVip2ExplainList(mContext));
        }else if(level==3){
            vipExplainList.addAll(VipExplainUtil.getVip3ExplainList(mContext));
        }
        vipExplainAdapter.notifyDataSetChanged();
    }
}
