/*
 * Builds the user tab from local data, filling everything once in onCreateView. It shows a
 * RecyclerView menu made from two paired resource arrays, the app version, and the stored user's
 * head icon, name and login name. Taps on the user row, the logout text and the menu items share
 * one 1000 ms debounce through mLastClickTime before starting an activity or showing the logout
 * confirmation. The fragment registers no WebViewLayout, so the base visibility hook does nothing
 * here and a back press goes straight to the double-press exit check.
 */
package com.cyvivo.msyk.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldetro.base.mod.UserBean;
import com.peldetro.base.ui.CircleImageView;
import com.peldetro.base.utils.SharedUtils;
import com.cyvivo.msyk.R;
import com.cyvivo.msyk.adapter.UserItemAdapter;
import com.cyvivo.msyk.entity.UserItemModel;
import com.cyvivo.msyk.login.LoginApi;
import com.cyvivo.msyk.ui.activity.AboutUsActivity;
import com.cyvivo.msyk.ui.activity.ContactUsActivity;
import com.cyvivo.msyk.ui.activity.UserCenterActivity;
import com.cyvivo.msyk.ui.activity.VIPActivity;
import com.cyvivo.msyk.utils.HeadIconUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class UserFragment extends HandleBackFragment implements View.OnClickListener {
    /**
     * Minimum gap in milliseconds between accepted taps. A tap at 5000 stores 5000, a tap at 5600
     * is dropped (600 ms), and one at 6200 is accepted because the dropped tap did not update the
     * time.
     */
    public static final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Shared by onClick and UserItemClickListener, so a view tap and a menu-item tap also block
     * each other within the delay.
     */
    private long mLastClickTime = 0;
    private RecyclerView mRecyclerview;
    private LinearLayout mLlUser;
    private CircleImageView mCivIcon;
    private TextView mTvUser;
    private TextView mTvUserName;
    private TextView mTvLogout;
    private TextView mTvVersion;
    private UserItemAdapter mUserItemAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user, container, false);
        initView(rootView);
        return rootView;
    }


    private void initView(View rootView) {
        mRecyclerview = rootView.findViewById(R.id.rv_user);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerview.setLayoutManager(linearLayoutManager);
        // requireNonNull throws NullPointerException here if the fragment has no activity.
        mRecyclerview.addItemDecoration(new DividerItemDecoration(Objects.requireNonNull(getActivity()),
                DividerItemDecoration.VERTICAL));
        // The list depends on the stored user's free-VIP flag at the moment the view is created.
        List<UserItemModel> list = getListData();
        mUserItemAdapter = new UserItemAdapter(getActivity(), list);
        mRecyclerview.setAdapter(mUserItemAdapter);
        mUserItemAdapter.setOnItemClickListener(new UserItemClickListener());
        mLlUser = rootView.findViewById(R.id.ll_user);
        mLlUser.setOnClickListener(this);
        mCivIcon = rootView.findViewById(R.id.iv_head_pic);
        mTvUserName = rootView.findViewById(R.id.tv_user_name);
        mTvUser = rootView.findViewById(R.id.tv_user);
        mTvLogout = rootView.findViewById(R.id.tv_logout);
        mTvLogout.setOnClickListener(this);
        mTvVersion = rootView.findViewById(R.id.tv_app_version_value);

        // Runs last because it writes into mTvVersion, mCivIcon, mTvUserName and mTvUser, which
        // are found above.
        setUI();
    }

    private void setAppVersion() {
        // getActivity() is used without a check; in this call path, initView's requireNonNull has
        // already passed.
        PackageManager pm = getActivity().getPackageManager();
        PackageInfo pinfo = null;
        // This fallback is shown when the package lookup throws NameNotFoundException.
        String versionName = "0.0.0";
        try {
            pinfo = pm.getPackageInfo(getActivity().getPackageName(), 0);
            versionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The version name is inserted into the app_version_value format string.
        mTvVersion.setText(getString(R.string.app_version_value, versionName));
    }

    private void setUI() {
        setAppVersion();
        UserBean userFromShared = SharedUtils.getUserFromShared();
        getHeadIcon();
        setUserData(userFromShared);
    }

    private void getHeadIcon() {
    	HeadIconUtils.setHeadIcon(getActivity(), mCivIcon);
    }

    private void setUserData(UserBean bean) {
        // With no stored user, the name and account views keep whatever text the layout gives
        // them.
        if (bean != null) {
            String personName = bean.getPerson_name();
            String personCode = bean.getLogin_name();
            mTvUserName.setText(personName);
            mTvUser.setText("账号：" + personCode);
        }
    }

    @Override
    public void onClick(View view) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - mLastClickTime < MIN_CLICK_DELAY_TIME) {
            return;
        } else {
            mLastClickTime = currentTime;
        }
        switch (view.getId()) {
            case R.id.tv_logout:
                // Only the positive button acts, calling LoginApi.replaceLogin; the negative
                // button just closes the dialog.
                showAlertDialog(getActivity(), "系统提示", "您要退出吗？", "确定",
                        "取消");
                break;
            case R.id.ll_user:
                startActivity(new Intent(getActivity(), UserCenterActivity.class));
                break;
            default:
                break;

        }

    }

    private class UserItemClickListener implements UserItemAdapter.ItemClickListener {
        @Override
        public void onItemClick(int position) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - mLastClickTime < MIN_CLICK_DELAY_TIME) {
                return;
            } else {
                mLastClickTime = currentTime;
            }
            // Positions follow the built list: 0 opens AboutUsActivity, 1 opens ContactUsActivity,
            // 2 opens VIPActivity, and any other position does nothing.
            switch (position) {
                case 0:
                    startActivity(new Intent(getActivity(), AboutUsActivity.class));
                    break;
                case 1:
                    startActivity(new Intent(getActivity(), ContactUsActivity.class));
                    break;
                case 2:
                    startActivity(new Intent(getActivity(), VIPActivity.class));
                    break;
                default:
                    break;
            }
        }
    }

    private List<UserItemModel> getListData() {
        List<UserItemModel> listData = new ArrayList<>();
        // names and icons are paired by index; an index with no icon resource yields 0 from
        // getResourceId.
        String[] names = Objects.requireNonNull(getActivity()).getResources().getStringArray(R
                .array.user_item_text);
        TypedArray icons = getActivity().getResources().obtainTypedArray(R.array.user_item_icon);
        for (int i = 0; i < names.length; i++) {
            UserItemModel userItem = new UserItemModel();
            userItem.setIconId(icons.getResourceId(i, 0));
            userItem.setName(names[i]);
            // isFreeVip reads the stored user again on every pass of the loop.
            if (isFreeVip()) {
                // free VIP users don't get the VIP entry (index 2)
                if (i != 2) {
                    listData.add(userItem);
                }
            } else {
                listData.add(userItem);
            }
        }
        // The TypedArray is recycled once the icon ids have been copied into the items.
        icons.recycle();
        return listData;
    }

    private boolean isFreeVip() {
        UserBean userBean = SharedUtils.getUserFromShared();
        return userBean.isFree_vip();
    }

    @Override
    protected void onFragmentFirstVisible() {
        initData();
    }

    private void initData() {

    }

    public void showAlertDialog(Context context, String title, String message, String
            positiveButton, String negativeButton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);

        // Add the buttons
        builder.setPositiveButton(positiveButton, (dialog, id) -> {
            LoginApi.getInstance().replaceLogin();
        });
        builder.setNegativeButton(negativeButton, (dialog, id) -> {

        });
        builder.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
