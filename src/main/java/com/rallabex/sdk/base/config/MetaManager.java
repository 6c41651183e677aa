/*
 * Lazily created singleton that loads three raw configuration texts once, in its constructor, and
 * serves individual values from them: SDKConfig and WanConfig from assets, and package_config from
 * META-INF. Each getter parses its key out of the raw text with JsonUtils and caches it in a
 * field. For channel id, channel key and the jrtt app id and name, a non-empty value in
 * package_config overrides the WanConfig value, and the jrtt values are only taken when its "sdk"
 * value is exactly "jrtt". The raw texts are never reloaded, so whatever the constructor reads
 * stays in place for the life of the process.
 */
package com.rallabex.sdk.base.config;

import android.text.TextUtils;

import com.rallabex.sdk.base.utils.JsonUtils;

public class MetaManager {

    private static MetaManager metaManager;

    /**
     * The first call builds the instance and runs the file reads, so it does I/O on the calling
     * thread. Later calls return the same object.
     */
    public static synchronized MetaManager instance() {
        if (metaManager == null) {
            synchronized (MetaManager.class) {
                if (metaManager == null) {
                    metaManager = new MetaManager();
                }
            }
        }
        return metaManager;
    }

    // ---------------------------------  配置文件配置 开始 --------------------------------
    private static final String SDK_PARAMS_FILE = "WanConfig";
    /**
     * META_FILE_NAME is matched as a prefix by MetaConfig.getMetaConfig rather than as an exact
     * entry name.
     */
    private static final String SDK_INFO_FILE_NAME = "SDKConfig";
    private static final String META_FILE_NAME = "package_config";

    // 匹配本地SDK params 文件key值
    private static final String STR_LOCAL_CHANNEL_ID = "channelId";
    private static final String STR_LOCAL_CHANNEL_KEY = "channelKey";
    private static final String STR_LOCAL_JRTT_APP_ID = "jrttAppId";
    private static final String STR_LOCAL_JRTT_APP_NAME = "jrttAppName";

    // 匹配 SDKConfig 文件 key 值
    private static final String STR_SDK_TAG = "sdkTag";
    private static final String STR_SDK_BASE_URL = "sdkUrl";
    private static final String STR_SDK_VERSION = "sdkVersion";

    // Match package_config file key
    private static final String STR_CHANNEL_KEY = "appKey";
    /**
     * package_config uses its own key names for the channel settings, channelAdId and appKey,
     * which differ from the channelId and channelKey keys in WanConfig.
     */
    private static final String STR_CHANNEL_ID = "channelAdId";
    private static final String STR_SDK_TYPE = "sdk";
    private static final String STR_UC_APP_ID = "uc_app_id";
    private static final String STR_UC_APP_NAME = "uc_app_name";
    private static final String STR_GDT_ACTION_ID = "gdt_action_set_id";
    private static final String STR_GDT_APP_SECRET = "gdt_app_screct";
    private static final String STR_JRTT_APP_ID = "jrtt_app_id";
    private static final String STR_JRTT_APP_NAME= "jrtt_app_name";
    private static final String STR_JRTT_APP_AMOUNT_LIMIT = "jrtt_amount_limit";
    private static final String STR_JRTT_APP_AMOUNT_PERCENTAGE = "jrtt_amount_percentage";
    private static final String STR_KS_APP_ID = "ks_app_id";
    private static final String STR_KS_APP_NAME = "ks_app_name";
    // ---------------------------------  配置文件配置 结束 --------------------------------

    private  String sdkInfoContent ;
    /**
     * Raw text of the WanConfig asset, or null if it could not be read.
     */
    private  String localContent ;
    /**
     * Raw, URL-decoded text of the package_config META-INF entry, or null if no such entry exists.
     */
    private  String metaContent ;

    /**
     * If reading fails here, for example because the context is not yet available, the readers
     * return null. The fields then stay null for good, and every getter falls back to its
     * defaults.
     */
    private MetaManager() {
        sdkInfoContent = MetaConfig.getConfigContent(SDK_INFO_FILE_NAME);
        localContent = MetaConfig.getConfigContent(SDK_PARAMS_FILE);
        metaContent = MetaConfig.getMetaConfig(META_FILE_NAME);
    }

