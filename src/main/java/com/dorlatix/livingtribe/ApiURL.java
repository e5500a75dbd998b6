package com.dorlatix.livingtribe;

public class ApiURL {

    // The server's address: the system property livingtribe.server, else the given one
    public static final String SERVER_HOST = System.getProperty("livingtribe.server", "http://203.0.113.10:3000");
    public static final String UPLOAD_HOST = System.getProperty("livingtribe.upload", "http://203.0.113.10:3002");

    // Offical Information
    public static final String OFFICIAL_PHONE_NUMBER = "4001234567";
    public static final String OFFICIAL_WEBSITE = "http://www.official-site.example";

    // File URL
    public static final String API_FILE_IMAGE = SERVER_HOST + "/image/";

    // APP
    public static final String API_APP_COMMON = SERVER_HOST + "/app/faq"; // FAQ
    public static final String API_APP_SPLASH_IMAGE = SERVER_HOST + "/app/guideImage"; // Splash Image

    // User
    public static final String API_USER_REGISTER = SERVER_HOST + "/user/register";
    public static final String API_USER_LOGIN = SERVER_HOST + "/user/login";
    public static final String API_USER_SOCIAL_LOGIN = SERVER_HOST + "/user/login"; // Social Login
    public static final String API_USER_UPLOAD_AVATAR = UPLOAD_HOST + "/shangchuantouxiang"; // Upload Avatar
    public static final String API_USER_INFO = SERVER_HOST + "/user/resultMessage";
    public static final String API_EDIT_USER_INFO = SERVER_HOST + "/user/personal/edit"; // Update User Info
    public static final String API_PASSWORD_MODIFY = SERVER_HOST + "/user/password/modify"; // Update Password
    // Reset Password
    public static final String API_RESET_PASSWORD = SERVER_HOST + "/user/password/Reload";

    // Home
    public static final String API_HOME_TOP_IMAGE = SERVER_HOST + "/homepage/roll/image"; // Top Image

    // Lohas
    public static final String API_LOHAS_LIST = SERVER_HOST + "/activity/list";
    public static final String API_LOHAS_PUBLISH = SERVER_HOST + "/user/activity/post"; // Release Activity
    public static final String API_LOHAS_COLLECT = SERVER_HOST + "/user/activity/favorites"; // Active Collection
    public static final String API_LOHAS_COLLECTED = SERVER_HOST + "/user/activity/favoritesList"; // Active Sets List
    public static final String API_LOHAS_JOINNOW = SERVER_HOST + "/user/activity/join"; // Join active
    public static final String API_LOHAS_JOIN_CANCEL = SERVER_HOST + "/user/activity/joinRemove"; // Cancel Joining
    public static final String API_LOHAS_JOINED = SERVER_HOST + "/user/activity/joinList"; // Get All Activities You Joined
    public static final String API_LOHAS_COMMITCOMMENT = SERVER_HOST + "/user/activity/comment/post"; // Submit Review
    public static final String API_LOHAS_COMMENT_LIST = SERVER_HOST + "/activity/comment/list"; // get All Comments
    public static final String API_GET_ACTIVITY_PRICE = SERVER_HOST + "/user/activity/getCost"; // Get Activity Price
    // Search LohasList
    public static final String API_SEARCH = SERVER_HOST + "/activity/list/searchFor";

    // Market
    public static final String API_MARKET_PRODUCT_IMGTEXT = SERVER_HOST + "/market/product/imgText";
    public static final String API_MARKET_PRODUCT_CATEGORY = SERVER_HOST + "/market/product/category";
    public static final String API_MARKET_PRODUCT_DETAIL = SERVER_HOST + "/market/product/detail";
    public static final String API_MARKET_PRODUCT_ROLLERPIC = SERVER_HOST + "/market/product/rollerPic";
    // Product
    public static final String API_MARKET_PRODUCT_LIST = SERVER_HOST + "/market/product/list";
    // Sort
    public static final String API_PRODUCT_SORT_CREATETIMEDESC = SERVER_HOST + "/product/sort/createTimeDesc"; // Time Desc
    public static final String API_PRODUCT_SORT_SALESASC = SERVER_HOST + "/product/sort/salesDesc"; // Sales Desc
    public static final String API_PRODUCT_SORT_PRICEDESC = SERVER_HOST + "/product/sort/priceDesc"; // Price Desc
    public static final String API_PRODUCT_SORT_PRICEASC = SERVER_HOST + "/product/sort/priceAsc"; // Price Asc
    public static final String API_PRODUCT_SORT_COMMENTDESC = SERVER_HOST + "/product/sort/commentDesc"; // Comment Desc

    // Demand
    public static final String API_MARKET_DEMAND_LIST = SERVER_HOST + "/market/demand/list";
    public static final String API_MARKET_DEMAND_DETAIL = SERVER_HOST + "/market/demand/detail"; // Demand Detail
    public static final String API_MARKET_DEMAND_PUBLISH = SERVER_HOST + "/market/demand/publish"; // Publish Demand
    public static final String API_MARKET_DEMAND_COLLECT = SERVER_HOST + "/market/demand/favorites"; // Collect
    public static final String API_MARKET_DEMAND_COLLECTLIST = SERVER_HOST + "/market/demand/favoritesList"; // Get Collect List
    public static final String API_MARKET_DEMAND_PERSONAL = SERVER_HOST + "/market/demand/personal"; // Get All My Demand
    public static final String API_MARKET_DEMAND_OUT = SERVER_HOST + "/market/demand/out"; // Take off the shelf

