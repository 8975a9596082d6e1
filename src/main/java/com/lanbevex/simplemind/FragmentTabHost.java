/*
 * Hosts one fragment per tab in the container view passed to setup. setup must run before addTab,
 * because addTab reads the fragment manager and context. Each addTab records a TabInfo in tabs.
 * When the TabHost reports a tab change, switchTab finds that TabInfo by tag, detaches the
 * fragment now shown and adds or re-attaches the new one in a single transaction. currentTab and
 * attached are the shared state: a change made before window attachment only reaches the outside
 * listener, and onAttachedToWindow then shows whatever tab is current. SavedState carries the
 * current tag, so the same tab is selected after recreation.
 */
package com.lanbevex.simplemind;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;

/**
 * A TabHost whose tabs are platform fragments: the fragment of the current tab is attached in
 * the container, the others are detached. The current tab is kept across recreation.
 */
public class FragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

    /**
     * Binds a tab's tag to the fragment class and arguments used to create its page; fragment
     * stays null until the tab is first shown or a restored fragment is found under the tag.
     */
    public static class TabInfo {
        public final String tag;
        public final Class<?> fragmentClass;
        public final Bundle args;
        public Fragment fragment;

        public TabInfo(String tag, Class<?> fragmentClass, Bundle args) {
            this.tag = tag;
            this.fragmentClass = fragmentClass;
            this.args = args;
        }
    }

    public final ArrayList<TabInfo> tabs = new ArrayList<>();
    public Context context;
    public FragmentManager fragmentManager;
    public int containerId;
    public TabHost.OnTabChangeListener tabChangeListener;
    /**
     * The tab whose fragment is attached now; null until switchTab first switches.
     */
    public TabInfo currentTab;
    /**
     * True between onAttachedToWindow and onDetachedFromWindow; onTabChanged only runs
     * transactions while it is set.
     */
    public boolean attached;

    public FragmentTabHost(Context context) {
        super(context);
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Context context, FragmentManager manager, int containerId) {
        // TabHost.setup() must find the tab widget and content views before any tab is added.
        setup();
        this.context = context;
        this.fragmentManager = manager;
        this.containerId = containerId;
        // This host registers itself with TabHost, while the override below sends outside
        // listeners to tabChangeListener, which is called after the fragment switch.
        super.setOnTabChangedListener(this);
    }

    @Override
    public void setOnTabChangedListener(TabHost.OnTabChangeListener listener) {
        tabChangeListener = listener;
    }

    public void addTab(TabHost.TabSpec tabSpec, Class<?> fragmentClass, Bundle args) {
        // The tab's own content is an empty view; the page is the fragment in the container.
        tabSpec.setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                return new View(context);
            }
        });
        TabInfo info = new TabInfo(tabSpec.getTag(), fragmentClass, args);
        // A fragment restored by the fragment manager is reused; it is detached until its tab
        // is shown.
        info.fragment = fragmentManager.findFragmentByTag(info.tag);
        if (info.fragment != null && !info.fragment.isDetached()) {
            fragmentManager.beginTransaction().detach(info.fragment).commit();
        }
        // The TabInfo goes into tabs before the TabHost learns the tag, so switchTab can match it
        // whenever this tag becomes current.
        tabs.add(info);
        addTab(tabSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        // A tab chosen while detached is shown here; executePendingTransactions runs the commit at
        // once, so the fragment is in the container right away.
        FragmentTransaction transaction = switchTab(getCurrentTabTag(), null);
        if (transaction != null) {
            transaction.commit();
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    public void onTabChanged(String tabId) {
        // Before the view is attached the fragment manager may not take transactions yet;
        // onAttachedToWindow shows the tab then.
        if (attached) {
            FragmentTransaction transaction = switchTab(tabId, null);
            if (transaction != null)
                transaction.commit();
        }
        if (tabChangeListener != null)
            tabChangeListener.onTabChanged(tabId);
    }

    /**
     * Appends the switch to the given transaction so a caller can batch it, creating one only when
     * a switch is needed; the caller must commit. An unknown tag or the current tab returns the
     * argument unchanged, which may be null.
     */
    public FragmentTransaction switchTab(String tabId, FragmentTransaction transaction) {
        TabInfo newTab = null;
        // No break, so with duplicate tags the last matching TabInfo wins.
        for (TabInfo info : tabs) {
            if (info.tag.equals(tabId))
                newTab = info;
        }
        if (newTab == null || newTab == currentTab)
            return transaction;
        if (transaction == null)
            transaction = fragmentManager.beginTransaction();
        if (currentTab != null && currentTab.fragment != null)
            transaction.detach(currentTab.fragment);
        // First showing instantiates the fragment and adds it under the tab's tag, the tag
        // addTab's findFragmentByTag looks for after recreation.
        if (newTab.fragment == null) {
            newTab.fragment = Fragment.instantiate(context, newTab.fragmentClass.getName(), newTab.args);
            transaction.add(containerId, newTab.fragment, newTab.tag);
        } else {
            transaction.attach(newTab.fragment);
        }
        currentTab = newTab;
        return transaction;
    }

    public static class SavedState extends View.BaseSavedState {
        public String currentTag;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in) {
            super(in);
            // Reads in the order writeToParcel writes: the base state, then the tag.
            currentTag = in.readString();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeString(currentTag);
        }

        /**
         * Lets the platform rebuild SavedState from a parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SavedState state = new SavedState(super.onSaveInstanceState());
        state.currentTag = getCurrentTabTag();
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // State not made by this class goes to TabHost unchanged.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState saved = (SavedState) state;
        super.onRestoreInstanceState(saved.getSuperState());
        // If the view is not attached yet, onAttachedToWindow does the fragment switch for the
        // restored tab.
        setCurrentTabByTag(saved.currentTag);
    }
}
