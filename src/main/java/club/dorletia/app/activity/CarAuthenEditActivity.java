/*
 * Runs the vehicle-verification edit screen, which collects two licence photos in slots 1 and 2
 * (AppContext.mFile1 and mFile2), two vehicle photos in slots 3 and 4 (mFile3 and mFile4), a plate
 * number and a colour. setData uses the Car from the intent, or the user's auth info when there is
 * none, to decide which thumbnails appear. It downloads existing images into those shared files
 * and locks slots through clickable_1 and clickable_2. A tap records the slot in select before
 * opening the picker, and takeSuccess copies the picked image into that slot's file.
 * checkCarAuthInfo validates the form and starts CarBrandActivity with request 123, and
 * onActivityResult closes this screen when that step reports success.
 */
package club.dorletia.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import club.dorletia.app.AppContext;
import club.dorletia.app.R;
import club.dorletia.app.bean.Car;
import club.dorletia.app.utils.FileUtil;
import club.dorletia.app.utils.HttpUtil;
import club.dorletia.app.utils.MyMultipartEntity;
import club.dorletia.app.utils.OnHttpLoadListener;
import club.dorletia.app.utils.StringUtils;

import com.excellence.downloader.Downloader;
import com.excellence.downloader.exception.DownloadError;
import com.excellence.downloader.utils.IListener;
import com.jph.takephoto.model.TResult;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class CarAuthenEditActivity extends BaseActivity {
    /**
     * The img_uploadphotos views are add buttons for each pair; checkCarAuthInfo treats one that
     * is still visible as a pair with a photo missing.
     */
    ImageView img_uploadphotos1, img_uploadphotos2, img_car1, img_car2, img_car3, img_car4, btn_save;
    EditText et_input_car_number, et_input_car_color;
    /**
     * The slot (1 to 4) that the next picked image is written to; 0 means no slot has been chosen,
     * and takeSuccess then does nothing.
     */
    int select = 0;
    int car_type = 1;
    Car car;
    /**
     * clickable_1 gates re-picking slots 1 and 2; clickable_2 gates slots 3 and 4 and also the
     * save button.
     */
    boolean clickable_1 = true, clickable_2 = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_authen_edit);
        // Defaults to 1 when the caller passes no car_type.
        car_type = getIntent().getIntExtra("car_type", 1);
        // Null when adding a new vehicle; non-null when showing one that already exists.
        car = (Car) getIntent().getSerializableExtra("car");
        // The downloader set up here serves every download call and is torn down in onDestroy.
        Downloader.init(this, 4, 1);
        initView();
        setData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Downloader.destroy();
    }

    private void setData() {
        // An existing car opens read-only for its vehicle photos: slots 3 and 4 are filled from
        // the server, the add button is hidden, and clearing clickable_2 blocks both re-picking
        // and saving.
        if (car != null) {
            img_uploadphotos2.setVisibility(View.GONE);
            img_car3.setVisibility(View.VISIBLE);
            img_car4.setVisibility(View.VISIBLE);
            download(AppContext.mFile3, car.getCar_license_pic1(), 3);
            download(AppContext.mFile4, car.getCar_license_pic2(), 4);
            et_input_car_number.setText(car.getCar_id());
            et_input_car_color.setText(car.getCar_color());
            clickable_2 = false;
            btn_save.setVisibility(View.GONE);
        }

        if (car == null) {
            // For a new car, car_type picks the stored pair: 1 uses pic1/pic2, 2 uses pic3/pic4
            // and 3 uses pic5/pic6. Any other value shows both thumbnails with nothing loaded. The
            // outer check reads the status of that category's licence, as the locks below do.
            String status = car_type == 2 ? userInfo.getAuthInfo().getDriver_license_status2() : car_type == 3 ? userInfo.getAuthInfo().getDriver_license_status3() : userInfo.getAuthInfo().getDriver_license_status();
            if ("1".equals(status) || "2".equals(status)) {
                img_car1.setVisibility(View.VISIBLE);
                img_car2.setVisibility(View.VISIBLE);
                img_uploadphotos1.setVisibility(View.GONE);
                if (car_type == 1) {
                    download(AppContext.mFile1, userInfo.getAuthInfo().getDriver_license_pic1(), 1);
                    download(AppContext.mFile2, userInfo.getAuthInfo().getDriver_license_pic2(), 2);
                    // Only status "2" locks the pair; with status "1" the images are still
                    // downloaded and shown but can be replaced.
                    if ("2".equals(userInfo.getAuthInfo().getDriver_license_status())) {
                        clickable_1 = false;
                    }
                } else if (car_type == 2) {
                    download(AppContext.mFile1, userInfo.getAuthInfo().getDriver_license_pic3(), 1);
                    download(AppContext.mFile2, userInfo.getAuthInfo().getDriver_license_pic4(), 2);
                    if ("2".equals(userInfo.getAuthInfo().getDriver_license_status2())) {
                        clickable_1 = false;
                    }
                } else if (car_type == 3) {
                    download(AppContext.mFile1, userInfo.getAuthInfo().getDriver_license_pic5(), 1);
                    download(AppContext.mFile2, userInfo.getAuthInfo().getDriver_license_pic6(), 2);
                    if ("2".equals(userInfo.getAuthInfo().getDriver_license_status3())) {
                        clickable_1 = false;
                    }
                }
            }
        } else {
            // For an existing car, its own licence status and pictures are used instead of the
            // user's per-category ones, with the same meaning for "1" and "2".
            if ("1".equals(car.getDriver_license_status()) || "2".equals(car.getDriver_license_status())) {
                img_car1.setVisibility(View.VISIBLE);
                img_car2.setVisibility(View.VISIBLE);
                img_uploadphotos1.setVisibility(View.GONE);
                download(AppContext.mFile1, car.getDriver_license_pic1(), 1);
                download(AppContext.mFile2, car.getDriver_license_pic2(), 2);
                if ("2".equals(car.getDriver_license_status())) {
                    clickable_1 = false;
                }
            }
        }
    }

    @Override
    protected void initView() {
        super.initView();
        img_uploadphotos1 = (ImageView) getViewByIdToClick(R.id.img_uploadphotos1);
        img_uploadphotos2 = (ImageView) getViewByIdToClick(R.id.img_uploadphotos2);
        img_car1 = (ImageView) getViewByIdToClick(R.id.img_car1);
        img_car2 = (ImageView) getViewByIdToClick(R.id.img_car2);
        img_car3 = (ImageView) getViewByIdToClick(R.id.img_car3);
        img_car4 = (ImageView) getViewByIdToClick(R.id.img_car4);
        btn_save = (ImageView) getViewByIdToClick(R.id.btn_save);
        et_input_car_number = (EditText) getViewById(R.id.et_input_car_number);
        et_input_car_color = (EditText) getViewById(R.id.et_input_car_color);
    }

    /**
     * Saves the url into the given file and, on success, shows it in the thumbnail picked by
     * index; onSuccess reads the fixed AppContext file for that index, not the file argument, so
     * callers pass matching pairs (mFile1 with 1, and so on).
     */
    private void download(File file, String url, final int index) {
        Downloader.addTask(file, url, new IListener() {
            @Override
            public void onPreExecute(long fileSize) {

            }

            @Override
            public void onProgressChange(long fileSize, long downloadedSize) {

            }

            @Override
            public void onProgressChange(long fileSize, long downloadedSize, long
                    downloadSpeed) {

            }

            @Override
            public void onSuccess() {
                // skipMemoryCache makes Picasso read the file again, since every slot reuses one
                // path that can be overwritten; an index outside 1 to 4 downloads without showing
                // anything.
                switch (index) {
                    case 1:
                        Picasso.with(CarAuthenEditActivity.this).load(AppContext.mFile1).skipMemoryCache().fit().centerCrop().into(img_car1);
                        break;
                    case 2:
                        Picasso.with(CarAuthenEditActivity.this).load(AppContext.mFile2).skipMemoryCache().fit().centerCrop().into(img_car2);
                        break;
                    case 3:
                        Picasso.with(CarAuthenEditActivity.this).load(AppContext.mFile3).skipMemoryCache().fit().centerCrop().into(img_car3);
                        break;
                    case 4:
                        Picasso.with(CarAuthenEditActivity.this).load(AppContext.mFile4).skipMemoryCache().fit().centerCrop().into(img_car4);
                        break;
                }
            }

            @Override
            public void onError(DownloadError error) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Each thumbnail re-picks its own slot only while its clickable flag is set.
     */
    @Override
    public void onClick(View v) {
        // After super.onClick, the switch maps each view to a slot; the image actually lands in
        // takeSuccess.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_car1:
                if (!clickable_1) {
                    return;
                }
                select = 1;
                showSetPicDialog(false, getString(R.string.text_img_1), AppContext.mFile1);
                break;
            case R.id.img_car2:
                if (!clickable_1) {
                    return;
                }
                select = 2;
                showSetPicDialog(false, getString(R.string.text_img_2), AppContext.mFile2);
                break;
            case R.id.img_car3:
                if (!clickable_2) {
                    return;
                }
                select = 3;
                showSetPicDialog(false, getString(R.string.text_img_1), AppContext.mFile3);
                break;
            case R.id.img_car4:
                if (!clickable_2) {
                    return;
                }
                select = 4;
                showSetPicDialog(false, getString(R.string.text_img_2), AppContext.mFile4);
                break;
            // The add button fills the pair in order: slot 1 while img_car1 is still hidden,
            // otherwise slot 2. The add buttons are not gated by the clickable flags.
            case R.id.img_uploadphotos1:
                if (img_car1.getVisibility() == View.GONE) {
                    select = 1;
                    showSetPicDialog(false, getString(R.string.text_img_1), AppContext.mFile1);
                } else {
                    select = 2;
                    showSetPicDialog(false, getString(R.string.text_img_2), AppContext.mFile2);
                }
                break;
            case R.id.img_uploadphotos2:
                if (img_car3.getVisibility() == View.GONE) {
                    select = 3;
                    showSetPicDialog(false, getString(R.string.text_img_1), AppContext.mFile3);
                } else {
                    select = 4;
                    showSetPicDialog(false, getString(R.string.text_img_2), AppContext.mFile4);
                }
                break;
            // Saving shares clickable_2, so an existing car shown by setData cannot be submitted
            // from here.
            case R.id.btn_save:
                if (!clickable_2) {
                    return;
                }
                checkCarAuthInfo();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 123 is the request code used in checkCarAuthInfo; CarBrandActivity returns RESULT_OK
        // only after a successful upload, so a cancelled brand step leaves this screen open with
        // its photos in place.
        if (requestCode == 123 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // select still holds the slot from the last tap. The compressed image is copied into that
        // slot's shared file, which is the one CarBrandActivity later uploads; if the copy throws,
        // the error is only printed and Picasso shows whatever the file already holds.
        if (select == 1) {
            img_car1.setVisibility(View.VISIBLE);
            try {
                FileUtil.copyFileUsingFileStreams(new File(result.getImage().getCompressPath()), AppContext.mFile1);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Picasso.with(this).load(AppContext.mFile1).skipMemoryCache().fit().centerInside().into(img_car1);
        } else if (select == 2) {
            // Filling slot 2 completes the pair, so the add button is hidden. Slot 1 leaves it
            // visible so it can fill slot 2 next.
            img_car2.setVisibility(View.VISIBLE);
            img_uploadphotos1.setVisibility(View.GONE);
            try {
                FileUtil.copyFileUsingFileStreams(new File(result.getImage().getCompressPath()), AppContext.mFile2);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Picasso.with(this).load(AppContext.mFile2).skipMemoryCache().fit().centerInside().into(img_car2);
        } else if (select == 3) {
            img_car3.setVisibility(View.VISIBLE);
            try {
                FileUtil.copyFileUsingFileStreams(new File(result.getImage().getCompressPath()), AppContext.mFile3);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Picasso.with(this).load(AppContext.mFile3).skipMemoryCache().fit().centerInside().into(img_car3);
        } else if (select == 4) {
            img_car4.setVisibility(View.VISIBLE);
            img_uploadphotos2.setVisibility(View.GONE);
            try {
                FileUtil.copyFileUsingFileStreams(new File(result.getImage().getCompressPath()), AppContext.mFile4);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Picasso.with(this).load(AppContext.mFile4).skipMemoryCache().fit().centerInside().into(img_car4);
        }
    }

    private void checkCarAuthInfo() {
        // Each add button is hidden only after the second photo of its pair is picked, or is
        // hidden by setData, so these two checks require all four slots to be filled.
        if (img_uploadphotos1.getVisibility() == View.VISIBLE) {
            showLongToast(getString(R.string.text_need_two));
            return;
        }
        if (img_uploadphotos2.getVisibility() == View.VISIBLE) {
            showLongToast(getString(R.string.text_need_two));
            return;
        }
        // The plate must have at least 6 characters: "AB123" (5) is rejected, while "AB1234"
        // passes.
        if (et_input_car_number.getText().toString().length() < 6) {
            showLongToast(getString(R.string.text_need_car_number));
            return;
        }
        // The colour is rejected when StringUtils.isEmpty reports its text as empty.
        if (StringUtils.isEmpty(et_input_car_color.getText().toString())) {
            showLongToast(getString(R.string.text_need_car_color));
            return;
        }
        // The brand comes last: CarBrandActivity uploads the vehicle and answers request 123.
        startActivityForResult(new Intent(this, CarBrandActivity.class).putExtra("car_type", car_type)
                .putExtra("car_id", et_input_car_number.getText().toString())
                .putExtra("car_color", et_input_car_color.getText().toString()), 123);
    }

    private void uploadCarAuth() {
        MyMultipartEntity param = new MyMultipartEntity();
        param.addPart("driver_license_pic1", new FileBody(AppContext.mFile1));
        param.addPart("driver_license_pic2", new FileBody(AppContext.mFile2));
        param.addPart("car_license_pic1", new FileBody(AppContext.mFile3));
        param.addPart("car_license_pic2", new FileBody(AppContext.mFile4));
        param.addPart("car_type", car_type);
        param.addPart("car_id", et_input_car_number.getText().toString());
        param.addPart("car_color", et_input_car_color.getText().toString());
        showLoadingDialog(R.string.text_uploading, false);
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.send("https://api.example/index.php/api_member_account/uploadCarAuth", param, null, new OnHttpLoadListener() {
            @Override
            public void onFailure(String result) {
                showToast(R.string.toast_network_fail);
                closeLoadingDialog();
            }

            @Override
            public void onSuccess(String result) {
                closeLoadingDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 1) {
                        showToast(getString(R.string.text_upload_success));
                        AppContext.saveUserInfo(userInfo);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showToast(jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
