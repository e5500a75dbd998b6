/*
 * Lists the user's saved addresses, showing a cached copy first and then a fresh copy from the
 * server. onStart fills the adapter from a JSON list kept in preferences under LOCAL_ADDRESS_LIST.
 * getNetData then requests the list and, only when the reply's JSON differs from the cached
 * string, stores it and rebuilds the adapter contents. A long press on a row offers making it the
 * default or deleting it, and each choice sends a request carrying the address id. The add row and
 * each row's modify button push other fragments. mAddressList is the adapter's backing list, so
 * adapter edits and size checks on the list stay in step.
 */
package com.dorlatix.livingtribe.personal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorlatix.livingtribe.ApiURL;
import com.dorlatix.livingtribe.R;
import com.dorlatix.livingtribe.entity.Address;
import com.dorlatix.livingtribe.frame.BaseFragment;
import com.dorlatix.livingtribe.frame.network.ApiMsg;
import com.dorlatix.livingtribe.frame.network.ApiRequest;
import com.dorlatix.livingtribe.frame.network.ErrorListenerImpl;
import com.dorlatix.livingtribe.frame.network.MyVolley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 地址管理页面.
 */
public class AddressManageFragment extends BaseFragment implements View.OnClickListener {
    /**
     * 本地地址列表的键值.
     */
    private static final String LOCAL_ADDRESS_LIST = "local_address_list";
    /**
     * 根view.
     */
    private View mRootView;
    /**
     * 添加地址视图.
     */
    private View mAddAddressView;
    /**
     * 地址列表框.
     */
    private ListView mAddressListView;
    /**
     * 地址列表.
     */
    private List<Address> mAddressList = new ArrayList<>();
    /**
     * 地址列表适配器.
     */
    private AddressListAdapter mAddressListAdapter;

    /**
     * 没有任何项目的提示.
     */
    private View mNoticeView;

