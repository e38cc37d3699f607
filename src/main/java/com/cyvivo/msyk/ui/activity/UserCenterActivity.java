/*
 * Shows the stored user's login name, identity and phone number as a vertical list with dividers.
 * Rows are built once in onCreate from the user saved through SharedUtils. Each title from the
 * user_center_item array is paired with a value by position. Tapping a row does nothing.
 */
package com.cyvivo.msyk.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.peldetro.base.mod.UserBean;
import com.peldetro.base.utils.SharedUtils;
import com.cyvivo.msyk.R;
import com.cyvivo.msyk.adapter.UserCenterAdapter;
import com.cyvivo.msyk.entity.UserCenterModel;

import java.util.ArrayList;
import java.util.List;

public class UserCenterActivity extends WhiteActivity {

    private RecyclerView mRecyclerView;
    private UserCenterAdapter mUserCenterAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        //Back
        findViewById(R.id.ib_back).setOnClickListener(v->{
            finish();
        });

        mRecyclerView = findViewById(R.id.rv_user_center);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));

        List<UserCenterModel> data = getUserCenterData();
        mUserCenterAdapter = new UserCenterAdapter(this,data);
        mRecyclerView.setAdapter(mUserCenterAdapter);
        mUserCenterAdapter.setOnItemClickListener(position -> {});


    }

    private List<UserCenterModel> getUserCenterData() {
        // Reads the user saved on the device. The values shown are a snapshot taken when the
        // screen is created.
        UserBean userBean = SharedUtils.getUserFromShared();

        String username = userBean.getLogin_name();

        int identity = userBean.getIdentity();//5:老师  6:学生
        // Identity codes map to labels: 5 gives identity_teacher, 6 gives identity_student, and
        // any other value gives identity_other.
        String strIdentity = identity == 5?getString(R.string.identity_teacher):
                identity == 6?getString(R.string.identity_student):getString(R.string.identity_other);

        String strTel = userBean.getTel();
        // Null and empty numbers both show the no_tel text instead of a blank row.
        if (strTel == null || strTel.equals("")){
            strTel = getString(R.string.no_tel);
        }

        String[] content = {username,strIdentity,strTel};

        String[] strTitles = getResources().getStringArray(R.array.user_center_item);
        List<UserCenterModel> data = new ArrayList<>();
        // Title i is paired with content i, so the contents are ordered login name, identity,
        // phone. For example, title 1 gets the identity label.
        for (int i = 0; i < strTitles.length; i++) {
            UserCenterModel model = new UserCenterModel();
            model.setTitle(strTitles[i]);
            model.setContent(content[i]);
            data.add(model);
        }
        return data;
    }
}
