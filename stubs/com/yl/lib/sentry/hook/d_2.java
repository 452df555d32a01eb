// Stand-in for the privacy-sentry library's hook builder (not served): a debug tag and the
// callback that gets the result file's path.
package com.yl.lib.sentry.hook;

public class d_2 {
    String tag = "PrivacySentry";
    b_2 callback;

    public d_2 d(String tag) {
        this.tag = tag;
        return this;
    }

    public d_2 c(b_2 callback) {
        this.callback = callback;
        return this;
    }
}