    // Barter
    public static final String API_MARKET_BARTER_LIST = SERVER_HOST + "/market/barter/list"; // Get Barter list
    public static final String API_MARKET_BARTER_DETAIL = SERVER_HOST + "/market/barter/detail"; // Get Barter detail
    public static final String API_MARKET_BARTER_PUBLISH_DETAIL = SERVER_HOST + "/market/barter/publish/details"; // Detail of owner
    public static final String API_MARKET_BARTER_PUBLISH_REQUEST = SERVER_HOST + "/market/barter/publish/request"; // Publish Request
    public static final String API_MARKET_BARTER_TRADE_REQUEST = SERVER_HOST + "/market/barter/trade/request"; // Trade Request
    public static final String API_MARKET_BARTER_TRADE_AGREE = SERVER_HOST + "/market/barter/trade/agree"; // Trade agree
    public static final String API_MARKET_BARTER_TRADE_RESPON = SERVER_HOST + "/market/barter/trade/respon"; // Trade result
    public static final String API_MARKET_BARTER_CANCEL = SERVER_HOST + "/market/barter/cancel"; // Cancel Barter
    public static final String API_MARKET_BARTER_OUT = SERVER_HOST + "/market/barter/out"; // Out sales
    public static final String API_MARKET_BARTER_TRADE_DETAIL = SERVER_HOST + "/market/barter/trade/details"; // detail of trader

    // Discuss
    public static final String API_MARKET_PRODUCT_DISCUSS = SERVER_HOST + "/market/product/discuss"; // Get Product comment list
    public static final String API_MARKET_PRODUCT_DISCUSS_SUBMIT = SERVER_HOST + "/market/product/discuss/submit"; // Submit comment
    public static final String API_MARKET_PRODUCT_DISCUSS_CANDISCUSS = SERVER_HOST + "/market/product/discuss/candiscuss"; // Can Discuss

    // Shopping Cart
    public static final String API_MARKET_PRODUCT_SHOPCART = SERVER_HOST + "/user/market/product/cartList"; // Get Cart List
    public static final String API_MARKET_PRODUCT_SHOPCART_ADD = SERVER_HOST + "/user/market/product/cartAdd"; // Add to Cart
    public static final String API_MARKET_PRODUCT_SHOPCART_REMOVE = SERVER_HOST + "/user/market/product/cartRemove"; // Delete From Cart
    // Collection Product
    public static final String API_MARKET_PRODUCT_COLLECT = SERVER_HOST + "/user/market/product/favorites"; // Collect product
    public static final String API_MARKET_PRODUCT_COLLECTLIST = SERVER_HOST + "/user/market/product/favoritesList"; // Collect List

    // User Address
    public static final String API_MY_ADDRESS_LIST = SERVER_HOST + "/user/address/list"; // Get All Address List
    public static final String API_MY_ADDRESS_ADD = SERVER_HOST + "/user/address/add"; // Add Shipping Address
    public static final String API_MY_ADDRESS_REMOVE = SERVER_HOST + "/user/address/remove"; // Del Shipping Address
    public static final String API_MY_ADDRESS_MODIFY = SERVER_HOST + "/user/address/modify"; // Modify Shipping Address
    public static final String API_MY_ADDRESS_GETDEFAULT = SERVER_HOST + "/user/address/getDefault"; // Get Default Address
    public static final String API_MY_ADDRESS_SET_DEFAULT = SERVER_HOST + "/user/address/default"; // Set Default Address

    // Get All Order List
    public static final String API_GET_ALL_ORDER = SERVER_HOST + "/user/order/getAllOrder";
    public static final String API_REMOVE_ORDER = SERVER_HOST + "/user/order/orderRemove"; // Delete Item From Order List
    public static final String API_UPDATE_PAY_RESULT = SERVER_HOST + "/user/order/orderFinish"; // Update Pay Result
    // Generate Order And Get Total Price
    public static final String API_MARKET_ORDER_SUBMIT = SERVER_HOST + "/user/order/create"; // Submit Order
    public static final String API_GET_ORDER_TOTAL_PRICE = SERVER_HOST + "/user/order/totalPrice"; // Get Order Total Price

    // Get Favorite Information
    public static final String API_MY_FAVORITE_ACTIVITIES = SERVER_HOST + "/user/activity/favoritesList"; // Get Activities
    public static final String API_MY_FAVORITE_DEMAND = SERVER_HOST + "/market/demand/favoritesListIOS"; // Get Favorite Demands
    public static final String API_MY_FAVORITE_GOODS = SERVER_HOST + "/user/market/product/favoritesList"; // Get Favorite Goods List
    public static final String API_MY_FAVORITE_NUMBER = SERVER_HOST + "/total/favorites/number"; // Get Favorite Number Information

    // My Message
    public static final String API_ALL_MESSAGE_LIST = SERVER_HOST + "/message/allMessageList"; // Get All Message List
    public static final String API_MY_MESSAGE_NUMBER = SERVER_HOST + "/message/newMessageNum"; // Get My New Message Number
    public static final String API_MARK_MESSAGE_READ = SERVER_HOST + "/message/alreadyReadSign"; // Mark As Read
}
