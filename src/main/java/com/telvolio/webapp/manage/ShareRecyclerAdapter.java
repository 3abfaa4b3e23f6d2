/*
 * Lists share platforms in a RecyclerView, one row per PlatformBean showing its icon and name.
 * Tapping a row passes that bean's media value to ShareManage.share. The adapter holds the
 * caller's list itself, so changes to that list show once the adapter is notified.
 */
package com.telvolio.webapp.manage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvolio.kiujimw.R;
import com.telvolio.webapp.modes.PlatformBean;

import java.util.List;

/**
 * 分享面板的平台列表
 */
public class ShareRecyclerAdapter extends RecyclerView.Adapter<ShareRecyclerAdapter.ShareHolder> {
    private final LayoutInflater mInflater;
    private final List<PlatformBean> mData;
    private final ShareManage mShareManage;

    public ShareRecyclerAdapter(Context context, List<PlatformBean> data, ShareManage shareManage) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.mShareManage = shareManage;
    }

    @Override
    public ShareHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ShareHolder(mInflater.inflate(R.layout.share_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ShareHolder holder, int position) {
        final PlatformBean bean = mData.get(position);
        holder.shareIcon.setImageResource(bean.getIcon());
        holder.shareName.setText(bean.getName());
        // A new listener is set on every bind, so a recycled row shares the bean bound to it now
        // rather than one it showed earlier.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShareManage.share(bean.getMedia());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return mData == null ? 0 : mData.size();
    }

    /**
     * Caches the two child views, so binding does not search the row layout again.
     */
    static class ShareHolder extends RecyclerView.ViewHolder {
        ImageView shareIcon;
        TextView shareName;

        ShareHolder(View itemView) {
            super(itemView);
            shareIcon = (ImageView) itemView.findViewById(R.id.ivShareIcon);
            shareName = (TextView) itemView.findViewById(R.id.tvShareName);
        }
    }
}
