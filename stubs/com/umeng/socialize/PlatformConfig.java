// Stand-in for UMeng share's PlatformConfig (not served): keeps each platform's keys and file
// provider authority.
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

/**
 * Static maps keep each platform's keys and provider authority; repeated calls overwrite.
 */
public class PlatformConfig {
    public static final Map<String, String[]> keys = new HashMap<>();
    public static final Map<String, String> fileProviders = new HashMap<>();

    public static void setWeixin(String id, String secret) {
        keys.put("weixin", new String[]{id, secret});
    }

    public static void setQQZone(String id, String key) {
        keys.put("qq", new String[]{id, key});
    }

    public static void setWXFileProvider(String authority) {
        fileProviders.put("weixin", authority);
    }

    public static void setQQFileProvider(String authority) {
        fileProviders.put("qq", authority);
    }

    public static void setSinaFileProvider(String authority) {
        fileProviders.put("sina", authority);
    }
}
