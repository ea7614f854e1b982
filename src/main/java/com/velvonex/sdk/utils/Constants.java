/*
 * Collects the SDK's shared constants as static nested classes. These are server endpoints in a
 * test and a live form, keys for Bundles, Intents and queries, and integer codes for user types,
 * login types, pay types, callback status and tracked events. The mutable DEBUG flag picks between
 * the two endpoint forms wherever a caller checks it, as PayActivity does when it builds its page
 * URL. ParamsKey values double as Bundle keys and as names in query strings and JSON, so changing
 * a value changes what the web page and servers receive.
 */
package com.velvonex.sdk.utils;

/**
 * All members are static and are reached as Constants.Group.NAME.
 */
public class Constants {
    /**
     * 是否处于DEBUG模式
     */
    public static boolean DEBUG = false;

    /**
     * url
     */
    public static final class Url {
        /*** 登录页面 ***/
        public static final String LOGIN_DEBUG = "https://api-test.vendor.example/oauth/authorize";
        /**
         * Endpoints come in pairs: the plain name is the live server and the _DEBUG name is the
         * test server. Callers choose between them with Constants.DEBUG, so a new endpoint needs
         * both forms.
         */
        public static final String LOGIN = "https://api.vendor.example/oauth/authorize";

        public static final String OTHER_PLATFORM_LOGIN_DEBUG = "https://api-test.vendor.example/user/openReg";
        public static final String OTHER_PLATFORM_LOGIN = "https://api.vendor.example/user/openReg";

        public static final String BIND_OTHER_PLATFORM_DEBUG = "https://api-test.vendor.example/user/bindOpenUser";
        public static final String BIND_OTHER_PLATFORM = "https://api.vendor.example/user/bindOpenUser";

        public static final String GUEST_LOGIN_DEBUG = "https://api-test.vendor.example/user/quickReg";
        public static final String GUEST_LOGIN = "https://api.vendor.example/user/quickReg";

        public static final String BIND_EMAIL_DEBUG = "https://api-test.vendor.example/user/bindUserEmail";
        public static final String BIND_EMAIL = "https://api.vendor.example/user/bindUserEmail";

        public static final String REQUEST_VERIFICATION_CODE_DEBUG = "https://api-test.vendor.example/user/sendVerificationCode";
        public static final String REQUEST_VERIFICATION_CODE = "https://api.vendor.example/user/sendVerificationCode";

        public static final String CHECK_BIND_PLATFORM_DEBUG = "https://api-test.vendor.example/user/checkBindPlatform";
        public static final String CHECK_BIND_PLATFORM = "https://api.vendor.example/user/checkBindPlatform";

        public static final String REGIST_DEBUG = "https://api-test.vendor.example/user/userReg";
        public static final String REGIST = "https://api.vendor.example/user/userReg";

        public static final String CHANGE_PASSWORD_DEBUG = "https://api-test.vendor.example/user/outsideChangePwd";
        public static final String CHANGE_PASSWORD = "https://api.vendor.example/user/outsideChangePwd";

        /*** 支付页面 ***/
        public static final String PAY_INDEX_DEBUG = "https://pay-test.vendor.example/Api/getPaytype";
        /**
         * PayActivity appends "?" and its query string to this address or to PAY_INDEX_DEBUG, so
         * neither may already contain a query.
         */
        public static final String PAY_INDEX = "https://pay.vendor.example/Api/getPaytype";
        public static final String MY_CARD = "https://pay.vendor.example/myCard/index";
        /**
         * In this pair and the next, the test form uses a DEBUG_ prefix instead of a _DEBUG
         * suffix, so a search for only one pattern misses them.
         */
        public static final String DEBUG_MY_CARD = "https://pay-test.vendor.example/MyCard/index";
        public static final String MOL = "https://pay.vendor.example/MOL/index";
        public static final String DEBUG_MOL = "https://pay-test.vendor.example/MOL/index";


        /*FB相关*/
        public static final String SEND_FACEBOOK_INVITE_INFO = "https://api.vendor.example/user/inviteApi";
        /**
         * The live entry comes before the debug one in this group; match pairs by name, not by
         * position.
         */
        public static final String SEND_FACEBOOK_INVITE_INFO_DEBUG = "https://api-test.vendor.example/user/inviteApi";

        public static final String GET_FACEBOOK_ACTIVITIES_DATA = "https://api.vendor.example/user/getFBActivityInfoList";
        public static final String GET_FACEBOOK_ACTIVITIES_DATA_DEBUG = "https://api-test.vendor.example/user/getFBActivityInfoList";

        public static final String NOTIFY_FACEBOOK_ACTIVITY = "https://api.vendor.example/user/notifyFBActivity";
        public static final String NOTIFY_FACEBOOK_ACTIVITY_DEBUG = "https://api-test.vendor.example/user/notifyFBActivity";

