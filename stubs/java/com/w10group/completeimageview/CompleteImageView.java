// Stand-in for CompleteImageView (com.w10group.completeimageview.CompleteImageView): a full-screen
// dialog paging through the images of setUrls, from the file the ImageDownloader gives (or the url
// when that file is missing), loaded with Picasso. A tap closes it.
package com.w10group.completeimageview;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CompleteImageView {
    private final Activity activity;
    private final ImageDownloader downloader;
    private final Handler main = new Handler(Looper.getMainLooper());
    private List<String> urls = new ArrayList<>();
    private int position;

    public CompleteImageView(Activity activity, ImageDownloader downloader) {
        this.activity = activity;
        this.downloader = downloader;
    }

    public void setUrls(List<String> urls, int position) {
        this.urls = new ArrayList<>(urls);
        this.position = position;
    }

    public void create() {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int index) {
                final ImageView image = new ImageView(activity);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                container.addView(image);
                load(image, urls.get(index));
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int index, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(position);
        dialog.setContentView(pager);
        dialog.show();
    }

    private void load(final ImageView image, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = downloader.downLoad(url, activity);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (file != null && file.exists()) {
                            Picasso.with(activity).load(file).into(image);
                        } else {
                            Picasso.with(activity).load(url).into(image);
                        }
                    }
                });
            }
        }).start();
    }
}
