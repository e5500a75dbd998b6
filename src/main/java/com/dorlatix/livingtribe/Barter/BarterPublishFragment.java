/*
 * Collects a barter goods' fields, lets the user pick an expiry date and a square-cropped picture,
 * and posts them to the server. Submitting from the title bar needs login and every field filled;
 * upLoadText then sends the text fields with Volley, and only when a crop succeeded does the
 * returned goods id lead to upLoadPicture, which posts the cropped file with AsyncHttpClient.
 * Picking an image is a chain of activity results: pickImage starts a content pick,
 * onActivityResult hands a chosen image to beginCrop, and the crop result goes to handleCrop,
 * which stores uri and sets isExitPictur.
 */
package com.dorlatix.livingtribe.Barter;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.marshalchen.common.uimodule.cropimage.Crop;
import com.marshalchen.common.uimodule.cropimage.CropImageActivity;
import com.dorlatix.livingtribe.ApiURL;
import com.dorlatix.livingtribe.MainApplication;
import com.dorlatix.livingtribe.R;
import com.dorlatix.livingtribe.entity.BarterId;
import com.dorlatix.livingtribe.frame.BaseFragment;
import com.dorlatix.livingtribe.frame.network.ApiRequest;
import com.dorlatix.livingtribe.frame.network.ErrorListenerImpl;
import com.dorlatix.livingtribe.frame.network.HttpUtil;
import com.dorlatix.livingtribe.frame.network.MyVolley;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BarterPublishFragment extends BaseFragment {
    private View mRootView;
    private EditText mNameEd;
    private EditText mDescriptionEd;
    private EditText mPriceEd;
    private EditText mAddressEd;
    private EditText mContactsEd;
    private EditText mPhoneEd;
    private TextView mOutTimeTV;
    private ImageView mPictureIv;
    /**
     * Snapshots of the form fields, filled by getText just before the check and the upload.
     */
    private String name;
    private String description;
    private String price;
    private String address;
    private String contacts;
    private String phone;
    private String outTime;
    private String userInfoId;
    private ImageView mAddIv;
    /**
     * Endpoint that upLoadPicture posts the cropped image to.
     */
    private static String URL_SAHNGCHUAN_TOUXIANG = ApiURL.API_USER_UPLOAD_AVATAR;
    /**
     * Set only after a successful crop; decides whether the publish response is followed by a
     * picture upload.
     */
    private boolean isExitPictur = false;
    /**
     * Where the crop was written, read by upLoadPicture as a file path.
     */
    private Uri uri;

    public BarterPublishFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_barterpublish, container, false);
        init();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("发布物品");
        mActivity.getRightText().setText("提交");
        mActivity.setOnRightTextClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            if (checkLogin(true)) {
                // checkIsEmpty also fills the fields that upLoadText sends, so it must run first.
                if (checkIsEmpty()) {
                    upLoadText();
                }
              }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick starts the crop.
        if (requestCode == Crop.REQUEST_PICK && resultCode == Activity.RESULT_OK) {
            beginCrop(data.getData());
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, data);
        }
    }

    /**
     * 初始化
     */
    public void init() {
        findView();
        setListner();
    }

    /**
     * 加载视图
     */
    public void findView() {
        mNameEd = (EditText) mRootView.findViewById(R.id.ed_barterpublish_name);
        mDescriptionEd = (EditText) mRootView.findViewById(R.id.ed_barterpublish_description);
        mPriceEd = (EditText) mRootView.findViewById(R.id.ed_barterpublish_price);
        mAddressEd = (EditText) mRootView.findViewById(R.id.ed_barterpublish_address);
        mContactsEd = (EditText) mRootView.findViewById(R.id.ed_barterpublish_contacts);
        mPhoneEd = (EditText) mRootView.findViewById(R.id.ed_barterpublish_phone);
        mOutTimeTV = (TextView) mRootView.findViewById(R.id.ed_barterpublish_outtime);
        mPictureIv = (ImageView) mRootView.findViewById(R.id.iv_barterpublish_picture);
        mAddIv=(ImageView)mRootView.findViewById(R.id.iv_barterpulish_add);

    }

    /**
     * 加载监听事件
     */
    public void setListner() {
        mAddIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });
        mOutTimeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                // The dialog opens on today's date; MONTH is zero-based, so onDateSet adds one,
                // turning monthOfYear 2 into month 3 in the text.
                int year = calendar.get(calendar.YEAR);
                int month = calendar.get(calendar.MONTH);
                int day = calendar.get(calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String setYear = String.valueOf(year);
                        String setMonth = String.valueOf(monthOfYear + 1);
                        String setDay = String.valueOf(dayOfMonth);
                        // This text, with its 年, 月 and 日 markers, is what getText later sends as
                        // outTime.
                        mOutTimeTV.setText(setYear + "年" + setMonth + "月" + setDay + "日");

                    }
                }, year, month, day);
                datePickerDialog.show();
            }
        });
    }

    /**
     * 检查输入信息是否完整
     */
    public boolean checkIsEmpty() {
        getText();
        boolean isPass = false;
        // Any single empty trimmed field fails the check; the picture is optional and not checked
        // here.
        if (name.equals("") || description.equals("") || price.equals("") ||
                address.equals("") || contacts.equals("") || phone.equals("") ||
                outTime.equals("")) {
            showToast("您填写的信息不完整！");
        } else {
            isPass = true;
        }
        return isPass;
    }

    /**
     * 获取上传参数
     */
    public void getText() {
        // The user id is read at submit time from the user stored in the application.
        userInfoId = MainApplication.getApp().getUserInfo().getId();
        name = mNameEd.getText().toString().trim();
        description = mDescriptionEd.getText().toString().trim();
        price = mPriceEd.getText().toString().trim();
        address = mAddressEd.getText().toString().trim();
        contacts = mContactsEd.getText().toString().trim();
        phone = mPhoneEd.getText().toString().trim();
        outTime = mOutTimeTV.getText().toString().trim();
    }

    /**
     * 上传文字
     */
    public void upLoadText() {
        // Every form value goes out as a string, price included; the response carries the id of
        // the new goods.
        Map<String, Object> goods = new HashMap<>();
        goods.put("userInfoId", userInfoId);
        goods.put("name", name);
        goods.put("price", price);
        goods.put("description", description);
        goods.put("address", address);
        goods.put("contacts", contacts);
        goods.put("phone", phone);
        goods.put("outTime", outTime);



        ApiRequest<BarterId> apiRequest = new ApiRequest<BarterId>(ApiURL.API_MARKET_BARTER_PUBLISH_REQUEST, goods, BarterId.class,
                new Response.Listener<BarterId>() {
                    @Override
                    public void onResponse(BarterId goodsId) {
                        // With a picture, success is reported by the picture upload instead, so
                        // this toast waits for it.
                        if(isExitPictur){
                            upLoadPicture(goodsId.getId());
                        }else {
                            showToast("上传成功！");
                        }
                    }
                }, new ErrorListenerImpl() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast("上传失败！");
            }
        });
        MyVolley.addRequest(apiRequest);
    }

    // 选择图片
    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        startActivityForResult(intent, Crop.REQUEST_PICK);
    }

    // 裁剪图片
    private void beginCrop(Uri source) {
        // The crop always goes to the same file in app storage, so each new crop overwrites the
        // last one.
        Uri outputUri = Uri.fromFile(new File(getActivity().getFilesDir(), "goodsimage"));
        Intent intent = new Intent(getActivity(), CropImageActivity.class);
        intent.setData(source);
        intent.putExtra(Crop.Extra.OUTPUT, outputUri);
        // An aspect of 1 by 1 makes the crop square.
        intent.putExtra(Crop.Extra.ASPECT_X, 1);
        intent.putExtra(Crop.Extra.ASPECT_Y, 1);
        startActivityForResult(intent, Crop.REQUEST_CROP);
    }

    // 裁剪成功
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            uri = Crop.getOutput(result);
            // Clearing first makes the ImageView reload, since every crop reuses the same URI and
            // setting an equal URI would keep the old picture.
            mPictureIv.setImageURI(null);
            mPictureIv.setImageURI(uri);
            isExitPictur = true;
        } else if (resultCode == Crop.RESULT_ERROR) {
            // A failed crop changes neither uri nor isExitPictur; only the error message is
            // logged.
            mLog.d(Crop.getError(result).getMessage());
        }
    }

    /**
     * 上传图片
     */
    public void upLoadPicture(String id) {
        // 取得裁剪后图片的文件对象
        File file = new File(uri.getPath());
        RequestParams params = new RequestParams();
        try {
            // The file goes out as the multipart image part, alongside flag 2 and the barterId
            // returned by upLoadText.
            params.put("image", file);
            params.put("flag", 2);
            params.put("barterId",id);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        AsyncHttpClient client = HttpUtil.getClient();
        // The shared client carries the login cookie, so the upload is sent as the logged-in user.
        client.addHeader("Cookie", MainApplication.getApp().getLoginCookie());

        client.post(URL_SAHNGCHUAN_TOUXIANG, params,
                new HttpUtil.BaseResponseHandler(getActivity(), "正在上传") {

                    @Override
                    public void onSuccess(JSONObject response) {
                        // The reply counts as failed whenever its JSON text contains errcode
                        // anywhere; any other reply counts as success.
                        if (response.toString().contains("errcode")) {
                            showToast("上传失败");
                        } else {
                            showToast("上传成功");
                        }
                    }

                });
    }
}