    private String channelId;
    /**
     * 获取渠道号
     */
    public String getChannelId() {
        // The WanConfig value is only read while the field is null. Once the META value has
        // overwritten it, the field keeps that value.
        if (channelId == null){
            channelId = JsonUtils.getStringValue(localContent, STR_LOCAL_CHANNEL_ID);
        }
        // The override is evaluated on every call. Example: WanConfig channelId "100" and
        // package_config channelAdId "205" give "205". If channelAdId is missing or empty, the
        // result is "100".
        if (!TextUtils.isEmpty(metaContent)) {//META 配置优先
            String newValue = JsonUtils.getStringValue(metaContent, STR_CHANNEL_ID);
            channelId = TextUtils.isEmpty(newValue)?channelId:newValue;
        }
        return channelId;
    }

    private String channelKey;
    /**
     * 获取渠道号对应的appkey
     *
     */
    public String getChannelKey() {
        if (channelKey == null) {
            channelKey = JsonUtils.getStringValue(localContent, STR_LOCAL_CHANNEL_KEY);
        }
        if (!TextUtils.isEmpty(metaContent)) {//META 配置优先
            String newValue = JsonUtils.getStringValue(metaContent, STR_CHANNEL_KEY);
            channelKey = TextUtils.isEmpty(newValue)?channelKey:newValue;
        }
        return channelKey;
    }

    private String sdkType;
    /**
     * 获取 META 配置中的 sdk 类型
     */
    public String getSdkType() {
        // The value is cached only once it is non-empty, so an empty result is looked up again on
        // the next call.
        if (TextUtils.isEmpty(sdkType) && !TextUtils.isEmpty(metaContent)) {
            sdkType = JsonUtils.getStringValue(metaContent, STR_SDK_TYPE);
        }
        return sdkType;
    }

    private String ucAppId;
    /**
     * 获取 UC AppId
     */
    public String getUcAppId() {
        // The UC, GDT and KS values come only from package_config, with no local fallback. An
        // empty result is not cached and is retried on each call.
        if (TextUtils.isEmpty(ucAppId)) {
            ucAppId = JsonUtils.getStringValue(metaContent, STR_UC_APP_ID);
        }
        return ucAppId;
    }

    private String ucAppName;

    /**
     * 获取 UC AppName
     */
    public String getUcAppName() {
        if (TextUtils.isEmpty(ucAppName)) {
            ucAppName = JsonUtils.getStringValue(metaContent, STR_UC_APP_NAME);
        }
        return ucAppName;
    }

    private String gdtActionId;
    /**
     * 获腾讯事件参数
     */
    public String getGdtActionId() {
        if (TextUtils.isEmpty(gdtActionId)) {
            gdtActionId = JsonUtils.getStringValue(metaContent, STR_GDT_ACTION_ID);
        }
        return gdtActionId;
    }

    private String gdtAppSecret;
    /**
     * 获取腾讯校验值
     */
    public String getGdtAppSecret() {
        if (TextUtils.isEmpty(gdtAppSecret)) {
            gdtAppSecret = JsonUtils.getStringValue(metaContent, STR_GDT_APP_SECRET);
        }
        return gdtAppSecret;
    }

    private String jrttAppId;
    /**
     * 获取今日头条 AppId
     */
    public String getJrttAppId() {
        if (TextUtils.isEmpty(jrttAppId)){
            jrttAppId = JsonUtils.getStringValue(localContent, STR_LOCAL_JRTT_APP_ID);
        }
        // The comparison is exact and case-sensitive. Example: sdk "jrtt" with jrtt_app_id "123"
        // returns "123", while sdk "ks" keeps the WanConfig jrttAppId.
        if (!TextUtils.isEmpty(metaContent) && !TextUtils.isEmpty(getSdkType()) && getSdkType().equals("jrtt")) {//仅当 META file sdk = jrtt
            String newValue = JsonUtils.getStringValue(metaContent, STR_JRTT_APP_ID);
            jrttAppId = TextUtils.isEmpty(newValue)?jrttAppId:newValue;
        }
        return jrttAppId;
    }

