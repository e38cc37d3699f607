package com.peldetro.base.update.utils;

import com.peldetro.base.app.BaseApplication;
import com.peldetro.base.update.ReplaceVersion;
import com.peldetro.base.utils.SharedUtils;

public class UpdateUtils {

    public static void checkVersion(){
        try{
            String url=SharedUtils.getUserFromShared().getHost();//服务器地址
            String address= url.replace("http://", "");
            new ReplaceVersion(BaseApplication.getInstance().getMainContext()).setAddress(address).startCheckVersion(false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
