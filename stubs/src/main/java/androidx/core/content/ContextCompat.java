package androidx.core.content;

import android.content.Context;

/** Stand-in for AndroidX core's ContextCompat: delegates to the platform. */
public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
