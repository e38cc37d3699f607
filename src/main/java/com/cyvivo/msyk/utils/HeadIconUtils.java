/*
 * Fetches the user's avatar record over HTTP and, when it parses as successful, builds a download
 * URL from its file id and loads that image into the given ImageView with Glide. The request is
 * asynchronous, so the view is filled later or not at all, and a failed request leaves it
 * unchanged.
 */
package com.cyvivo.msyk.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.peldetro.base.http.OnJsonResponse;
import com.peldetro.base.utils.BaseNoHttpUtil;
import com.peldetro.base.utils.JsonUtils;
import com.peldetro.logreport.save.imp.LogWriter;
import com.cyvivo.msyk.R;
import com.cyvivo.msyk.entity.HeadIcon;
import com.cyvivo.msyk.global.HttpConfig;

public class HeadIconUtils {

    // 设置头像
    public static void setHeadIcon(final Context context, final ImageView imageView) {

        BaseNoHttpUtil.getInstance().httpTryGetRequest(HttpConfig.HEAD_URL, new OnJsonResponse() {
            @Override
            protected void onSuccess(String response) {
                HeadIcon headIcon = new JsonUtils<HeadIcon>().parse(response, HeadIcon.class);

                // A null parse or an unsuccessful flag ends the callback silently, leaving the
                // view as it was.
                if (headIcon == null || !headIcon.isSuccess()) {
                    return;
                }
                if(imageView == null) return;

                String headUrl = HttpConfig.getHeadDownUrl(headIcon.getAvatar_file_id());

                LogWriter.d("CloudClass", "用户头像URL=" + headUrl);

                // If the context fails this check, the image is skipped. If the load itself fails,
                // the iv_main_head drawable is shown.
                if(GlideUtils.isValidContextForGlide(context)){
                    Glide.with(context)
                            .load(headUrl)
                            .asBitmap()
                            .error(R.drawable.iv_main_head)
                            .into(imageView);
                }


            }

            @Override
            protected void onFailed(String error) {
            }
        });

    }

}
