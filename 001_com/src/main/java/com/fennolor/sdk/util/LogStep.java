/*
 * Defines string step codes that label each stage of the SDK's work: initialisation, payment,
 * login UI, sharing, HTTP requests and a group of other actions. Every value is an eight-digit
 * string, and each group is marked by its own leading digits, as the Chinese section comments
 * show. The class holds only public static final constants, so callers reference the fields and
 * never create an instance. Every value is unique across the class, and anything that reads these
 * codes can tell steps apart only if that stays true.
 */
package com.fennolor.sdk.util;

/**
 * Plain constant holder with no methods or state. When adding a step, pick the next free number
 * inside the matching group rather than reusing one, because no code here checks for duplicates.
 */
public class LogStep {

    // 初始化阶段
    public static final String STEPCODE_INIT = "10000001";
    /**
     * Initialisation codes run consecutively from 10000001 to 10000030 in declaration order. Many
     * steps come as a start code followed by FAIL/ERROR/EXCEPTION and SUCCESS codes, for example
     * 10000013 to 10000015 for the FLEXION step.
     */
    public static final String STEPCODE_INIT_REQUEST_PERMISSION = "10000002";
    public static final String STEPCODE_INIT_REQUEST_PERMISSION_FAIL = "10000003";
    public static final String STEPCODE_INIT_REQUEST_PERMISSION_REFUSED = "10000004";
    public static final String STEPCODE_INIT_REQUEST_PERMISSION_SUCCESS = "10000005";
    public static final String STEPCODE_INIT_DEVICE_ID = "10000006";
    public static final String STEPCODE_INIT_DEVICE_ID_NO_PERMISSION = "10000007";
    /**
     * The four DEVICE_ID codes 10000006 to 10000009 sit together and are named after where a
     * device id can come from or why it cannot be read. Keep these names as they stand, since
     * callers refer to the fields by name.
     */
    public static final String STEPCODE_INIT_DEVICE_ID_SHARED_PREFERECNDED = "10000008";
    public static final String STEPCODE_INIT_DEVICE_ID_SDCARD = "10000009";
    public static final String STEPCODE_INIT_THIRD = "10000010";
    public static final String STEPCODE_INIT_THIRD_FAIL = "10000011";
    public static final String STEPCODE_INIT_THIRD_SUCCESS = "10000012";
    public static final String STEPCODE_INIT_FLEXION = "10000013";
    public static final String STEPCODE_INIT_FLEXION_FAIL = "10000014";
    public static final String STEPCODE_INIT_FLEXION_SUCCESS = "10000015";
    public static final String STEPCODE_INIT_GET_SIG = "10000016";
    public static final String STEPCODE_INIT_CONTEXT_NULL = "10000017";
    public static final String STEPCODE_INIT_GET_SIG_RESPONSE_CODE_ERROR = "10000018";
    public static final String STEPCODE_INIT_GET_SIG_RESPONSE_EXCEPTION = "10000019";
    public static final String STEPCODE_INIT_SUCCESS = "10000020";
    public static final String STEPCODE_INIT_GET_SHOW_PLATFORM = "10000021";
    public static final String STEPCODE_INIT_GET_SHOW_PLATFORM_CODE_ERROR = "10000022";
    public static final String STEPCODE_INIT_GET_SHOW_PLATFORM_EXCEPTION = "10000023";
    public static final String STEPCODE_INIT_GET_SHOW_PLATFORM_SUCCESS = "10000024";
    /**
     * Codes 10000025 to 10000030 were appended after INIT_SUCCESS (10000020), so a higher number
     * does not mean a later point in the init flow.
     */
    public static final String STEPCODE_INIT_DNS = "10000025";
    public static final String STEPCODE_INIT_THIRD_VERSION = "10000026";
    public static final String STEPCODE_INIT_GET_GPU = "10000027";
    public static final String STEPCODE_INIT_GET_DNS_RESULT = "10000028";
    public static final String STEPCODE_INIT_GET_ALL_PERMISSION = "10000029";
    public static final String STEPCODE_INIT_DEVICE_FILE_ACCESSIBLE = "10000030";

