package com.cyvivo.msyk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Glide 加载前检查 context
 */
public class GlideUtils {

    /**
     * context 为空，或其所属的 Activity 已销毁/正在关闭时返回 false（Glide 对这样的 Activity 会抛异常）
     */
    public static boolean isValidContextForGlide(Context context) {
        // Unwraps wrapper contexts until an Activity or a non-wrapper is reached.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            Context base = ((ContextWrapper) context).getBaseContext();
            // Stops when the base is null or the wrapper wraps itself, which would otherwise loop
            // forever.
            if (base == null || base == context) break;
            context = base;
        }
        if (context == null) return false;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isDestroyed() && !activity.isFinishing();
        }
        // Non-Activity contexts, such as the application context, have no lifecycle to check and
        // count as valid.
        return true;
    }
}
