/*
 * Lets the user set a head photo, a cover background and an album of up to 30 photos, sending each
 * to the server and keeping album copies under AppContext.path_album. On start, getMyAlbum loads
 * the saved profile, and setData fills the three lists data, files and urls that PhotoAdapter
 * draws, calling download for each server image. Picked album photos are uploaded one at a time:
 * setTImages starts the first, and each successful reply goes through copyFile, which starts the
 * next one. The static counters num and total track that progress. Head and cover images go
 * through uploadPhoto as types 1 and 3, and the address the server returns is stored in the saved
 * UserInfo.
 */
package club.dorletia.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import club.dorletia.app.AppContext;
import club.dorletia.app.R;
import club.dorletia.app.activity.SetBgActivity;
import club.dorletia.app.activity.UserInfoEditActivity;
import club.dorletia.app.adapter.PhotoAdapter;
import club.dorletia.app.bean.Photo;
import club.dorletia.app.bean.UserInfo;
import club.dorletia.app.utils.BitmapUtils;
import club.dorletia.app.utils.DialogUtil;
import club.dorletia.app.utils.FileUtil;
import club.dorletia.app.utils.HttpUtil;
import club.dorletia.app.utils.LogUtil;
import club.dorletia.app.utils.MyMultipartEntity;
import club.dorletia.app.utils.OnHttpLoadListener;
import club.dorletia.app.utils.StringUtils;
import club.dorletia.app.view.CircleTransform;

import com.excellence.downloader.Downloader;
import com.excellence.downloader.exception.DownloadError;
import com.excellence.downloader.utils.IListener;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.squareup.picasso.Picasso;
import com.w10group.completeimageview.CompleteImageView;
import com.w10group.completeimageview.ImageDownloader;

