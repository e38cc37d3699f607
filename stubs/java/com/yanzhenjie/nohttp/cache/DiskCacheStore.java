// Stand-in for the NoHttp library (not the real one). The app sets no cache mode, so this stand-in
// never caches answers; the class only exists for the InitializationConfig call.
package com.yanzhenjie.nohttp.cache;

import android.content.Context;

public class DiskCacheStore {
    public DiskCacheStore(Context context) {
    }
}
