/*
 * Shows the activity_user_agreement layout and finishes when the iv_return_setting image is
 * tapped. Views come through a lazily created id-to-view cache.
 */
package com.selravel.protecteyes.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.selravel.protecteyes.R;
import com.selravel.protecteyes.base.BaseActivity;

import java.util.HashMap;

import org.jetbrains.annotations.Nullable;

public final class UserAgreementActivity extends BaseActivity {
    private HashMap<Integer, View> viewCache;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        // The cast requires iv_return_setting to be an ImageView in this layout. A missing id
        // yields null and fails on setOnClickListener.
        ImageView img = (ImageView) findCachedViewById(R.id.iv_return_setting);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                UserAgreementActivity.this.finish();
            }
        });
    }

    @Override
    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public View findCachedViewById(int viewId) {
        // The map is created on first lookup, so clearViewCache before any lookup does nothing.
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = this.viewCache.get(viewId);
        // A null from findViewById is stored too, but since get then returns null again, that id
        // is re-queried each time.
        if (view == null) {
            view = findViewById(viewId);
            this.viewCache.put(viewId, view);
        }
        return view;
    }
}
