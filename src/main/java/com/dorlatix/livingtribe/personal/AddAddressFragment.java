/*
 * Collects a new delivery address from seven text fields and posts it to the add-address API. The
 * province field is not typed into: a tap on it, or its editor action, opens SelectAddressFragment
 * inside a new BaseActivity for a result, and onActivityResult copies the returned province, city,
 * area and zip code back into the form. The host's right-hand title text becomes the submit
 * button. It reads the fields through getData and validates them with checkData, and only then
 * queues the request on MyVolley, going back to the previous screen on success.
 */
package com.dorlatix.livingtribe.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorlatix.livingtribe.ApiURL;
import com.dorlatix.livingtribe.R;
import com.dorlatix.livingtribe.entity.Address;
import com.dorlatix.livingtribe.frame.BaseActivity;
import com.dorlatix.livingtribe.frame.BaseFragment;
import com.dorlatix.livingtribe.frame.network.ApiMsg;
import com.dorlatix.livingtribe.frame.network.ApiRequest;
import com.dorlatix.livingtribe.frame.network.ErrorListenerImpl;
import com.dorlatix.livingtribe.frame.network.MyVolley;

public class AddAddressFragment extends BaseFragment implements View.OnClickListener {
    /**
     * 联系人
     */
    private EditText mContactView;
    /**
     * 联系手机
     */
    private EditText mPhoneView;
    /**
     * 省
     */
    private EditText mProvinceView;
    /**
     * 城市
     */
    private EditText mCityView;
    /**
     * 地区/县
     */
    private EditText mAreaView;
    /**
     * 详细地址
     */
    private EditText mDetailAddressView;
    /**
     * 邮编
     */
    private EditText mZipCodeView;
    /**
     * 根View
     */
    private View mRootView;

    /**
     * Request code used when launching the region picker; onActivityResult fills the form only
     * when the same value, 0, comes back.
     */
    private int requestCode = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_add_address, container, false);
        findView(mRootView);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("增加地址");
        // With touch focus off, a tap on the province field does not place a cursor or raise the
        // keyboard, so it reaches the click listener set below instead.
        mProvinceView.setFocusableInTouchMode(false);
        // Covers an editor action such as the keyboard's done key on the province field and
        // launches the same picker as onClick, returning true to mark the action handled.
        mProvinceView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), BaseActivity.class);// 指定要切换到哪一个Activity
                intent.putExtra("fragment_name", SelectAddressFragment.class.getName());// 指定要显示哪一个Fragment
                startActivityForResult(intent, requestCode);
                return true;
            }
        });
        mProvinceView.setOnClickListener(this);
        // The activity's right title text is reused as the submit button, and this listener
        // replaces whatever listener it held before.
        TextView rightView = mActivity.getRightText();
        rightView.setText("完成");
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Address newAddress = new Address();
                // A fresh Address is built on each tap from the current field contents, so edits
                // made after a failed attempt are picked up.
                getData(newAddress);
                // checkData returns true when a field is missing, so the request is only built
                // when it returns false.
                if (!checkData(newAddress)) {
                    // MyVolley.objectToMap turns the Address into the request parameters. On
                    // success the screen pops back; on failure the base error handling runs first
                    // and then a retry message is shown.
                    ApiRequest<ApiMsg> apiRequest = new ApiRequest<>(ApiURL.API_MY_ADDRESS_ADD, MyVolley.objectToMap(newAddress), ApiMsg.class, new Response.Listener<ApiMsg>() {
                        @Override
                        public void onResponse(ApiMsg apiMsg) {
                            mLog.d(apiMsg);
                            showToast("添加成功！");
                            mActivity.goBack();
                        }
                    }, new ErrorListenerImpl() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            super.onErrorResponse(error);
                            showToast("添加失败，请重试！");
                        }
                    });
                    MyVolley.addRequest(apiRequest);
                }
            }
        });
    }

    /**
     * 在提交数据前对其进行验证.
     */
    private boolean checkData(Address newAddress) {
        // Checks run in a fixed order and stop at the first empty field, so only one toast appears
        // per tap. For example, with the contact filled and the phone empty, only the phone
        // message shows. The zip code is never checked, so it may be submitted empty.
        boolean hasError = false;

        if (newAddress.getContact().equals("")) {
            hasError = true;
            showToast("联系人不能为空！");
        } else if (newAddress.getContactPhone().equals("")) {
            hasError = true;
            showToast("联系手机不能为空！");
        } else if (newAddress.getProvince().equals("")) {
            hasError = true;
            showToast("省不能为空！");
        } else if (newAddress.getCity().equals("")) {
            hasError = true;
            showToast("市不能为空！");
        } else if (newAddress.getArea().equals("")) {
            hasError = true;
            showToast("区/县不能为空！");
        } else if (newAddress.getDetailAddress().equals("")) {
            hasError = true;
            showToast("详细地址不能为空！");
        }

        return hasError;
    }

    /**
     * 找到页面的各个控件.
     */
    public void findView(View rootView) {
        mContactView = (EditText) rootView.findViewById(R.id.et_add_address_contact);
        mPhoneView = (EditText) rootView.findViewById(R.id.et_add_address_phone);
        mProvinceView = (EditText) rootView.findViewById(R.id.et_add_address_province);
        mCityView = (EditText) rootView.findViewById(R.id.et_add_address_city);
        mAreaView = (EditText) rootView.findViewById(R.id.et_add_address_area);
        mDetailAddressView = (EditText) rootView.findViewById(R.id.et_add_address_detail_address);
        mZipCodeView = (EditText) rootView.findViewById(R.id.et_add_address_zip_code);
    }

    /**
     * 获取输入框的数据.
     */
    public void getData(Address address) {
        // Every value is trimmed before it is stored, which is what makes a field holding only
        // spaces fail checkData.
        address.setContact(mContactView.getText().toString().trim());
        address.setContactPhone(mPhoneView.getText().toString().trim());
        address.setProvince(mProvinceView.getText().toString().trim());
        address.setCity(mCityView.getText().toString().trim());
        address.setArea(mAreaView.getText().toString().trim());
        address.setDetailAddress(mDetailAddressView.getText().toString().trim());
        address.setZipCode(mZipCodeView.getText().toString().trim());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.et_add_address_province: {
                Intent intent = new Intent();
                intent.setClass(getActivity(), BaseActivity.class);// 指定要切换到哪一个Activity
                intent.putExtra("fragment_name", SelectAddressFragment.class.getName());// 指定要显示哪一个Fragment
                startActivityForResult(intent, requestCode);
                break;
            }
        }
    }

    /**
     * 得到新Activity关闭后返回的数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parameter requestCode shadows the field; the switch compares the code delivered back
        // against the literal 0 used at launch.
        super.onActivityResult(requestCode, resultCode, data);
        // A picker closed without returning data delivers a null intent, and the form is then left
        // as it was; only the presence of data decides whether the fields are filled.
        if (data != null) {
            String province = data.getStringExtra("province");
            String city = data.getStringExtra("city");
            String area = data.getStringExtra("area");
            String zipCode = data.getStringExtra("zipCode");
            switch (requestCode) {
                case 0:
                    // All four fields are overwritten together, and a missing extra gives null,
                    // which setText shows as empty text.
                    mProvinceView.setText(province);
                    mCityView.setText(city);
                    mAreaView.setText(area);
                    mZipCodeView.setText(zipCode);
                    break;
            }
        }
    }

}
