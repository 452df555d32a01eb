/*
 * Extends the Umeng WeChat callback activity with a lazily built map that caches views by id.
 */
package com.selravel.protecteyes.wxapi;

import android.view.View;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

import java.util.HashMap;

public final class WXEntryActivity extends WXCallbackActivity {
    private HashMap<Integer, View> viewCache;
    
    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }
    
    // Looks a view up once and keeps it for later calls
    public View findCachedViewById(int viewId) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(viewId);
        if (view == null) {
            view = findViewById(viewId);
            // A null lookup is stored too, but reads back as null, so the next call searches
            // again.
            viewCache.put(viewId, view);
        }
        return view;
    }
}