        public static final String NOTIFY_FACEBOOK_ACTIVITY_REPORT = "https://data.vendor.example/api/FBActivityReport";
        /**
         * This report pair sits on a separate data host, unlike the api host used by the nearby
         * social endpoints.
         */
        public static final String NOTIFY_FACEBOOK_ACTIVITY_REPORT_DEBUG = "https://data-test.vendor.example/api/FBActivityReport";

        /*后台发货*/
        public static final String GET_ORDER_INFO = "https://pay.vendor.example/api/request";
        public static final String GET_ORDER_INFO_DEBUG = "https://pay-test.vendor.example/api/request";

        /**
         * Contains a %d placeholder and needs String.format with an integer. For example,
         * String.format(CONFIRM_ORDER_INFO, 42) ends in /api/response/42. Passing a String
         * argument throws IllegalFormatConversionException, and using the constant unformatted
         * sends the literal %d.
         */
        public static final String CONFIRM_ORDER_INFO = "https://pay.vendor.example/api/response/%d";
        /**
         * Test form of the same template; it takes the same integer argument.
         */
        public static final String CONFIRM_ORDER_INFO_DEBUG = "https://pay-test.vendor.example/api/response/%d";

        public static final String GET_PAY_CHANNEL_PRODUCT_ID = "https://pay.vendor.example/api/productIdMapping";
        public static final String GET_PAY_CHANNEL_PRODUCT_ID_DEBUG = "https://pay-test.vendor.example/api/productIdMapping";

        public static final String GET_DEFAULT_PAY_TYPE = "https://pay.vendor.example/api/getServerStatic";
        public static final String GET_DEFAULT_PAY_TYPE_DEBUG = "https://pay-test.vendor.example/api/getServerStatic";
    }

    /**
     * intent 跳转时key常量
     */
    public static final class ParamsKey {
        //公共
        public static final String LANGUAGE = "l";
        /**
         * PayActivity reads this key from the page's result JSON, and only the value 1 is treated
         * as success there.
         */
        public static final String STATUS_CODE = "status_code";
        public static final String FLAG = "flag";

        //webview 内部js交互
        public static final String PLATFORM = "platform";
        /**
         * Written into the pay Bundle when the page reports a created order and again with a
         * successful pay result.
         */
        public static final String ORDER_ID = "order_id";
        /**
         * This key and EXTRA_DATA are keys of the JSON that PayActivity.getOrderParams returns to
         * the page.
         */
        public static final String ORDER_DATA = "order_data";
        public static final String EXTRA_DATA = "extra_data";

        //sdk信息
        public static final String JH_APP_ID = "jh_app_id";
        public static final String JH_CHANNEL = "jh_channel";
        public static final String JH_SIGN = "jh_sign";
        /**
         * PayActivity sends jh_store_name, jh_app_id and jh_sdk_version in the pay page query
         * string.
         */
        public static final String JH_STORE_NAME = "jh_store_name";
        public static final String JH_SDK_VERSION = "jh_sdk_version";
        //事件记录
        public static final String ANALYSIS_ID = "analysis_id";
        public static final String DEVICE = "device";
        public static final String CONTEXT = "context";
        public static final String EVENT_RECORD = "event_record";

        //用户相关
        public static final String USER_ID = "user_id";
        public static final String PASSWORD = "password";
        public static final String NEW_PASSWORD = "new_password";
        public static final String USER_NAME = "user_name";
        /**
         * PayActivity reads amount with getInt. A value stored as a String makes Bundle.getInt
         * return 0, so callers must put an int.
         */
        public static final String AMOUNT = "amount";
        public static final String ROLE_NAME = "role_name";
        public static final String PRODUCT_DESCRIBE = "product_describe";

        public static final String USER_TYPE = "user_type";
        public static final String VERIFY_CODE = "verify_code";
        public static final String OPEN_ID = "open_id";
        public static final String NICK_NAME = "nick_name";
        public static final String IS_MD5_PASSWORD = "is_md5_password";
        public static final String LOGIN_TYPE = "login_type";
        public static final String EMAIL = "email";
        public static final String CHANNEL_DATA = "channel_data";
        public static final String USER_INFO = "user_info";

        //消息传递
        public static final String ACTIVITY_TYPE = "activity_type";
        public static final String ACTION = "action";
        /**
         * PayActivity reads the pay Bundle from its Intent with getBundleExtra under this key.
         */
        public static final String ACTION_PARAMS = "action_params";

