// Stand-in for the NoHttp library (not the real one): a request whose answer is the body as text,
// in the charset of its Content-Type (UTF-8 when none or unknown).
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringRequest extends Request<String> {
    private static final Pattern CHARSET = Pattern.compile("charset=\"?([^;\\s\"]+)", Pattern.CASE_INSENSITIVE);

    public StringRequest(String url, RequestMethod method) {
        super(url, method);
    }

    @Override
    protected String parse(Headers headers, byte[] body) {
        Charset charset = StandardCharsets.UTF_8;
        String type = headers.getValue("Content-Type");
        Matcher matcher = CHARSET.matcher(type == null ? "" : type);
        if (matcher.find()) {
            try {
                charset = Charset.forName(matcher.group(1));
            } catch (RuntimeException ignored) {
                // unknown charset: keep UTF-8
            }
        }
        return new String(body, charset);
    }
}
