package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu map SDK's GeoCoder (not the real SDK): looks the address up in
 * PlaceList and answers later on the main thread, as the real one answers from its search:
 * NO_ERROR and the place's point when the address names a listed place, else RESULT_NOT_FOUND
 * with no point. The city is not used. A destroyed GeoCoder no longer answers.
 */
public class GeoCoder {
    private OnGetGeoCoderResultListener mListener;
    private boolean mDestroyed;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        mListener = listener;
    }

    public boolean geocode(GeoCodeOption option) {
        final GeoCodeResult result = new GeoCodeResult();
        for (int i = 0; i < PlaceList.NAMES.length; i++) {
            if (option.mAddress != null && option.mAddress.contains(PlaceList.NAMES[i])) {
                result.error = SearchResult.ERRORNO.NO_ERROR;
                result.mLocation = new LatLng(PlaceList.POINTS[i][0], PlaceList.POINTS[i][1]);
                break;
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed && mListener != null) {
                    mListener.onGetGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        mDestroyed = true;
    }
}
