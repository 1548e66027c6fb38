/*
 * Builds one JSON snapshot of the app's SDK setup from several sources: a param XML asset, the SDK
 * and third-party library versions, manifest meta-data, app resources, an encoded asset turned
 * into JSON, and the statics that FennolorConfigReader fills. getConfigData is the only public
 * entry and calls each private helper once per source. Most helpers catch their own failures and
 * fall back to an empty or partial value, so one absent source does not stop the rest. The data
 * section flows through loadConfig, decodeConfig and parseConfig in that order, and the uniSdk
 * section holds real values only after FennolorConfigReader has read its init params.
 */
package com.fennolor.unisdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.zalmemex.adjustplugin.AdjustManager;
import com.zalmemex.ads.ZLIronSourceAdsManager;
import com.zalmemex.appsflyerplugin.AppsFlyerManager;
import com.zalmemex.crashsight.CrashSightManager;
import com.zalmemex.firebaseplugin.FirebaseInfo;
import com.zalmemex.googlepay.GooglePayManager;
import com.fennolor.fileEncode.Decoder;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sharesdk.ZLThirdSDKFacebook;
import com.fennolor.sharesdk.ZLThirdSDKGoogle;
import com.fennolor.sharesdk.ZLThirdSDKLine;
import com.fennolor.sharesdk.ZLThirdSDKTwitter;
import com.fennolor.sharesdk.ZLThirdSDKVK;
import com.fennolor.unisdk.FennolorConfigReader;
import com.fennolor.unisdk.configs.FennolorAbroadThirdPlatformConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ZLAbroadUtils {

    private static final String TAG = ZLAbroadUtils.class.getSimpleName();

    /**
     * Asset path of the XML whose param elements become the daizong section.
     */
    private static final String DAIZONG_CONFIG_PATH = "config/daizong_config.xml";
    /**
     * Asset path of the encoded text that becomes the data section.
     */
    private static final String DATA_BIN_PATH = "fennolor/sharesdk/data.bin";

    /**
     * Returns an object with seven sections: daizong, global, thirdVersion, manifest, resource,
     * data and uniSdk. Sections are built first and attached to allInfo only at the end, so a
     * JSONException raised while building them returns an empty object rather than a partial one.
     */
    public static JSONObject getConfigData(Context context) {

        JSONObject allInfo = new JSONObject();

        try {
            //daizong
            JSONObject daizong = getDaizongConfig(context);
            //global
            JSONObject global = new JSONObject();
            global.put("platform", "Android");
            global.put("sdkVersion", FennoLorSDK.getSdkSvnVersion(context));

            //thirdVersion
            JSONObject thirdVersion = new JSONObject();
            // Versions of optional platforms are added only when FennolorAbroadThirdPlatformConfig
            // reports that platform as supported; the instance is looked up again for each check.
            if (FennolorAbroadThirdPlatformConfig.getInstance(context).getSupportThirdPlatform("Adjust")) {
                thirdVersion.put("adjust", AdjustManager.getVersion());
            }
            if (FennolorAbroadThirdPlatformConfig.getInstance(context).getSupportThirdPlatform("AppsFlyer")) {
                thirdVersion.put("appsFlyer", AppsFlyerManager.getVersion());
            }
            if (FennolorAbroadThirdPlatformConfig.getInstance(context).getSupportThirdPlatform("CrashSight")) {
                thirdVersion.put("CrashSight", CrashSightManager.getVersion(context));
            }
            if (FennolorAbroadThirdPlatformConfig.getInstance(context).getSupportThirdPlatform("Firebase")) {
                thirdVersion.put("firebaseAnalytics", FirebaseInfo.getAnalyticsVersion());
                // With Firebase supported, the Crashlytics version is listed only when CrashSight
                // is not, so the two crash reporters never appear together.
                if (!FennolorAbroadThirdPlatformConfig.getInstance(context).getSupportThirdPlatform("CrashSight")) {
                    thirdVersion.put("firebaseCrashlytics", FirebaseInfo.getCrashlyticsVersion());
                }
                thirdVersion.put("firebaseMessage", FirebaseInfo.getMessagingVersion());
            }

            // These social SDK versions, and googlePay below, are recorded with no support check.
            thirdVersion.put("facebook", ZLThirdSDKFacebook.getVersion());
            thirdVersion.put("vk", ZLThirdSDKVK.getVersion());
            thirdVersion.put("google", ZLThirdSDKGoogle.getVersion());
            thirdVersion.put("line", ZLThirdSDKLine.getVersion());
            thirdVersion.put("twitter", ZLThirdSDKTwitter.getVersion());

            if (FennolorAbroadThirdPlatformConfig.getInstance(context).getSupportThirdPlatform("IronSource")) {
                thirdVersion.put("ironSource", ZLIronSourceAdsManager.getVersion());
            }
            thirdVersion.put("googlePay", GooglePayManager.getVersion());

            //manifest
            JSONObject manifest = new JSONObject();

            JSONObject adjust_manifest = new JSONObject();
            // getManifestMetaData turns every value into text, so an absent key appears here as
            // the string "false", not as a missing field.
            adjust_manifest.put("token", getManifestMetaData(context, "adjustToken"));
            adjust_manifest.put("model", getManifestMetaData(context, "adjustModel"));
            adjust_manifest.put("secret", getManifestMetaData(context, "adjustSecretInfo"));
            manifest.put("adjust", adjust_manifest);

            JSONObject line_manifest = new JSONObject();
            line_manifest.put("appId", getManifestMetaData(context, "LINE_ChannelID"));
            manifest.put("line", line_manifest);

            JSONObject twitter_manifest = new JSONObject();
            twitter_manifest.put("consumerKey", getManifestMetaData(context, "com.twitter.sdk.android.CONSUMER_KEY"));
            twitter_manifest.put("consumerSecret", getManifestMetaData(context, "com.twitter.sdk.android.CONSUMER_SECRET"));
            manifest.put("twitter", twitter_manifest);

            JSONObject instagram_manifest = new JSONObject();
            instagram_manifest.put("authorizeUrl", getManifestMetaData(context, "instagram_authorize_url"));
            instagram_manifest.put("redirectUri", getManifestMetaData(context, "instagram_redirect_uri"));
            instagram_manifest.put("clientId", getManifestMetaData(context, "instagram_client_id"));
            manifest.put("instagram", instagram_manifest);

            JSONObject appsFlyer_manifest = new JSONObject();
            // AppsFlyerManager reads its dev key from this string resource.
            appsFlyer_manifest.put("appsFlyerKey", getResourceValues(context, "AppsFlyer_devKey", "string"));
            manifest.put("appsFlyer", appsFlyer_manifest);

            //resource
            JSONObject resource = new JSONObject();

            JSONObject vk_resource = new JSONObject();
            // The VK id is read as an integer resource and stored as its decimal text; a missing
            // resource gives "".
            vk_resource.put("appId", getResourceValues(context, "com_vk_sdk_AppId", "integer"));
            resource.put("vk", vk_resource);

            JSONObject facebook_resource = new JSONObject();
            facebook_resource.put("appId", getResourceValues(context, "facebook_app_id", "string"));
            facebook_resource.put("protocolScheme", getResourceValues(context, "fb_login_protocol_scheme", "string"));
            facebook_resource.put("clientToken", getResourceValues(context, "facebook_client_token", "string"));
            resource.put("facebook", facebook_resource);

            JSONObject ironSource_resource = new JSONObject();
            ironSource_resource.put("appKey", getResourceValues(context, "iron_source_app_key", "string"));
            ironSource_resource.put("debugMode", getResourceValues(context, "iron_source_debug_mode", "string"));
            ironSource_resource.put("adMobAppId", getResourceValues(context, "adMob_app_id", "string"));
            resource.put("ironSource", ironSource_resource);

            JSONObject firebase_resource = new JSONObject();
            firebase_resource.put("appId", getResourceValues(context, "google_app_id", "string"));
            firebase_resource.put("apiKey", getResourceValues(context, "google_api_key", "string"));
            resource.put("firebase", firebase_resource);

            //data (decoded config read from assets)
            JSONObject data = parseConfig(getAssetsData(context));

            //uniSdk
            JSONObject uniSdk = new JSONObject();
            // The package name comes from the running context, not from any config file.
            uniSdk.put("packageName", context.getPackageName());
            // FennolorConfigReader statics are null until readChannelInitParams runs, so each is
            // mapped to "" to keep the JSON values non-null.
            uniSdk.put("zlAppID", TextUtils.isEmpty(FennolorConfigReader.CHANNEL_APP_ID) ? "" : FennolorConfigReader.CHANNEL_APP_ID);
            uniSdk.put("zlAppKey", TextUtils.isEmpty(FennolorConfigReader.CHANNEL_APP_KEY) ? "" : FennolorConfigReader.CHANNEL_APP_KEY);
            // zlUrlSet is an ordered pair: index 0 holds the OAuth URL and index 1 the back URL;
            // zlHostSet below keeps the same order.
            JSONArray url_set = new JSONArray();
            url_set.put(TextUtils.isEmpty(FennolorConfigReader.CHANNEL_OAUTH_URL) ? "" : FennolorConfigReader.CHANNEL_OAUTH_URL);
            url_set.put(TextUtils.isEmpty(FennolorConfigReader.CHANNEL_BACK_URL) ? "" : FennolorConfigReader.CHANNEL_BACK_URL);
            uniSdk.put("zlUrlSet", url_set);
            JSONArray host_set = new JSONArray();
            host_set.put(TextUtils.isEmpty(FennolorConfigReader.CHANNEL_OAUTH_HOST) ? "" : FennolorConfigReader.CHANNEL_OAUTH_HOST);
            host_set.put(TextUtils.isEmpty(FennolorConfigReader.CHANNEL_BACK_HOST) ? "" : FennolorConfigReader.CHANNEL_BACK_HOST);
            uniSdk.put("zlHostSet", host_set);
            // This value is not mapped to "": org.json's put with a null value removes the key, so
            // zlUserAgreementUrl is absent until the init params have been read.
            uniSdk.put("zlUserAgreementUrl", FennolorConfigReader.CHANNEL_AGREEMENT_URL);

            allInfo.put("daizong", daizong);
            allInfo.put("global", global);
            allInfo.put("thirdVersion", thirdVersion);
            allInfo.put("manifest", manifest);
            allInfo.put("resource", resource);
            allInfo.put("data", data);
            allInfo.put("uniSdk", uniSdk);

        } catch (JSONException e) {
            Log.e(TAG, "getConfigData exists JSONException", e);
        }

        return allInfo;
    }

    /**
     * Collects each param element of the XML asset into a flat object, taking the element's first
     * attribute as key and its second as value, whatever those attributes are named.
     */
    private static JSONObject getDaizongConfig(Context context) {
        JSONObject daizong = new JSONObject();

        InputStream inputStream = null;

        try {

            // A missing asset throws IOException, which is caught below and leaves the object
            // empty.
            inputStream = context.getAssets().open(DAIZONG_CONFIG_PATH);
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            pullParserFactory.setNamespaceAware(true);
            XmlPullParser parser = pullParserFactory.newPullParser();
            parser.setInput(inputStream, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName returns null for events that are not tags, so name is used only for
                // START_TAG events.
                String name = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (name.equals("param")) {
                            // A param element with fewer than two attributes throws
                            // IndexOutOfBoundsException, which ends parsing while keeping the
                            // pairs already collected; a repeated key keeps the later value.
                            daizong.put(parser.getAttributeValue(0), parser.getAttributeValue(1));
                        }
                        break;
                }
                eventType = parser.next();
            }

        } catch (IOException | XmlPullParserException | JSONException | IndexOutOfBoundsException e) {
            LogUtil.LogD(e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LogUtil.LogD(e.getMessage());
                }
            }
        }

        return daizong;
    }

    /**
     * Reads the asset text and passes it to the decoder; parseConfig then turns the result into
     * JSON.
     */
    private static String getAssetsData(Context context) {
        String data = loadConfig(context);
        return decodeConfig(data);
    }

    /**
     * Returns the meta-data value for key as text by probing the types string, int, float and
     * boolean in turn, relying on Bundle getters returning their default for a wrong type. An int
     * 42 gives "42". A float 1.5 makes getInt fall back to 0, and because it is not an Integer
     * getFloat gives "1.5". A boolean true makes getFloat fall back to 0.01F, whose text triggers
     * getBoolean and gives "true". An absent key passes through every probe and ends as "false".
     */
    private static String getManifestMetaData(Context context, String key) {
        String value = "";

        PackageManager packageManager = context.getPackageManager();

        try {
            // NameNotFoundException for the app's own package leaves value as "".
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the application declares no meta-data: nothing to report.
            if (applicationInfo.metaData == null) {
                return value;
            }
            value = applicationInfo.metaData.getString(key, null);
            if (TextUtils.isEmpty(value)) {
                // An int value of 0 and an absent key both give "0"; only the absent key passes
                // control to the float probe.
                value = String.valueOf(applicationInfo.metaData.getInt(key, 0));
            }
            // The instanceof check lets a real int 0 stand as "0"; any other value that produced
            // "0" is retried as a float with the default 0.01F.
            if (value.equals("0") && !(applicationInfo.metaData.get(key) instanceof Integer)) {
                value = String.valueOf(applicationInfo.metaData.getFloat(key, 0.01F));
            }
            // String.valueOf(0.01F) is "0.01", so this matches the float probe's default;
            // getBoolean then defaults to false, which is what an absent key ends as.
            if (value.equals("0.01")) {
                value = String.valueOf(applicationInfo.metaData.getBoolean(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getManifestMetaData NameNotFoundException", e);
        }

        return value;
    }

    /**
     * Looks up a resource by name and type in the app's own package; only "string" and "integer"
     * are read, and any other type gives "".
     */
    private static String getResourceValues(Context context, String name, String type) {
        String values = "";

        try {
            // getIdentifier returns 0 for an unknown name, and reading id 0 throws
            // Resources.NotFoundException, which is caught below so a missing resource yields "".
            int identifier = context.getResources().getIdentifier(name, type, context.getPackageName());
            if (type.equals("string")) {
                values = context.getResources().getString(identifier);
            } else if (type.equals("integer")) {
                values = String.valueOf(context.getResources().getInteger(identifier));
            }
        } catch (Exception e) {
            Log.e(TAG, "getResourceValues Exception", e);
        }

        return values;
    }

    /**
     * Reads the whole data.bin asset as text; readLine drops line breaks, so content split over
     * several lines is joined into one string. On an IOException the text read so far is returned,
     * which may be "".
     */
    private static String loadConfig(Context context) {
        AssetManager assetManager = context.getResources().getAssets();
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        StringBuilder sb = new StringBuilder();

        try {
            inputStream = assetManager.open(DATA_BIN_PATH);
            inputStreamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(inputStreamReader);

            String str = null;

            while ((str = bufferedReader.readLine()) != null) {
                sb.append(str);
            }

        } catch (IOException e) {
            Log.e(TAG, "loadConfig IOException", e);
        } finally {
            // Each close has its own try, so a failure closing one reader does not skip closing
            // the others.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    Log.e(TAG, "bufferedReader IOException", e);
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    Log.e(TAG, "inputStreamReader IOException", e);
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "inputStream IOException", e);
                }
            }
        }

        return sb.toString();
    }

    /**
     * Passes the asset text to Decoder.decode unchanged and returns its result as is.
     */
    private static String decodeConfig(String base64) {

        return Decoder.decode(base64);

    }

    /**
     * Parses the decoded text as a JSON object; on a JSONException the empty object created first
     * is returned, so the data section stays an object.
     */
    private static JSONObject parseConfig(String decodingData) {

        JSONObject data = new JSONObject();
        try {
            data = new JSONObject(decodingData);
        } catch (JSONException e) {
            Log.e(TAG, "parseConfig JSONException", e);
        }

        return data;
    }

}
