/*
 * Lets a new user pick teacher or student, then registers them with the phone number and password
 * passed in by the previous screen. The radio group listener keeps isTeacher in step with the
 * checked button, and the start button turns that flag into the role code handed to RegisterApi.
 */
package com.cyvivo.msyk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyvivo.msyk.R;
import com.cyvivo.msyk.global.RegisterApi;

/**
 * 选择身份 页面
 *
 */

public class ChooseIdentityActivity extends WhiteActivity {
    /**
     * Defaults to true, so tapping start without touching the radio group registers a teacher.
     */
    private boolean isTeacher = true;

    private RadioGroup mRadioGroup;
    private RadioButton mRbTeacher,mRbStudent;
    private TextView mTvStartJourney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_identity);
        Intent intent = getIntent();
        // Either extra is null if the launching intent did not set it; both are passed to register
        // as they are.
        final String tel = intent.getStringExtra("tel");
        final String pwd = intent.getStringExtra("pwd");

        findViewById(R.id.ib_back).setOnClickListener(v -> finish());

        mRadioGroup = findViewById(R.id.rg_choose_identity);
        mRbTeacher = findViewById(R.id.rb_teacher);
        mRbStudent = findViewById(R.id.rb_student);
        mRadioGroup.setOnCheckedChangeListener((group, checkedId) -> isTeacher = checkedId == R.id.rb_teacher);
        mTvStartJourney = findViewById(R.id.start_journey);
        // Role code 5 means teacher and 6 means student. For example, checking rb_student and
        // tapping start calls register(6, pwd, tel).
        mTvStartJourney.setOnClickListener(v -> RegisterApi.getInstance().register(isTeacher ? 5 : 6, pwd, tel));
    }


}
