// Stand-in for the privacy-sentry library's proxy calls (not served): asks the PackageManager and
// records the call through the installed hook.
package com.yl.lib.privacy_proxy;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.yl.lib.sentry.hook.c_2;

import java.util.List;

public class PrivacyProxyCall {
    public static class Proxy {
        public static List<ResolveInfo> queryIntentActivities(PackageManager manager, Intent intent, int flags) {
            c_2.a_2.f.record("queryIntentActivities " + intent);
            return manager.queryIntentActivities(intent, flags);
        }
    }
}
