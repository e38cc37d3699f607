/*
 * Shows contact entries in a two-column grid and copies a contact's number to the clipboard when
 * one of the first two cells is tapped. getContactData builds the item list from four parallel
 * resource arrays, and the adapter renders it. The click listener reads the number back from that
 * same list by position.
 */
package com.cyvivo.msyk.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.peldetro.base.utils.ToastUtils;
import com.cyvivo.msyk.R;
import com.cyvivo.msyk.adapter.ContactItemAdapter;
import com.cyvivo.msyk.entity.ContactItemModel;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系我们
 *
 */
public class ContactUsActivity extends AppCompatActivity {
    private RecyclerView mRecyclerView;
    private ContactItemAdapter mItemAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init();
        setContentView(R.layout.activity_contact_us);
        mRecyclerView = findViewById(R.id.rv_contact);
        // Two spans per row, scrolling vertically, so items fill left to right, two to a row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // Held final so the click listener below can look up the tapped item in the same list the
        // adapter shows.
        final List<ContactItemModel> list = getContactData();
        mItemAdapter = new ContactItemAdapter(this, list);
        mRecyclerView.setAdapter(mItemAdapter);
        mItemAdapter.setOnItemClickListener(new ContactItemAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Only positions 0 and 1 are copyable; taps on any later cell do nothing here.
                if (position == 0 || position == 1) {
                    String num = list.get(position).getNum();
                    copyTextIntoClipBoard(ContactUsActivity.this, num);
                }
            }
        });
    }

    /**
     * Builds one model per entry of contact_item_name and reads the number, icon and copy-text
     * arrays with the same index i. The number and copy-text arrays must therefore be at least as
     * long as the name array, or the loop throws ArrayIndexOutOfBoundsException.
     */
    private List<ContactItemModel> getContactData() {
        List<ContactItemModel> list = new ArrayList<>();
        String[] contactName = getResources().getStringArray(R.array.contact_item_name);
        String[] contactNum = getResources().getStringArray(R.array.contact_item_num);
        TypedArray contactIcon = getResources().obtainTypedArray(R.array.contact_item_icon);
        String[] contactCopyText = getResources().getStringArray(R.array.contact_item_copy);
        for (int i = 0; i < contactName.length; i++) {
            ContactItemModel itemModel = new ContactItemModel();
            itemModel.setName(contactName[i]);
            itemModel.setNum(contactNum[i]);
            // 0 is the fallback id when the entry at i is not a resource reference.
            itemModel.setIcon(contactIcon.getResourceId(i, 0));
            itemModel.setCopyText(contactCopyText[i]);
            list.add(itemModel);

        }
        // Returns the TypedArray to the system once all ids are read; it must not be touched after
        // this.
        contactIcon.recycle();
        return list;
    }

    /**
     * Puts the text on the clipboard with no label, then shows a toast from copy_clipboard with
     * the text as its format argument. If the clipboard service is null, neither the copy nor the
     * toast happens.
     */
    private void copyTextIntoClipBoard(Context context, String text) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cmb != null) {
            cmb.setPrimaryClip(ClipData.newPlainText(null, text));
            ToastUtils.showInfoToast(context.getString(R.string.copy_clipboard, text));
        }
    }
}
