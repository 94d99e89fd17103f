/*
 * Shared base for the app's screens. On creation it locks portrait orientation, registers the
 * screen with AppManager, reloads the cached UserInfo and connects a fused-location client.
 * Positions flow from onConnected and onLocationChanged through updateToNewLocation into the
 * static AppContext coordinates and an upload request. Lifecycle and permission callbacks are
 * forwarded to a lazily built TakePhoto proxy, so photo picking and cropping survive recreation.
 * It also holds view and toast helpers, a single spinner dialog, and login and quota requests that
 * store the server's member data in AppContext. A version check can chain into an APK download
 * dialog; its progress text and cancel button share the hDialogBuilder, txtProgress, bug and
 * updateListener fields.
 */
package club.dorletia.app.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import club.dorletia.app.AppContext;
import club.dorletia.app.AppManager;
import club.dorletia.app.GuideActivity;
import club.dorletia.app.R;
import club.dorletia.app.bean.UserInfo;
import club.dorletia.app.listener.OnLoginListener;
import club.dorletia.app.utils.DataManager;
import club.dorletia.app.utils.DialogUtil;
import club.dorletia.app.utils.HDialogBuilder;
import club.dorletia.app.utils.HttpUtil;
import club.dorletia.app.utils.InputMethodUtils;
import club.dorletia.app.utils.LogUtil;
import club.dorletia.app.utils.MD5Util;
import club.dorletia.app.utils.MyMultipartEntity;
import club.dorletia.app.utils.OnHttpLoadListener;
import club.dorletia.app.utils.PreferenceUtils;
import club.dorletia.app.utils.StringUtils;
import club.dorletia.app.utils.TDevice;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.permission.InvokeListener;
import com.jph.takephoto.permission.PermissionManager;
import com.jph.takephoto.permission.TakePhotoInvocationHandler;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import io.rong.imkit.RongIM;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 这个是基类Activity，每个Activity都继承这个基类
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener, TakePhoto.TakeResultListener, InvokeListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Holds at most one spinner: showLoadingDialog closes any showing one before creating the
     * next, and closeLoadingDialog nulls the field only when the dialog was still showing.
     */
    protected ProgressDialog loadingDialog;
    protected AppContext appContext;
    /**
     * Cached copy of the current user. It is reloaded from AppContext in onCreate, onResume and at
     * the start of login, and replaced by the member that login parses from the server.
     */
    protected UserInfo userInfo;

    //创建一个全局的Gson,可以转换所有class对象
    protected Gson gson;
    /**
     * Last position read from the fused API in onConnected or onActivityResult; onLocationChanged
     * does not write it.
     */
    Location myLocation;
    /**
     * Rebuilt on every getLocation call and passed by startLocation when it requests updates.
     */
    private LocationRequest locationRequest;
    /**
     * Built and connected once in getLocation, which onCreate calls, so later methods that use it
     * without a null check rely on onCreate having run.
     */
    private GoogleApiClient mGoogleApiClient;

    protected int mCount = 30;

    /**
     * Created on first use by getTakePhoto, so every caller shares the same instance and its
     * compression setting.
     */
    private TakePhoto takePhoto;
    /**
     * Kept only when invoke reports that a permission request is pending, so
     * onRequestPermissionsResult can replay the blocked TakePhoto call.
     */
    private InvokeParam invokeParam;
    /**
     * Download progress dialog created by the no-argument showLoadingDialog; the download failure
     * callback and the cancel button dismiss it.
     */
    HDialogBuilder hDialogBuilder;
    /**
     * Set by checkVersionUpdate. Each place that ends the update flow (no update, failure, cancel)
     * calls finish on it when it is non-null.
     */
    WelcomeActivity.UpdateListener updateListener;
    /**
     * Progress label inflated by the no-argument showLoadingDialog; it stays null until that runs,
     * and updateProgress writes into it.
     */
    TextView txtProgress;
    /**
     * "N" lets the user decline or cancel an update. checkVersionUpdate overwrites it from the
     * server's "bug" value, and any other value hides both cancel buttons.
     */
    String bug = "N";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // getTakePhoto creates the proxy here, before super, and lets it restore its pending
        // capture state from the bundle saved in onSaveInstanceState.
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Registers this screen on the app-wide stack; onDestroy removes it again through
        // finishActivity.
        AppManager.getAppManager().addActivity(this);//将这个Activity加入栈管理中
        appContext = (AppContext) getApplication();
        userInfo = AppContext.getUserInfo();
        // Complex-key serialization makes Gson write maps with non-string keys as arrays of
        // key/value pairs instead of using toString keys.
        gson = new GsonBuilder().enableComplexMapKeySerialization().create();

        // Builds the location client and request; the first position arrives later through
        // onConnected.
        getLocation();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Another screen may have saved a newer user to AppContext while this one was paused, so
        // the cached copy is refreshed on every return.
        userInfo = AppContext.getUserInfo();

    }

    /**
     * 初始化布局
     */
    protected void initView() {}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Lets TakePhoto store its pending state so a capture started before the process was
        // recreated can still complete.
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // TakePhoto gets every result first so gallery, camera and crop results reach takeSuccess,
        // takeFail or takeCancel.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        // Location resumes here whatever the request code, which covers the return from the
        // resolution screen started in onConnectionFailed. With neither location permission
        // nothing happens; with one and a connected client, the last known position is applied and
        // updates are requested.
        if (ActivityCompat.checkSelfPermission(AppContext.mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(AppContext.mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

        }else if(mGoogleApiClient != null && mGoogleApiClient.isConnected()){
            myLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (myLocation != null) {
                LogUtil.print("myLocation:"+myLocation);
                updateToNewLocation(myLocation);
            }
            startLocation();
        }
    }

    /**
     * 由id找控件，并通过强转转换成想要控件的类型
     *
     * @param resId
     * @return
     */
    protected <T extends View> T getViewById(int resId) {
        // Unchecked cast: returns null when the id is absent, and a wrong target type fails with
        // ClassCastException only where the result is used.
        return (T) findViewById(resId);
    }

    /**
     * 由id找到控件，并设置点击事件
     *
     * @param resId
     * @return
     */
    protected <T extends View> T getViewByIdToClick(int resId) {
        // The id must exist in the current layout; a missing view throws NullPointerException
        // here. Clicks go to onClick, which subclasses override.
        View v = findViewById(resId);
        v.setOnClickListener(this);
        return (T) v;
    }


    /**
     * Empty default; subclasses override it to handle the views registered by getViewByIdToClick.
     */
    @Override
    public void onClick(View view) {

    }

    /**
     * 通过id找到TextView对象，设置text属性
     *
     * @param resId
     * @param stringId
     */
    protected void setText(int resId, int stringId) {
        // Does nothing when the id is absent; a view that is not a TextView still fails the cast.
        TextView tv = getViewById(resId);
        if(tv != null) {
            tv.setText(stringId);
        }
    }

    /**
     * 通过id找到TextView对象，设置text属性
     *
     * @param resId
     * @param strings
     */
    protected void setText(int resId, String strings) {
        TextView tv = getViewById(resId);
        if(tv != null) {
            tv.setText(strings);
        }
    }

    /**
     * 设置背景图片
     *
     * @param resId
     * @param drawableId
     */
    protected void setSrc(int resId, int drawableId) {
        ImageView iv = getViewById(resId);
        if(iv!= null) {
            iv.setImageResource(drawableId);
        }
    }


    /**
     * 获取一个TextView的值
     *
     * @return
     */
    public String getEtContent(int etInputId) {
        // Returns the trimmed text, e.g. "  abc " gives "abc", or null when no view has that id.
        TextView view = getViewById(etInputId);
        String text = null;
        if(view!=null){
            text = view.getText().toString();
        }
        return text != null ? text.trim() : text;
    }

    /**
     * Same lookup as getEtContent but keeps leading and trailing spaces.
     */
    public String getTvContent(int etInputId) {
        TextView view = getViewById(etInputId);
        if(view!=null){

            return view.getText().toString();
        }
        return null;
    }

    /**
     * 获取一个Edittext的值
     *
     * @return
     */
    public String getEtContent(EditText editText) {
        // The view must not be null; the text is always trimmed.
        String text = editText.getText().toString();
        return text != null ? text.trim() : text;
    }

    /**
     * 获取一个TextView的值
     *
     * @return
     */
    public String getEtContent(TextView textView) {
        String text = textView.getText().toString();
        return text != null ? text.trim() : text;
    }

    public void setViewVisibile(int viewId) {
        // This and the following visibility and enabled helpers silently skip ids that are not in
        // the layout.
        View view = getViewById(viewId);
        if(view!= null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void setViewGone(int viewId) {
        View view = getViewById(viewId);
        if(view!= null) {
            view.setVisibility(View.GONE);
        }
    }

    public void setViewInVisibile(int viewId) {
        View view = getViewById(viewId);
        if(view!= null) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    public void setViewEnabled(int viewId, boolean enabled) {
        View view = getViewById(viewId);
        if(view!= null) {
            view.setEnabled(enabled);
        }
    }

    public int getResColor(int colorId) {
        return getResources().getColor(colorId);
    }

    /**
     * 设置TEXTVIEW颜色
     *
     * @param textViewId
     * @param colorId
     */
    public void setTextColor(int textViewId, int colorId) {
        // colorId is a color resource, resolved through getResColor before it is applied.
        TextView textView = getViewById(textViewId);
        if(textView!= null) {
            textView.setTextColor(getResColor(colorId));
        }
    }

    /**
     * 设置控件的背景
     *
     * @param viewId
     * @param drawableId
     */
    public void setBackgroundResource(int viewId, int drawableId) {
        View view = getViewById(viewId);
        if(view!= null) {
            view.setBackgroundResource(drawableId);
        }
    }

    /**
     * selected is unboxed when passed on, so a null Boolean throws NullPointerException.
     */
    public void setViewSelect(int viewId,Boolean selected){
        View view = getViewById(viewId);
        if(view != null)
            view.setSelected(selected);
    }

    @Override
    protected void onDestroy() {
        // Releases the client connected in getLocation, removes this screen from the AppManager
        // stack and hides the keyboard before the framework tears the window down.
        mGoogleApiClient.disconnect();
        AppManager.getAppManager().finishActivity(this);
        InputMethodUtils.closeSoftKeyboard(this);
        super.onDestroy();
    }

    /**
     * 处理首页back按钮
     *
     * @param v onClick按钮点击事件参数
     */
    public void onBack(View v) {
        // Three cases. On the profile-edit screen with a photo set, the screen just finishes. Any
        // other screen is handed to AppManager. On the profile-edit screen without a photo, a
        // dialog asks the user to complete the profile. The photo is only read on the profile-edit
        // screen because of the short-circuit.
        if(getClass().equals(UserInfoEditActivity.class) && !StringUtils.isEmpty(userInfo.getPhoto())){
            finish();
        }else if (!getClass().equals(UserInfoEditActivity.class)) {
            AppManager.getAppManager().finishActivity(this);
        }else{
            DialogUtil.showEditInfoDialog(BaseActivity.this,getString(R.string.text_need_complete), new DialogUtil.OnNoListener() {
                @Override
                public void onNo() {

                    // Declining logs out of the RongIM session, opens the login screen, finishes
                    // the stacked activities and then clears the stored user.
                    RongIM.getInstance().logout();//这里先将融云断开连接
                    openActivity(LoginActivity.class);
                    AppManager.getAppManager().finishAllActivity();
                    AppContext.clearUserInfo();
                }
            });
        }
    }

    public void onHelp(View v) {
        openActivity(GuideActivity.class);
    }


    /**
     * 打开Activity
     *
     * @param clazz 目的Activity class
     */
    protected void openActivity(Class<?> clazz) {
        // Passes a null bundle, so no extras are attached and request code 10000 is used.
        this.openActivity(clazz, null);
    }

    /**
     * 带参数打开Activity
     *
     * @param clazz  目的Activity class
     * @param bundle 跳转所携带的信息
     */
    protected void openActivity(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Every screen opened this way uses request code 10000, so results come back through
        // onActivityResult, where TakePhoto and the location check also run.
        startActivityForResult(intent, 10000);
    }

    protected void openActivity(Class<?> clazz, int requestCode) {//给这个跳转传一个int返回值类型
        Intent intent = new Intent(this, clazz);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 判断当前网络是否可用
     *
     * @return
     */
    protected boolean isNetworkConnected() {

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null with no active network. A connecting network counts as
        // available, so a true result does not guarantee that a request will succeed.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return (info != null && info.isConnectedOrConnecting());
    }

    /**
     * 弹短时间提示
     *
     * @param msg
     */
    protected void showToast(String msg) {
        Toast toast = Toast.makeText(this,msg ,Toast.LENGTH_SHORT);
        toast.show();
    }
    /**
     * 弹短时间提示
     *
     * @param msgId
     */
    protected void showToast(int msgId) {
        Toast toast = Toast.makeText(this, msgId, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * 弹长时间提示
     *
     * @param msg
     */
    protected void showLongToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * 弹长时间提示
     *
     * @param msgId
     */
    protected void showLongToast(int msgId) {
        Toast toast = Toast.makeText(this, msgId, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * 显示Loading提示
     *
     * @param msgId 提示信息资源id
     * @param cancelable 是否可取消
     */
    protected ProgressDialog showLoadingDialog(int msgId, boolean cancelable) {
        return showLoadingDialog(getString(msgId), cancelable, null);
    }

    /**
     * 显示Loading提示
     *
     * @param msg 提示信息
     * @param cancelable 是否可取消
     */
    protected ProgressDialog showLoadingDialog(String msg, boolean cancelable) {
        return showLoadingDialog(msg, cancelable, null);
    }

    /**
     * 显示Loading提示
     *
     * @param msg 提示信息
     * @param cancelable 是否可取消
     * @param listener 关闭监听器
     */
    protected ProgressDialog showLoadingDialog(String msg, boolean cancelable, DialogInterface.OnDismissListener listener) {
        // Closing first keeps a second spinner from stacking over the first; the dismiss listener
        // is attached after show.
        closeLoadingDialog();
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setMessage(msg);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.show();
        if (listener != null) {
            loadingDialog.setOnDismissListener(listener);
        }
        return loadingDialog;
    }

    /**
     * 关闭Loading提示
     */
    protected void closeLoadingDialog() {
        // A dialog already dismissed by the user keeps its reference until the next
        // showLoadingDialog replaces it.
        if(loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void getLocation(){

        // The client is created and connected only on the first call; later calls only rebuild the
        // request.
        if(mGoogleApiClient == null){
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            mGoogleApiClient.connect();//这个不能每次都connect，只可以connect一次
        }

        // Asks for updates about every 5000 ms but accepts them as often as every 2000 ms.
        locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(5000)
                .setFastestInterval(2000);

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

    }

    public void showSetPicDialog(final boolean isCrop,final boolean isWithOwnCrop) {
        final CharSequence[] items = {getString(R.string.text_album), getString(R.string.text_camera)};
        // Square 1:1 crop written into AppContext.mCropFile; item 0 picks from the album and item
        // 1 from the camera.
        final CropOptions cropOptions = new CropOptions.Builder().setAspectX(1).setAspectY(1).setWithOwnCrop(false).create();
        AlertDialog dlg = new AlertDialog.Builder(this).setTitle(getString(R.string.title_upload_headphoto)).setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if(item == 0){
                    getTakePhoto().onPickFromGalleryWithCrop(Uri.fromFile(AppContext.mCropFile),cropOptions);
                }else if(item == 1){
                    getTakePhoto().onPickFromCaptureWithCrop(Uri.fromFile(AppContext.mCropFile), cropOptions);
                }

            }

        }).create();
        dlg.show();
        // Attached after show; any keyboard left open by the calling screen is closed when the
        // chooser goes away.
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                //取消键盘
                InputMethodUtils.closeSoftKeyboard(BaseActivity.this);
            }
        });
    }

    public void showSetPicDialog(final boolean isCrop, String title,final File img) {
        final CharSequence[] items = {getString(R.string.text_album), getString(R.string.text_camera)};
        // Crops to 4:3 into the caller's file; without isCrop the album pick ignores img and the
        // camera writes straight into it.
        final CropOptions cropOptions = new CropOptions.Builder().setAspectX(4).setAspectY(3).setWithOwnCrop(false).create();
        final TakePhoto takePhoto = getTakePhoto();
        // 300*1024 = 307200 bytes. Compression is enabled on the shared proxy, so it stays on for
        // later picks from this screen, including the square variant.
        CompressConfig compressConfig = new CompressConfig.Builder().setMaxSize(300*1024).create();
        takePhoto.onEnableCompress(compressConfig,true);
        AlertDialog dlg = new AlertDialog.Builder(this).setTitle(title).setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if(item == 0){
                    if(isCrop) {
                        takePhoto.onPickFromGalleryWithCrop(Uri.fromFile(img), cropOptions);
                    }else{
                        takePhoto.onPickFromGallery();
                    }

                }else if(item == 1){
                    if(isCrop) {
                        takePhoto.onPickFromCaptureWithCrop(Uri.fromFile(img), cropOptions);
                    }else{
                        takePhoto.onPickFromCapture(Uri.fromFile(img));
                    }
                }

            }

        }).create();
        dlg.show();
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                //取消键盘
                InputMethodUtils.closeSoftKeyboard(BaseActivity.this);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionManager turns the raw results into a type and replays the TakePhoto call saved
        // in invoke when it was waiting.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
        // The request code is not checked: updates start whenever exactly one permission, fine
        // location, comes back granted, which matches the single-permission request made in
        // startLocation.
        if (permissions.length == 1 && android.Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0]) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocation();
        }
    }

    public TakePhoto getTakePhoto() {
        if(takePhoto == null){
            // The invocation handler wraps TakePhotoImpl so each TakePhoto call first goes through
            // invoke for a permission check.
            takePhoto = (TakePhoto) (TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this)));
        }
        return takePhoto;
    }

    @Override
    public void takeSuccess(TResult result) {
        // Default handlers only log; screens that need the image override these callbacks.
        LogUtil.print("takeSuccess："+result.getImage().getOriginalPath());
    }

    @Override
    public void takeFail(TResult result, String msg) {
        LogUtil.print("takeFail:" + msg);
    }

    @Override
    public void takeCancel() {
        LogUtil.print(getResources().getString(R.string.msg_operation_canceled));
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // WAIT means permissions were requested and the call is on hold, so its parameters are
        // kept until the user answers; other types go straight back to the proxy.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if(PermissionManager.TPermissionType.WAIT.equals(type)){
            this.invokeParam = invokeParam;
        }
        return type;
    }

    /**
     * The body starts from cached profile fields. With isWX and a stored wx_id it sends that id.
     * With isWX and no wx_id it sends the saved mobile and password as identity SYS. When no
     * mobile is saved, it opens the login screen and finishes without a request. With isWX false
     * it sends the text "false" as wx_id.
     */
    protected void login(boolean isWX,OnLoginListener onLoginListener) {
        MyMultipartEntity params = new MyMultipartEntity();
        userInfo = AppContext.getUserInfo();
        String mobile = null;
        String pass = null;
        params.addPart("identity", "WX");//身份SYS:登录模式 FB:fb登录 WX:微信登录
        params.addPart("country", userInfo.getCountry());
        params.addPart("city", userInfo.getCity());//所在城市
        params.addPart("nickname", userInfo.getNickname());
        params.addPart("photo", userInfo.getPhoto());
        params.addPart("gender",userInfo.getGender());

        params.addPart("identity", "FB");//身份SYS:登录模式 FB:fb登录 WX:微信登录
        params.addPart("nickname", userInfo.getNickname());

        String msg = null;
        if(isWX){
            if(userInfo != null &&
                    !StringUtils.isEmpty(userInfo.getWx_id())) {
                params.addPart("wx_id", userInfo.getWx_id());
                // The signature s is the first 8 characters of MD5Util.encode of the id joined
                // with the sign constant.
                params.addPart("s", MD5Util.encode(userInfo.getWx_id() + "YOUR_SIGN_SALT").substring(0, 8));
            }else{
                mobile = PreferenceUtils.getString("mobile");
                pass = PreferenceUtils.getString("pass");
                if(StringUtils.isEmpty(mobile)){
                    openActivity(LoginActivity.class);
                    finish();
                    return;
                }
                params.addPart("identity", "SYS");
                params.addPart("mobile", mobile);
                params.addPart("pass", pass);
                // For the password path the signature covers mobile, sign constant and password,
                // in that order.
                params.addPart("s", MD5Util.encode(mobile + "YOUR_SIGN_SALT" + pass).substring(0, 8));
                // msg stays null except on the login screen, so only there does HttpUtil.send
                // receive a loading text.
                if(getClass().equals(LoginActivity.class)) {
                    msg = getString(R.string.text_login_loading);
                }
            }

        }else{
            // "" + isWX is always "false" in this branch, so both wx_id and the signature input
            // are built from that text.
            params.addPart("wx_id", "" + isWX);
            params.addPart("s", MD5Util.encode(isWX+"YOUR_SIGN_SALT").substring(0,8));
        }
        params.addPart("imei", TDevice.getIMEI());
        params.addPart("os", "android");
        // Sends the last coordinates stored in AppContext by updateToNewLocation.
        params.addPart("long",""+AppContext.lon);
        params.addPart("lat",""+AppContext.lat);
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.send("https://app.sample-host.example/index.php/api_member_account/login", params, msg, new OnHttpLoadListener() {
            @Override
            public void onStart() {
                super.onStart();
                if(onLoginListener != null) {
                    onLoginListener.onStart();
                }
            }

            @Override
            public void onSuccess(String t) {
                try {

                    JSONObject result = new JSONObject(t);
                    // Code 1 means success: data.member is parsed into UserInfo, replaces the
                    // cached and stored user, and only then notifies the listener. Any other code
                    // shows the server's msg. A parse exception is printed and the listener gets
                    // no onSuccess.
                    if(result.getInt("code") == 1) {
                        userInfo = gson.fromJson(result.getJSONObject("data").getString("member"), UserInfo.class);
                        // A "Y" is stored as a preference; nothing here resets it for later
                        // responses.
                        if ("Y".equals(userInfo.getShow_reward())) {
                            PreferenceUtils.setString("show_reward","Y");
                        }
                        AppContext.saveUserInfo(userInfo);
                        if(onLoginListener != null) {
                            onLoginListener.onSuccess();
                        }
                    }else{

                        showToast(result.getString("msg"));
                        if(getClass().equals(MainActivity.class)) {
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onFailure(String message) {
                // The listener is not told about the failure; only onStart, onSuccess and
                // onFinished are forwarded to it.
                showToast(R.string.toast_network_fail);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                if(onLoginListener != null) {
                    onLoginListener.onFinished();
                }
            }
        });
    }

    /**
     * Sends an empty body. On code 1 it copies the viewing quotas, pickup point and VIP fields
     * onto the cached user and saves it; all other fields stay untouched. The cached userInfo must
     * already be non-null.
     */
    public void getMyPower(){
        MyMultipartEntity params = new MyMultipartEntity();
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.send("https://app.sample-host.example/index.php/api_me/getMyPower", params, null, new OnHttpLoadListener() {

            @Override
            public void onSuccess(String t) {
                try {

                    JSONObject result = new JSONObject(t);
                    if(result.getInt("code") == 1) {
                        UserInfo  data = gson.fromJson(result.getString("data"), UserInfo.class);
                        userInfo.setLook_picture(data.getLook_picture());
                        userInfo.setLook_info(data.getLook_info());
                        userInfo.setLook_video(data.getLook_video());
                        userInfo.setActive_show(data.getActive_show());
                        userInfo.setLook_picture_total(data.getLook_picture_total());
                        userInfo.setLook_info_total(data.getLook_info_total());
                        userInfo.setLook_video_total(data.getLook_video_total());
                        userInfo.setActive_show_total(data.getActive_show_total());
                        userInfo.setPickup_point(data.getPickup_point());
                        userInfo.setVip(data.getVip());
                        userInfo.setVip_type(data.getVip_type());
                        userInfo.setVip_end_time(data.getVip_end_time());
                        userInfo.setVip_1_end_time_save(data.getVip_1_end_time_save());
                        userInfo.setVip_2_end_time_save(data.getVip_2_end_time_save());
                        AppContext.saveUserInfo(userInfo);
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onFailure(String message) {
            }

        });
    }

    /**
     * Without a listener a blank non-cancelable spinner covers the check, and onFinished closes
     * it. The server gets this build's version name and is_continental "N".
     */
    protected void checkVersionUpdate(final WelcomeActivity.UpdateListener updateListener){

        this.updateListener = updateListener;
        if(updateListener==null)
            showLoadingDialog("",false);
        MyMultipartEntity params = new MyMultipartEntity();
        params.addPart("version",TDevice.getVersionName(BaseActivity.this));
        params.addPart("is_continental","N");
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.send("https://app.sample-host.example/index.php/api_me/checkVersionUpdate", params, null, new OnHttpLoadListener() {
            @Override
            public void onSuccess(String t) {
                try {
                    JSONObject result = new JSONObject(t);
                    String code = result.getString("code");
                    // Code "3" means an update exists: the server's bug flag decides whether it
                    // can be skipped. Code "2" means none, and the listener is finished one second
                    // later on the Timer's background thread. Other codes only close the spinner.
                    if(code.equals("3")) {
                        bug = result.getString("bug");
                        PreferenceUtils.setBoolean("update",true);
                        downloadDialog();
                    }else if(code.equals("2")){
                        if(updateListener != null) {
                            Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    updateListener.finish();
                                }
                            }, 1000);
                        }
                        PreferenceUtils.setBoolean("update",false);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors reuse onFailure, so the listener is still finished after the
                    // same one-second delay.
                    onFailure(e.getMessage());
                }
            }

            @Override
            public void onFailure(String message) {
                if(updateListener != null) {
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            updateListener.finish();
                        }
                    }, 1000);
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                closeLoadingDialog();

            }
        });
    }

    /**
     * Non-cancelable prompt. The update button downloads the APK with a progress dialog, and the
     * cancel button is added only when bug is "N". For example, with bug "Y" the user can only
     * update.
     */
    @TargetApi(17)
    public void downloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_new_version)).setMessage(R.string.dialog_update).setPositiveButton(getString(R.string.btn_update),new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // The file is named after the app_name string plus ".apk" and placed under
                // AppContext.path.
                final String saveFile = getString(R.string.app_name)+".apk";
                final String fileName = AppContext.path+saveFile;

                showLoadingDialog();
                HttpUtils http = new HttpUtils();
                boolean isCancel = false;
                // The handle is stored in AppContext.httphandler so the progress dialog's cancel
                // button can stop this transfer.
                AppContext.httphandler = http.download("https://app.sample-host.example/files/apk/sample.apk",
                        fileName,
                        false,
                        isCancel,
                        new RequestCallBack<File>() {

                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onLoading(long total, long current,
                                                  boolean isUploading) {
                                // Each progress callback rewrites the label with the formatted
                                // downloaded and total sizes.
                                updateProgress(current,total);
                            }

                            @Override
                            public void onSuccess(ResponseInfo<File> responseInfo) {
                                //安装APK
                                File file = responseInfo.result;
                                // Opens the downloaded file with the package-archive MIME type so
                                // the system installer handles it, with read access granted on the
                                // Uri.
                                Uri apkUri = Uri.fromFile(file);
                                Intent install = new Intent(Intent.ACTION_VIEW);

                                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                                startActivity(install);
                            }


                            @Override
                            public void onFailure(HttpException error, String msg) {
                                // Closes the progress dialog and ends the update flow so the
                                // waiting screen can continue.
                                showToast(getString(R.string.toast_network_fail));
                                hDialogBuilder.dismiss();
                                if(updateListener!=null)
                                    updateListener.finish();
                            }

                            @Override
                            public void onCancelled() {
                            }
                        });
            }
        });
        if(bug.equals("N")) {
            builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    if(updateListener != null)
                        updateListener.finish();
                    dialog.dismiss();
                }
            });
        }
        // Back presses do not close the prompt; only its buttons do.
        builder.setCancelable(false);
        builder.create().show();
    }

    protected void updateProgress(long current,long total) {

        // The localized downloading text is followed by "(current/total)", each size formatted by
        // DataManager.getFormatSize. This needs txtProgress from the no-argument
        // showLoadingDialog.
        txtProgress.setText(String.format(getString(R.string.text_downloading)+"(%s/%s)",
                DataManager.getFormatSize(current),
                DataManager.getFormatSize(total)));
    }

    protected void showLoadingDialog() {
        // Unlike the spinner overloads, this builds the custom download dialog and the label that
        // updateProgress writes to.
        txtProgress = (TextView) View.inflate(this, R.layout.layout_hd_dialog_custom_tv,null);
        hDialogBuilder = new HDialogBuilder(this);
        hDialogBuilder.cancelable(false);
        hDialogBuilder.outsideCancelable(false);
        hDialogBuilder.setCustomView(txtProgress).title(getString(R.string.text_new_version));
        // The cancel button exists only when the update is optional; it finishes the listener,
        // stops the stored download handle and closes the dialog.
        if(bug.equals("N"))
            hDialogBuilder.nBtnText(getString(R.string.btn_cancel)).nBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(updateListener != null)
                        updateListener.finish();
                    AppContext.httphandler.cancel();
                    hDialogBuilder.dismiss();
                }
            });
        hDialogBuilder.show();

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        LogUtil.print("myLocation: onConnected");
        // With neither location permission it stops here. startLocation is then not called, so no
        // permission prompt comes from this path.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The last known position, if any, is applied at once before periodic updates start.
        myLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (myLocation != null) {
            LogUtil.print("myLocation:"+myLocation);
            updateToNewLocation(myLocation);
        }
        startLocation();
    }

    /**
     * 保存新的经纬度并上传到服务器
     *
     */
    private void updateToNewLocation(Location location) {
        // Uploads only when the position differs from the stored one. The comparison is exact on
        // doubles, so any change in the last digit triggers a request, while a repeated identical
        // reading sends nothing.
        if (location != null
                && (AppContext.lat != location.getLatitude()
                || AppContext.lon != location.getLongitude())) {
            AppContext.lat = location.getLatitude();
            AppContext.lon = location.getLongitude();
            updateLocation();
        }
    }
    public void startLocation() {
        // Requests made before the client connects are dropped; onConnected calls this again once
        // the connection is up.
        if(!mGoogleApiClient.isConnected()) {
            return;
        }
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Only fine location is requested, with code 1; onRequestPermissionsResult calls
            // startLocation again once it is granted.
            ActivityCompat.requestPermissions( this, new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION }, 1);
            return;
        }
        // Results arrive in onLocationChanged because this screen is the listener.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);
    }
    /**
     * Sends the AppContext coordinates and ignores both success and failure responses.
     */
    public void updateLocation(){
        MyMultipartEntity params = new MyMultipartEntity();
        params.addPart("long",""+AppContext.lon);
        params.addPart("lat",""+AppContext.lat);

        HttpUtil httpUtil = new HttpUtil();
        httpUtil.send("https://app.sample-host.example/index.php/api_mission/updateLocation", params, null, new OnHttpLoadListener() {
            @Override
            public void onSuccess(String t) {
            }

            @Override
            public void onFailure(String message) {
            }
        });
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        LogUtil.print("myLocation: onConnectionFailed");
        // When Play services can resolve the problem, it starts its resolution screen with code
        // 9000, and the result returns through onActivityResult, which retries location. Without a
        // resolution nothing else happens.
        if (connectionResult.hasResolution()) {
            try {
                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult( this, 9000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Every periodic reading goes through the same change check and upload as the first one.
        updateToNewLocation(location);

    }
}
