/*
 * Turns the channel's JSON parameter blocks into name-to-Param maps for the ConfigReader base
 * class. Init parameters are read from fixed keys, and each value is also stored in a public
 * static so other code can use it without the map; ZLAbroadUtils.getConfigData reads several of
 * these statics. Login and pay parameters have no fixed schema and are copied key by key. The
 * statics keep their defaults (null, or false for the booleans) until readChannelInitParams runs,
 * and each later run overwrites every one of them.
 */
package com.fennolor.unisdk;

import android.content.Context;

import com.fennolor.sdk.core.config.ConfigReader;
import com.fennolor.sdk.core.param.Param;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FennolorConfigReader extends ConfigReader
{
    //SDK init params
    public static String CHANNEL_APP_ID = null;
    public static String CHANNEL_TYPE = null;
    public static String CHANNEL_ID = null;
    public static String CHANNEL_NAME = null;

    public static String CHANNEL_APP_KEY = null;
    public static String CHANNEL_BACK_URL = null;
    public static String CHANNEL_OAUTH_URL = null;
    public static String CHANNEL_BACK_HOST = null;
    public static String CHANNEL_OAUTH_HOST = null;
    public static String CHANNEL_AGREEMENT_URL = null;
    //log settings
    public static String CHANNEL_DAIZONG_ENABLED = null;      //是否打开D台日志上报
    public static String CHANNEL_LOG_PRINTED = null;          //是否打开日志打印，Debug，Release是否都打印
    public static String CHANNEL_LOG_SAVED = null;            //是否打开 ㄖ记保存
    public static String CHANNEL_LOG_LEVEL = null;            //保存日志级别：debug，info，warn，error
    public static String CHANNEL_ORIENTATION = null;            //屏幕方向，用于横竖屏
    public static boolean CHANNEL_DEBUG_MODE = false;

    /**
     * With no initializer this reads false until readChannelInitParams sets it, while a missing
     * "isAndroid" key there gives true.
     */
    public  static boolean CHANNEL_IS_ANDROID;

    public FennolorConfigReader(Context _context)
    {
        super(_context);
    }

    @Override
    protected Map<String, Param> readChannelInitParams(JSONObject _paramInfo) throws JSONException
    {
        // Keys in this map are the JSON key names, so callers look parameters up by the key they
        // wrote in the config; a HashMap keeps no insertion order.
        Map<String, Param> init_params = new HashMap<String, Param>();

        Param param = null;

        CHANNEL_APP_ID = _paramInfo.optString("appId");
        // The Param is named "channel_appId" while its map key is "appId", and appKey below does
        // the same with "channel_appKey", so the map key and the Param name differ for these two
        // entries only.
        param = new Param("channel_appId", CHANNEL_APP_ID, true);
        init_params.put("appId", param);

        CHANNEL_TYPE = _paramInfo.optString("channelType");
        param = new Param("channelType", CHANNEL_TYPE, true);
        init_params.put("channelType", param);

        CHANNEL_ID = _paramInfo.optString("channelId");
        param = new Param("channelId", CHANNEL_ID, true);
        init_params.put("channelId", param);

        // Only channelName has a fallback value; a missing key yields "fennolor" rather than an
        // empty string.
        CHANNEL_NAME = _paramInfo.optString("channelName", "fennolor");
        param = new Param("channelName", CHANNEL_NAME, true);
        init_params.put("channelName", param);

        CHANNEL_APP_KEY = _paramInfo.optString("appKey");
        param = new Param("channel_appKey", CHANNEL_APP_KEY, true);
        init_params.put("appKey", param);

        CHANNEL_OAUTH_URL = _paramInfo.optString("server_oauth_url");
        param = new Param("server_oauth_url", CHANNEL_OAUTH_URL, true);
        init_params.put("server_oauth_url", param);

        CHANNEL_BACK_URL = _paramInfo.optString("server_back_url");
        param = new Param("server_back_url", CHANNEL_BACK_URL, true);
        init_params.put("server_back_url", param);

        // "server_host_url" feeds the OAuth host and "server_host_back_url" the back host;
        // getConfigData emits both URL pairs in that same oauth-then-back order.
        CHANNEL_OAUTH_HOST = _paramInfo.optString("server_host_url");
        param = new Param("server_host_url", CHANNEL_OAUTH_HOST, true);
        init_params.put("server_host_url", param);

        CHANNEL_BACK_HOST = _paramInfo.optString("server_host_back_url");
        param = new Param("server_host_back_url", CHANNEL_BACK_HOST, true);
        init_params.put("server_host_back_url", param);

        CHANNEL_AGREEMENT_URL = _paramInfo.optString("agreementurl");
        param = new Param("agreementurl", CHANNEL_AGREEMENT_URL, true);
        init_params.put("agreementurl", param);

        //debugMode
        CHANNEL_DEBUG_MODE = _paramInfo.optBoolean("debugMode");
        // optBoolean gives false for a missing key and also accepts the text "true" or "false";
        // the Param stores the resulting boolean as the string "true" or "false".
        param = new Param("debugMode", String.valueOf(CHANNEL_DEBUG_MODE), true);
        init_params.put("debugMode", param);

        //logs
        CHANNEL_DAIZONG_ENABLED = _paramInfo.optString("log_upload");
        // The log settings are kept as raw strings with no parsing or validation here, and each is
        // "" when its key is absent.
        param = new Param("log_upload", CHANNEL_DAIZONG_ENABLED, true);
        init_params.put("log_upload", param);
        CHANNEL_LOG_PRINTED = _paramInfo.optString("log_print");
        param = new Param("log_print", CHANNEL_LOG_PRINTED, true);
        init_params.put("log_print", param);
        CHANNEL_LOG_SAVED = _paramInfo.optString("log_save");
        param = new Param("log_save", CHANNEL_LOG_SAVED, true);
        init_params.put("log_save", param);
        CHANNEL_LOG_LEVEL = _paramInfo.optString("log_level");
        param = new Param("log_level", CHANNEL_LOG_LEVEL, true);
        init_params.put("log_level", param);

        //orientation
        CHANNEL_ORIENTATION = _paramInfo.optString("orientation");
        param = new Param("orientation", CHANNEL_ORIENTATION, true);
        init_params.put("orientation", param);

        // Unlike debugMode, a missing "isAndroid" key defaults to true, so only an explicit false
        // turns it off.
        CHANNEL_IS_ANDROID = _paramInfo.optBoolean("isAndroid", true);
        param = new Param("isAndroid", String.valueOf(CHANNEL_IS_ANDROID), true);
        init_params.put("isAndroid", param);

        return init_params;
    }

    @Override
    protected Map<String, Param> readChannelLoginParams(JSONObject _paramInfo) throws JSONException
    {
        Map<String, Param> login_params = new HashMap<String, Param>();
        Param param = null;

        // Every key in the block is copied as-is; keys() yields a raw Iterator, hence the cast,
        // and getString cannot miss because each key comes from the object itself, while numbers
        // or booleans are turned into their text.
        Iterator param_iter = _paramInfo.keys();
        while (param_iter.hasNext())
        {
            String key = (String) param_iter.next();
            param = new Param(key, _paramInfo.getString(key), true);
            login_params.put(key, param);
        }
        return login_params;
    }

    @Override
    protected Map<String, Param> readChannelPayParams(JSONObject _paramInfo) throws JSONException
    {
        Map<String, Param> pay_params = new HashMap<String, Param>();
        Param param = null;

        // Same key-by-key copy as readChannelLoginParams; an empty block yields an empty map and
        // no statics are touched.
        Iterator param_iter = _paramInfo.keys();
        while (param_iter.hasNext())
        {
            String key = (String) param_iter.next();
            param = new Param(key, _paramInfo.getString(key), true);
            pay_params.put(key, param);
        }

        return pay_params;
    }
}
