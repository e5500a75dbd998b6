package com.dorlatix.livingtribe;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.marshalchen.common.uimodule.slider.Animations.DescriptionAnimation;
import com.marshalchen.common.uimodule.slider.SliderLayout;
import com.marshalchen.common.uimodule.slider.SliderTypes.BaseSliderView;
import com.marshalchen.common.uimodule.slider.SliderTypes.TextSliderView;
import com.dorlatix.livingtribe.Barter.BarterListFragment;
import com.dorlatix.livingtribe.demand.DemandListFragment;
import com.dorlatix.livingtribe.entity.HomeTopImage;
import com.dorlatix.livingtribe.entity.Project;
import com.dorlatix.livingtribe.entity.ProjectItem;
import com.dorlatix.livingtribe.entity.UserInfo;
import com.dorlatix.livingtribe.frame.BaseActivity;
import com.dorlatix.livingtribe.frame.BaseFragment;
import com.dorlatix.livingtribe.frame.network.ApiRequest;
import com.dorlatix.livingtribe.frame.network.ErrorListenerImpl;
import com.dorlatix.livingtribe.frame.network.MyVolley;
import com.dorlatix.livingtribe.lohas.LohasListFragment;
import com.dorlatix.livingtribe.market.MarketFragment;
import com.dorlatix.livingtribe.personal.MyMessageFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener,
        BaseSliderView.OnSliderClickListener {
    private View mRootView;
    private ProjectListAdapter mAdapter;
    private ListView mListView;
    private SliderLayout mSlider;
    ScrollView mScrollView;
    private UserInfo mUserInfo;
    private int mMessageNum;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView != null){
            return mRootView;
        }
        mRootView = inflater.inflate(R.layout.fragment_home, container, false);
        mSlider = (SliderLayout)mRootView.findViewById(R.id.fragment_home_slider);
        mListView = (ListView)mRootView.findViewById(R.id.fragment_home_list);
        mScrollView = (ScrollView)(mRootView.findViewById(R.id.fragment_home_scrollview));
        getTopImages();
        mAdapter = new ProjectListAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mScrollView.smoothScrollTo(0,0);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mLog.d("=============setTitle===============");
        mActivity.setTitle("智活部落");

        checkRightImageStatus();
    }

    private void checkRightImageStatus() {
        if (checkLogin(false)){
            mLog.d("=============已登录===============");
            mUserInfo = MainApplication.getApp().getUserInfo();

            String url = ApiURL.API_MY_MESSAGE_NUMBER + "?phone=" + mUserInfo.getPhone();
            ApiRequest<HashMap<String, Integer>> apiRequest = new ApiRequest<>(url, new TypeToken<HashMap<String, Integer>>() {
            }.getType(), new Response.Listener<HashMap<String, Integer>>() {
                @Override
                public void onResponse(HashMap<String, Integer> newMessageNum) {
                    mMessageNum = newMessageNum.get("newMessageNum");
                    if (mMessageNum > 0) {
                        mActivity.getRightImage().setImageResource(R.drawable.ic_message_notice_selector);
                    } else {
                        mActivity.getRightImage().setImageResource(R.drawable.ic_message_selector);
                    }
                }
            }, new ErrorListenerImpl() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    super.onErrorResponse(volleyError);
                    mActivity.getRightImage().setImageResource(R.drawable.ic_message_selector);
                }
            });
            MyVolley.addRequest(apiRequest);
        }
        else {
            mLog.d("=============未登录！！！===============");
            mActivity.getRightImage().setImageResource(R.drawable.ic_message_selector);
        }

        mActivity.setOnRightImageClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLog.d("消息中心 onClick()");
                if (!(checkLogin(false))){
                    showToast("您还没有登陆哦~");
                }
                else {
                    if (mMessageNum == 0){
                        showToast("您没有新消息~");
                    }
                    else{
                        Intent myMessageIntent = new Intent(getActivity(), BaseActivity.class);
                        myMessageIntent.putExtra("fragment_name", MyMessageFragment.class.getName());
                        startActivity(myMessageIntent);
                    }
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        checkRightImageStatus();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag != null){
            ProjectItem item = (ProjectItem)tag;
            Intent lohasIntent = null;
            Intent marketIntent = null;
            switch (item.getType()){
                case 1:
                    lohasIntent = new Intent(getActivity(), BaseActivity.class);
                    lohasIntent.putExtra("fragment_name", LohasListFragment.class.getName());
                    lohasIntent.putExtra("access", 0);
                    startActivity(lohasIntent);
                    break;
                case 2:
                    marketIntent = new Intent(getActivity(), BaseActivity.class);
                    marketIntent.putExtra("fragment_name", MarketFragment.class.getName());
                    startActivity(marketIntent);
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                case 31:
                case 32:
                case 33:
                case 34:
                case 41:
                case 42:
                case 43:
                case 51:
                case 52:
                case 53:
                case 54:
                case 61:
                case 62:
                case 63:
                    showToast("尚未推出，敬请期待！");
                    break;
                case 11:
                    lohasIntent = new Intent(getActivity(), BaseActivity.class);
                    lohasIntent.putExtra("fragment_name", LohasListFragment.class.getName());
                    lohasIntent.putExtra("access", 1);
                    startActivity(lohasIntent);
                    break;
                case 12:
                    lohasIntent = new Intent(getActivity(), BaseActivity.class);
                    lohasIntent.putExtra("fragment_name", LohasListFragment.class.getName());
                    lohasIntent.putExtra("access", 2);
                    startActivity(lohasIntent);
                    break;
                case 13:
                    lohasIntent = new Intent(getActivity(), BaseActivity.class);
                    lohasIntent.putExtra("fragment_name", LohasListFragment.class.getName());
                    lohasIntent.putExtra("access", 3);
                    startActivity(lohasIntent);
                    break;
                case 14:
                    lohasIntent = new Intent(getActivity(), BaseActivity.class);
                    lohasIntent.putExtra("fragment_name", LohasListFragment.class.getName());
                    lohasIntent.putExtra("access", 4);
                    startActivity(lohasIntent);
                    break;
                case 21:
                    marketIntent = new Intent(getActivity(), BaseActivity.class);
                    marketIntent.putExtra("fragment_name", MarketFragment.class.getName());
                    startActivity(marketIntent);
                    break;
                case 22:
                    marketIntent = new Intent(getActivity(), BaseActivity.class);
                    marketIntent.putExtra("fragment_name", BarterListFragment.class.getName());
                    startActivity(marketIntent);
                    break;
                case 23:
                    marketIntent = new Intent(getActivity(), BaseActivity.class);
                    marketIntent.putExtra("fragment_name", DemandListFragment.class.getName());
                    startActivity(marketIntent);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ObjectAnimator pressAnim = null;
        float valueTo = 0.92f;
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1f, valueTo, 1f);
                PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1f, valueTo, 1f);
                pressAnim = ObjectAnimator.ofPropertyValuesHolder(v, pvhX, pvhY);
                pressAnim.setDuration(200);
                pressAnim.start();
                break;
            default:
                break;
        }
        return false;
    }

    class ProjectListAdapter extends ArrayAdapter<Project>{
        int imgRes[] = {
            R.drawable.project_huodong,
            R.drawable.project_jishi,
            R.drawable.project_buluo,
            R.drawable.project_shangji,
            R.drawable.project_zhongchou,
            R.drawable.project_nongyunquan};

        public ProjectListAdapter(Context context) {
            super(context, 0, Project.getTestData());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null){
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_fragment_home, null);
                viewHolder = new ViewHolder();
                viewHolder.image = (ImageView)convertView.findViewById(R.id.item_fragment_home_image);
                viewHolder.headView = convertView.findViewById(R.id.item_fragment_home_headView);
                viewHolder.title = (TextView)convertView.findViewById(R.id.item_fragment_home_title);
                viewHolder.itemList = new ArrayList<>();
                viewHolder.itemList.add((TextView)convertView.findViewById(R.id.item_fragment_home_text0));
                viewHolder.itemList.add((TextView)convertView.findViewById(R.id.item_fragment_home_text1));
                viewHolder.itemList.add((TextView)convertView.findViewById(R.id.item_fragment_home_text2));
                viewHolder.itemList.add((TextView)convertView.findViewById(R.id.item_fragment_home_text3));
                viewHolder.itemList.add((TextView)convertView.findViewById(R.id.item_fragment_home_text4));
                convertView.setTag(viewHolder);
            }
            else{
                viewHolder = (ViewHolder)convertView.getTag();
            }

            Project project = getItem(position);
            int bgColor = Color.parseColor(project.getBgColor());
            viewHolder.title.setText(project.getTitle() + "");
            viewHolder.headView.setBackgroundColor(bgColor);
            viewHolder.title.setTextColor(bgColor);
            viewHolder.image.setImageResource(imgRes[position]);
            for (int i=0; i<viewHolder.itemList.size(); i++) {
                TextView textView = viewHolder.itemList.get(i);
                textView.setBackgroundColor(bgColor);
                if (i < project.getProjectItemList().size()) {
                    ProjectItem item = project.getProjectItemList().get(i);
                    textView.setText(item.getName());
                    textView.setTag(item);
                    textView.setOnTouchListener(HomeFragment.this);
                    textView.setOnClickListener(HomeFragment.this);
                }
            }

            //set HeadView
            ProjectItem headItem = project.getProjectItemList().get(0);
            viewHolder.headView.setTag(headItem);
            viewHolder.headView.setOnTouchListener(HomeFragment.this);
            viewHolder.headView.setOnClickListener(HomeFragment.this);
            return convertView;
        }

        class ViewHolder{
            ImageView image;
            View headView;
            TextView title;
            List<TextView> itemList;
        }
    }

    private void getTopImages(){
        final String PREF_HOME_TOP_IMAGES = "home_top_image_cache";
        String localCacheImages = getPref(PREF_HOME_TOP_IMAGES);
        if (!localCacheImages.isEmpty()){
            Gson gson = new Gson();
            Type typeOfList = new TypeToken<List<HomeTopImage>>(){}.getType();
            List<HomeTopImage> listLocalCacheImage = gson.fromJson(localCacheImages, typeOfList);
            initSlider(listLocalCacheImage);
        }

        ApiRequest<List<HomeTopImage>> apiRequest = new ApiRequest<>(ApiURL.API_HOME_TOP_IMAGE,
                new TypeToken<List<HomeTopImage>>() {}.getType(),
                new Response.Listener<List<HomeTopImage>>() {
                    @Override
                    public void onResponse(List<HomeTopImage> homeTopImages) {
                        Gson gson = new Gson();
                        final String newImages = gson.toJson(homeTopImages);
                        if (!(localCacheImages.equals(newImages))){
                            mSlider.removeAllSliders();
                            initSlider(homeTopImages);
                            savePref(PREF_HOME_TOP_IMAGES, newImages);
                        }
                    }
                }, new ErrorListenerImpl(){
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        super.onErrorResponse(volleyError);
                    }
        });
        MyVolley.addRequest(apiRequest);
    }

    private void initSlider(List<HomeTopImage> listHomeTopImage){
        for (HomeTopImage homeTopImage : listHomeTopImage){
            TextSliderView textSliderView = new TextSliderView(getActivity());
            // configure one slide
            textSliderView
                    .description(homeTopImage.getText())
                    .image(homeTopImage.getImgUrl())
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .setOnSliderClickListener(this);

            //add your extra information
            textSliderView.getBundle()
                    .putInt("position", homeTopImage.getId());

            mSlider.addSlider(textSliderView);
        }
        mSlider.setPresetTransformer(SliderLayout.Transformer.Default);
        mSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mSlider.setCustomAnimation(new DescriptionAnimation());
        mSlider.setDuration(2500);
    }

    @Override
    public void onSliderClick(BaseSliderView baseSliderView) {
    }
}
