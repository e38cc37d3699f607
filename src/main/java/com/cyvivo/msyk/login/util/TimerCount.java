/*
 * Counts down on a TextView, showing the whole seconds left on each tick, then re-enables the view
 * and restores its prompt text when time runs out.
 */
package com.cyvivo.msyk.login.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.cyvivo.msyk.R;

//倒计时的实现
public class TimerCount extends CountDownTimer {
	private TextView mTextView;
	private Context mContext;

	public TimerCount(Context context, TextView textView, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
		mTextView = textView;
		mContext = context;
	}

	@Override
	public void onFinish() {//计时完毕时触发
		mTextView.setEnabled(true);
		mTextView.setText(mContext.getString(R.string.login_msg_checker));
		cancel();
	}

	@Override
	public void onTick(long millisUntilFinished) {//计时过程显示
		// Long division drops the remainder, so 59999 ms left shows as 59s.
		mTextView.setText(millisUntilFinished / 1000 + "s");
	}
}
