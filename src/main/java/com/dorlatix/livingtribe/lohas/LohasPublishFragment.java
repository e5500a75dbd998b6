/*
 * Builds and submits an event-publishing form: title, address, cost, type,
 * begin/finish/sign-up-deadline dates and times, description and a cropped image. Each date
 * TextView has a watcher that checks it against today and against the begin date, and stores the
 * result in the booBeginDate/booFinishDate/booJoinDate flags, which publishLohas reads before it
 * sends anything. The click handler sets the order of entry: begin date and time unlock the finish
 * fields, and finish unlocks the deadline fields. A valid form is posted as a map; the id in the
 * reply is then used to upload the cropped image. When the address field loses focus, the address
 * is geocoded with retries.
 */
package com.dorlatix.livingtribe.lohas;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.marshalchen.common.uimodule.cropimage.Crop;
import com.marshalchen.common.uimodule.cropimage.CropImageActivity;
import com.dorlatix.livingtribe.ApiURL;
import com.dorlatix.livingtribe.MainApplication;
import com.dorlatix.livingtribe.R;
import com.dorlatix.livingtribe.entity.JoinLohas;
import com.dorlatix.livingtribe.entity.UserInfo;
import com.dorlatix.livingtribe.frame.BaseFragment;
import com.dorlatix.livingtribe.frame.network.ApiMsg;
import com.dorlatix.livingtribe.frame.network.ApiRequest;
import com.dorlatix.livingtribe.frame.network.ErrorListenerImpl;
import com.dorlatix.livingtribe.frame.network.HttpUtil;
import com.dorlatix.livingtribe.frame.network.MyVolley;
import com.dorlatix.livingtribe.utils.TimeUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own click, focus, geocode-result and touch listener, so the shared onClick/onTouch
 * must tell callers apart by view id or by event.
 */
