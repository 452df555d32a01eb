package com.selravel.protecteyes.wxapi;

import android.view.View;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

import java.util.HashMap;

import kotlin.Metadata;

@Metadata(bv = {1, 0, 3}, d1 = "\u0000\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\u0018\u00002\u00020\u0001B\u0005\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003", d2 = {"Lcom/selravel/protecteyes/wxapi/WXEntryActivity;", "Lcom/umeng/socialize/weixin/view/WXCallbackActivity;", "()V", "app_release"}, k = 1, mv = {1, 4, 1})
public final class WXEntryActivity extends WXCallbackActivity {
    private HashMap _$_findViewCache;
    
    public WXEntryActivity() {
        super();
    }
    
    public void _$_clearFindViewByIdCache() {
        HashMap cache = this._$_findViewCache;
        if (cache != null) {
            cache.clear();
        }
    }
    
    // Looks a view up once and keeps it for later calls
    public View _$_findCachedViewById(int viewId) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap<>();
        }
        View view = (View) _$_findViewCache.get(viewId);
        if (view == null) {
            view = findViewById(viewId);
            _$_findViewCache.put(viewId, view);
        }
        return view;
    }
}
