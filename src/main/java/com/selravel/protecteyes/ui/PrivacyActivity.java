package com.selravel.protecteyes.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.selravel.protecteyes.R;
import com.selravel.protecteyes.base.BaseActivity;

import java.util.HashMap;

import kotlin.Metadata;

@Metadata(bv = {}, d1 = "\0\u0016\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0004\u0018\u00002\u00020\u0001B\u0007\u00a2\u0006\u0004\b\u0006\u0010\u0007J\u0012\u0010\u0005\u001a\u00020\u00042\b\u0010\u0003\u001a\u0004\u0018\u00010\u0002H\u0014\u00a8\u0006\b", d2 = {"Lcom/selravel/protecteyes/ui/PrivacyActivity;", "Lcom/selravel/protecteyes/base/a;", "Landroid/os/Bundle;", "savedInstanceState", "Lkotlin/k2;", "onCreate", "<init>", "()V", "app_release"}, k = 1, mv = {1, 4, 1})
public final class PrivacyActivity extends BaseActivity {
    private HashMap viewCache;

    @Override
    protected void onCreate(@v3.e_2 Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        ImageView img = (ImageView) findCachedViewById(R.id.iv_return_setting);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                PrivacyActivity.this.finish();
            }
        });

    }

    @Override
    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public View findCachedViewById(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(viewId);
        if (view == null) {
            view = findViewById(viewId);
            this.viewCache.put(viewId, view);
        }
        return view;
    }
}
