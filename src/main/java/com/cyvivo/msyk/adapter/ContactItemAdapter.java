/*
 * Binds a list of contact entries into RecyclerView rows inflated from item_contact, showing each
 * entry's name, number, icon and copy label. The host registers a listener through
 * setOnItemClickListener, and each later bind wires the copy label to report that row's position.
 * The list is kept by reference, so edits made by the caller show only after the adapter is
 * notified. A private helper puts plain text on the system clipboard and shows a toast that names
 * the copied text.
 */
package com.cyvivo.msyk.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldetro.base.utils.ToastUtils;
import com.cyvivo.msyk.R;
import com.cyvivo.msyk.entity.ContactItemModel;

import java.util.List;

public class ContactItemAdapter extends RecyclerView.Adapter<ContactItemAdapter.ContactViewHolder> {

  private Context mContext;
  private List<ContactItemModel> mList;
  private LayoutInflater mInflater;
  /**
   * Null until setOnItemClickListener is called, and rows bound before then get no click handler
   * on their copy label.
   */
  private ItemClickListener mItemClickListener;

  public interface ItemClickListener {
    void onItemClick(int pos);
  }

  /**
   * Looks up the row's views once per inflated row, so binding a recycled row needs no further
   * findViewById calls.
   */
  class ContactViewHolder extends RecyclerView.ViewHolder {
    LinearLayout ll;
    TextView tv_name, tv_num, tv_copy;
    ImageView iv_qq;

    ContactViewHolder(View view) {
      super(view);
      ll = view.findViewById(R.id.ll_root);
      tv_name = view.findViewById(R.id.tv_name);
      tv_num = view.findViewById(R.id.tv_num);
      iv_qq = view.findViewById(R.id.iv_qq);
      tv_copy = view.findViewById(R.id.tv_copy);
    }
  }

  public ContactItemAdapter(Context context, List<ContactItemModel> list) {
    mContext = context;
    mList = list;
    mInflater = LayoutInflater.from(mContext);
  }

  @Override
  public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = mInflater.inflate(R.layout.item_contact, parent, false);
    return new ContactViewHolder(view);
  }

  @Override
  public void onBindViewHolder(final ContactViewHolder holder, final int position) {
    holder.tv_name.setText(mList.get(position).getName());
    holder.tv_num.setText(mList.get(position).getNum());
    // The entry's icon is a drawable resource id, and it is applied as the view background, not as
    // the image source.
    holder.iv_qq.setBackgroundResource(mList.get(position).getIcon());
    holder.tv_copy.setText(mList.get(position).getCopyText());
    if (mItemClickListener != null) {
      // The lambda captures the position at bind time, so the index it reports matches the list
      // only while the list changes are followed by a rebind.
      holder.tv_copy.setOnClickListener(view -> mItemClickListener.onItemClick(position));
    }
  }

  @Override
  public int getItemCount() {
    return mList.size();
  }

  public void setOnItemClickListener(ItemClickListener itemClickListener) {
    mItemClickListener = itemClickListener;
  }

  /**
   * 复制文本到剪贴板
   *
   * @param text
   */
  private void copyTextIntoClipBoard(Context context, String text) {
    // When the clipboard service is unavailable, both the copy and the toast are skipped. The clip
    // has a null label, and the toast formats copy_clipboard with the copied text.
    ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    if (null != cmb) {
      cmb.setPrimaryClip(ClipData.newPlainText(null, text));
      ToastUtils.showInfoToast(context.getString(R.string.copy_clipboard, text));
    }
  }

}