    private String jrttAppName;
    /**
     * 获取今日头条 AppName
     */
    public String getJrttAppName() {
        if (TextUtils.isEmpty(jrttAppName)){
            jrttAppName = JsonUtils.getStringValue(localContent, STR_LOCAL_JRTT_APP_NAME);
        }
        if (!TextUtils.isEmpty(metaContent) && !TextUtils.isEmpty(getSdkType()) && getSdkType().equals("jrtt")) {//仅当 META file sdk = jrtt
            String newValue = JsonUtils.getStringValue(metaContent, STR_JRTT_APP_NAME);
            jrttAppName = TextUtils.isEmpty(newValue)?jrttAppName:newValue;
        }
        return jrttAppName;
    }

    private int jrttAmountLimit;
    /**
     * 获取今日头条 amount limit
     */
    public int getJrttAmountLimit() {
        // This value has no local source and is re-read on every call. When package_config is
        // absent or its sdk is not "jrtt", the field keeps the int default 0.
        if (!TextUtils.isEmpty(metaContent) && !TextUtils.isEmpty(getSdkType()) && getSdkType().equals("jrtt")) {//仅当 META file sdk = jrtt
            jrttAmountLimit = JsonUtils.getIntValue(metaContent, STR_JRTT_APP_AMOUNT_LIMIT);
        }
        return jrttAmountLimit;
    }

    private int jrttAmountPercentage;
    /**
     * 获取今日头条 amount percentage
     */
    public int getJrttAmountPercentage() {
        if (!TextUtils.isEmpty(metaContent) && !TextUtils.isEmpty(getSdkType()) && getSdkType().equals("jrtt")) {//仅当 META file sdk = jrtt
            jrttAmountPercentage = JsonUtils.getIntValue(metaContent, STR_JRTT_APP_AMOUNT_PERCENTAGE);
        }
        return jrttAmountPercentage;
    }

    private String ksAppId;
    /**
     * 获取快手 AppId
     */
    public String getKsAppId() {
        if (TextUtils.isEmpty(ksAppId)) {
            ksAppId = JsonUtils.getStringValue(metaContent, STR_KS_APP_ID);
        }
        return ksAppId;
    }

    private String ksAppName;
    /**
     * 获取快手 AppName
     */
    public String getKsAppName() {
        if (TextUtils.isEmpty(ksAppName)) {
            ksAppName = JsonUtils.getStringValue(metaContent, STR_KS_APP_NAME);
        }
        return ksAppName;
    }

    // ==================== SDKConfig: sdkTag  sdkUrl  sdkVersion =====================

    private String sdkTag;
    /**
     * 获取  SDK-TAG
     */
    public String getSdkTag() {
        // A missing or empty SDKConfig yields "" rather than null. Otherwise the parsed value is
        // cached once it is non-null, and the same pattern applies to the base URL and version.
        if (TextUtils.isEmpty(sdkInfoContent)) {
            return "";
        }
        if (sdkTag == null) {
            sdkTag = JsonUtils.getStringValue(sdkInfoContent, STR_SDK_TAG);
        }
        return sdkTag;
    }

    private String sdkBaseUrl;
    /**
     * 获取  SDK-URL
     */
    public String getSdkBaseUrl() {
        if (TextUtils.isEmpty(sdkInfoContent)) {
            return "";
        }
        if (sdkBaseUrl == null) {
            sdkBaseUrl = JsonUtils.getStringValue(sdkInfoContent, STR_SDK_BASE_URL);
        }
        return sdkBaseUrl;
    }

    private String sdkVersion;
    /**
     * 获取  version
     */
    public String getSdkVersion() {
        if (TextUtils.isEmpty(sdkInfoContent)) {
            return "";
        }
        if (sdkVersion == null) {
            sdkVersion = JsonUtils.getStringValue(sdkInfoContent, STR_SDK_VERSION);
        }
        return sdkVersion;
    }

}
