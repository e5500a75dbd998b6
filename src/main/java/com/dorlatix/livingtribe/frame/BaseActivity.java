/*
 * Hosts one page fragment at a time under a shared title bar that has a back button, a title and
 * optional right-side text and image. onCreate installs the frame layout and binds the title bar
 * views. On a fresh start it also builds the fragment named in the intent and places it in the
 * container without a back-stack entry. Later pages arrive through switchFragment, and goBack
 * either pops one back-stack entry or finishes the activity. The getters and setters expose the
 * right-side views to pages, and resetRightViews returns them to a blank state.
 */
package com.dorlatix.livingtribe.frame;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlatix.livingtribe.R;

/**
 * 带标题栏的 Activity：标题栏（返回、标题、右侧文字、右侧图片）下面是放 Fragment 的 R.id.container。
 * 用 extra "fragment_name"（Fragment 的类名）启动时，创建该 Fragment 并把 intent 的 extras 作为它的参数。
 */
public class BaseActivity extends FragmentActivity {
    private View mBackView;
    private TextView mTitleView;
    private TextView mRightText;
    private ImageView mRightImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The super call is needed because the overridden setContentView looks up the container,
        // and the container does not exist until this base layout is inflated.
        super.setContentView(R.layout.activity_base);
        findView();
        String fragmentName = getIntent().getStringExtra("fragment_name");
        // This runs only on a fresh start. After recreation the fragment manager restores the
        // previous fragments itself, and instantiating again would put a second copy into the
        // container.
        if (fragmentName != null && savedInstanceState == null) {
            // The first page is not added to the back stack, so goBack finishes the activity while
            // it is showing.
            switchFragment(Fragment.instantiate(this, fragmentName, getIntent().getExtras()), false);
        }
    }

    private void findView() {
        mBackView = findViewById(R.id.base_back);
        mTitleView = (TextView) findViewById(R.id.base_title);
        mRightText = (TextView) findViewById(R.id.base_right_text);
        mRightImage = (ImageView) findViewById(R.id.base_right_image);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    /**
     * 子类的布局放在标题栏下面的 container 里
     */
    @Override
    public void setContentView(int layoutResID) {
        ViewGroup container = (ViewGroup) findViewById(R.id.container);
        // Earlier content of the container is dropped first, so calling this twice leaves only the
        // second layout.
        container.removeAllViews();
        getLayoutInflater().inflate(layoutResID, container);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public TextView getRightText() {
        return mRightText;
    }

    public void setOnRightTextClick(View.OnClickListener listener) {
        mRightText.setOnClickListener(listener);
    }

    public ImageView getRightImage() {
        return mRightImage;
    }

    public void setOnRightImageClick(View.OnClickListener listener) {
        mRightImage.setOnClickListener(listener);
    }

    /**
     * 清空右侧文字和图片及其点击事件，Fragment 的视图销毁时调用
     */
    void resetRightViews() {
        mRightText.setText("");
        // The text is re-enabled in case the previous page disabled it.
        mRightText.setEnabled(true);
        mRightText.setOnClickListener(null);
        mRightImage.setImageDrawable(null);
        mRightImage.setOnClickListener(null);
    }

    public void switchFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, fragment);
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        ft.commit();
    }

    /**
     * 有回退栈时回到上一个 Fragment，否则关闭页面
     */
    public void goBack() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            finish();
        }
    }

    public void showBackView(boolean show) {
        mBackView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
