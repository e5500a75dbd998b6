/*
 * Shows the signed-in user's profile, read from the application-wide user record, and lets the
 * user change the avatar, open the edit or password screens, or log out. Changing the avatar is a
 * chain of activity results. pickImage opens an image picker, and onActivityResult hands the
 * chosen Uri to beginCrop, which starts a square crop into a file in app storage. handleCrop then
 * calls upload, which shrinks that file, posts it with the login cookie, and on success writes the
 * returned avatar URL into the user record and redraws through refreshView.
 */
package com.dorlatix.livingtribe.personal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.marshalchen.common.uimodule.cropimage.Crop;
import com.marshalchen.common.uimodule.cropimage.CropImageActivity;
import com.dorlatix.livingtribe.ApiURL;
import com.dorlatix.livingtribe.MainApplication;
import com.dorlatix.livingtribe.R;
import com.dorlatix.livingtribe.entity.UserInfo;
import com.dorlatix.livingtribe.frame.BaseFragment;
import com.dorlatix.livingtribe.frame.network.ApiMsg;
import com.dorlatix.livingtribe.frame.network.HttpUtil;
import com.dorlatix.livingtribe.frame.network.MyVolley;
import com.dorlatix.livingtribe.utils.BitmapUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * @Title: MyAccountFragment
 */
@SuppressWarnings("FieldCanBeLocal")
public class MyAccountFragment extends BaseFragment implements View.OnClickListener {