    /**
     * Text inside mNoticeView; every path that shows the empty notice sets the same message here.
     */
    private TextView tvNoticeView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_address_manage, container, false);
        findView(mRootView);
        // The adapter must exist before onStart runs, because fillInLocalData and getNetData both
        // write through it.
        setAdapterListener();
        setOnclickListener();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("地址管理");

        // The position is captured when the dialog opens and used later by both actions, so it
        // refers to the row as it stood at the long press.
        mAddressListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                String[] mItems = {"设为默认地址", "删除"};
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());// 创建对话框
                builder.setItems(mItems, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index into mItems: 0 sets the default and 1 deletes.
                        switch (which) {
                            case 0:
                                setDefaultAddress(position);
                                break;
                            case 1:
                                removeAddress(position);
                                break;
                        }
                    }
                });
                builder.create().show();
                return true;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cached data is shown first and then replaced by the network reply, so the screen has
        // content before the request returns and also when it fails.
        fillInLocalData();
        getNetData();
    }


    /**
     * 删除操作
     */

    private void removeAddress(final int position) {
        Map<String, Object> map = new HashMap<>();
        // The server identifies the address by its id, taken from the row at the captured
        // position.
        map.put("addressId", mAddressList.get(position).getId());
        mLog.d("addressId=" + mAddressList.get(position).getId());
        ApiRequest<ApiMsg> apiRequest = new ApiRequest<>(ApiURL.API_MY_ADDRESS_REMOVE, map, ApiMsg.class, new Response.Listener<ApiMsg>() {
            @Override
            public void onResponse(ApiMsg apimsg) {
                // Removing through the adapter also removes the item from mAddressList, since that
                // list is the adapter's backing store, and redraws the list; the size check below
                // therefore sees the shortened list. The cached preferences copy is not touched
                // here.
                mAddressListAdapter.remove(mAddressListAdapter.getItem(position));
                showToast("删除成功!");
                if (mAddressList.size() == 0) {
                    mAddressListView.setVisibility(View.GONE);
                    mNoticeView.setVisibility(View.VISIBLE);
                    tvNoticeView.setText("您还没有添加任何地址哦~");
                }
            }
        });
        MyVolley.addRequest(apiRequest);
    }


    /**
     * 设为默认地址
     */
    private void setDefaultAddress(final int position) {
        Map<String, Object> map = new HashMap<>();
        map.put("addressId", mAddressList.get(position).getId());
        mLog.d("addressId=" + mAddressList.get(position).getId());
        ApiRequest<ApiMsg> apiRequest = new ApiRequest<>(ApiURL.API_MY_ADDRESS_SET_DEFAULT, map, ApiMsg.class, new Response.Listener<ApiMsg>() {
            @Override
            public void onResponse(ApiMsg apimsg) {
                showToast("设为默认成功！");
                // The default flag is kept on the server, so the list is fetched again. When the
                // flags change, the reply's JSON differs from the cached string and getNetData
                // stores and shows it.
                refreshView();
            }
        }, new ErrorListenerImpl() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                showToast("设置失败，请重试!");
            }
        });

        MyVolley.addRequest(apiRequest);
    }

    /**
     * 找到页面的各个控件.
     */
    public void findView(View rootView) {
        mAddAddressView = rootView.findViewById(R.id.rl_address_manage_add_address);
        mAddressListView = (ListView) rootView.findViewById(R.id.lv_address_manage_address);
        mNoticeView = rootView.findViewById(R.id.ll_no_project);
        tvNoticeView = (TextView) rootView.findViewById(R.id.tv_no_project);
        registerForContextMenu(mAddressListView);
    }

    /**
     * 给该页面的各个控件设置点击事件.
     */
    public void setOnclickListener() {
        mAddAddressView.setOnClickListener(this);
    }

    /**
     * 控件的点击事件监听器.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_address_manage_add_address: {
                mActivity.switchFragment(new AddAddressFragment(), true);
                break;
            }
        }
    }

    /**
     * 刷新界面.
     * 提交数据之后，更新地址列表
     */
    public void refreshView() {
        // getNetData is asynchronous, so the reply reads mAddressListAdapter after
        // setAdapterListener has replaced it and refills this new adapter.
        getNetData();
        setAdapterListener();
    }

    /**
     * 设置ListView的adapter
     */
    public void setAdapterListener() {
        // Each call replaces the adapter, but it wraps the same mAddressList, so the rows shown
        // stay the same.
        mAddressListAdapter = new AddressListAdapter(mAddressList);
        mAddressListView.setAdapter(mAddressListAdapter);
    }

    /**
     * 读取首选项文件中的JSON数据.
     */

    private String getLocalDataJson() {
        return getPref(LOCAL_ADDRESS_LIST);
    }

    /**
     * 用首选项中的地址列表数据补充页面数据.
     */
    private void fillInLocalData() {
        // Three cases: no saved string, or the saved JSON of an empty list, shows the empty
        // notice. Any other string is parsed with Gson into a list, and a non-null result replaces
        // the adapter's contents.
        if (!getLocalDataJson().equals("")) {
            if (!getLocalDataJson().equals("[]")) {
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // Address objects rather than plain maps.
                ArrayList<Address> localAddressList = new Gson().fromJson(getLocalDataJson(), new TypeToken<List<Address>>() {
                }.getType());
                if (localAddressList != null) {
                    mAddressListAdapter.clear();
                    mAddressListAdapter.addAll(localAddressList);
                }
            } else {
                mAddressListView.setVisibility(View.GONE);
                mNoticeView.setVisibility(View.VISIBLE);
                tvNoticeView.setText("您还没有添加任何地址哦~");
            }
        } else {
            mAddressListView.setVisibility(View.GONE);
            mNoticeView.setVisibility(View.VISIBLE);
            tvNoticeView.setText("您还没有添加任何地址哦~");
        }
    }

    /**
     * 获取网络地址列表的数据.
     */

    private void getNetData() {
        ApiRequest<ArrayList<Address>> apiRequest = new ApiRequest<ArrayList<Address>>(ApiURL.API_MY_ADDRESS_LIST, new TypeToken<ArrayList<Address>>() {
        }.getType(), new Response.Listener<ArrayList<Address>>() {
            @Override
            public void onResponse(ArrayList<Address> myAddressList) {
                String netData = new Gson().toJson(myAddressList);
                // Comparing the serialized reply with the cached string skips the redraw when
                // nothing changed. For example, a reply of two unchanged addresses produces the
                // same string and leaves the screen as fillInLocalData filled it.
                if (!netData.equals(getLocalDataJson())) {
                    // The cache is written before the screen is updated, so the next
                    // fillInLocalData starts from this reply.
                    savePref(LOCAL_ADDRESS_LIST, netData);
                    mAddressListView.setVisibility(View.VISIBLE);
                    mNoticeView.setVisibility(View.GONE);
                    mAddressListAdapter.clear();
                    mAddressListAdapter.addAll(myAddressList);
                    mAddressListAdapter.notifyDataSetChanged();
                    // An empty reply serializes to "[]", the same value fillInLocalData treats as
                    // having no addresses, and here it switches back to the notice.
                    if (myAddressList.size() == 0) {
                        mAddressListView.setVisibility(View.GONE);
                        mNoticeView.setVisibility(View.VISIBLE);
                        tvNoticeView.setText("您还没有添加任何地址哦~");
                    }
                }
            }
        }, new ErrorListenerImpl() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                showToast("网络连接异常！");
            }
        });

        MyVolley.addRequest(apiRequest);
    }

    /**
     * 地址列表适配器.
     */
    private class AddressListAdapter extends ArrayAdapter<Address> {
        /**
         * 自定义构造函数.
         */
        public AddressListAdapter(List<Address> addressList) {
            super(getActivity(), 0, addressList);
        }

        /**
         * 重写getView().
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                // Rows are inflated once and then reused. The ViewHolder stored in the tag saves
                // repeating the findViewById lookups when a recycled row is bound again.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_address_address_manage, null);
                viewHolder = new ViewHolder();
                viewHolder.mModify = convertView.findViewById(R.id.btn_item_address_modify);
                viewHolder.mContact = (TextView) convertView.findViewById(R.id.tv_item_address_contact);
                viewHolder.mPhone = (TextView) convertView.findViewById(R.id.tv_item_address_phone);
                viewHolder.mDetail = (TextView) convertView.findViewById(R.id.tv_item_address_detail);
                viewHolder.mZIPCode = (TextView) convertView.findViewById(R.id.tv_item_address_zip_code);
                viewHolder.mIsDefault = (TextView) convertView.findViewById(R.id.tv_item_address_is_default);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final Address mAddress = getItem(position);
            // Concatenating with "" turns a null field into the text null instead of throwing.
            viewHolder.mContact.setText("" + mAddress.getContact());
            viewHolder.mPhone.setText("" + mAddress.getContactPhone());
            // The detail line is whatever Address.toString() returns.
            viewHolder.mDetail.setText("" + mAddress.toString());
            viewHolder.mZIPCode.setText("" + mAddress.getZipCode());
            // The listener is set on every bind, not only at inflation, so a recycled row's modify
            // button opens the address shown in it now.
            viewHolder.mModify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLog.d("mAddress_id=", mAddress.getId());
                    mActivity.switchFragment(ModifyAddressFragment.newInstance(mAddress), true);
                }
            });
            // The default flag arrives as a string, and only the exact text "true" marks the row.
            // Any other value clears the label, which recycled rows need so they don't keep an
            // earlier row's marker.
            if (mAddress.getIsDefault().equals("true")) {
                viewHolder.mIsDefault.setText("默认");
            } else {
                viewHolder.mIsDefault.setText("");
            }
            return convertView;
        }

        /**
         * ViewHolder.
         */
        class ViewHolder {
            TextView mContact;  // 联系人
            TextView mPhone;    // 联系手机
            TextView mDetail;   //详细地址
            TextView mZIPCode;  //邮政编码
            TextView mIsDefault;//是否为默认地址
            View mModify;       // 修改图标
        }

    }

}