    // 支付阶段
    public static final String STEPCODE_INIT_GOOGLE_PAY = "30000001";
    /**
     * Payment codes use the 3000xxxx range and run 30000001 to 30000032. They are declared before
     * the login group even though their values are higher, so the ranges follow the leading
     * digits, not the order of declaration.
     */
    public static final String STEPCODE_INIT_GOOGLE_PAY_EXCEPTION = "30000002";
    public static final String STEPCODE_INIT_GOOGLE_PAY_RESULT = "30000003";
    public static final String STEPCODE_PAY = "30000004";
    public static final String STEPCODE_PAY_PARAM_NULL = "30000005";
    public static final String STEPCODE_PAY_ORDER = "30000006";
    public static final String STEPCODE_PAY_ORDER_RESPONSE_CODE_ERROR = "30000007";
    public static final String STEPCODE_PAY_ORDER_RESPONSE_EXCEPTION = "30000008";
    public static final String STEPCODE_PAY_ORDER_RESPONSE_SUCCESS = "30000009";
    public static final String STEPCODE_GOOGLE_PAY = "30000010";
    public static final String STEPCODE_GOOGLE_PAY_FAIL = "30000011";
    public static final String STEPCODE_GOOGLE_PAY_OTHER_ERROR = "30000012";
    public static final String STEPCODE_GOOGLE_PAY_EXCEPTION = "30000013";
    public static final String STEPCODE_GOOGLE_PAY_SUCCESS = "30000014";
    public static final String STEPCODE_QUERY_PURCHASES = "30000015";
    public static final String STEPCODE_GOOGLE_PAY_ON_QUERY_PURCHASED_LIST_NULL = "30000016";
    public static final String STEPCODE_GOOGLE_PAY_ON_QUERY_PURCHASED_LIST = "30000017";
    public static final String STEPCODE_GOOGLE_PAY_CHECK_PURCHASED = "30000018";
    public static final String STEPCODE_GOOGLE_PAY_CHECK_RECEIPT_RESPONSE_CODE_ERROR = "30000019";
    public static final String STEPCODE_GOOGLE_PAY_CHECK_RECEIPT_SUCCESS = "30000020";
    /**
     * The CONSUME_STAND_ALONE codes and the GOOGLE_PAY consume result codes (30000021 to 30000027)
     * run in one sequence between the receipt check codes and the price query codes.
     */
    public static final String STEPCODE_CONSUME_STAND_ALONE = "30000021";
    public static final String STEPCODE_CONSUME_STAND_ALONE_ORDER_ID_NULL = "30000022";
    public static final String STEPCODE_GOOGLE_PAY_CONSUME_PURCHASE = "30000023";
    public static final String STEPCODE_GOOGLE_PAY_ON_CONSUME_OTHER_ERROR = "30000024";
    public static final String STEPCODE_GOOGLE_PAY_ON_CONSUME_EXCEPTION = "30000025";
    public static final String STEPCODE_GOOGLE_PAY_ON_CONSUME_FAILED = "30000026";
    public static final String STEPCODE_GOOGLE_PAY_ON_CONSUME_SUCCESS = "30000027";
    public static final String STEPCODE_GET_PRODUCT_PRICE = "30000028";
    public static final String STEPCODE_GET_SUBS_PRODUCT_PRICE = "30000029";
    /**
     * Value 30000030 sits between the two price query codes (30000028, 30000029) and the details
     * list codes (30000031, 30000032); the group's next free value is 30000033.
     */
    public static final String STEPCODE_GET_PRODUCT_PRICE_PRODUCT_SIZE_MORE_ZHAN_20 = "30000030";
    public static final String STEPCODE_GOOGLE_PAY_ON_QUERY_DETAILS_LIST_EXCEPTION = "30000031";
    public static final String STEPCODE_GOOGLE_PAY_ON_QUERY_DETAILS_LIST = "30000032";

    // 登录阶段
    public static final String STEPCODE_UI_ACCOUNT_NAVIGATION = "20000001";
    /**
     * Login UI codes use the 2000xxxx range, from 20000001 to 20000011. Codes 20000004 to 20000006
     * follow the same start/FAIL/SUCCESS triple as the init group.
     */
    public static final String STEPCODE_UI_SELECT_BIND_TYPE = "20000002";
    public static final String STEPCODE_UI_SELECT_LOGIN_TYPE = "20000003";
    public static final String STEPCODE_LOGIN_THIRD = "20000004";
    public static final String STEPCODE_LOGIN_THIRD_FAIL = "20000005";
    public static final String STEPCODE_LOGIN_THIRD_SUCCESS = "20000006";
    public static final String STEPCODE_UI_SELECT_FENNOLOR_ACCOUNT = "20000007";
    public static final String STEPCODE_UI_LOGIN_FENNOLOR_PWD = "20000008";
    public static final String STEPCODE_UI_REGISTER = "20000009";
    public static final String STEPCODE_UI_RESET_PWD = "20000010";
    public static final String STEPCODE_UI_AGREEMENT = "20000011";

