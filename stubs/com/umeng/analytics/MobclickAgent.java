// Stand-in for UMeng's MobclickAgent: the served AAR's classes don't load on the JVM. It keeps the
// page collection mode and sends nothing.
package com.umeng.analytics;

public class MobclickAgent {
    public enum PageMode { AUTO, MANUAL }

    public static PageMode pageMode = PageMode.MANUAL;

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }
}
