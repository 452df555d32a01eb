// Stand-in for Condom's CondomProcess (not served): tells whether the current process is one of
// the app's extra processes, the only ones the real library guards.
package com.oasisfeng.condom;

import android.app.Application;
import android.os.Build;

public class CondomProcess {
    public static boolean installExceptDefaultProcess(Application app) {
        String process = Build.VERSION.SDK_INT >= 28 ? Application.getProcessName() : app.getPackageName();
        return process != null && !process.equals(app.getPackageName());
    }
}
