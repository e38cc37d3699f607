package com.cyvivo.msyk.utils;

import com.peldetro.base.app.BaseApplication;
import com.peldetro.base.update.ReplaceVersion;
import com.peldetro.base.utils.SharedUtils;

public class UpdateUtils {
    public static void checkVersion() {
        try{
            String host = SharedUtils.getUserFromShared().getHost().replace("http://", "");
            new ReplaceVersion(BaseApplication.getInstance().getMainContext()).setAddress(host).startCheckVersion(false);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