    private View mRootView;
    private ImageView mAvatarView;
    private TextView mNickNameView;
    private TextView mVIPLevelView;
    private TextView mTrueNameView;
    private TextView mSexView;
    private TextView mPhone;
    private TextView mEmail;
    /**
     * Static, so all instances of this fragment share the user last read by refreshView; upload
     * reads the phone from this object and writes the new avatar URL into it.
     */
    private static UserInfo mUserInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // findView has to run before refreshView, because refreshView writes into the views that
        // findView looks up.
        mRootView = inflater.inflate(R.layout.fragment_my_account, container, false);
        findView(mRootView);
        refreshView();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("我的账户");
        // The host activity's right-hand title text serves as the edit button; each call sets a
        // new listener, which replaces the one set before.
        TextView rightText = mActivity.getRightText();
        rightText.setText("编辑");
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.switchFragment(new ModifyMyInfoFragment(), true);
            }
        });
    }

    /**
     * Every profile row is wired to this fragment's onClick, but that switch acts only on the
     * avatar, new-password and logout ids; clicks on the other rows match no case.
     */
    public void findView(View rootView) {
        rootView.findViewById(R.id.item_fragment_my_account_avatar).setOnClickListener(this);
        rootView.findViewById(R.id.item_fragment_my_account_nickname).setOnClickListener(this);
        rootView.findViewById(R.id.item_fragment_my_account_VIPLevel).setOnClickListener(this);
        rootView.findViewById(R.id.item_fragment_my_account_name).setOnClickListener(this);
        rootView.findViewById(R.id.item_fragment_my_account_sex).setOnClickListener(this);
        rootView.findViewById(R.id.item_fragment_my_account_phone).setOnClickListener(this);
        rootView.findViewById(R.id.item_fragment_my_account_new_password).setOnClickListener(this);
        rootView.findViewById(R.id.btn_fragment_my_account_logout).setOnClickListener(this);
        mAvatarView = (ImageView) rootView.findViewById(R.id.iv_my_account_avatar);
        mNickNameView = (TextView) rootView.findViewById(R.id.tv_my_account_nickname);
        mVIPLevelView = (TextView) rootView.findViewById(R.id.tv_my_account_vip_level);
        mTrueNameView = (TextView) rootView.findViewById(R.id.tv_my_account_true_name);
        mSexView = (TextView) rootView.findViewById(R.id.tv_my_account_sex);
        mPhone = (TextView) rootView.findViewById(R.id.tv_my_account_phone_number);
        mEmail = (TextView) rootView.findViewById(R.id.tv_my_account_email);
    }

    /**
     * Rereads the user record from the application on each call. A null record is treated as an
     * expired session: the user is logged out, the screen goes back and a toast is shown.
     */
    public void refreshView() {
        mUserInfo = MainApplication.getApp().getUserInfo();
        if (mUserInfo == null) {
            LoginFragment.logout();
            mActivity.goBack();
            showToast("登陆过期,请重新登陆!");
        } else {
            MyVolley.asyncImage(mUserInfo.getAvatar(), mAvatarView);
            // Concatenating with "" turns any value into text. Name, sex, grade and email show a
            // placeholder when null, while nickname and phone are written as they are.
            mNickNameView.setText("" + mUserInfo.getNickname());
            mPhone.setText("" + mUserInfo.getPhone());
            if (mUserInfo.getName() == null) {
                mTrueNameView.setText("未设置");
            } else {
                mTrueNameView.setText("" + mUserInfo.getName());
            }
            if (mUserInfo.getSex() == null) {
                mSexView.setText("未设置");
            } else {
                mSexView.setText("" + mUserInfo.getSex());
            }
            if (mUserInfo.getGrade() == null) {
                mVIPLevelView.setText("未知");
            } else {
                // The grade gets a "Lv." prefix, so a grade of 3 is shown as "Lv.3".
                mVIPLevelView.setText("Lv." + mUserInfo.getGrade());
            }
            if (mUserInfo.getEmail() == null) {
                mEmail.setText("未设置");
            } else {
                mEmail.setText("" + mUserInfo.getEmail());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_fragment_my_account_avatar:
                pickImage();
                break;
            case R.id.item_fragment_my_account_new_password:
                mActivity.switchFragment(new ModifyPasswordFragment(), true);
                break;
            case R.id.btn_fragment_my_account_logout:
                LoginFragment.logout();
                mActivity.goBack();
                showToast("注销成功！");
                // The LoginFragment.ACTION_LOGIN_SUCCESS action is broadcast after logout as well,
                // so any receiver of that action also runs when the user logs out.
                getActivity().sendBroadcast(new Intent(LoginFragment.ACTION_LOGIN_SUCCESS));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A pick result is used only when it is RESULT_OK. A crop result is forwarded whatever its
        // code, because handleCrop tells success from error itself; a cancelled crop matches
        // neither branch there and does nothing.
        if (requestCode == Crop.REQUEST_PICK && resultCode == Activity.RESULT_OK) {
            beginCrop(data.getData());
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, data);
        }
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        // Crop.REQUEST_PICK is the request code that lets onActivityResult route the picker's
        // result to beginCrop.
        startActivityForResult(intent, Crop.REQUEST_PICK);
    }

    private void beginCrop(Uri source) {
        // The output is a fixed file named "avatar" in the app's private files directory, so every
        // crop overwrites the previous one. ASPECT_X and ASPECT_Y of 1 force a 1:1 square.
        Uri outputUri = Uri.fromFile(new File(getActivity().getFilesDir(), "avatar"));
        Intent intent = new Intent(getActivity(), CropImageActivity.class);
        intent.setData(source);
        intent.putExtra(Crop.Extra.OUTPUT, outputUri);
        intent.putExtra(Crop.Extra.ASPECT_X, 1);
        intent.putExtra(Crop.Extra.ASPECT_Y, 1);
        startActivityForResult(intent, Crop.REQUEST_CROP);
    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            // Crop.getOutput returns the file Uri set in beginCrop. upload runs first and rewrites
            // that file synchronously, so setImageURI then shows the rescaled image.
            Uri uri = Crop.getOutput(result);
            upload(uri);
            mAvatarView.setImageURI(uri);
        } else if (resultCode == Crop.RESULT_ERROR) {
            // A crop error is only logged; the avatar view and the server are left as they were.
            mLog.d(Crop.getError(result).getMessage());
        }
    }

    /**
     * Rewrites the cropped file in place and then posts it. The file is decoded, passed to
     * BitmapUtils.scaleBitmap with 200 and 200, and compressed as JPEG at quality 80 back into the
     * same path.
     */
    public void upload(Uri uri) {
        File file = new File(uri.getPath());
        Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath());
        Bitmap newBitmap = BitmapUtils.scaleBitmap(bitmap, 200, 200);
        // The bitmap is fully decoded before this stream opens, so truncating the file here does
        // not lose the source image.
        try (FileOutputStream out = new FileOutputStream(file)) {
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mLog.d(uri.getPath());
        RequestParams params = new RequestParams();
        // If put for the file throws FileNotFoundException, flag and phone are skipped too, and
        // the request is still posted with whatever was added before the throw.
        try {
            params.put("image", file);
            params.put("flag", 0);
            params.put("phone", mUserInfo.getPhone());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        AsyncHttpClient client = HttpUtil.getClient();
        // The login cookie lets the server identify the session for the upload.
        client.addHeader("Cookie", MainApplication.getApp().getLoginCookie());
        client.post(ApiURL.API_USER_UPLOAD_AVATAR, params, new HttpUtil.BaseResponseHandler(getActivity(), "正在上传") {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                String responseStr = jsonObject.toString();
                // Any reply whose JSON text contains "errcode" anywhere counts as a failure and is
                // parsed as ApiMsg only to log its message; every other reply counts as success.
                if (responseStr.contains("errcode")) {
                    showToast("上传失败");
                    ApiMsg apiMsg = new Gson().fromJson(responseStr, ApiMsg.class);
                    mLog.d(apiMsg.getErrmsg());
                } else {
                    showToast("上传成功");
                    String avatar = jsonObject.optString("avatar");
                    if (avatar != null) mUserInfo.setAvatar(avatar);
                    // refreshView reloads the user from the application and redraws every field,
                    // including the avatar.
                    refreshView();
                }
            }
        });
    }

}
