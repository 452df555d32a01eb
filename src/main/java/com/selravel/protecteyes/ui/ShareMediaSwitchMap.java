package com.selravel.protecteyes.ui;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Maps share platform ordinals to branch numbers for switching over {@link SHARE_MEDIA}.
 */
public final class ShareMediaSwitchMap {

    // Sized to every SHARE_MEDIA constant. Platforms not set below stay 0, which matches no case 1
    // to 3, so they reach the default branch.
    public static final int[] $SwitchMap$com$umeng$socialize$bean$SHARE_MEDIA = new int[SHARE_MEDIA.values().length];

    static {
        // Indexed by ordinal, so the table follows the enum order present when this class is
        // loaded.
        $SwitchMap$com$umeng$socialize$bean$SHARE_MEDIA[SHARE_MEDIA.WEIXIN.ordinal()] = 1;
        $SwitchMap$com$umeng$socialize$bean$SHARE_MEDIA[SHARE_MEDIA.QQ.ordinal()] = 2;
        $SwitchMap$com$umeng$socialize$bean$SHARE_MEDIA[SHARE_MEDIA.FACEBOOK.ordinal()] = 3;
    }
}
