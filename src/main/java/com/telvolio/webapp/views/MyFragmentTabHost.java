/*
 * Ties each TabHost tab to a Fragment class and shows only the selected tab's fragment in one
 * container, detaching the previous fragment and attaching or creating the new one. setup must be
 * called before addTab: it stores the FragmentManager and the container id and makes this class
 * the TabHost's own change listener. Fragment swapping happens only while the view is attached to
 * a window; onAttachedToWindow matches fragments already held by the manager, such as restored
 * ones, to the current tab. A listener set from outside is still called after each change.
 */
package com.telvolio.webapp.views;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.widget.TabHost;

import java.util.ArrayList;

/**
 * 底部Tab：每个Tab对应一个Fragment（tag 与 Tab 的 tag 相同），切换时 attach/detach
 */
public class MyFragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {
    private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
    private Context mContext;
    private FragmentManager mFragmentManager;
    /**
     * Id of the view that newly created fragments are added into.
     */
    private int mContainerId;
    private OnTabChangeListener mOnTabChangeListener;
    /**
     * The tab whose fragment is attached at the moment, or null before the first selection.
     */
    private TabInfo mLastTab;
    /**
     * True between onAttachedToWindow and onDetachedFromWindow; outside that span, tab changes do
     * no fragment work.
     */
    private boolean mAttached;

    static final class TabInfo {
        final String tag;
        final Class<?> clss;
        final Bundle args;
        /**
         * Null until the fragment is found in the manager or created on first selection, and kept
         * afterwards so that a later selection attaches it instead of creating it again.
         */
        Fragment fragment;

        TabInfo(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }

    public MyFragmentTabHost(Context context) {
        super(context);
    }

    public MyFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Context context, FragmentManager manager, int containerId) {
        super.setup();
        mContext = context;
        mFragmentManager = manager;
        mContainerId = containerId;
        // super is called directly because this class overrides setOnTabChangedListener to store
        // outside listeners instead.
        super.setOnTabChangedListener(this);
    }

    @Override
    public void setOnTabChangedListener(OnTabChangeListener l) {
        // Storing the caller's listener lets onTabChanged forward to it after swapping fragments;
        // handing it to super would replace this class as TabHost's listener.
        mOnTabChangeListener = l;
    }

    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
        String tag = tabSpec.getTag();
        TabInfo info = new TabInfo(tag, clss, args);
        if (mAttached) {
            // 已有同 tag 的 Fragment（例如恢复的），先 detach，等选中时再 attach
            info.fragment = mFragmentManager.findFragmentByTag(tag);
            if (info.fragment != null && !info.fragment.isDetached()) {
                FragmentTransaction ft = mFragmentManager.beginTransaction();
                ft.detach(info.fragment);
                ft.commit();
            }
        }
        mTabs.add(info);
        // TabHost.addTab selects the first tab at once and so calls onTabChanged; info must
        // already be in mTabs so that doTabChanged can find it.
        addTab(tabSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        String currentTag = getCurrentTabTag();
        FragmentTransaction ft = null;
        for (int i = 0; i < mTabs.size(); i++) {
            TabInfo tab = mTabs.get(i);
            tab.fragment = mFragmentManager.findFragmentByTag(tab.tag);
            if (tab.fragment != null && !tab.fragment.isDetached()) {
                // The current tab's live fragment becomes mLastTab, so doTabChanged sees no change
                // and leaves it attached; every other live fragment is detached in one shared
                // transaction.
                if (tab.tag.equals(currentTag)) {
                    mLastTab = tab;
                } else {
                    if (ft == null) {
                        ft = mFragmentManager.beginTransaction();
                    }
                    ft.detach(tab.fragment);
                }
            }
        }
        mAttached = true;
        // If the current tab has no live fragment yet, doTabChanged adds one to the same
        // transaction, so the detaches and the add are committed together.
        ft = doTabChanged(currentTag, ft);
        if (ft != null) {
            ft.commit();
            // Runs the committed transaction now instead of on a later pass of the main loop.
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Until the view is attached again, tab changes only notify the listener and leave the
        // fragments as they are.
        mAttached = false;
    }

    @Override
    public void onTabChanged(String tabId) {
        if (mAttached) {
            FragmentTransaction ft = doTabChanged(tabId, null);
            if (ft != null) {
                ft.commit();
            }
        }
        if (mOnTabChangeListener != null) {
            mOnTabChangeListener.onTabChanged(tabId);
        }
    }

    private FragmentTransaction doTabChanged(String tabId, FragmentTransaction ft) {
        TabInfo newTab = null;
        for (int i = 0; i < mTabs.size(); i++) {
            TabInfo tab = mTabs.get(i);
            // There is no break, so with duplicate tags the last match wins; an unknown tabId
            // leaves newTab null, which detaches the old fragment and shows none.
            if (tab.tag.equals(tabId)) {
                newTab = tab;
            }
        }
        // Selecting the tab that is already shown returns ft unchanged, possibly null, so callers
        // check for null before commit.
        if (mLastTab != newTab) {
            if (ft == null) {
                ft = mFragmentManager.beginTransaction();
            }
            if (mLastTab != null && mLastTab.fragment != null) {
                ft.detach(mLastTab.fragment);
            }
            if (newTab != null) {
                if (newTab.fragment == null) {
                    // Fragment.instantiate needs a public no-argument constructor and sets args as
                    // the fragment's arguments; adding it under the tab's tag lets
                    // findFragmentByTag find it again after recreation.
                    newTab.fragment = Fragment.instantiate(mContext, newTab.clss.getName(), newTab.args);
                    ft.add(mContainerId, newTab.fragment, newTab.tag);
                } else {
                    ft.attach(newTab.fragment);
                }
            }
            mLastTab = newTab;
        }
        return ft;
    }
}