import io.rong.imkit.RongIM;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AlbumFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    ImageView img_head, img_bg;
    GridView grid_view;
    LinearLayout ll_status;
    TextView tv_status;
    PhotoAdapter adapter;
    /**
     * These lists are handed to PhotoAdapter as they are, so a change here appears only after
     * adapter.notifyDataSetChanged. data and files hold one entry per grid photo at the same
     * index. urls holds only photos the server already has, in grid order.
     */
    List<Photo> data = new ArrayList<>();
    List<File> files = new ArrayList<>();
    List<String> urls = new ArrayList<>();
    /**
     * Set through setStepListener by the host; onClick calls it without a null check.
     */
    UserInfoEditActivity.StepListener stepListener;
    CompleteImageView completeImageView;

    public void setStepListener(UserInfoEditActivity.StepListener listener) {
        stepListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_album, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        completeImageView = new CompleteImageView(((FragmentActivity) mContext), new ImageDownloader() {
            @Override
            public File downLoad(String url, Activity activity) {
                // Maps an image URL to its local album copy by its last path segment, so a URL
                // ending in /abc.jpg becomes path_album + "abc.jpg"; it only builds the File and
                // fetches nothing.
                String savePath = AppContext.path_album + url.substring(url.lastIndexOf("/") + 1, url.length());
                LogUtil.print(savePath);
                return new File(savePath);
            }
        });
        initView();
        // Set up before getMyAlbum, because the album reply leads to download, which adds tasks to
        // this Downloader.
        Downloader.init(mContext, 50, 1);
        getMyAlbum();
    }

    @Override
    protected void initView() {
        super.initView();
        grid_view = (GridView) getViewById(R.id.grid_view);
        // The adapter reads the same list objects this fragment edits, so no copying is needed
        // when they change.
        adapter = new PhotoAdapter(mContext, data, files, urls);
        grid_view.setAdapter(adapter);
        grid_view.setOnItemClickListener(this);
        grid_view.setFocusable(false);
        img_head = (ImageView) getViewByIdToClick(R.id.img_head);
        img_bg = (ImageView) getViewByIdToClick(R.id.img_bg);
        getViewByIdToClick(R.id.img_bg_select);
        getViewByIdToClick(R.id.btn_continue_to_write3);
        ll_status = (LinearLayout) getViewById(R.id.ll_status);
        tv_status = (TextView) getViewById(R.id.tv_status);
        // The head photo is drawn now from the cached user info, and drawn again in setData once
        // the album reply arrives.
        if (userInfo != null) {
            if (!StringUtils.isEmpty(userInfo.getPhoto())) {
                Picasso.with(mContext).load(userInfo.getPhoto()).transform(new CircleTransform(15, R.color.white))
                        .skipMemoryCache()
                        .placeholder(R.drawable.ic_uploada_head_image)
                        .error(R.drawable.ic_uploada_head_image).
                        fit().centerInside().into(img_head);
                // The camera badge is shown only when a head photo address exists.
                setViewVisibile(R.id.img_head_camera);
            }
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_head:
                // take_type tells the picker results apart: 1 is handled in takeSuccess as the
                // head photo, 2 in setTImages as album photos.
                take_type = 1;
                showSetPicDialog(true, true);

                break;
            case R.id.img_bg_select:
                // The chosen background comes back through handleResult, which reads it from
                // AppContext.mCacheFile_bg.
                openActivity(SetBgActivity.class, 1111);
                break;
            case R.id.btn_continue_to_write3:
                stepListener.onStep3Success();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position equal to data.size(), one past the last photo, opens the multi-picker; with
        // 4 photos, tapping position 4 picks new ones.
        if (position == data.size()) {
            take_type = 2;
            TakePhoto takePhotoInvoke = getTakePhoto();
            // Compresses each pick to at most 500 * 1024 = 512000 bytes and 1024 pixels, and
            // allows up to 6 images per pick.
            CompressConfig config = new CompressConfig.Builder().setMaxSize(500 * 1024).setMaxPixel(1024).create();
            takePhotoInvoke.onEnableCompress(config, true);
            takePhotoInvoke.onPickMultiple(6);
        } else {
            // Any other position opens the full-screen viewer over urls, starting at that index;
            // nothing opens while no photo has a server address.
            if (urls.size() > 0 && completeImageView != null) {
                completeImageView.setUrls(urls, position);
                completeImageView.create();
            }
        }
    }

    /**
     * Static, so shared by every instance: num is the 1-based index of the photo being uploaded,
     * total the size of the current batch.
     */
    static int num = 1;
    static int total = 0;

    @Override
    protected void setTImages(List<TImage> tImages) {
        if (tImages == null || tImages.size() == 0) {
            return;
        }
        // The total is capped at 30: with 27 photos and 4 picked, 31 > 30 gives a toast and
        // nothing is added or uploaded.
        if (data.size() + tImages.size() > 30) {
            showToast(getString(R.string.text_max_photo));
            return;
        }
        // Each pick is appended with its local compressed path; its server id is filled in later
        // from the upload reply.
        for (int i = 0; i < tImages.size(); i++) {
            Photo bean = new Photo();
            bean.setFile(tImages.get(i).getCompressPath());
            data.add(bean);
            files.add(new File(tImages.get(i).getCompressPath()));
        }
        adapter.notifyDataSetChanged();
        // Only the first photo is sent here; copyFile sends each following one after the previous
        // reply succeeds.
        num = 1;
        total = tImages.size();
        uploadPhoto(2, new File(tImages.get(num - 1).getCompressPath()));
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // Only head-photo picks are handled here; album picks arrive through setTImages.
        if (take_type == 1) {
            AppContext.mCropFile = new File(result.getImage().getOriginalPath());
            Bitmap bitmap = BitmapFactory.decodeFile(result.getImage().getOriginalPath());
            // The decoded image is rewritten to mHeadFile. If that save fails, the picked original
            // is shown instead, but mHeadFile is still what gets uploaded.
            if (BitmapUtils.saveBitmapFile(bitmap, AppContext.mHeadFile)) {
                Picasso.with(mContext).load(AppContext.mHeadFile).
                        transform(new CircleTransform(15, R.color.white))
                        .skipMemoryCache().fit().centerInside().into(img_head);
            } else {
                Picasso.with(mContext).load(AppContext.mCropFile).
                        transform(new CircleTransform(15, R.color.white))
                        .fit().centerInside().into(img_head);
            }
            // Recycled only after the save has used it; decodeFile returns null for an unreadable
            // file, hence the check.
            if (bitmap != null) bitmap.recycle();
            setViewVisibile(R.id.img_head_camera);
            uploadPhoto(1, AppContext.mHeadFile);
        }
    }

    /**
     * Ignores its arguments: it expects AppContext.mCacheFile_bg to hold the new background
     * already, shows it and uploads it as type 3.
     */
    public void handleResult(int requestCode, int resultCode, Intent returnIntent) {
        LogUtil.print("加载背景图");
        Picasso.with(mContext).load(AppContext.mCacheFile_bg).
                skipMemoryCache().fit().centerInside().into(img_bg);
        uploadPhoto(3, AppContext.mCacheFile_bg);
    }

    /**
     * type picks the status text and how the reply is handled: 1 head photo, 2 album photo, 3
     * cover. The file is posted as the "photo" part and type as the "type" part.
     */
    private void uploadPhoto(final int type, final File file) {
        if (type == 1) {
            showStatus(getString(R.string.text_upload_headphoto));
        } else if (type == 2) {
            // Album status shows progress, for example 2/3 for the second of three photos.
            showStatus(getString(R.string.text_upload_album) + num + "/" + total);
        } else if (type == 3) {
            showStatus(getString(R.string.text_upload_coverphoto));
        }
        MyMultipartEntity entity = new MyMultipartEntity();
        entity.addPart("photo", new FileBody(file));
        entity.addPart("type", type);
        HttpUtil http = new HttpUtil();
        http.send("https://service.example/index.php/api_member_account/uploadPhoto", entity, null, new OnHttpLoadListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // num advances on every reply that parses, whether or not code is 1. So in the
                    // error branch, num - 1 is the photo just sent.
                    num++;
                    // On code 1, "data" is an address string for types 1 and 3, and an object with
                    // id and src for type 2.
                    if (object.getInt("code") == 1) {
                        if (type == 1) {
                            // The new head address is saved locally and pushed into RongIM's
                            // current user, so chat shows the new avatar.
                            UserInfo user = AppContext.getUserInfo();
                            user.setPhoto(object.getString("data"));
                            AppContext.saveUserInfo(user);
                            dismissStatus();

                            if (!StringUtils.isEmpty(user.getId() + ""))
                                RongIM.getInstance().setCurrentUserInfo(new
                                        io.rong.imlib.model.UserInfo("" + user.getId(), user.getNickname(), Uri.parse(user.getPhoto())));

                            return;
                        } else if (type == 2) {
                            // data index urls.size() is the first photo still without a server
                            // address. With 5 server photos and 2 picked, data has 7 entries and
                            // urls has 5: data[5] gets the id, urls grows to 6, and copyFile(5,
                            // ...) runs.
                            data.get(urls.size()).setId(object.getJSONObject("data").getInt("id"));
                            urls.add(object.getJSONObject("data").getString("src"));
                            String path = object.getJSONObject("data").getString("src");
                            copyFile(urls.size() - 1, file, path);

                        } else if (type == 3) {
                            UserInfo user = AppContext.getUserInfo();
                            user.setCoverphoto(object.getString("data"));
                            AppContext.saveUserInfo(user);
                            dismissStatus();
                            return;
                        }
                    } else {
                        // Shows the server's msg and which photo failed: if the second photo
                        // fails, num has gone from 2 to 3, so the message says 2.
                        showToast(object.getString("msg"));
                        showLongToast("第" + (num - 1) + "张上传失败");
                        for (int i = 0; i < total - num + 1 + 1; i++) {
                            data.remove(data.size() - total + num - 1 - 1 + i);
                            files.remove(data.size() - total + num - 1 - 1 + i + 1);
                            LogUtil.print("移除" + (data.size() + 1 - total + num - 1 - 1 + i));
                        }
                        adapter.notifyDataSetChanged();
                        dismissStatus();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissStatus();
                }
            }

            @Override
            public void onFailure(String s) {
                // No next upload is started here, so the rest of the batch is not sent: this photo
                // and the ones after it, the last entries, leave the grid. onFinished still hides
                // the status.
                showToast(R.string.toast_network_fail);
                if (type == 2) {
                    // With total 3 and the second photo failing, num is still 2 because onFailure
                    // does not advance it, so i runs 2..3 and two entries leave the end.
                    for (int i = num; i <= total; i++) {
                        data.remove(data.size() - 1);
                        files.remove(files.size() - 1);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // The status is hidden when the request ends; for album batches, the next
                // uploadPhoto call shows it again.
                dismissStatus();
            }
        });

    }

    /**
     * The same text goes both to the inline ll_status bar and to DialogUtil's loading dialog;
     * dismissStatus hides both.
     */
    public void showStatus(String status) {
        ll_status.setVisibility(View.VISIBLE);
        tv_status.setText(status);
        DialogUtil.showLoadingDialog(mContext, status, false, null);
    }

    public void dismissStatus() {
        ll_status.setVisibility(View.GONE);
        DialogUtil.closeLoadingDialog();
    }

    /**
     * 获取我的相册
     */
    private void getMyAlbum() {
        // Sends an empty multipart body; failures are ignored, so the grid then stays empty.
        MyMultipartEntity entity = new MyMultipartEntity();
        HttpUtil http = new HttpUtil();
        http.send("https://service.example/index.php/api_member_account/getMyAlbum", entity, null, new OnHttpLoadListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("code") == 1) {
                        // Only album, photo and cover are copied into the existing userInfo; its
                        // other fields are kept. It is saved before setData draws it.
                        UserInfo bean = gson.fromJson(object.getString("data"), UserInfo.class);
                        userInfo.setAlbum(bean.getAlbum());
                        userInfo.setPhoto(bean.getPhoto());
                        userInfo.setCoverphoto(bean.getCoverphoto());
                        AppContext.saveUserInfo(userInfo);
                        setData();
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

    /**
     * Appends to the lists without clearing them, so each call adds the whole album again.
     */
    private void setData() {
        if (!StringUtils.isEmpty(userInfo.getCoverphoto())) {
            Picasso.with(mContext).load(userInfo.getCoverphoto())
                    .skipMemoryCache()
                    .placeholder(R.drawable.ic_backgrounds).
                    fit().centerInside().into(img_bg);
        }
        if (!StringUtils.isEmpty(userInfo.getPhoto())) {
            Picasso.with(mContext).load(userInfo.getPhoto()).transform(new CircleTransform(15, R.color.white))
                    .skipMemoryCache()
                    .placeholder(R.drawable.ic_uploada_head_image)
                    .error(R.drawable.ic_uploada_head_image).fit().centerInside().into(img_head);
        }

        // For each album entry, urls gets the server address, while data and files point at the
        // local album path. download(i) then fetches that file; index i matches data's index i
        // only while data was empty before this loop.
        for (int i = 0; i < userInfo.getAlbum().size(); i++) {
            urls.add(userInfo.getAlbum().get(i).getFile());
            Photo bean = new Photo();
            bean.setId(userInfo.getAlbum().get(i).getId());
            bean.setMember_id(userInfo.getId() + "");
            bean.setFile(AppContext.path_album + userInfo.getAlbum().get(i).getFile().substring(userInfo.getAlbum().get(i).getFile().lastIndexOf("/"), userInfo.getAlbum().get(i).getFile().length()));
            data.add(bean);
            files.add(new File(bean.getFile()));
            download(i);
        }
    }

    /**
     * Copies the just-uploaded file into the album folder, named after the last segment of the
     * server src. It then replaces the entry at position with a Photo whose file is src, keeping
     * the id set from the reply.
     */
    public void copyFile(int position, File srcfile, String src) {
        String savePath = AppContext.path_album + src.substring(src.lastIndexOf("/") + 1, src.length());
        File destfile = new File(savePath);
        // The destination is created empty first; if that fails, the method returns before copying
        // and the rest of the batch is not sent.
        if (!destfile.exists()) {
            try {
                destfile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
        try {
            FileUtil.copyFileUsingFileStreams(srcfile, destfile);
            Photo bean = new Photo();
            bean.setMember_id(userInfo.getId() + "");
            bean.setFile(src);
            bean.setId(data.get(position).getId());
            data.set(position, bean);
            files.set(position, new File(bean.getFile()));
            adapter.notifyDataSetChanged();
            // This continues the batch. After the first of 3 uploads, num is 2: 2 <= 3 and tImages
            // has 3 > 1 entries, so tImages.get(1) is sent as 2/3. After the third, num is 4 and
            // the chain ends. An IOException from the copy skips this step.
            if (num <= total && tImages.size() > num - 1)
                uploadPhoto(2, new File(tImages.get(num - 1).getCompressPath()));

        } catch (
                IOException e) {
            e.printStackTrace();
        }
    }

    private void download(final int mPosition) {
        String src = userInfo.getAlbum().get(mPosition).getFile();
        // Uses the same naming rule as copyFile and the viewer's downloader: the album folder plus
        // the last segment of the server address.
        String savePath = AppContext.path_album + src.substring(src.lastIndexOf("/") + 1, src.length());
        File file = new File(savePath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
        // The empty file created above is the target the task writes src into.
        Downloader.addTask(file, src, new IListener() {
            @Override
            public void onPreExecute(long totalLength) {

            }

            @Override
            public void onProgressChange(long finished, long totalLength, long speed) {

            }

            @Override
            public void onProgressChange(long finished, long totalLength) {

            }

            @Override
            public void onSuccess() {
                // On success, the entry's file switches to the server address, with its id kept
                // from the current data entry. The other callbacks are empty, so a failed download
                // leaves the local-path entry in place.
                Photo bean = new Photo();
                bean.setMember_id(userInfo.getId() + "");
                bean.setFile(userInfo.getAlbum().get(mPosition).getFile());
                bean.setId(data.get(mPosition).getId());
                data.set(mPosition, bean);
                files.set(mPosition, new File(bean.getFile()));
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(DownloadError downloadError) {
            }
        });
    }
}
