// Stand-in for the privacy-sentry library's result callback (not served): receives the path of the
// file that records the privacy-sensitive calls.
package com.yl.lib.sentry.hook;

public interface b_2 {
    void a(String filePath);
}
