/*
 * Shows a three-image guide screen whose pictures are decoded from the assets files guide/1.jpg,
 * guide/2.jpg and guide/3.jpg. Tapping the first image opens UserInfoEditActivity, and tapping the
 * third opens VIPPassActivity. The second image is looked up with getViewById rather than
 * getViewByIdToClick, and onClick has no case for it.
 */
package club.dorletia.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import club.dorletia.app.activity.BaseActivity;
import club.dorletia.app.activity.UserInfoEditActivity;
import club.dorletia.app.activity.VIPPassActivity;
import club.dorletia.app.utils.BitmapUtils;

public class GuideActivity extends BaseActivity {
    ImageView img_1,img_2,img_3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // initView must run after setContentView, because the view lookups search the layout that
        // was just inflated.
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        img_1 = (ImageView) getViewByIdToClick(R.id.img_1);
        img_2 = (ImageView) getViewById(R.id.img_2);
        img_3 = (ImageView) getViewByIdToClick(R.id.img_3);
        img_1.setImageBitmap(BitmapUtils.getImageFromAssetsFile(this,"guide/1.jpg"));
        img_2.setImageBitmap(BitmapUtils.getImageFromAssetsFile(this,"guide/2.jpg"));
        img_3.setImageBitmap(BitmapUtils.getImageFromAssetsFile(this,"guide/3.jpg"));

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.img_1:
                openActivity(UserInfoEditActivity.class);
                break;
            case R.id.img_3:
                openActivity(VIPPassActivity.class);
                break;
        }
    }
}
