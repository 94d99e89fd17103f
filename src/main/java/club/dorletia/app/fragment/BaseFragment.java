/*
 * Base for the app's fragments: on activity creation it caches the application object, the host
 * activity as mContext and a Gson instance, then starts fused location tracking that keeps
 * AppContext.lat and AppContext.lon current. Location runs as a chain of callbacks: location()
 * builds and connects a GoogleApiClient, onConnected checks permission, stores the last known fix
 * and calls startLocation, which subscribes this fragment so each onLocationChanged writes new
 * coordinates. The remaining helpers give subclasses view lookup through the activity, guarded
 * setters and toasts, a loading dialog, activity launching, and an album-or-camera picker whose
 * results arrive through the setTImages hook.
 */
package club.dorletia.app.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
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
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import club.dorletia.app.AppContext;
import club.dorletia.app.R;
import club.dorletia.app.bean.UserInfo;
import club.dorletia.app.utils.InputMethodUtils;
import club.dorletia.app.utils.LogUtil;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jph.takephoto.app.TakePhotoFragment;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener, Play services connection callbacks and location listener, so
 * subclasses only override onClick and location updates always arrive at this instance.
 */
public class BaseFragment extends TakePhotoFragment implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    protected Gson gson;
    /**
     * AppContext
     */
    protected AppContext appContext;
    /**
     * 应用上下文 Context
     */
    protected Context mContext;

    /**
     * 加载框
     */
    protected ProgressDialog loadingDialog;
    /*
    获取定位信息
     */
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest locationRequest;
    /**
     * Set only in onConnected, from the last fix the fused provider has cached.
     */
    Location myLocation;

    /**
     * Page size that subclasses send as "numbers"; in DriverFragment a page shorter than this ends
     * the refresh animation at once.
     */
    protected int mCount = 30;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.print("onActivityCreated " + this.toString());
        // Order matters: mContext must be set before getLocation, because location() builds the
        // client and reads the LocationManager from it.
        appContext = (AppContext) getActivity().getApplication();
        mContext = getActivity();
        // Complex map key serialization writes maps with object keys as arrays of key-value pairs
        // instead of using each key's toString().
        gson = new GsonBuilder().enableComplexMapKeySerialization().create();
        getLocation();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume so a subclass sees user changes made while another screen was in
        // front.
        userInfo = AppContext.getUserInfo();
    }

    @Override
    public void onDestroy() {
        // The client, made in onActivityCreated, ends with its location updates.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    protected void initView() {
    }


    @SuppressWarnings("unchecked")
    protected <T extends View> T getViewById(int id) {
        // Searches the whole activity, not just this fragment's view, so it only finds views once
        // the fragment is attached; it returns null for an unknown id, and a wrong T fails at the
        // caller with ClassCastException.
        return (T) getActivity().findViewById(id);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T getViewByIdToClick(int id) {
        // Unlike the setters below there is no null check, so the id must exist in the activity or
        // this throws NullPointerException.
        T t = (T) getActivity().findViewById(id);
        //设置点击事件
        t.setOnClickListener(this);
        return t;
    }

    @Override
    public void onClick(View v) {
    }

    protected void setText(int id, String text) {
        // Concatenating with "" makes a null text show as the string "null" rather than passing
        // null to the view.
        this.<TextView>getViewById(id).setText("" + text);
    }

    protected void setText(int id, int resid) {
        this.<TextView>getViewById(id).setText(resid);
    }

    /**
     * Returns the trimmed text, e.g. "  abc " gives "abc", or null when the activity has no view
     * with this id.
     */
    public String getEtContent(int viewId) {
        String content = null;
        EditText et = (EditText) getViewById(viewId);
        if (et != null) {
            content = et.getText().toString();
        }
        return content != null ? content.trim() : content;
    }

    public String getEtContent(EditText et) {
        String content = null;
        content = et.getText().toString();
        return content != null ? content.trim() : content;
    }

    public String getEtContent(TextView et) {
        String content = null;
        content = et.getText().toString();
        return content != null ? content.trim() : content;
    }

    /**
     * This and the setters below do nothing when the id is not found.
     */
    public void setViewVisibile(int viewId) {
        View view = getViewById(viewId);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void setViewGone(int viewId) {
        View view = getViewById(viewId);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public void setViewInVisibile(int viewId) {
        View view = getViewById(viewId);
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    public void setViewEnabled(int viewId, boolean isEnabled) {
        View view = getViewById(viewId);
        if (view != null) {
            view.setEnabled(isEnabled);
        }
    }

    public void setBackgroundResource(int viewId, int drawable) {
        View view = getViewById(viewId);
        if (view != null) {
            view.setBackgroundResource(drawable);
        }
    }

    protected void setSrc(int viewId, int resId) {
        ImageView imageView = getViewById(viewId);
        if (imageView != null) {
            imageView.setImageResource(resId);
        }
    }

    protected boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as connected; no active network at all gives
        // null and therefore false.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    protected void showToast(String msg) {
        // getActivity() is null once the fragment is detached, and a finishing activity should not
        // show toasts, so both cases skip the toast.
        if (getActivity() != null && !getActivity().isFinishing()) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    protected void showToast(int resId) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
        }
    }

    protected void showLongToast(String msg) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
        }
    }

    protected void showLongToast(int resId) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            Toast.makeText(getActivity(), resId, Toast.LENGTH_LONG).show();
        }
    }

    protected void showLoadingDialog(int resId, boolean cancelable) {
        showLoadingDialog(getResources().getString(resId), cancelable);
    }

    protected void showLoadingDialog(String msg, boolean cancelable) {
        // Each call builds a fresh dialog and replaces the field, so closeLoadingDialog only
        // reaches the dialog shown most recently.
        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setMessage(msg);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.show();
    }

    protected void closeLoadingDialog() {
        // The reference is cleared only when the dialog was still showing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    protected void showPromptDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("提示");
        builder.setMessage(msg);
        // A null listener means the button just dismisses the dialog.
        builder.setPositiveButton("确定", null);
        builder.create().show();
    }

    protected void showPromptDialog(int resId) {
        showPromptDialog(getResources().getString(resId));
    }

    protected void openActivity(Class<?> cls) {
        openActivity(cls, null);
    }

    protected void openActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(getActivity(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Started from the fragment with request code 100, so the result comes back to this
        // fragment's onActivityResult.
        startActivityForResult(intent,100);
    }

    protected void openActivity(Class<?> cls, int code) {
        Intent intent = new Intent(getActivity(), cls);
        // Started through the host activity, so the result goes to the activity's onActivityResult
        // with the given code, not to this fragment.
        getActivity().startActivityForResult(intent, code);
    }

    //获取定位信息
    public void getLocation() {
        location();
    }

//上传/拍摄图片 *******************************************************开始**********************************************************************************************************************************************************************************************************************************************************************************************************************************************
    protected UserInfo userInfo;
    /**
     * Hook for picked images: the base version ignores them and subclasses override it.
     */
    protected void setTImages(List<TImage> image) {
        return;
    }
    public void showSetPicDialog(boolean isCrop,boolean select) {

        String[] items = new String[]{getString(R.string.text_album), getString(R.string.text_camera)};
        // Square crop, aspect 1:1, with the library's own crop tool turned off.
        CropOptions cropOptions = new CropOptions.Builder().setAspectX(1).setAspectY(1).setWithOwnCrop(false).create();
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.title_upload_headphoto)).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index into items: 0 is the album, 1 the camera; both write to
                // AppContext.mCropFile, so a later pick overwrites the earlier file.
                if (which==0){
                    getTakePhoto().onPickFromGalleryWithCrop(Uri.fromFile(AppContext.mCropFile), cropOptions);
                }else if (which==1){
                    getTakePhoto().onPickFromCaptureWithCrop(Uri.fromFile(AppContext.mCropFile), cropOptions);
                }

            }
        }).create();
        alertDialog.show();
        // Attached after show(), which still works because dismissal comes later; it closes the
        // soft keyboard whether the user picked an item or cancelled.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                InputMethodUtils.closeSoftKeyboard(getActivity());
            }
        });
    }

    /**
     * takeSuccess forwards images only when this is 2; at the default 1 results are only logged
     * unless a subclass in this package changes it.
     */
    int take_type=1;
    @Override
    public void takeSuccess(TResult result) {
        LogUtil.print("takeSuccess："+result.getImages().size());
        if (take_type==2){
            if (result.getImages().size()>0) {
                // Replaces the previous selection instead of appending; an empty result leaves the
                // previous list untouched.
                tImages.clear();
                tImages.addAll(result.getImages());
                setTImages(tImages);
            }
        }

    }

    /**
     * The same list object is reused for every pick and handed to setTImages by reference, so a
     * subclass that keeps it sees later picks too.
     */
    List<TImage> tImages = new ArrayList<>();