public class LohasPublishFragment extends BaseFragment implements View.OnClickListener, OnGetGeoCoderResultListener, View.OnFocusChangeListener, View.OnTouchListener {
    /**
     * The date views hold text as yyyy-MM-dd and the time views as HH:mm, because the picker
     * callbacks write them that way; isLessThan reads fixed character positions from the date
     * format.
     */
    private TextView mBeginTime, mBeginDate, mFinishDate, mFinishTime, mJoinFinishTime, mJoinFinishDate, mTypeTv;
    private ImageView mChoiceImage;
    /**
     * Limits on non-space characters for title, address and description, enforced by textchange.
     */
    private static final int TITLLE_MAX_LENGHT = 20, ADDRESS_MAX_LENGHT = 30, ABSTRACT_MAX_LENGHT = 100;
    private View mLohasPublishView, mType, mPopuwindow;
    private PopupWindow popu;
    private MyDiaLog dialog;
    /**
     * Validity of the last picked begin, finish and deadline dates, set by the datechange
     * watchers. They start false, so submitting fails until each date has been picked and passed
     * its checks.
     */
    private boolean booBeginDate, booFinishDate, booJoinDate;
    private EditText mTitleEt, mAddressEt, mAbstractEt, mMinMoney;
    /**
     * Output of the last successful crop, set in handleCrop and handed to upload once the server
     * returns the new event id.
     */
    private Uri uri;
    private GeoCoder mSearch;
    /**
     * Counts geocode retries for the current address check; reset to 0 on success and after the
     * failure dialog.
     */
    private int numbers = 0;
    /**
     * Today's year, month and day as ints, filled in onCreateView.
     */
    private int systemYear;
    private int systemMonth;
    private int systemDate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the root view so that findview and the dialogs can take their context from it.
        mLohasPublishView = inflater.inflate(R.layout.fragment_publish, container, false);
        // Formats today as yyyy/MM/dd and cuts it at fixed offsets: 0-4 for year, 5-7 for month,
        // 8-10 for day. Integer.valueOf drops leading zeros, so month "03" becomes 3.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        Date curDate = new Date(System.currentTimeMillis());
        String systemTime = formatter.format(curDate);
        systemYear = Integer.valueOf(systemTime.substring(0, 4));
        systemMonth = Integer.valueOf(systemTime.substring(5, 7));
        systemDate = Integer.valueOf(systemTime.substring(8, 10));
        // The type menu content is inflated only once and reused by every PopupWindow that
        // showPublishType creates. Its four items send clicks to this fragment's onClick.
        mPopuwindow = LayoutInflater.from(mLohasPublishView.getContext()).inflate(R.layout.lohas_type_popuwindow, null);
        mPopuwindow.findViewById(R.id.popuwindow_type_1).setOnClickListener(this);
        mPopuwindow.findViewById(R.id.popuwindow_type_2).setOnClickListener(this);
        mPopuwindow.findViewById(R.id.popuwindow_type_3).setOnClickListener(this);
        mPopuwindow.findViewById(R.id.popuwindow_type_4).setOnClickListener(this);
        // Must run after the inflate above, because every lookup in findview goes through
        // mLohasPublishView.
        findview();
        return mLohasPublishView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle(getString(R.string.fragment_publish_head));
        // The activity's right-hand title text serves as the submit button.
        mActivity.getRightText().setText("提交");
        mActivity.getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting requires login; commit later reads the nickname from the stored user
                // info.
                if (!checkLogin(true)) {
                    showToast("请登陆后发布活动");
                } else {
                    // The button is disabled before validation to block double submits. Every
                    // validation failure re-enables it through error(), and so does the request
                    // error listener. The success path leaves it disabled.
                    mActivity.getRightText().setEnabled(false);
                    publishLohas();
                }
            }
        });
    }

    /**
     * 找到布局文件并且设置点击、焦点和触摸监听
     */
    private void findview() {
        mBeginTime = (TextView) mLohasPublishView.findViewById(R.id.fragment_publish_tv_begintimehour);//发布界面，活动开始时间，（时：分）
        mBeginDate = (TextView) mLohasPublishView.findViewById(R.id.fragment_publish_tv_begintimedate);//发布界面，活动开始时间，（年-月-日）
        mFinishTime = (TextView) mLohasPublishView.findViewById(R.id.fragment_publish_tv_finishtimehour);//发布界面，活动结束时间，（时：分）
        mFinishDate = (TextView) mLohasPublishView.findViewById(R.id.fragment_publish_tv_finishtimedate);//发布界面，活动结束时间，（年-月-日）
        mChoiceImage = (ImageView) mLohasPublishView.findViewById(R.id.iv_choice_fragment_publish);
        mJoinFinishTime = (TextView) mLohasPublishView.findViewById(R.id.fragment_publish_tv_finishjoinhour);//发布界面，活动报名截止时间，（时：分）
        mJoinFinishDate = (TextView) mLohasPublishView.findViewById(R.id.fragment_publish_tv_finishjoindate);//发布界面，活动报名截止时间，（年-月-日）
        mTitleEt = (EditText) mLohasPublishView.findViewById(R.id.et_title_fragment_publish);
        mAddressEt = (EditText) mLohasPublishView.findViewById(R.id.et_address_fragment_publish);
        mAbstractEt = (EditText) mLohasPublishView.findViewById(R.id.et_abstract_fragment_publish);
        mMinMoney = (EditText) mLohasPublishView.findViewById(R.id.et_minmoney_fragment_publish);
        mType = mLohasPublishView.findViewById(R.id.fragmengt_publish_type);
        mTypeTv = (TextView) mLohasPublishView.findViewById(R.id.fragmengt_publish_type_tv);
        // Only the address field gets a focus listener; losing focus starts the geocode check.
        mAddressEt.setOnFocusChangeListener(this);
        mChoiceImage.setOnClickListener(this);
        mType.setOnClickListener(this);
        mBeginTime.setOnClickListener(this);
        mBeginDate.setOnClickListener(this);
        mFinishDate.setOnClickListener(this);
        mFinishTime.setOnClickListener(this);
        mJoinFinishTime.setOnClickListener(this);
        mJoinFinishDate.setOnClickListener(this);
        // The same six date/time views get a short scale pulse on touch. onTouch returns false, so
        // their click handlers still fire.
        mBeginTime.setOnTouchListener(this);
        mBeginDate.setOnTouchListener(this);
        mFinishDate.setOnTouchListener(this);
        mFinishTime.setOnTouchListener(this);
        mJoinFinishTime.setOnTouchListener(this);
        mJoinFinishDate.setOnTouchListener(this);
        // Must run after the view lookups above, because the watchers are attached to those
        // fields.
        edittextaddTextChangedListener();
    }

    /**
     * 更改editext监听事件
     */
    private void edittextaddTextChangedListener() {
        textchange(mAddressEt, ADDRESS_MAX_LENGHT, "地址");
        textchange(mAbstractEt, ABSTRACT_MAX_LENGHT, "简介");
        textchange(mTitleEt, TITLLE_MAX_LENGHT, "标题");
        datechange(mBeginDate, "开始");
        datechange(mFinishDate, "结束");
        datechange(mJoinFinishDate, "截止");
    }

    /**
     * Counts only non-space characters against maxlength. If the text contains spaces, the
     * LengthFilter is widened by their number so that spaces do not use up the limit.
     */
    private void textchange(final EditText editText, final int maxlength, final String toaststring) {
        editText.addTextChangedListener(new TextWatcher() {
            // Remaining allowance, kept per watcher; it is recomputed on every change.
            int number = maxlength;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only updated while not already negative; afterTextChanged recomputes it in any
                // case.
                if (number >= 0)
                    number = maxlength - (editText.getText().toString().trim().replace(" ", "").length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                number = maxlength - (editText.getText().toString().trim().replace(" ", "").length());
                // Number of spaces in the text. For example, with maxlength 20 and " ab c ", the
                // stripped length is 3, so number is 17 and count is 3, and the filter becomes 23.
                int count = editText.getText().toString().length() - (editText.getText().toString().trim().replace(" ", "").length());
                // When there are no spaces, no new filter is set, so whatever filter was set
                // earlier stays in place.
                if (count != 0)
                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxlength + count)});
                // Also fires when the limit is reached exactly: 20 non-space characters against a
                // maximum of 20 gives 0, which shows the toast.
                if (number <= 0)
                    showToast(toaststring + "不能超过" + maxlength + "个字");
            }
        });
    }

    /**
     * The string key chooses which field's rules run and which flag is written. It also appears in
     * the toast text.
     */
    private void datechange(final TextView date, final String string) {
        date.addTextChangedListener(new TextWatcher() {
            boolean isLessThanSystemdate;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Changing the begin date clears the finish date and time, plus the deadline
                // fields if a finish had been set, so both must be picked again and checked
                // against the new begin date.
                if (string.equals("开始")) {
                    if (!mFinishDate.getText().toString().isEmpty()) {
                        // Clearing these fires their own watchers, but those skip work when the
                        // text is empty. Any stale flag does no harm because publishLohas checks
                        // for empty fields before it checks the flags.
                        mFinishDate.setText("");
                        mFinishTime.setText("");
                        if (!mJoinFinishDate.getText().toString().isEmpty()) {
                            mJoinFinishDate.setText("");
                            mJoinFinishTime.setText("");
                        }
                    }
                    // A begin date before today turns red and blocks submit; today itself is
                    // allowed.
                    isLessThanSystemdate = isLessThanSystemdate(date);
                    if (isLessThanSystemdate) {
                        showToast("活动" + string + "时间不能小于当日");
                        mBeginDate.setTextColor(getResources().getColor(R.color.red));
                        booBeginDate = false;
                    } else {
                        mBeginDate.setTextColor(getResources().getColor(R.color.gray_66));
                        booBeginDate = true;
                    }
                } else if (string.equals("结束")) {
                    // Skipped when the text is empty, which happens when the begin branch has just
                    // cleared this field.
                    if (!date.getText().toString().isEmpty()) {
                        isLessThanSystemdate = isLessThanSystemdate(date);
                        if (isLessThanSystemdate) {
                            showToast("活动" + string + "时间不能小于当日");
                            mFinishDate.setTextColor(getResources().getColor(R.color.red));
                            booFinishDate = false;
                        } else {
                            // Only dates are compared, never times. Result 3 means the begin date
                            // falls after the finish date. The same day gives 0 and is accepted
                            // even if the finish time is earlier.
                            int isLessThan = isLessThan(mBeginDate, mFinishDate);
                            if (isLessThan == 3) {
                                showToast("活动结束时间不能小于活动开始时间");
                                mFinishDate.setTextColor(getResources().getColor(R.color.red));
                                booFinishDate = false;
                            } else {
                                mFinishDate.setTextColor(getResources().getColor(R.color.gray_66));
                                booFinishDate = true;
                            }
                        }
                    }
                } else if (string.equals("截止")) {
                    if (!date.getText().toString().isEmpty()) {
                        isLessThanSystemdate = isLessThanSystemdate(date);
                        if (isLessThanSystemdate) {
                            showToast("报名" + string + "时间不能小于当日");
                            mJoinFinishDate.setTextColor(getResources().getColor(R.color.red));
                            booJoinDate = false;
                        } else {
                            // Arguments are in reverse order here: 3 means the deadline date falls
                            // after the begin date. A deadline on the begin day is accepted.
                            int isLessThan = isLessThan(mJoinFinishDate, mBeginDate);
                            if (isLessThan == 3) {
                                showToast("报名截止时间不能大于活动开始时间");
                                mJoinFinishDate.setTextColor(getResources().getColor(R.color.red));
                                booJoinDate = false;
                            } else {
                                mJoinFinishDate.setTextColor(getResources().getColor(R.color.gray_66));
                                booJoinDate = true;
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * 判断时间是否小于当前日
     *
     * @return true 小于                      false 大于或等于
     */
    private boolean isLessThanSystemdate(TextView date) {
        // Both sides are set to midnight so that only the day counts; a picked date equal to today
        // gives a difference of 0, which is not less than 0.
        String dateStr = date.getText().toString() + " 00:00:00";
        String curDate = TimeUtils.currentDate() + " 00:00:00";
        return TimeUtils.datetimeToLong(dateStr) - TimeUtils.datetimeToLong(curDate) < 0;
    }


    /***
     * 判断两个时间谁大谁小
     *
     * @param mindate  时间小的  父类TextView 实际使用TextView 和 EditText
     * @param maxdate  时间大的  父类TextView 实际使用TextView 和 EditText
     * @return  return的值 1 第一个值为空， 2.第二个值为空， 3.第一个值大于第二个值， 0.第一个值小于或等于第二个值
     */
    private int isLessThan(TextView mindate, TextView maxdate) {
        // Returns 1 or 2 when a side is empty, which both callers treat as a pass, just like 0.
        int i;
        if (mindate.getText().toString().isEmpty()) {//第一个值为空，返回数值1
            i = 1;
        } else {
            if (maxdate.getText().toString().isEmpty()) {//第二个值为空
                i = 2;
            } else {
                // Parses yyyy-MM-dd at fixed positions. This depends on showDateDialog
                // zero-padding month and day.
                int beginyear = Integer.parseInt(mindate.getText().toString().substring(0, 4));
                int beginmonth = Integer.parseInt(mindate.getText().toString().substring(5, 7));
                int begindate = Integer.parseInt(mindate.getText().toString().substring(8, 10));

                int finishyear = Integer.parseInt(maxdate.getText().toString().substring(0, 4));
                int finishmonth = Integer.parseInt(maxdate.getText().toString().substring(5, 7));
                int finishdate = Integer.parseInt(maxdate.getText().toString().substring(8, 10));

                if (beginyear > finishyear) {
                    i = 3;
                } else {
                    // By this point beginyear >= finishyear can only mean the years are equal,
                    // because a greater year returned 3 above. For example, with equal years, a
                    // min month of 5 and a max month of 4 give 3.
                    if (beginyear >= finishyear && beginmonth > finishmonth) {
                        i = 3;
                    } else {
                        // The day only decides when year and month are equal. For example, a min
                        // day of 10 against a max day of 12 falls through to 0.
                        if (beginyear >= finishyear && beginmonth >= finishmonth && begindate > finishdate) {
                            i = 3;
                        } else {
                            i = 0;
                        }
                    }
                }
            }
        }
        return i;
    }

    @Override
    public void onClick(View v) {
        // Handles the form views set up in findview and the four popup menu items.
        switch (v.getId()) {
            case R.id.fragmengt_publish_type:
                showPublishType();
                break;
            case R.id.fragment_publish_tv_begintimedate://活动开始时间（日期）
                showDateDialog(mBeginDate);
                break;
            case R.id.fragment_publish_tv_begintimehour://活动开始时间（时间）
                showTimeDialog(mBeginTime);
                break;
            case R.id.fragment_publish_tv_finishtimedate://活动结束时间（日期）
                // The finish pickers open only after the begin date and time are both filled, so
                // the finish watcher always has a begin date to compare with.
                if (!mBeginDate.getText().toString().isEmpty() && !mBeginTime.getText().toString().isEmpty()) {
                    showDateDialog(mFinishDate);
                } else {
                    showToast("请先填写活动开始日期");
                }
                break;
            case R.id.fragment_publish_tv_finishtimehour: //活动结束时间（时间）
                if (!mBeginDate.getText().toString().isEmpty() && !mBeginTime.getText().toString().isEmpty()) {
                    showTimeDialog(mFinishTime);
                } else {
                    showToast("请先填写活动开始日期");
                }
                break;
            case R.id.fragment_publish_tv_finishjoindate: //活动报名截止日期
                // The deadline pickers need a finished end time, although the deadline watcher
                // compares the deadline only with the begin date.
                if (!mFinishDate.getText().toString().isEmpty() && !mFinishTime.getText().toString().isEmpty()) {
                    showDateDialog(mJoinFinishDate);
                } else {
                    showToast("请先填写活动结束时间");
                }
                break;
            case R.id.fragment_publish_tv_finishjoinhour://活动报名截止时间
                if (!mFinishDate.getText().toString().isEmpty() && !mFinishTime.getText().toString().isEmpty()) {
                    showTimeDialog(mJoinFinishTime);
                } else {
                    showToast("请先填写活动结束时间");
                }
                break;
            case R.id.iv_choice_fragment_publish://选择活动图片
                pickImage();
                break;
            // These ids exist only in the popup content, which can only be clicked while popu is
            // showing, so popu is set at that point.
            case R.id.popuwindow_type_1:
                mTypeTv.setText("发布会");
                popu.dismiss();
                break;
            case R.id.popuwindow_type_2:
                mTypeTv.setText("旅行");
                popu.dismiss();
                break;
            case R.id.popuwindow_type_3:
                mTypeTv.setText("主题沙龙");
                popu.dismiss();
                break;
            case R.id.popuwindow_type_4:
                mTypeTv.setText("会议");
                popu.dismiss();
                break;
        }
    }

    private void showPublishType() {
        // A new window is created on each open, around the same content view inflated in
        // onCreateView.
        popu = new PopupWindow(mPopuwindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popu.setFocusable(true);
        popu.setOutsideTouchable(true);
        // With a background set, the focusable, outside-touchable window dismisses itself when the
        // user taps outside it.
        popu.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        mType.getLocationOnScreen(location);
        // Shows the menu to the right of the type row, 10 px past its right edge and level with
        // its top.
        popu.showAtLocation(mType, Gravity.NO_GRAVITY, location[0] + mType.getWidth() + 10, location[1]);
    }

    /**
     * 判断各个Et数值是否正确，不正确就给出小提示
     */
    private void publishLohas() {
        // Checks run one at a time in form order; the first failure shows its message and
        // re-enables submit through error(). Only a form that passes every check reaches commit.
        if (mTitleEt.getText().toString().isEmpty()) {
            error("请填写活动标题！");
        } else {
            if (mAddressEt.getText().toString().isEmpty()) {
                error("请填写活动地址！");
            } else {
                if (mMinMoney.getText().toString().isEmpty()) {
                    error("请填写活动金额！");
                } else {
                    // The placeholder text "选择类型" means no type has been chosen yet.
                    if (mTypeTv.getText().toString().equals("选择类型")) {
                        error("请选择活动类型！");
                    } else {
                        if (mBeginDate.getText().toString().isEmpty() || mBeginTime.getText().toString().isEmpty()) {
                            error("请填写活动开始时间！");
                        } else {
                            // Each flag is read only after its field has been confirmed non-empty,
                            // so a stale true flag on a cleared field can never pass.
                            if (!booBeginDate) {
                                error("活动开始时间填写有误，请重新填写！");
                            } else {
                                if (mFinishDate.getText().toString().isEmpty() || mFinishTime.getText().toString().isEmpty()) {
                                    error("请填写活动结束时间！");
                                } else {
                                    if (!booFinishDate) {
                                        error("活动结束时间填写有误，请重新填写！");
                                    } else {
                                        if (mJoinFinishDate.getText().toString().isEmpty() || mJoinFinishTime.getText().toString().isEmpty()) {
                                            error("请填写活动截止时间！");
                                        } else {
                                            if (!booJoinDate) {
                                                error("报名截止时间填写有误，请重新填写！");
                                            } else {
                                                if (mAbstractEt.getText().toString().isEmpty()) {
                                                    error("请填写活动简介！");
                                                } else {
                                                    // Detects an unchanged placeholder image by
                                                    // comparing drawable constant states. Only
                                                    // handleCrop replaces it, which also sets uri for
                                                    // the later upload.
                                                    if (mChoiceImage.getDrawable().getConstantState() == (getResources().getDrawable(R.mipmap.huibj).getConstantState())) {
                                                        error("请选择活动图片！");
                                                    } else {
                                                        commit();
                                                        // commit only queues the request, so this toast
                                                        // appears before any reply.
                                                        showToast("正在提交活动...");
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Every validation failure goes through here so that the submit button works again.
     */
    private void error(String toast) {
        showToast(toast);
        mActivity.getRightText().setEnabled(true);
    }

    /**
     * 发布活动，选择日期（年-月-日）
     */
    private void showDateDialog(final TextView tview) {
        // The dialog opens on today's date.
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, so 1 is added, and values below 10 get a leading "0".
                // For example, monthOfYear 2 and day 7 give "-03-07", which keeps the offsets that
                // isLessThan uses.
                if (((monthOfYear + 1) / 10 < 1) && (dayOfMonth / 10 < 1)) {
                    tview.setText(year + "-0" + (monthOfYear + 1) + "-0" + dayOfMonth);
                } else {
                    if ((monthOfYear + 1) / 10 < 1) {
                        tview.setText(year + "-0" + (monthOfYear + 1) + "-" + dayOfMonth);
                    } else {
                        if (dayOfMonth / 10 < 1) {
                            tview.setText(year + "-" + (monthOfYear + 1) + "-0" + dayOfMonth);
                        } else {
                            tview.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                        }
                    }
                }
            }
        };
        new DatePickerDialog(mLohasPublishView.getContext(), dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * 发布活动，选择时间（时：分）
     */
    private void showTimeDialog(final TextView timetv) {
        // The dialog opens on the current time in 24-hour mode.
        Calendar timecalendar = Calendar.getInstance();
        TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Pads hour and minute to two digits; for example, 9 and 5 become "09:05". Times
                // are never checked against anything.
                if (hourOfDay / 10 < 1 && minute / 10 < 1) {
                    timetv.setText("0" + hourOfDay + ":0" + minute);
                } else {
                    if ((hourOfDay / 10) < 1) {
                        timetv.setText("0" + hourOfDay + ":" + minute);
                    } else {
                        if (minute / 10 < 1) {
                            timetv.setText(hourOfDay + ":0" + minute);
                        } else {
                            timetv.setText(hourOfDay + ":" + minute);
                        }
                    }
                }
            }
        };
        new TimePickerDialog(mLohasPublishView.getContext(), timeListener, timecalendar.get(Calendar.HOUR_OF_DAY), timecalendar.get(Calendar.MINUTE), true).show();
    }

    /**
     * 提交活动
     */
    private void commit() {
        //获取本地用户对象
        UserInfo userInfo = MainApplication.getApp().getUserInfo();
        // Builds the publish payload. Each of beginTime, finishTime and joinDeadline is the date
        // and time text joined by one space, giving yyyy-MM-dd HH:mm. joinCount is always sent as
        // "0", and originator is the logged-in user's nickname.
        Map<String, Object> map = new HashMap<>();
        //标题
        String title = mTitleEt.getText().toString();
        //简介
        String description = mAbstractEt.getText().toString();
        //发起人：获取本地用户的名字（不是账号，而且昵称）
        String originator = userInfo.getNickname();
        //活动地点
        String location = mAddressEt.getText().toString();
        //活动金额
        String cost = mMinMoney.getText().toString();
        //参加人数 为默认值
        String joinCount = "0";
        //开始时间
        String beginTime = mBeginDate.getText().toString() + " " + mBeginTime.getText().toString();
        //结束时间
        String finishTime = mFinishDate.getText().toString() + " " + mFinishTime.getText().toString();
        //截止时间
        String joinDeadline = mJoinFinishDate.getText().toString() + " " + mJoinFinishTime.getText().toString();
        //类型
        String type = mTypeTv.getText().toString();
        map.put("title", title);
        map.put("description", description);
        map.put("originator", originator);
        map.put("location", location);
        map.put("cost", cost);
        map.put("joinCount", joinCount);
        map.put("beginTime", beginTime);
        map.put("finishTime", finishTime);
        map.put("joinDeadline", joinDeadline);
        map.put("type", type);
        // The reply is parsed as JoinLohas; its id links the image upload to the new event.
        ApiRequest<JoinLohas> apiRequest = new ApiRequest<JoinLohas>(ApiURL.API_LOHAS_PUBLISH, map, JoinLohas.class, new Response.Listener<JoinLohas>() {
            @Override
            public void onResponse(JoinLohas activityId) {
                showToast(getString(R.string.fragment_publish_publish_seccsse));  //获取服务器发回来的lohas的id,并且上传lohas图片
                // The image goes up only after the event exists. uri was set by handleCrop, since
                // publishLohas refuses to submit while the placeholder image is still showing.
                upload(uri, activityId.getId());
            }
        }, new ErrorListenerImpl() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The base error handling runs first; then the submit button is re-enabled so the
                // user can retry.
                super.onErrorResponse(error);
                showToast(getString(R.string.fragment_publish_publish_failure));
                mActivity.getRightText().setEnabled(true);
            }
        });
        // Sending is asynchronous; both listeners above run later.
        MyVolley.addRequest(apiRequest);
    }


    private void pickImage() {
        // The picker's result comes back in onActivityResult with Crop.REQUEST_PICK.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        startActivityForResult(intent, Crop.REQUEST_PICK);
    }

    /**
     * 选择好图片后开始裁剪
     *
     * @param source 文件的Uri
     */
    private void beginCrop(Uri source) {
        // Every crop writes to the same file in the app's private files directory, so a new crop
        // overwrites the previous image.
        Uri outputUri = Uri.fromFile(new File(getActivity().getFilesDir(), "activityimage"));
        Intent cropIntent = new Intent(getActivity(), CropImageActivity.class);
        cropIntent.setData(source);
        cropIntent.putExtra(Crop.Extra.OUTPUT, outputUri);
        // Fixes the crop box to a 3:2 width-to-height ratio.
        cropIntent.putExtra(Crop.Extra.ASPECT_X, 3);
        cropIntent.putExtra(Crop.Extra.ASPECT_Y, 2);
        startActivityForResult(cropIntent, Crop.REQUEST_CROP);
    }

    /**
     * 处理剪切图片
     *
     * @param resultCode 结果码
     * @param result     Intent
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            uri = Crop.getOutput(result);
            // The output URI is the same on every crop, and ImageView skips reloading an equal
            // URI, so it is cleared first to force the new image to show.
            mChoiceImage.setImageURI(null);
            mChoiceImage.setImageURI(uri);
        } else if (resultCode == Crop.RESULT_ERROR) {
            // On a crop error, only a log entry is written; the image and uri keep their previous
            // values.
            Log.e("Error", "截取图片大小出错！");
        }
    }


    /**
     * 活动发布成功后上传剪切好的活动图片
     */
    public void upload(Uri uri, int activityId) {
        File file = new File(uri.getPath());
        RequestParams params = new RequestParams();
        try {
            params.put("image", file);  //文件名为image
            params.put("flag", 1);  //上传类型标识，活动图片传1
            params.put("activityId", activityId);  //android提交活动的时候就传过来activityId的值
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        AsyncHttpClient client = HttpUtil.getClient();
        // The upload goes through the shared async client rather than the request queue, so the
        // login cookie is added by hand.
        client.addHeader("Cookie", MainApplication.getApp().getLoginCookie());
        client.post(ApiURL.API_USER_UPLOAD_AVATAR, params, new HttpUtil.BaseResponseHandler(getActivity(), "正在上传图片") {
            @Override
            public void onSuccess(JSONObject response) {
                String json = response.toString();
                // The server signals failure by including an errcode key in its body. That body is
                // parsed into ApiMsg only to log the message.
                if (json.contains("errcode")) {
                    showToast("图片上传失败");
                    ApiMsg apiMsg = new Gson().fromJson(json, ApiMsg.class);
                    mLog.d(apiMsg.getErrmsg());
                } else {
                    showToast("图片上传成功");
                    // The page closes only after the image upload succeeds; if it fails, the user
                    // stays here with submit disabled.
                    mActivity.goBack();
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picks count only with RESULT_OK. Crop results are forwarded whatever their code, so
        // handleCrop can tell success from Crop.RESULT_ERROR; a cancelled crop matches neither
        // case.
        if (requestCode == Crop.REQUEST_PICK && resultCode == Activity.RESULT_OK) {
            beginCrop(data.getData());
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, data);
        }
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Runs only when the address field loses focus and holds more than blanks. The progress
        // dialog is hidden later in onGetGeoCodeResult.
        if (!hasFocus && !mAddressEt.getText().toString().trim().isEmpty()) {
            dialog = new MyDiaLog(mLohasPublishView.getContext(), "正在检测地址");
            dialog.show();
            loadlocation();
        }
    }

    /**
     * 页面销毁时停止地址检测，之后不再重试或弹出提示
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // mSearch is null until an address has been checked.
        if (mSearch != null)
            mSearch.destroy();
    }

    /**
     * 检测Edittext里的城市是否正确
     */
    private void loadlocation() {
        // Any earlier GeoCoder is released first, so that only one instance at a time reports to
        // this listener.
        if (mSearch != null)
            mSearch.destroy();
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
        // No city is given, so the lookup relies on the raw address text alone.
        GeoCodeOption option = new GeoCodeOption().city("").address(mAddressEt.getText().toString());
        mSearch.geocode(option);
    }


    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
        // A null result counts as a failure as well. Tracing numbers: failures at 0 through 4 each
        // retry and add one, and the failure at 5 shows the dialog, so there are six attempts in
        // total.
        if (geoCodeResult == null || geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            // 检测失败时重试，第5次仍失败则提示用户
            if (numbers == 5) {
                // Hides the progress dialog before asking whether to keep the address the map
                // could not find.
                dialog.hide();
                AlertDialog.Builder mDialog = new AlertDialog.Builder(getActivity());
                mDialog.setMessage("你输入的地址在地图上无法找到，是否仍要选择此地址？");
                mDialog.setTitle("提示");
                mDialog.setNegativeButton("重填", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Puts focus back on the address field; leaving it again starts a new
                        // check.
                        mAddressEt.setFocusable(true);
                        mAddressEt.setFocusableInTouchMode(true);
                        mAddressEt.requestFocus();
                        dialog.dismiss();
                    }
                });
                mDialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Keeps the address as typed; geocode failure never blocks submitting.
                        dialog.dismiss();
                    }
                });
                mDialog.show();
                // Resets the counter so the next check gets a full set of retries.
                numbers = 0;
            } else {
                mSearch.destroy();
                // loadlocation builds a fresh GeoCoder for the same text, and the counter is
                // raised after the new request has been sent.
                loadlocation();
                numbers++;
            }
        } else {
            // On success the dialog is hidden and the counter reset; the result's location itself
            // is not used.
            dialog.hide();
            numbers = 0;
        }
    }

    /**
     * Required by the listener interface; only forward geocode requests are made, so nothing
     * arrives here.
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On a press, the view's scale goes 1 → 1.3 → 1 on both axes over 200 ms.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                PropertyValuesHolder pvX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.3f, 1f);
                PropertyValuesHolder pvY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.3f, 1f);
                ObjectAnimator.ofPropertyValuesHolder(v, pvX, pvY).setDuration(200).start();
                break;
        }
        // Returning false leaves the event unconsumed, so the click listener still receives the
        // tap.
        return false;
    }
}
