/*
 * Lets the user view and edit one saved address and send the edited version to the address-modify
 * API. newInstance puts the Address into the fragment arguments, onCreate reads it back into
 * mAddress, and onCreateView fills the seven EditTexts from it. onActivityCreated turns the
 * activity's right-hand title text into a two-step button: the first tap unlocks the fields and
 * relabels it from 编辑 to 完成. The next tap copies the fields into a fresh Address with getData and
 * checks it with checkData. Only if no required field is empty does it queue the request, which
 * toasts and goes back on success.
 */
package com.dorlatix.livingtribe.personal;

import android.os.Bundle;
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
import com.dorlatix.livingtribe.frame.BaseFragment;
import com.dorlatix.livingtribe.frame.network.ApiError;
import com.dorlatix.livingtribe.frame.network.ApiMsg;
import com.dorlatix.livingtribe.frame.network.ApiRequest;
import com.dorlatix.livingtribe.frame.network.ErrorListenerImpl;
import com.dorlatix.livingtribe.frame.network.MyVolley;

public class ModifyAddressFragment extends BaseFragment {

    /**
     * Bundle key under which newInstance stores the address and onCreate reads it back.
     */
    private static final String ARG_ADDRESS = "param1";
    /**
     * Address being edited; only its id is reused in the submitted copy, and every other value
     * comes from the fields.
     */
    private Address mAddress;

    private View mRootView;
    private EditText mContactView;
    private EditText mPhoneView;
    private EditText mProvinceView;
    private EditText mCityView;
    private EditText mAreaView;
    private EditText mDetailAddressView;
    private EditText mZipCodeView;

    /**
     * Keeping the address in the arguments Bundle rather than only in a field lets it survive when
     * the framework re-creates the fragment through the empty constructor; putSerializable
     * requires Address to be Serializable.
     */
    public static ModifyAddressFragment newInstance(Address address) {
        ModifyAddressFragment fragment = new ModifyAddressFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_ADDRESS, address);
        fragment.setArguments(args);
        return fragment;
    }

    public ModifyAddressFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getData later dereferences mAddress, so the fragment has to be built through
            // newInstance with a non-null address.
            mAddress = (Address) getArguments().getSerializable(ARG_ADDRESS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_modify_address, container, false);
        initView(mRootView);
        if (mAddress != null) {
            mLog.d("AddressIdIs=", mAddress.getId());
            mContactView.setText(mAddress.getContact());
            mPhoneView.setText(mAddress.getContactPhone());
            mProvinceView.setText(mAddress.getProvince());
            mCityView.setText(mAddress.getCity());
            mAreaView.setText(mAddress.getArea());
            mDetailAddressView.setText(mAddress.getDetailAddress());
            mZipCodeView.setText(mAddress.getZipCode());
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("修改地址");
        final TextView rightView = mActivity.getRightText();
        rightView.setText("编辑");
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text itself holds the mode: 编辑 means the fields are still locked, and
                // anything else means this tap submits.
                if (rightView.getText().equals("编辑")) {
                    setEnabledTrue(mContactView);
                    setEnabledTrue(mPhoneView);
                    setEnabledTrue(mProvinceView);
                    setEnabledTrue(mCityView);
                    setEnabledTrue(mAreaView);
                    setEnabledTrue(mDetailAddressView);
                    setEnabledTrue(mZipCodeView);
                    rightView.setText("完成");
                } else {
                    // A new object is filled instead of mutating mAddress, so mAddress keeps its
                    // original values if the request fails.
                    final Address newAddress = new Address();
                    getData(newAddress);
                    // checkData returns true when a required field is empty, hence the negation:
                    // the request goes out only when it returns false.
                    if (!checkData(newAddress)) {
                        mLog.d("address_id_is:", newAddress.getId());

                        ApiRequest<ApiMsg> apiRequest = new ApiRequest<>(ApiURL.API_MY_ADDRESS_MODIFY, MyVolley.objectToMap(newAddress), ApiMsg.class, new Response.Listener<ApiMsg>() {
                            @Override
                            public void onResponse(ApiMsg apiMsg) {
                                mLog.d(apiMsg);
                                showToast("修改成功！");
                                // Leaves the screen only after the server accepts the change; on a
                                // network or API error the user stays here with the edits intact.
                                mActivity.goBack();
                            }
                        }, new ErrorListenerImpl() {
                            @Override
                            public void onNetworkError(VolleyError volleyError) {
                                super.onNetworkError(volleyError);
                                showNetworkError();
                            }

                            @Override
                            public void onApiError(ApiError apiError) {
                                super.onApiError(apiError);
                                showToast("修改失败，" + apiError.getErrmsg());
                            }
                        });
                        MyVolley.addRequest(apiRequest);
                    }

                }
            }
        });
    }

    /**
     * Unlocks a field for typing by setting the enabled, clickable and both focusable flags, then
     * requests focus for it.
     */
    public void setEnabledTrue(EditText editText) {
        editText.setEnabled(true);
        editText.setClickable(true);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.requestFocusFromTouch();
    }

    /**
     * Has to run before onCreateView fills the fields, because the EditText references stay null
     * until these lookups are done.
     */
    public void initView(View RootView) {
        mContactView = (EditText) RootView.findViewById(R.id.tv_modify_address_contact);
        mPhoneView = (EditText) RootView.findViewById(R.id.tv_modify_address_phone);
        mProvinceView = (EditText) RootView.findViewById(R.id.tv_modify_address_province);
        mCityView = (EditText) RootView.findViewById(R.id.tv_modify_address_city);
        mAreaView = (EditText) RootView.findViewById(R.id.tv_modify_address_area);
        mDetailAddressView = (EditText) RootView.findViewById(R.id.tv_modify_address_detail_address);
        mZipCodeView = (EditText) RootView.findViewById(R.id.tv_modify_address_zip_code);
    }

    /**
     * Each value is trimmed, so input made only of spaces counts as empty in checkData. Every
     * setter gets a non-null string, so checkData can call equals on the getters directly.
     */
    public void getData(Address address) {
        address.setId(mAddress.getId());
        address.setContact(mContactView.getText().toString().trim());
        address.setContactPhone(mPhoneView.getText().toString().trim());
        address.setProvince(mProvinceView.getText().toString().trim());
        address.setCity(mCityView.getText().toString().trim());
        address.setArea(mAreaView.getText().toString().trim());
        address.setDetailAddress(mDetailAddressView.getText().toString().trim());
        address.setZipCode(mZipCodeView.getText().toString().trim());
    }

    /**
     * Checks the fields in a fixed order and stops at the first empty one, so only one toast is
     * shown; with contact filled and phone blank it shows the phone message and returns true. Zip
     * code is not checked and may be sent empty.
     */
    private boolean checkData(Address newAddress) {
        boolean hasNull = false;
        if (newAddress.getContact().equals("")) {
            showToast("联系人不能为空！");
            hasNull = true;
        } else if (newAddress.getContactPhone().equals("")) {
            showToast("联系手机不能为空！");
            hasNull = true;
        } else if (newAddress.getProvince().equals("")) {
            showToast("省不能为空！");
            hasNull = true;
        } else if (newAddress.getCity().equals("")) {
            showToast("市不能为空！");
            hasNull = true;
        } else if (newAddress.getArea().equals("")) {
            showToast("区/县不能为空！");
            hasNull = true;
        } else if (newAddress.getDetailAddress().equals("")) {
            showToast("详细地址不能为空！");
            hasNull = true;
        }
        return hasNull;
    }
}
