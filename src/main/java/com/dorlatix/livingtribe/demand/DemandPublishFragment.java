/*
 * Collects a new demand's name, description, price, contacts, phone and expiry date from a form
 * and posts them to the market demand publish API. Tapping the right-hand title text runs
 * checkLogin, then checkIsEmpty, which copies the trimmed field texts into the String fields
 * through getText and rejects the form if any of them is empty; only then does upLoadText send
 * those copied values. The expiry date comes from a date picker that writes it into mOutTimeTV as
 * text. A progress dialog shows while the request is out, and a toast reports success or failure.
 */
package com.dorlatix.livingtribe.demand;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorlatix.livingtribe.ApiURL;
import com.dorlatix.livingtribe.MainApplication;
import com.dorlatix.livingtribe.R;
import com.dorlatix.livingtribe.frame.BaseFragment;
import com.dorlatix.livingtribe.frame.network.ApiMsg;
import com.dorlatix.livingtribe.frame.network.ApiRequest;
import com.dorlatix.livingtribe.frame.network.ErrorListenerImpl;
import com.dorlatix.livingtribe.frame.network.MyVolley;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class DemandPublishFragment extends BaseFragment {
    /**
     * These strings hold the last values copied by getText, and upLoadText sends them as they are,
     * so getText must run before each upload.
     */
    private String userInfoId;
    private String name;
    private String description;
    private String price;
    private String contacts;
    private String phone;
    private String outTime;
    private EditText mNameEd;
    private EditText mDescriptionEd;
    private EditText mPriceEd;
    private EditText mContactsEd;
    private EditText mPhoneEd;
    private TextView mOutTimeTV;
    private View mRootView;

    public DemandPublishFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_demandpublish, container, false);
        init();
        return mRootView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("发布需求");
        mActivity.getRightText().setText("提交");
        // The upload runs only after the login check passes and every field is filled;
        // checkIsEmpty also loads the values that upLoadText sends.
        mActivity.setOnRightTextClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLogin(true)) {
                    if (checkIsEmpty())
                        upLoadText();

                }


            }
        });
    }

    public void init() {
        findView();
        setListener();
    }

    public void setListener()
    {
        mOutTimeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on today's date; Calendar.MONTH is zero-based like the picker's
                // month, so it is passed unchanged.
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DATE);
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        //显示日期
                        String setYear=String.valueOf(year);
                        // The picker's month is zero-based, so picking March gives 2, which is
                        // shown as 3.
                        String setMonth=String.valueOf(monthOfYear+1);
                        String setDay=String.valueOf(dayOfMonth);
                        // The date is kept only as this display text, and that text is what later
                        // gets sent as outTime.
                        mOutTimeTV.setText( setYear+"年"+setMonth+"月"+setDay+"日");
                    }
                }, year, month, day);
                datePickerDialog.show();
            }
        });
    }

    public void findView() {
        mNameEd = (EditText) mRootView.findViewById(R.id.ed_demandpublish_name);
        mDescriptionEd = (EditText) mRootView.findViewById(R.id.ed_demandpublish_description);
        mPriceEd = (EditText) mRootView.findViewById(R.id.ed_demandpublish_price);
        mContactsEd = (EditText) mRootView.findViewById(R.id.ed_demandpublish_contacts);
        mPhoneEd = (EditText) mRootView.findViewById(R.id.ed_demandpublish_phone);
        mOutTimeTV = (TextView) mRootView.findViewById(R.id.tv_demandpublish_outtime);

    }

    public Boolean checkIsEmpty()
    {
        Boolean isPass=true;
        getText();
        // Every field is checked after trimming, so a field holding only spaces counts as empty.
        if(name.equals("")||description.equals("")||price.equals("")||contacts.equals("")||phone.equals("")||outTime.equals(""))
        {
            showToast("您填写的信息不完整！");
            isPass=false;
        }
        return  isPass;
    }

    public void getText() {
        // On the submit path, checkLogin runs before this line reads the logged-in user's id.
        userInfoId = MainApplication.getApp().getUserInfo().getId();
        name = mNameEd.getText().toString().trim();
        description = mDescriptionEd.getText().toString().trim();
        price = mPriceEd.getText().toString().trim();
        contacts = mContactsEd.getText().toString().trim();
        phone = mPhoneEd.getText().toString().trim();
        outTime=mOutTimeTV.getText().toString().trim();
    }

    public void upLoadText() {
        showDialog("正在上传...");
        // The keys are the parameter names sent to the publish API, and the values are the strings
        // copied by getText.
        Map<String, Object> goods = new HashMap<String, Object>();
        goods.put("userInfoId", userInfoId);
        goods.put("name", name);
        // The price is sent as the text that was typed, not parsed into a number.
        goods.put("price", price);
        goods.put("description", description);
        goods.put("contacts", contacts);
        goods.put("phone", phone);
        goods.put("outTime", outTime);

        ApiRequest<ApiMsg> apiRequest = new ApiRequest<>(ApiURL.API_MARKET_DEMAND_PUBLISH, goods, ApiMsg.class,
                new Response.Listener<ApiMsg>() {
                    @Override
                    public void onResponse(ApiMsg apiMsg) {
                        // Success only closes the dialog and shows a toast; the form stays filled
                        // and the screen stays open.
                        hideDialog();
                        showToast("发布成功！");
                    }
                }, new ErrorListenerImpl() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The base listener's handling runs first, then the dialog closes and a failure
                // toast appears.
                super.onErrorResponse(error);
                hideDialog();
                showToast("发布失败！");
            }
        });
        MyVolley.addRequest(apiRequest);
    }
}
