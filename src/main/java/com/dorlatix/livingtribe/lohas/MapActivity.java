/*
 * Shows a Baidu map and marks the address passed in the "location" extra. onCreate centres the map
 * on a fixed point and starts a forward geocode limited to a fixed city. onGetGeoCodeResult either
 * adds a marker and recentres on the result, or retries with a fresh GeoCoder. The activity's
 * resume, pause and destroy calls are passed on to the MapView.
 */
package com.dorlatix.livingtribe.lohas;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.dorlatix.livingtribe.R;

public class MapActivity extends Activity implements OnGetGeoCoderResultListener {

    private MapView mMapView = null;
    private BaiduMap mBaiduMap = null;
    private GeoCoder mSearch = null;
    private String location;
    /**
     * Starting centre, shown until a geocode succeeds.
     */
    private LatLng mCenter = new LatLng(22.538680, 114.031729);
    /**
     * Retries made so far, compared with 5 in onGetGeoCodeResult.
     */
    private int number = 0;

    /**
     * 初始化地图
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        Bundle extra = getIntent().getExtras();
        // The intent must carry extras, and "location" holds the address text sent to the
        // geocoder.
        location = extra.getString("location");
        mMapView = (MapView) findViewById(R.id.activity_bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(mCenter));
        loadlocation();
    }


    /**
     * 搜索地址
     */
    private void loadlocation() {
        // A fresh GeoCoder is made for every attempt. The old one is destroyed before a retry and
        // after success, and the last one in onDestroy, so none answers onto a destroyed map.
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
        // The search is limited to the hard-coded city, so an address elsewhere may not resolve.
        GeoCodeOption geoCodeOption = new GeoCodeOption().city("深圳").address(location);
        mSearch.geocode(geoCodeOption);
    }


    /**
     * 百度地图的生命周期方法
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        mSearch.destroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
        if (geoCodeResult == null || geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            // Counting from 0, a failure while number is 0 to 4 triggers a retry, so the sixth
            // failure shows the toast and no further request is sent.
            if(number==5){
                //详情地址为空或者地址不存在
                Toast toast = Toast.makeText(this, "位置获取失败，请退出重试！", Toast.LENGTH_LONG);
                toast.show();
            }else{
                mSearch.destroy();
                loadlocation();
                number ++;
            }

        } else {
            LatLng latLng = geoCodeResult.getLocation();
            Log.e("latLng", latLng + "");
            OverlayOptions option = new MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_location));
            // Places the marker at the geocoded point, then centres the map on it.
            mBaiduMap.addOverlay(option);
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
            mSearch.destroy();
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

    }
}
