/*
 * Fills RecyclerView rows from item_user_rail with one icon and one name per entry. The host
 * registers a listener through setOnItemClickListener, and each bind after that attaches a handler
 * to the row root that reports the row's position. The list is the caller's own instance, and the
 * item count reads its current size each time.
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
import com.cyvivo.msyk.entity.UserItemModel;

import java.util.List;

public class UserItemAdapter extends RecyclerView.Adapter<UserItemAdapter.UserViewHolder> {

    private Context mContext;
    private List<UserItemModel> mlist;
    private LayoutInflater mInflater;
    private ItemClickListener mItemClickListener;

    public interface ItemClickListener {
        void onItemClick(int pos);
    }

    class UserViewHolder extends RecyclerView.ViewHolder {

        LinearLayout ll;
        ImageView iv;
        TextView tv;

        UserViewHolder(View view) {
            super(view);
            ll = view.findViewById(R.id.ll_root);
            iv = view.findViewById(R.id.iv_item);
            tv = view.findViewById(R.id.tv_item);
        }

    }

    public UserItemAdapter(Context context, List<UserItemModel> list) {
        mContext = context;
        mlist = list;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_user_rail, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final UserViewHolder holder, final int position) {
        // The entry supplies a drawable resource id, which is set as the image source.
        holder.iv.setImageResource(mlist.get(position).getIconId());
        holder.tv.setText(mlist.get(position).getName());
        // The listener is checked on every bind. A listener set after rows are on screen reaches
        // only rows bound later, for example after notifyDataSetChanged.
        if (mItemClickListener != null) {
            holder.ll.setOnClickListener(view -> mItemClickListener.onItemClick(position));
        }
    }

    @Override
    public int getItemCount() {
        return mlist.size();
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

}
