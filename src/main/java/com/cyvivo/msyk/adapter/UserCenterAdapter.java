/*
 * Shows a list of title and content pairs as RecyclerView rows inflated from item_user_center,
 * with a right-arrow image in each row. Binding reads the entry at the row position, sets both
 * texts, sets the arrow's visibility and, if a listener is already registered, makes the whole row
 * report its position when tapped. The stored context is used to resolve string resources during
 * binding.
 */
package com.cyvivo.msyk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvivo.msyk.R;
import com.cyvivo.msyk.entity.UserCenterModel;

import java.util.List;

public class UserCenterAdapter extends RecyclerView.Adapter<UserCenterAdapter.UserCenterViewHolder> {

  private Context mContext;
  private List<UserCenterModel> mList;
  private LayoutInflater mInflater;
  private ItemClickListener mItemClickListener;

  public interface ItemClickListener {
    void onItemClick(int pos);
  }

  class UserCenterViewHolder extends RecyclerView.ViewHolder {

    LinearLayout ll;
    TextView tvTitle, tvContent;
    ImageView ivRightArrow;

    public UserCenterViewHolder(View itemView) {
      super(itemView);
      ll = itemView.findViewById(R.id.ll_root);
      tvTitle = itemView.findViewById(R.id.tv_title);
      tvContent = itemView.findViewById(R.id.tv_content);
      ivRightArrow = itemView.findViewById(R.id.iv_right_arrow);
    }
  }

  public UserCenterAdapter(Context context, List<UserCenterModel> data) {
    mContext = context;
    mList = data;
    mInflater = LayoutInflater.from(mContext);
  }

  @Override
  public UserCenterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = mInflater.inflate(R.layout.item_user_center, parent, false);
    return new UserCenterViewHolder(view);
  }

  @Override
  public void onBindViewHolder(final UserCenterViewHolder holder, final int position) {
    holder.tvTitle.setText(mList.get(position).getTitle());
    holder.tvContent.setText(mList.get(position).getContent());
    // The title is compared against the user_tel string, but both branches yield View.GONE, so the
    // arrow is hidden on every row. A null title throws at equals.
    holder.ivRightArrow.setVisibility(mList.get(position).getTitle().equals(mContext.getString(R.string.user_tel)) ? View.GONE : View.GONE);
    if (mItemClickListener != null) {
      // The click handler sits on the root layout, so a tap anywhere in the row reports the bound
      // position. Rows bound before a listener exists keep no handler until they are bound again.
      holder.ll.setOnClickListener(view -> mItemClickListener.onItemClick(position));
    }
  }

  @Override
  public int getItemCount() {
    return mList.size();
  }

  public void setOnItemClickListener(ItemClickListener itemClickListener) {
    mItemClickListener = itemClickListener;
  }

}
