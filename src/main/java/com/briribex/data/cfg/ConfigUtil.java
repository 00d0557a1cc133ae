/*
 * Loads the assets properties file on construction and looks up link heads by key. Each
 * newInstance call reads the file again, and a missing or unreadable file throws
 * IllegalStateException rather than yielding an empty config.
 */
package com.briribex.data.cfg;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取assets中的配置文件config.properties：各类链接的地址头
 */
public class ConfigUtil {
    private static final String CONFIG_FILE = "config.properties";
    private final Properties properties = new Properties();

    private ConfigUtil(Context context) {
        try {
            InputStream in = context.getAssets().open(CONFIG_FILE);
            // Properties.load reads the stream as ISO-8859-1, so non-Latin values need escapes in
            // the file.
            properties.load(in);
            in.close();
        } catch (IOException e) {
            throw new IllegalStateException("missing assets/" + CONFIG_FILE, e);
        }
    }

    public static ConfigUtil newInstance(Context context) {
        return new ConfigUtil(context);
    }

    /**
     * @param type weblocal、weblocalpad、versionupdate
     * @return 配置的地址，未配置时为null
     */
    public String getLinkUrlHeadByType(String type) {
        return properties.getProperty(type);
    }
}
