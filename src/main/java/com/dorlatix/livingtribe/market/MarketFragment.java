/*
 * Shows the market screen: a category list that drops down from a header button and a product list
 * that can be re-sorted and pulled to refresh. init wires the views, queues the category and
 * product requests through MyVolley, then installs the two adapters that the request listeners
 * fill. Every product request carries the static mCategoryId as a query parameter, so picking a
 * category or a sort button reloads the same list from a new URL. The sort buttons move one of
 * four cursor markers through setCursor, and the refresh gesture reloads the unsorted list and, if
 * it is still empty, the categories.
 */
package com.dorlatix.livingtribe.market;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.dorlatix.livingtribe.ApiURL;
import com.dorlatix.livingtribe.R;
import com.dorlatix.livingtribe.entity.Category;
import com.dorlatix.livingtribe.entity.Product;
import com.dorlatix.livingtribe.frame.BaseFragment;
import com.dorlatix.livingtribe.frame.network.ApiRequest;
import com.dorlatix.livingtribe.frame.network.ErrorListenerImpl;
import com.dorlatix.livingtribe.frame.network.MyVolley;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class MarketFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener {
	private View mRootView;
	private ListView mCategoryListView;
	private ListView mProductListView;
	private CategoryListAdapter mCategoryListAdapter;
	private ProductListAdapter mProductListAdapter;
	private SwipeRefreshLayout swipeRefreshLayout;
	private Handler handler;
	private LinearLayout mCategoryLL;
	private TextView mCategoryBtn;
	private Button mSaleDownBtn;
	private Button mShelvesDownBtn;
	private Button mCommentDownBtn;
	private Button mPriceDownBtn;
	private Button mPriceUpBtn;
	private TextView mCursor1;
	private TextView mCursor2;
	private TextView mCursor3;
	private TextView mCursor4;
	private View mDiviler;
	private LinearLayout mCursorLL;
	/**
	 * Click counter for the category header button: its parity decides whether the category panel
	 * is shown (even) or hidden (odd), and picking a category decrements it so the parity matches
	 * the panel that was just hidden.
	 */
	private int mIsShow = 0;

	/**
	 * Static, so the chosen category outlives this fragment instance and is shared by every
	 * MarketFragment; it starts at 1 and is appended to every product request URL.
	 */
	private static int mCategoryId = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_market, container, false);
		init();
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The title and right-hand text are set on the host activity reached through mActivity,
		// and the cart fragment opens only when checkLogin(true) returns true.
		mActivity.setTitle("集市");
		mActivity.getRightText().setText("购物车");
		mActivity.setOnRightTextClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkLogin(true)) {
					mActivity.switchFragment(new ShopCartFragment(), true);
				}
			}
		});
	}

	/**
	 * findView must run first, since every later step uses its fields, and both adapters must
	 * exist before any response listener runs, because the listeners clear and fill
	 * mCategoryListAdapter and mProductListAdapter. setCursor(0) starts with all four markers
	 * hidden.
	 */
	public void init() {
		findView(mRootView);
		loadCategoryData();
		loadProductData(ApiURL.API_MARKET_PRODUCT_LIST);
		setButtonOnClickListener();
		setAdapterAndListener();
		setCursor(0);
	}

	public void findView(View rootView) {
		mCursor1 = (TextView) rootView.findViewById(R.id.tv_market_cursor_1);
		mCursor2 = (TextView) rootView.findViewById(R.id.tv_market_cursor_2);
		mCursor3 = (TextView) rootView.findViewById(R.id.tv_market_cursor_3);
		mCursor4 = (TextView) rootView.findViewById(R.id.tv_market_cursor_4);
		mDiviler = rootView.findViewById(R.id.view_market_diviler);
		mCursorLL = (LinearLayout) rootView.findViewById(R.id.ll_market_top_corsor);
		mCategoryLL = (LinearLayout) rootView
				.findViewById(R.id.lv_market_product_ll);
		// Looked up on mRootView rather than on the rootView parameter; when called from init the
		// two are the same view.
		swipeRefreshLayout = (SwipeRefreshLayout) mRootView
				.findViewById(R.id.swipe_refreshlayout_category);
		mCategoryBtn = (TextView) rootView.findViewById(R.id.btn_market_category);
		mSaleDownBtn = (Button) rootView.findViewById(R.id.btn_market_saledown);
		mPriceDownBtn = (Button) rootView
				.findViewById(R.id.btn_market_pricedown);
		mPriceUpBtn = (Button) rootView.findViewById(R.id.btn_market_priceup);
		mCommentDownBtn = (Button) rootView
				.findViewById(R.id.btn_market_commentdown);
		mShelvesDownBtn = (Button) rootView
				.findViewById(R.id.btn_market_shelvesdown);
		mCategoryListView = (ListView) rootView
				.findViewById(R.id.lv_market_product);
		mProductListView = (ListView) rootView.findViewById(R.id.lv_market_goods);
	}

	public void setButtonOnClickListener() {
		mCategoryBtn.setOnClickListener(new ButtonOnClickListener());
		mSaleDownBtn.setOnClickListener(new ButtonOnClickListener());
		mPriceUpBtn.setOnClickListener(new ButtonOnClickListener());
		mPriceDownBtn.setOnClickListener(new ButtonOnClickListener());
		mCommentDownBtn.setOnClickListener(new ButtonOnClickListener());
		mShelvesDownBtn.setOnClickListener(new ButtonOnClickListener());

	}

	/**
	 * Both adapters start on empty lists and are filled only by the request listeners in
	 * loadCategoryData and loadProductData.
	 */
	public void setAdapterAndListener() {
		mCategoryListAdapter = new CategoryListAdapter(getActivity(),
				new ArrayList<Category>());
		mProductListAdapter = new ProductListAdapter(getActivity(),
				new ArrayList<Product>());

		mCategoryListView.setAdapter(mCategoryListAdapter);
		mCategoryListView.setOnItemClickListener(new CategoryListListener());
		mProductListView.setAdapter(mProductListAdapter);
		mProductListView.setOnItemClickListener(new ProductListListener());

		swipeRefreshLayout.setColorSchemeResources(R.color.theme_color);
		swipeRefreshLayout.setOnRefreshListener(this);
	}

	/**
	 * Position 0 hides all four markers, and 1 to 4 show only the matching one; any other value
	 * leaves visibility unchanged. Both price buttons share marker 2.
	 */
	public void setCursor(int position) {
		switch (position) {
		case 0:
			mCursor1.setVisibility(View.INVISIBLE);
			mCursor2.setVisibility(View.INVISIBLE);
			mCursor3.setVisibility(View.INVISIBLE);
			mCursor4.setVisibility(View.INVISIBLE);
			break;

		case 1:
			mCursor1.setVisibility(View.VISIBLE);
			mCursor2.setVisibility(View.INVISIBLE);
			mCursor3.setVisibility(View.INVISIBLE);
			mCursor4.setVisibility(View.INVISIBLE);
			break;
		case 2:
			mCursor1.setVisibility(View.INVISIBLE);
			mCursor2.setVisibility(View.VISIBLE);
			mCursor3.setVisibility(View.INVISIBLE);
			mCursor4.setVisibility(View.INVISIBLE);
			break;
		case 3:
			mCursor1.setVisibility(View.INVISIBLE);
			mCursor2.setVisibility(View.INVISIBLE);
			mCursor3.setVisibility(View.VISIBLE);
			mCursor4.setVisibility(View.INVISIBLE);
			break;
		case 4:
			mCursor1.setVisibility(View.INVISIBLE);
			mCursor2.setVisibility(View.INVISIBLE);
			mCursor3.setVisibility(View.INVISIBLE);
			mCursor4.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		loadProductData(ApiURL.API_MARKET_PRODUCT_LIST);
		if (mCategoryListAdapter.isEmpty()) {
			loadCategoryData();
		}
	}

	public class CategoryListListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Picking a category hides the panel, and decrementing mIsShow makes it odd again, so
			// the next header click makes it even and reopens the panel. Example: the panel is
			// open at 2, a pick sets 1, and the next click makes 2 and shows it.
			mCategoryLL.setVisibility(View.GONE);
			mIsShow--;
			setCursor(0);
			mCategoryId = mCategoryListAdapter.getItem(position).getId();
			// The header button then shows the chosen name in the dark theme color; a null name
			// would appear as the text null through the string concatenation.
			mCategoryBtn.setTextColor(getResources().getColor(
					R.color.theme_color_dark));
			mCategoryBtn.setText(""
					+ mCategoryListAdapter.getItem(position).getName());
			// loadProductData appends the selected category itself
			loadProductData(ApiURL.API_MARKET_PRODUCT_LIST);
		}
	}

	public class ProductListListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The id and picture URL are read from the adapter's current list, so the click maps
			// to whatever the last product response put at that position.
			int ids = mProductListAdapter.getItem(position).getId();
			String picUrl = mProductListAdapter.getItem(position).getPicUrl();
			mActivity.switchFragment(ProductFragment.newInstance(ids, picUrl),
					true);
		}
	}

	public class ButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_market_category:
				// every second click shows the category list
				mIsShow++;
				if (mIsShow % 2 == 0) {
					mCategoryLL.setVisibility(View.VISIBLE);

				} else {
					mCategoryLL.setVisibility(View.GONE);
				}
				break;
			case R.id.btn_market_saledown:
				// Each sort button marks its cursor and reloads through loadProductData, which
				// keeps the current mCategoryId.
				setCursor(1);
				loadProductData(ApiURL.API_PRODUCT_SORT_SALESASC);
				break;
			case R.id.btn_market_priceup:
				// The two price buttons swap visibility so only one is clickable at a time. The up
				// button requests the descending URL and reveals the down button, which requests
				// ascending and brings the up button back.
				mPriceUpBtn.setVisibility(View.INVISIBLE);
				mPriceDownBtn.setVisibility(View.VISIBLE);
				setCursor(2);
				loadProductData(ApiURL.API_PRODUCT_SORT_PRICEDESC);
				break;
			case R.id.btn_market_pricedown:
				mPriceUpBtn.setVisibility(View.VISIBLE);
				mPriceDownBtn.setVisibility(View.INVISIBLE);
				setCursor(2);
				loadProductData(ApiURL.API_PRODUCT_SORT_PRICEASC);
				break;
			case R.id.btn_market_commentdown:
				setCursor(3);
				loadProductData(ApiURL.API_PRODUCT_SORT_COMMENTDESC);
				break;
			case R.id.btn_market_shelvesdown:
				setCursor(4);
				loadProductData(ApiURL.API_PRODUCT_SORT_CREATETIMEDESC);
				break;
			default:
				break;
			}
		}
	}

	private void loadCategoryData() {

		// No error listener is passed here, so a failed category request leaves the list as it was
		// and does not stop the refresh spinner. A successful one replaces the whole list.
		ApiRequest<ArrayList<Category>> apiRequest = new ApiRequest<ArrayList<Category>>(
				ApiURL.API_MARKET_PRODUCT_CATEGORY,
				new TypeToken<ArrayList<Category>>() {
				}.getType(), new Response.Listener<ArrayList<Category>>() {
					@Override
					public void onResponse(ArrayList<Category> categoryList) {
						mCategoryListAdapter.clear();
						mCategoryListAdapter.addAll(categoryList);
						mCategoryListAdapter.notifyDataSetChanged();
					}
				});
		MyVolley.addRequest(apiRequest);

	}

	private void loadProductData(String productListUrl) {

		// The query is appended with a literal ?, so productListUrl is expected to carry no query
		// of its own. With mCategoryId 3 the request goes to productListUrl?categoryId=3.
		ApiRequest<ArrayList<Product>> apiRequest = new ApiRequest<ArrayList<Product>>(
				productListUrl + "?categoryId=" + mCategoryId,
				new TypeToken<ArrayList<Product>>() {
				}.getType(), new Response.Listener<ArrayList<Product>>() {
					@Override
					public void onResponse(ArrayList<Product> productList) {
						// The divider and sort bar are only ever made visible here, after a
						// non-empty response; an empty response leaves them as they are, though
						// the list is still cleared.
						if (productList.size() != 0) {
							mDiviler.setVisibility(View.VISIBLE);
							mCursorLL.setVisibility(View.VISIBLE);
						}
						mProductListAdapter.clear();
						mProductListAdapter.addAll(productList);
						mProductListAdapter.notifyDataSetChanged();
						// The refresh spinner stops on the product response, as on its error below.
						swipeRefreshLayout.setRefreshing(false);
					}
				}, new ErrorListenerImpl() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The call to super keeps the error handling of ErrorListenerImpl, and
						// only the spinner stop is added to it.
						super.onErrorResponse(error);
						swipeRefreshLayout.setRefreshing(false);
					}
				});
		MyVolley.addRequest(apiRequest);
	}

	private class CategoryListAdapter extends ArrayAdapter<Category> {

		public CategoryListAdapter(Context context, List<Category> listItems) {
			// Resource id 0 is passed because getView inflates its own row layout instead of
			// relying on ArrayAdapter's default text view.
			super(context, 0, listItems);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewCategoryHolder viewHolder;
			// Rows are inflated only when no recycled view is offered; the holder stored as the
			// tag lets a recycled row skip the findViewById lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_market_category, null);

				viewHolder = new ViewCategoryHolder();
				viewHolder.mCategoryTv = (TextView) convertView
						.findViewById(R.id.tv_market_listitem_product);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewCategoryHolder) convertView.getTag();
			}

			Category category = this.getItem(position);

			viewHolder.mCategoryTv.setText("" + category.getName());

			return convertView;
		}

		class ViewCategoryHolder {
			TextView mCategoryTv;
		}
	}

	private class ProductListAdapter extends ArrayAdapter<Product> {

		public ProductListAdapter(Context context, List<Product> listItems) {
			super(context, 0, listItems);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_product_detiallist, null);

				viewHolder = new ViewHolder();
				viewHolder.mImageView = (ImageView) convertView
						.findViewById(R.id.iv_market_listview_goods);
				viewHolder.mProductNameTv = (TextView) convertView
						.findViewById(R.id.tv_market_listitem_name);
				viewHolder.mPriceTv = (TextView) convertView
						.findViewById(R.id.tv_market_listitem_price);
				viewHolder.mPointsTv = (TextView) convertView
						.findViewById(R.id.tv_market_listitem_points);
				viewHolder.mSalecountTv = (TextView) convertView
						.findViewById(R.id.tv_market_listitem_salecount);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Product product = this.getItem(position);

			// The image request is issued again on every bind, into whichever recycled ImageView
			// this row now uses.
			MyVolley.asyncImage(product.getPicUrl(), viewHolder.mImageView);
			viewHolder.mProductNameTv.setText("" + product.getProductName());
			// The price uses NumberFormat for the default locale, which groups thousands and keeps
			// at most three fraction digits, so 1234.5 shows as ￥1,234.5 in an English locale. The
			// points and sale-count lines use the raw values.
			viewHolder.mPriceTv.setText("￥"
					+ NumberFormat.getInstance().format(product.getPrice()));
			viewHolder.mPointsTv.setText("赠送" + product.getPoints() + "积分");
			viewHolder.mSalecountTv.setText(product.getSaleCount() + "人购买");

			return convertView;
		}

		class ViewHolder {
			ImageView mImageView;
			TextView mProductNameTv;
			TextView mPriceTv;
			TextView mPointsTv;
			TextView mSalecountTv;
		}
	}

}