        //支付
        public static final String PRODUCT_ID = "product_id";
        /**
         * Product name and currency code (below) are read as strings and URL-encoded before they
         * go into the pay page query.
         */
        public static final String PRODUCT_NAME = "product_name";
        public static final String SERVER_ID = "server_id";
        public static final String ROLE_ID = "role_id";
        /**
         * Read with getInt like amount, so it must be stored as an int.
         */
        public static final String ROLE_RANK = "role_rank";
        public static final String SIGN = "sign";
        public static final String NOTIFY_URL = "notify_url";
        public static final String CP_TRADE_NO = "cp_trade_no";
        public static final String ORDER_EXTRA = "order_extra";
        public static final String CURRENCY_CODE = "currency_code";
        public static final String EXCHANGE_RATE = "exchange_rate";

        public static final String SRC_ACTIVITY = "src_activity";

        //OneStore
        public static final String TID = "tid";

        //MOL
        public static final String PAY_INFO = "pay_info";

        //FB
        public static final String FACEBOOK_TO_OPEN_ID = "to_open_id";
        public static final String FACEBOOK_FROM_OPEN_ID = "from_open_id";

        //google
        public static final String GOOGLE_PRODUCT_ID = "google_product_id";

        public static final String PAY_CHANNEL_PRODUCT_ID = "channel_product_id";

        public static final String ONE_STORE_PRODUCT_ID = "one_store_product_id";

        public static final String PAY_SIGN = "pay_sign";

        //事件统计
        public static final String VELVONEX_PRODUCT_ID = "velvonex_product_id";

        public static final String ACCESS_TOKEN = "access_token";

        public static final String TIME = "time";
    }

    /**
     * 用户类型
     */
    public static final class UserType {
        /**
         * User types start at 0. FACEBOOK and GOOGLE share the numbers 2 and 3 with LoginType, but
         * 0 has no LoginType match, so the two sets can't be swapped.
         */
        public static final int OFFICIAL = 0;
        public static final int GUEST = 1;
        public static final int FACEBOOK = 2;
        public static final int GOOGLE = 3;
    }

    /**
     * 登陆类型
     *
     * @item VELVONEX 普通登录
     * @item FACEBOOK Facebook登录
     * @item GOOGLE Google登录
     * @item WECHAT 微信登录
     * @item BIND_ACCOUNT 绑定账号
     */
    public static final class LoginType {
        /**
         * BASE is private and 0, so each value equals its offset: the first login type is 1 and
         * BIND_ACCOUNT is 5. No login type has the value 0.
         */
        private static final int BASE = 0;
        public static final int VELVONEX = BASE + 1;
        public static final int FACEBOOK = BASE + 2;
        public static final int GOOGLE = BASE + 3;
        public static final int WECHAT = BASE + 4;
        public static final int BIND_ACCOUNT = BASE + 5;
    }

    /**
     * 支付类型
     *
     * @item GOOGLE_PLAY Google play
     */
    public static final class PayType {
        /**
         * Values run 1, 2, 3, 5, 6, 7; no pay type has the value 4. The platform number that
         * PayActivity stores under PLATFORM comes from initIPay.
         */
        private static final int BASE = 0;

        public static final int GOOGLE_PLAY = BASE + 1;
        public static final int MY_CARD = BASE + 2;
        public static final int PAYMENT_WALL = BASE + 3;
        public static final int MOL = BASE + 5;
        public static final int HUAWEI = BASE + 6;
        public static final int ONE_STORE = BASE +7;
    }

    /**
     * 回调状态码
     *
     * @item LOGIN_SUCCESS 登录成功
     * @item LOGIN_FAIL 登录失败
     * @item LOGIN_CANCEL 登录取消
     * @item REGIST_SUCCESS 注册成功
     * @item REGIST_FAIL 注册失败
     * @item PAY_SUCCESS 支付成功
     * @item PAY_FAIL 支付失败
     * @item PAY_CANCEL 支付取消
     * @item INIT_SUCCESS 初始化成功
     * @item INIT_FAIL 初始化失败
     */
    public static final class StatusCode {
        /**
         * Codes fall into bands: 0 to 19 for account flows, 100 to 102 for init, 200 to 212 for
         * pay and orders, and 300 to 316 for sharing, invites and activities. They reach callbacks
         * such as onFinished as plain ints, so a new code must stay distinct from every other
         * code.
         */
        private static final int BASE = 0;
        /**
         * LOGIN_SUCCESS is 0, which equals an int field's default, so a status that was never set
         * reads as this code.
         */
        public static final int LOGIN_SUCCESS = BASE;
        public static final int LOGIN_FAIL = BASE + 1;
        public static final int LOGIN_CANCEL = BASE + 2;
        public static final int REGIST_SUCCESS = BASE + 3;
        public static final int REGIST_FAIL = BASE + 4;
        public static final int PROTOCOL_CONFIRM = BASE + 5;
        public static final int GET_VERIFICATION_CODE_SUCCESS = BASE + 6;
        public static final int GET_VERIFICATION_CODE_FAIL = BASE + 7;
        public static final int CHANGE_PASSWORD_SUCCESS = BASE + 8;
        public static final int CHANGE_PASSWORD_FAIL = BASE + 9;
        public static final int CHECK_BIND_PLATFORM_SUCCESS = BASE + 10;
        public static final int CHECK_BIND_PLATFORM_FAIL = BASE + 11;
        public static final int BIND_EMAIL_SUCCESS = BASE + 12;
        public static final int BIND_EMAIL_FAIL = BASE + 13;
        public static final int EXIT_GAME = BASE + 14;
        public static final int CONTINUE_GAME = BASE + 15;
        public static final int FACEBOOK_LOGIN_SUCCESS = BASE + 16;
        public static final int FACEBOOK_LOGIN_FAIL = BASE + 17;
        public static final int GOOGLE_LOGIN_SUCCESS = BASE + 18;
        public static final int GOOGLE_LOGIN_FAIL = BASE + 19;

