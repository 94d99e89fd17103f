/*
 * Shows one explanatory image read from the app's assets, chosen by the index passed to
 * newInstance and looked up in AuthenExplainActivity.CONTENT.
 */
package club.dorletia.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import club.dorletia.app.R;
import club.dorletia.app.activity.AuthenExplainActivity;
import club.dorletia.app.utils.BitmapUtils;

public class AuthenExplainFragment extends BaseFragment {
    int mIndex;
    /**
     * Stores the index in the arguments Bundle under INDEX, which the framework keeps when it
     * recreates the fragment. onCreate reads it back, so the fragment must be built through this
     * method.
     */
    public static AuthenExplainFragment newInstance(int index){
        AuthenExplainFragment fragment=new AuthenExplainFragment();
        Bundle bundle=new Bundle();
        bundle.putInt("INDEX",index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIndex=getArguments().getInt("INDEX");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_authen_explain,null);
        initview(view);
        return view;
    }

    @Override
    protected void initView() {

    }
    /**
     * Called from onCreateView with the freshly inflated view; mIndex must be within CONTENT's
     * bounds.
     */
    protected void initview(View view){
        ImageView imageView=(ImageView) view.findViewById(R.id.img);
        imageView.setImageBitmap(BitmapUtils.getImageFromAssetsFile(getContext(), AuthenExplainActivity.CONTENT[mIndex]));

    }


}
