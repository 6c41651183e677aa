package com.rallabex.sdk.base.config;

/**
 * SDK values read once from the config files through MetaManager.
 */
public class Constants {

    public static final String SDK_CHANNEL_ID = MetaManager.instance().getChannelId();

    public static final String SDK_CHANNEL_KEY = MetaManager.instance().getChannelKey();

    public static final String SDK_VERSION = MetaManager.instance().getSdkVersion();

    public static final String SDK_TAG = MetaManager.instance().getSdkTag();
}
