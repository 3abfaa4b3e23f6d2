/*
 * Shows a three-column grid of installed apps that can open an http link, lets the user pick one,
 * and opens the URL passed to setUrl in that exact activity. onCreate asks the package manager
 * once and keeps the list in data. The adapter binds icons and labels from that list, and a tap on
 * an item stores its index in mPrePosition, which the OK button then uses to build an explicit
 * intent. setUrl must be called before OK is pressed, otherwise OK only shows a toast and the
 * dialog stays open.
 */
package com.telvolio.webapp.dialog;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvolio.kiujimw.R;
import com.telvolio.webapp.utils.L;

import java.util.List;

public class BrowserListDialog extends DialogFragment implements View.OnClickListener {
    private RecyclerView mBrowerList;
    private BrowserAdapter mAdapter;
    private LayoutInflater mInflater;
    private List<ResolveInfo> data;
    private PackageManager pm;
    private Button mCancel;
    private Button mOk;
    private String url;
    /**
     * Index into data of the selected item; -1 means nothing is selected yet.
     */
    private int mPrePosition = -1;
    private LinearLayoutManager mLayoutManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 lets the fragment pick its default theme for the no-title style.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        pm = getContext().getPackageManager();
        // Queried only once, so apps installed while the dialog exists do not appear.
        data = getInstalledBrowser();
        mInflater = LayoutInflater.from(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.browser_list_layout, container, false);
        mBrowerList = (RecyclerView) view.findViewById(R.id.rvBrowerList);
        // Kept in a field so the click handler can find the view of the item selected before.
        mLayoutManager = new GridLayoutManager(getContext(),3);
        mAdapter = new BrowserAdapter();
        mBrowerList.setLayoutManager(mLayoutManager);
        mBrowerList.setAdapter(mAdapter);
        mCancel = (Button) view.findViewById(R.id.btnCancel);
       mOk = (Button) view.findViewById(R.id.btnOk);
        mCancel.setOnClickListener(this);
        mOk.setOnClickListener(this);
        return view;
    }

    /**
     * Get all installed browser apps
     *
     * @return List<ResolveInfo>
     */
    private List<ResolveInfo> getInstalledBrowser() {
        // An http URI with no host matches any activity that declares a browsable filter for the
        // http scheme; GET_INTENT_FILTERS also fills in filter details on each ResolveInfo.
        Intent filter = new Intent(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.setData(Uri.parse("http://"));
        return pm.queryIntentActivities(filter, PackageManager.GET_INTENT_FILTERS);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        // Only btnOk has a case; Cancel and any other id fall through to dismiss.
        switch (v.getId()) {

            case R.id.btnOk:
                // Needs both a chosen item and a non-empty URL; the early return skips dismiss so
                // the user can still choose.
                if (mPrePosition != -1 && !TextUtils.isEmpty(url)) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));//Url 就是你要打开的网址
                    String packageName = data.get(mPrePosition).activityInfo.packageName;
                    String className = data.get(mPrePosition).activityInfo.name;
                    L.d(className);
                    //指定该浏览器包名
                    intent.setClassName(packageName,className);
                    getContext().startActivity(intent); //打开浏览器
                } else {
                    Toast.makeText(getContext(), "请选择浏览器", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
        }
        // Reached after Cancel and after the browser has been started.
        dismiss();
    }
    class BrowserHodler extends RecyclerView.ViewHolder {
        ImageView appIcon;
        TextView appName;

        public BrowserHodler(View itemView) {
            super(itemView);
            appIcon = (ImageView) itemView.findViewById(R.id.ivAppIcon);
            appName = (TextView) itemView.findViewById(R.id.tvAppName);
        }
    }

    class BrowserAdapter extends RecyclerView.Adapter<BrowserHodler> {

        @Override
        public BrowserHodler onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BrowserHodler(mInflater.inflate(R.layout.browser_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final BrowserHodler holder, int position) {
            Drawable icon = data.get(position).activityInfo.loadIcon(pm);
            holder.appIcon.setImageDrawable(icon);
            holder.appName.setText(pm.getApplicationLabel(data.get(position).activityInfo.applicationInfo).toString());
            // A new listener is made on each bind; it reads holder.getLayoutPosition when tapped,
            // so it uses the item's current position and not the one from binding.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the item that is already selected changes nothing, so a selection
                    // cannot be cleared by tapping it again.
                    if (mPrePosition != holder.getLayoutPosition()) {
                        if (mPrePosition > -1) {
                            // the previously selected item may be scrolled off screen
                            View previous = mLayoutManager.findViewByPosition(mPrePosition);
                            if (previous != null) {
                                previous.setSelected(false);
                            }
                        }
                        holder.itemView.setSelected(true);
                        // From here on OK reads packageName and name from data at this index.
                        mPrePosition = holder.getLayoutPosition();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Guards against a null list so the grid shows no items instead of failing.
            return data == null ? 0 : data.size();
        }
    }
}
