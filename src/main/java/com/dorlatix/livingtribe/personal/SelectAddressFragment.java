/*
 * Lets the user pick province, city and district with three linked wheels and returns the choice
 * to the activity that started this screen. init reads the whole region tree from the address.json
 * asset into mProvinceList with Gson. It then fills the province wheel and cascades down to the
 * lower wheels. Turning a wheel rebuilds the wheels below it through onChanged. The OK button
 * reads the three current indices, returns the names and zip code as a RESULT_OK intent and
 * finishes the host activity.
 */
package com.dorlatix.livingtribe.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorlatix.livingtribe.R;
import com.dorlatix.livingtribe.frame.BaseFragment;
import com.dorlatix.livingtribe.personal.widget.adapter.ArrayWheelAdapter;
import com.dorlatix.livingtribe.personal.widget.adapter.OnWheelChangedListener;
import com.dorlatix.livingtribe.personal.widget.adapter.OnWheelClickedListener;
import com.dorlatix.livingtribe.personal.widget.adapter.WheelView;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择省/市/区: 三个滚轮, 确定后把 province, city, area, zipCode 返回给打开它的页面.
 */
public class SelectAddressFragment extends BaseFragment implements OnWheelChangedListener, OnWheelClickedListener {

    private View mRootView;
    private WheelView mProvinceView;
    private WheelView mCityView;
    private WheelView mAreaView;
    /**
     * Parsed once in init; the city and area wheels are always rebuilt from the province wheel's
     * current index.
     */
    private List<Province> mProvinceList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_select_address, container, false);
        findView(mRootView);
        init();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("选择地区");
    }

    public void findView(View rootView) {
        mProvinceView = (WheelView) rootView.findViewById(R.id.wv_select_address_province);
        mCityView = (WheelView) rootView.findViewById(R.id.wv_select_address_city);
        mAreaView = (WheelView) rootView.findViewById(R.id.wv_select_address_area);
        rootView.findViewById(R.id.btn_fragment_select_address_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Indices from the three wheels are resolved top-down, so each list lookup uses
                // the parent picked one line above.
                Province province = mProvinceList.get(mProvinceView.getCurrentItem());
                City city = province.city.get(mCityView.getCurrentItem());
                Area area = city.area.get(mAreaView.getCurrentItem());
                Intent data = new Intent();
                data.putExtra("province", province.name);
                data.putExtra("city", city.name);
                data.putExtra("area", area.name);
                data.putExtra("zipCode", area.zipCode);
                // The result goes to the host activity, which is then finished, so this page works
                // only as the main page of an activity started for a result.
                mActivity.setResult(Activity.RESULT_OK, data);
                mActivity.finish();
            }
        });
    }

    public void init() {
        try {
            InputStreamReader reader = new InputStreamReader(getActivity().getAssets().open("address.json"), "UTF-8");
            // Gson fills Place subclasses by field name, so the JSON keys must be name, city, area
            // and zipCode.
            mProvinceList = new Gson().fromJson(reader, new TypeToken<ArrayList<Province>>() {}.getType());
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The same listener goes on all three wheels; onChanged tells them apart by reference.
        for (WheelView wheel : new WheelView[]{mProvinceView, mCityView, mAreaView}) {
            wheel.addChangingListener(this);
            wheel.addClickingListener(this);
        }
        // After the province wheel is filled, updateCities also fills the area wheel, so all three
        // show data before the view appears.
        mProvinceView.setViewAdapter(new ArrayWheelAdapter(getActivity(), names(mProvinceList)));
        updateCities();
    }

    /**
     * Rebuilds the city wheel for the current province, then the area wheel, because a new city
     * list makes the old district list wrong.
     */
    private void updateCities() {
        Province province = mProvinceList.get(mProvinceView.getCurrentItem());
        mCityView.setViewAdapter(new ArrayWheelAdapter(getActivity(), names(province.city)));
        updateAreas();
    }

    /**
     * Looks up the city through the current province and city indices.
     */
    private void updateAreas() {
        City city = mProvinceList.get(mProvinceView.getCurrentItem()).city.get(mCityView.getCurrentItem());
        mAreaView.setViewAdapter(new ArrayWheelAdapter(getActivity(), names(city.area)));
    }

    /**
     * Works for any level because each level extends Place; an empty list gives an empty array.
     */
    private String[] names(List<? extends Place> places) {
        String[] names = new String[places.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = places.get(i).name;
        }
        return names;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // The area wheel has nothing below it, so changing it rebuilds nothing.
        if (wheel == mProvinceView) {
            updateCities();
        } else if (wheel == mCityView) {
            updateAreas();
        }
    }

    @Override
    public void onItemClicked(WheelView wheel, int itemIndex) {
        // Tapping an item makes it the selection, which then goes through onChanged as a scroll
        // would.
        wheel.setCurrentItem(itemIndex);
    }

    /** address.json 中的一项 */
    private static class Place {
        /**
         * Shared display name used for every wheel item.
         */
        String name;
    }

    private static class Province extends Place {
        /**
         * Field names match the nested JSON arrays: a province holds cities and a city holds
         * areas.
         */
        List<City> city;
    }

    private static class City extends Place {
        List<Area> area;
    }

    private static class Area extends Place {
        String zipCode;
    }
}
