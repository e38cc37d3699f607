/*
 * Abstract click listener that passes a click to onNoDoubleClick only when more than
 * MIN_CLICK_DELAY_TIME milliseconds have passed since that same view's last accepted click. A
 * faster click shows a dialog toast instead. Times are kept per view in a map, so clicks on
 * different views never block each other.
 */
package com.peldetro.base.app;

import android.view.View;

import com.peldetro.base.R;
import com.peldetro.base.utils.DialogToastUtil;

import java.util.Calendar;
import java.util.HashMap;

/**
 * ClassName: [NoDoubleClickListener]
 * PackageName: [com.peldetro.base.app]
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

    public static final int MIN_CLICK_DELAY_TIME = 1000;
    private HashMap<View, Long> mMap = new HashMap<>(); //记录每个单独view操作之间的时间

    private long mLastClickTime =1;//记录第一次点击的时间，初始为1，保证第一次能点击，

    public abstract void onNoDoubleClick(View v);

    @Override
    public void onClick(View v) {
        if(mMap.get(v)!=null){
            //保证时间每个view操作间隔时间单独使用
            mLastClickTime = mMap.get(v);
        } else {
            mLastClickTime = 1;// 没点过的view，保证第一次能点击
        }

        // Only accepted clicks update the map, so rejected clicks don't extend the wait. For
        // example, clicks at 0, 600 and 1001 ms accept the first and the third, because the test
        // is strictly greater than 1000.
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (currentTime - mLastClickTime > MIN_CLICK_DELAY_TIME) { //1.超过时间间隔的做处理，包括第一次
            mMap.put(v,currentTime);//2.记录此时view操作的时间
            onNoDoubleClick(v);
        }
        else{

            DialogToastUtil.showDialogToast(R.string.do_not_click_fast);
        }
    }

}