    // 分享阶段
    public static final String STEPCODE_SHARE = "11000001";
    /**
     * Sharing codes start with 11, so the first two digits, not just the first, separate them from
     * the 10xxxxxx init group. Values run 11000001 to 11000017 with per-platform FAIL/SUCCESS
     * pairs.
     */
    public static final String STEPCODE_SHARE_PLATFORM_ERROR = "11000002";
    public static final String STEPCODE_SHARE_INIT = "11000003";
    public static final String STEPCODE_SHARE_INIT_FAIL = "11000004";
    public static final String STEPCODE_SHARE_INIT_SUCCESS = "11000005";
    public static final String STEPCODE_SHARE_LINE_FAIL = "11000006";
    public static final String STEPCODE_SHARE_LINE_SUCCESS = "11000007";
    public static final String STEPCODE_SHARE_TWITTER_FAIL = "11000008";
    public static final String STEPCODE_SHARE_TWITTER_SUCCESS = "11000009";
    public static final String STEPCODE_SHARE_FB_IMAGE_URL_NULL = "11000010";
    public static final String STEPCODE_SHARE_FB_VIDEO_PATH_NULL = "11000011";
    public static final String STEPCODE_SHARE_FB_TEXT_NULL = "11000012";
    public static final String STEPCODE_SHARE_FB_FAIL = "11000013";
    public static final String STEPCODE_SHARE_FB_SUCCESS = "11000014";
    public static final String STEPCODE_SHARE_VK_SUCCESS = "11000015";
    public static final String STEPCODE_SHARE_VK_FAIL = "11000016";
    public static final String STEPCODE_SHARE_VK_CANCEL = "11000017";

    // http 阶段
    public static final String STEPCODE_HTTP_START = "90000000";
    /**
     * Unlike every other group, the HTTP group starts at 90000000 rather than ...01. HTTP_START
     * therefore ends in 0 and SUCCESS in 1.
     */
    public static final String STEPCODE_HTTP_SUCCESS = "90000001";
    public static final String STEPCODE_HTTP_SERVER_ERROR_CODE = "90000002";
    public static final String STEPCODE_HTTP_SERVER_JSON_EXCEPTION = "90000003";
    public static final String STEPCODE_HTTP_CONNECT_TIMEOUT = "90000004";
    public static final String STEPCODE_HTTP_CONNECT_FAIL = "90000005";
    public static final String STEPCODE_HTTP_EXCEPTION = "90000006";

    // 其他阶段
    public static final String STEPCODE_SET_AUANY_INFO = "40000001";
    /**
     * The other-stage group is not in numeric order. 40000011 and 40000012 are declared before
     * 40000009 and 40000010, so read the whole group before choosing a new value; the next free
     * one is 40000013.
     */
    public static final String STEPCODE_USERCENTER = "40000002";    // 用户中心
    public static final String STEPCODE_OPEN_GOOGLE_PLAY = "40000003";   // 打开Google Play
    public static final String STEPCODE_LOGOUT = "40000004";   // 登出
    public static final String STEPCODE_LOGIN_PAGE = "40000005";   // 登录界面
    public static final String STEPCODE_QUICK_LOGIN = "40000006";   // 快速登录
    public static final String STEPCODE_AUTO_LOGIN = "40000007";   // 自动登录
    public static final String STEPCODE_OPEN_URL = "40000008";   // 打开URL
    public static final String STEPCODE_USERCENTER_ACCOUNT_INFO_NULL = "40000011";   // 账号信息为null
    public static final String STEPCODE_USERCENTER_CURRENT_ACCOUNT_NULL = "40000012";   // 要操作的账号信息为null
    public static final String STEPCODE_CAFE_INIT = "40000009";   // 初始化Cafe
    public static final String STEPCODE_START_CAFE = "40000010";   // 进入Cafe
}
