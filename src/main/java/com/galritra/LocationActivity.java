/*
 * Lets the user pick a point on a Google map, or shows a given point, and returns the chosen
 * coordinates as a MapInfo result. In pick mode it shows the best enabled provider's last known
 * fix, then requests updates; the first update stops them and goes through mHandler to move the
 * marker, while a long press stops updates and marks the pressed point. In show mode, "show" extra
 * 1, it marks the "lat" and "lng" extras. Every marked point passes through getAddress, which
 * stores mLatLng and a fresh mMapInfo and posts SHOW_ADDRESS so setMarker runs on the main thread.
 */
package com.galritra;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.galritra.entity.MapInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LocationActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Message codes for mHandler: SHOW_LOCATION carries a Location, SHOW_ADDRESS carries the
     * marker title.
     */
    private static final int SHOW_LOCATION = 1452;
    private static final int SHOW_ADDRESS = 1453;
    private MapInfo mMapInfo;
    private GoogleMap mMapView;
    private Button mOkBtn;
    private Button mBackBtn;
    private TextView mTitleTextView;
    private LocationManager mLocationManager;
    private String mProvider;
    private LatLng mLatLng;
    private Marker mMarker;
    private MarkerOptions mMarkerOptions;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * onDestroy unregisters the receiver only when this is set.
     */
    private boolean mIsRegisterReceiver = false;
    private List<String> mProviderList = new ArrayList<String>();
    /**
     * 1 means show mode; any other value means pick mode.
     */
    private int mShow = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(MainActivity.SWITCH_LANGUAGE_ACTION);
        // Registered before initComponent, so it stays registered even when initComponent returns
        // early; onDestroy unregisters it.
        registerReceiver(mReceiver, filter);
        mIsRegisterReceiver = true;
        initComponent();
    }

    @Override
    protected void onDestroy() {
        if (mIsRegisterReceiver) {
            unregisterReceiver(mReceiver);
        }
        // Stops location updates and the timer so neither keeps running after the activity is
        // destroyed.
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        super.onDestroy();
    }

    /**
     * 初始化控件
     */
    private void initComponent() {
        // 获取定位服务
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Without Play services it shows the library's error dialog and returns before any layout
        // is set.
        int isHaveGmsService = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (isHaveGmsService != ConnectionResult.SUCCESS) {
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(isHaveGmsService, this, 0);
            dialog.show();
            return;
        }

        // Outside show mode, with neither GPS nor network enabled it returns without a layout or a
        // location request.
        if (getIntent().getIntExtra("show", 0) != 1
                && !mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return;
        }
        setContentView(R.layout.location_layout);
        mTitleTextView = (TextView) findViewById(R.id.title);
        mBackBtn = (Button) findViewById(R.id.backbtn);
        mBackBtn.setOnClickListener(this);
        mOkBtn = (Button) findViewById(R.id.okbtn);
        mOkBtn.setOnClickListener(this);
        setUIValue();
        // The map comes from the SupportMapFragment declared in location_layout.
        mMapView = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        mMapView.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        mShow = getIntent().getIntExtra("show", 0);
        // Every marker's info window is built by WindowAdapter.
        mMapView.setInfoWindowAdapter(WindowAdapter);
        if (mShow == 1) {
            // Missing extras default to latitude and longitude 0.
            double lat = getIntent().getDoubleExtra("lat", 0);
            double lng = getIntent().getDoubleExtra("lng", 0);
            LatLng latLng = new LatLng(lat, lng);
            getAddress(latLng);
        } else {
            // A long press stops updates first, so a later fix cannot replace the user's chosen
            // point.
            mMapView.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {

                @Override
                public void onMapLongClick(LatLng latLng) {
                    disableMyLocation();
                    getAddress(latLng);
                }
            });
            getLocation();
        }
    }

    /**
     * 初始化定位信息
     */
    private Location getLocation() {
        // Picks the best enabled provider for fine accuracy at low power; when none qualifies it
        // falls back to the first of all providers, enabled or not.
        Location mLocation = null;
        Criteria criteria = new Criteria();
        // 设置查询条件
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        // 是否需要高程
        criteria.setAltitudeRequired(false);
        // 是否提供方位
        criteria.setBearingRequired(false);
        // 是否允许付费
        criteria.setCostAllowed(true);
        // 选择低功耗
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        // 获取最佳服务对象
        mProvider = mLocationManager.getBestProvider(criteria, true);
        mProviderList = mLocationManager.getAllProviders();
        // Cancels any earlier timer so only one runs at a time.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }

        // The task runs 20000 ms after scheduling and cancels its own timer; a fix arriving first
        // cancels the timer in onLocationChanged.
        final Timer timer = new Timer();
        mTimer = timer;
        mTimerTask = new TimerTask() {

            @Override
            public void run() {
                timer.cancel();
                timer.purge();
            }
        };

        mTimer.schedule(mTimerTask, 20000, 1000);
        if (mProvider != null) {
            // 获取Location
            mLocation = mLocationManager.getLastKnownLocation(mProvider);
            if (mLocation != null) {
                updateToNewLocation(mLocation);
            }

            // The last known fix is shown at once, and updates are still requested for a fresher
            // one.
            requestUpdate(mProvider);
        } else if (null != mProviderList && mProviderList.size() != 0) {
            // On the fallback path the last known fix is returned but not marked; only a later
            // update marks it.
            mLocation = mLocationManager.getLastKnownLocation(mProviderList.get(0));
            requestUpdate(mProviderList.get(0));
        }

        return mLocation;
    }

    /**
     * 设置定位更新的限定条件
     */
    private void requestUpdate(String provider) {
        if (mLocationManager != null) {
            try {
                // Updates at most every 500 ms with no minimum distance; an exception such as a
                // missing permission or an unknown provider is printed and no updates follow.
                mLocationManager.requestLocationUpdates(provider, 500, 0, mLocationListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置初始UI
     */
    private void setUIValue() {
        mBackBtn.setText(getString(R.string.back));
        mOkBtn.setText(getString(R.string.ok));
        mTitleTextView.setText(getString(R.string.chat));
    }

    /**
     * 释放定位服务的一些资源
     */
    public void disableMyLocation() {
        // Stops delivery to mLocationListener; called on long press.
        mLocationManager.removeUpdates(mLocationListener);
    }

    /**
     * 更新位置信息
     */
    private void updateToNewLocation(Location location) {
        // The local mLatLng shadows the field, which getAddress sets.
        double dLong = location.getLongitude();
        double dLat = location.getLatitude();
        LatLng mLatLng = new LatLng(dLat, dLong);
        getAddress(mLatLng);
    }

    /**
     * 设置地图标注
     */
    private void setMarker(LatLng latLng, String address) {
        // Clearing the map first keeps a single marker; the icon is centred on the point and the
        // camera animates to zoom 16.
        mMapView.clear();
        mMarkerOptions = new MarkerOptions();
        mMarkerOptions.position(latLng);
        mMarkerOptions.draggable(false);
        mMarkerOptions.visible(true);
        mMarkerOptions.anchor(0.5f, 0.5f);
        mMarkerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
        mMarkerOptions.title(address);
        mMarker = mMapView.addMarker(mMarkerOptions);
        mMarker.showInfoWindow();
        CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(16).build();
        mMapView.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * 记录当前选中的位置
     */
    private void getAddress(final LatLng latLng) {
        // The marker title is the address field of the new MapInfo, passed through SHOW_ADDRESS so
        // setMarker runs from the handler.
        mLatLng = latLng;
        mMapInfo = new MapInfo();
        mMapInfo.lat = latLng.latitude;
        mMapInfo.lng = latLng.longitude;
        mHandler.sendMessage(mHandler.obtainMessage(SHOW_ADDRESS, mMapInfo.address));
    }

    @Override
    public void onClick(View v) {
        // OK returns mMapInfo under "mapInfo" with RESULT_OK, and it is still null if no point was
        // marked; back finishes with Android's default result, RESULT_CANCELED.
        switch (v.getId()) {
            case R.id.okbtn:
                Intent intent = new Intent();
                intent.putExtra("mapInfo", mMapInfo);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case R.id.backbtn:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 定位监听器
     */
    private LocationListener mLocationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location location) {
            // A non-null fix cancels the 20-second timer and is passed to mHandler instead of
            // being drawn here.
            Log.e("Location", "onLocationChanged");
            if (location != null) {
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer.purge();
                    mTimer = null;
                }
                Message message = new Message();
                message.what = SHOW_LOCATION;
                message.obj = location;
                mHandler.sendMessage(message);
            }
        }
    };

    /**
     * Runs on the main thread; SHOW_LOCATION turns a fix into a point through updateToNewLocation,
     * SHOW_ADDRESS draws the marker at mLatLng.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_LOCATION:
                    // Removing updates here keeps later fixes from moving the marker after the
                    // first one.
                    if (mLocationManager != null && mLocationListener != null) {
                        mLocationManager.removeUpdates(mLocationListener);
                    }

                    Location location = (Location) msg.obj;
                    if (location != null) {
                        updateToNewLocation(location);
                    }
                    break;
                case SHOW_ADDRESS:
                    String address = (String) msg.obj;
                    setMarker(mLatLng, address);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 广播接收器--为了切换语言的，因地理位置相关的信息在切换语言时不会重新获取，所以在切换语言时重新设置UI
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the language-switch action is handled.
            if (intent != null && intent.getAction().equals(MainActivity.SWITCH_LANGUAGE_ACTION)) {
                // mTitleTextView is null when initComponent returned before setting the layout.
                if (mTitleTextView != null) {
                    setUIValue();
                }
                if (mMarker != null) {
                    // Showing the info window again rebuilds it through WindowAdapter, so the
                    // prompt uses the new language's string.
                    mMarker.showInfoWindow();
                }
            }
        }
    };

    /**
     * 自定义的地图覆盖物窗口适配器
     */
    private GoogleMap.InfoWindowAdapter WindowAdapter = new GoogleMap.InfoWindowAdapter() {

        @Override
        public View getInfoWindow(Marker marker) {
            // A new view is inflated on each call; its inner layout is set to 90% of screen width,
            // so a 1080-pixel screen gives 972.
            View view = getLayoutInflater().inflate(R.layout.address_overlay, null);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            TextView address = (TextView) view.findViewById(R.id.address);
            TextView prompt = (TextView) view.findViewById(R.id.prompt);
            LinearLayout child_layout = (LinearLayout) view.findViewById(R.id.childLayout);
            // 重新设置窗口的宽度为当前屏幕的90%
            child_layout.setLayoutParams(new LinearLayout.LayoutParams((int) (dm.widthPixels * 0.9), LinearLayout.LayoutParams.WRAP_CONTENT));
            prompt.setText("[" + getString(R.string.my_location_prompt) + "]");
            address.setText(marker.getTitle());
            return view;
        }

        @Override
        public View getInfoContents(Marker marker) {
            // Because getInfoWindow returns a view, the map uses it for the whole window and this
            // is not consulted.
            return null;
        }
    };

}
