// Stand-in for UMeng share's WeChat callback screen (not served): WeChat returns to it, and it
// ends the callback screen at once, since there is no share session to hand the result to.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
