/*
 * Lets the user set a background image either from the server's system covers or from a picture
 * they pick. Each cover URL from the server is stored and downloaded into
 * AppContext.path_coverphoto under its last path segment, and finished positions are recorded in
 * downloaded. Tapping a finished cover copies it to AppContext.mCacheFile_bg. A picked picture is
 * decoded and saved to that same file. Either path sets RESULT_OK and finishes. Downloader is set
 * up in onCreate and destroyed in onDestroy, so tasks belong to this screen's lifetime.
 */
package club.dorletia.app.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import club.dorletia.app.AppContext;
import club.dorletia.app.R;
import club.dorletia.app.adapter.CoverphotoAdapter;
import club.dorletia.app.utils.BitmapUtils;
import club.dorletia.app.utils.FileUtil;
import club.dorletia.app.utils.HttpUtil;
import club.dorletia.app.utils.MyMultipartEntity;
import club.dorletia.app.utils.OnHttpLoadListener;

import com.excellence.downloader.Downloader;
import com.excellence.downloader.exception.DownloadError;
import com.excellence.downloader.utils.IListener;
import com.jph.takephoto.model.TResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 设置背景
 */
public class SetBgActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    CoverphotoAdapter adapter;
    GridView grid_view;
    /**
     * Shared with CoverphotoAdapter; an index here is also the grid position and the value stored
     * in downloaded.
     */
    List<String> urls = new ArrayList<>();
    // positions whose cover file has finished downloading
    List<Integer> downloaded = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_bg);
        // Must run before download adds any task; onDestroy calls Downloader.destroy to match.
        Downloader.init(this, 50, 1);

        initView();
        getSystemCovers();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Downloader.destroy();
    }

    @Override
    protected void initView() {
        super.initView();

        getViewByIdToClick(R.id.btn_choose_cover);
        grid_view = (GridView) getViewById(R.id.grid_view);
        adapter = new CoverphotoAdapter(this, urls);
        grid_view.setAdapter(adapter);
        grid_view.setOnItemClickListener(this);

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.btn_choose_cover:
                showSetPicDialog(true, getString(R.string.text_diy_bg), AppContext.mCropFile);
                break;

        }

    }

    private void download(final int i) {
        String url = urls.get(i);
        // Keeps the text after the last slash; for example, ".../covers/sea.jpg" becomes
        // path_coverphoto + "sea.jpg". Two URLs with the same file name share one local file.
        final String localPath = AppContext.path_coverphoto + url.substring(url.lastIndexOf("/") + 1, url.length());

        File file = new File(localPath);
        // An empty file is created first. If that fails, no task is added, so the position never
        // enters downloaded and cannot be picked.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
        // i is final so each callback knows which grid position it finished.
        Downloader.addTask(new File(localPath), url, new IListener() {
            @Override
            public void onPreExecute(long fileSize) {

            }

            @Override
            public void onProgressChange(long fileSize, long downloadedSize) {

            }

            @Override
            public void onProgressChange(long fileSize, long downloadedSize, long speed) {

            }

            @Override
            public void onSuccess() {
                // Tasks may finish in any order, so the list is unordered and is searched with
                // contains. The int is boxed to an Integer, and onItemClick's contains(position)
                // matches it by equals.
                downloaded.add(i);
                adapter.notifyDataSetChanged();
            }

            // A failed or cancelled download is ignored; that cover stays unselectable.
            @Override
            public void onError(DownloadError error) {

            }

            @Override
            public void onCancel() {

            }
        });

    }


    /**
     * 拍照或从相册选择结果回调
     *
     * @param result
     */
    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // Remembers the picked original, which showSetPicDialog is passed on the next tap.
        AppContext.mCropFile = new File(result.getImage().getOriginalPath());
        Bitmap bitmap = BitmapFactory.decodeFile(result.getImage().getOriginalPath());
        // The screen closes with RESULT_OK only when the bitmap is saved; otherwise it stays open.
        if (BitmapUtils.saveBitmapFile(bitmap, AppContext.mCacheFile_bg)) {
            setResult(RESULT_OK);
            finish();
        }
        // decodeFile gives null for a file that is no image it can read.
        if (bitmap != null) {
            bitmap.recycle();
        }
        setViewVisibile(R.id.img_head_camera);
    }


    /**
     * 获取系统封面
     */
    private void getSystemCovers() {
        MyMultipartEntity params = new MyMultipartEntity();
        new HttpUtil().send("https://app.example/index.php/api_member_account/getSystemCovers", params, "", new OnHttpLoadListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jobj = new JSONObject(result);
                    if (jobj.getInt("code") == 1) {
                        // Each URL is added before download(i) runs, because download reads
                        // urls.get(i).
                        for (int i = 0; i < jobj.getJSONArray("data").length(); i++) {
                            urls.add(jobj.getJSONArray("data").getJSONObject(i).getString("filename"));
                            download(i);
                        }
                        // One refresh after the loop shows all the new covers; each finished
                        // download refreshes again.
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // until its download has finished, a cover's file is empty or partial
        if (!downloaded.contains(position)) {
            // Taps on covers still downloading are ignored.
            return;
        }
        String url = urls.get(position);
        // Rebuilds the same local path that download used for this URL.
        final String localPath = AppContext.path_coverphoto + url.substring(url.lastIndexOf("/") + 1, url.length());
        try {
            FileUtil.copyFileUsingFileStreams(new File(localPath), AppContext.mCacheFile_bg);
            setResult(RESULT_OK);
            finish();
        } catch (IOException e) {
            // A failed copy is only printed; no result is set, and the screen stays open.
            e.printStackTrace();
        }
    }
}
