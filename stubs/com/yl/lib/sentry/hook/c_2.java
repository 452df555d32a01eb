// Stand-in for the privacy-sentry library's installer (not served). c_2.a_2.f.g(app, builder)
// installs the hook: each call made through PrivacyProxyCall is appended to a result file under
// the app's files folder, whose path is handed to the builder's callback.
package com.yl.lib.sentry.hook;

import android.app.Application;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class c_2 {
    public static class a_2 {
        public static final a_2 f = new a_2();
        private File result;
        private String tag;

        public synchronized void g(Application app, d_2 builder) {
            tag = builder.tag;
            result = new File(new File(app.getFilesDir(), "privacy"), tag + ".txt");
            result.getParentFile().mkdirs();
            if (builder.callback != null) builder.callback.a(result.getAbsolutePath());
        }

        /** Appends one line for a call made through the proxy; nothing is kept before install. */
        public synchronized void record(String call) {
            if (result == null) return;
            try (FileWriter writer = new FileWriter(result, true)) {
                writer.write(System.currentTimeMillis() + " " + call + "\n");
            } catch (IOException e) {
                Log.w(tag, "cannot record " + call, e);
            }
        }
    }
}