        /**
         * PayActivity sends PAY_SUCCESS or PAY_FAIL when its result dialog ends, and PAY_CANCEL
         * when the user quits the pay screen.
         */
        public static final int PAY_SUCCESS = BASE + 200;
        public static final int PAY_CANCEL = BASE + 201;
        public static final int PAY_FAIL = BASE + 202;
        public static final int GET_ORDER_INFO_SUCCESS = BASE + 203;
        public static final int GET_ORDER_INFO_FAIL = BASE + 204;
        public static final int CONFIRM_ORDER_SUCCESS = BASE + 205;
        public static final int CONFIRM_ORDER_FAIL = BASE + 206;
        public static final int ONE_STORE_PAY_SUCCESS = BASE + 207;
        public static final int GET_PAY_CHANNEL_PRODUCT_ID_SUCCESS = BASE + 208;
        public static final int CONSUME_GOOGLE_INVENTOR = BASE + 209;
        public static final int START_NATIVE_PAY = BASE + 210;
        public static final int START_WEB_PAY = BASE + 211;
        public static final int START_PAY_ERROR = BASE + 212;

        /**
         * The init band sits at 100, between the account codes and the pay codes.
         */
        public static final int INIT_SUCCESS = BASE + 100;
        public static final int INIT_FAIL = BASE + 101;
        public static final int SDK_NO_INIT = BASE + 102;

        /**
         * Codes for sharing, invites, friend lists and activity reports run from 300 to 316.
         */
        public static final int FACEBOOK_SHARE_SUCCESS = BASE + 300;
        public static final int FACEBOOK_SHARE_CANCEL = BASE + 301;
        public static final int FACEBOOK_SHARE_FAIL = BASE + 302;

        public static final int FACEBOOK_INVITE_SUCCESS = BASE + 303;
        public static final int FACEBOOK_INVITE_CANCEL = BASE + 304;
        public static final int FACEBOOK_INVITE_FAIL = BASE + 305;

        public static final int GET_INVITABLE_FRIENDS_SUCCESS = BASE + 306;
        public static final int GET_INVITABLE_FRIENDS_FAIL = BASE + 307;
        public static final int INVITE_FRIEND_SUCCESS = BASE + 308;
        public static final int INVITE_FRIEND_FAIL = BASE + 309;
        public static final int INVITE_FRIEND_CANCEL = BASE + 310;

        public static final int GET_FACEBOOK_ACTIVITIES_DATA_SUCCESS = BASE + 311;
        public static final int GET_FACEBOOK_ACTIVITIES_DATA_FAIL = BASE + 312;
        public static final int NOTIFY_FACEBOOK_ACTIVITY_SUCCESS = BASE + 313;
        public static final int NOTIFY_FACEBOOK_ACTIVITY_FAIL = BASE + 314;

        public static final int NOTIFY_FACEBOOK_ACTIVITY_REPORT_SUCCESS = BASE + 315;
        public static final int NOTIFY_FACEBOOK_ACTIVITY_REPORT_FAIL = BASE + 316;
    }


    /**
     * 事件码
     *
     */
    public static final class EventCode {
        /**
         * Event codes are fixed numbers, not BASE offsets.
         */
        public static final int ON_CREATE = 1;
        public static final int ON_PAUSE = 2;
        public static final int ON_RESUME = 3;
        public static final int ON_PAY_SUCCESS = 4;
        public static final int ON_LOGIN_SUCCESS = 5;
        /**
         * The codes jump from 5 to 7, so no event uses 6.
         */
        public static final int ON_CHARGE_REQUEST = 7;
        public static final int ON_ENTER_SERVER = 8;
        public static final int ON_ROLE_CREATE = 9;
        /**
         * 10 is the highest code, so a new event needs a number not listed above, and 6 is the
         * only free one below 10.
         */
        public static final int ON_APPLICATION_CREATE = 10;
    }

}
