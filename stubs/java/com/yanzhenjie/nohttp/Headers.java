// Stand-in for the NoHttp library (not the real one): the status code and header fields of an
// answer. Code 0 and no fields when no answer came (network error).
package com.yanzhenjie.nohttp;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Headers {
    private final int mCode;
    private final Map<String, List<String>> mFields = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public Headers(int code, Map<String, List<String>> fields) {
        mCode = code;
        for (Map.Entry<String, List<String>> entry : fields.entrySet()) {
            // HttpURLConnection lists the status line under a null key.
            if (entry.getKey() != null) {
                mFields.put(entry.getKey(), entry.getValue());
            }
        }
    }

    public Headers() {
        this(0, Collections.<String, List<String>>emptyMap());
    }

    public int getResponseCode() {
        return mCode;
    }

    /**
     * The first value of a header (name in any case), or null.
     */
    public String getValue(String name) {
        List<String> values = mFields.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    @Override
    public String toString() {
        return mCode + " " + mFields;
    }
}