//上传/拍摄图片 *******************************************************结束**********************************************************************************************************************************************************************************************************************************************************************************************************************************************

    /*
    实时定位 *******************************************************************************************************************************************************************************************************************************************************************
     */
    private void location() {

        // The client is created once per fragment, so repeated calls reuse it without
        // reconnecting; connect() returns at once and the outcome arrives in onConnected or
        // onConnectionFailed.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            mGoogleApiClient.connect();
        }

        // Updates every 5000 ms, never faster than 2000 ms, at high accuracy; rebuilt on each
        // call, and startLocation uses whichever request is current.
        locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(1000 * 5)
                .setFastestInterval(1000 * 2);

        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

        locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        // With neither fine nor coarse location granted, nothing is read and no updates start; no
        // permission is requested on this path.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        } else {
            // getLastLocation can return null when no fix is cached; the shared coordinates then
            // stay as they were until the first update.
            myLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (myLocation != null) {
                LogUtil.print("myLocation:" + myLocation);
                updateToNewLocation(myLocation);
            }
            startLocation();
        }
    }

    private void updateToNewLocation(Location location) {
        if (location != null) {
            // Static fields on AppContext, so every screen reads the same latest position; a null
            // location leaves them unchanged.
            AppContext.lat = location.getLatitude();
            AppContext.lon = location.getLongitude();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    public void startLocation() {
        // Does nothing while the client is not connected.
        if (mGoogleApiClient.isConnected()) {
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Asks for fine location with request code 1 and returns without subscribing;
                // updates only start on a later call once permission is granted.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        1);
                return;
            }
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient,
                    locationRequest,
                    this
            );
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Only failures with a resolution launch it, using request code 9000; others are ignored.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(getActivity(), 9000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onLocationChanged(Location location) {
        updateToNewLocation(location);
    }

    /*
    实时定位 *******************************************************************************************************************************************************************************************************************************************************************
     */
    private void handleResult(int requestCode, int resultCode, Intent data) {

    }


}
