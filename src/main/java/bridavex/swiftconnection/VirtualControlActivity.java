/*
 * Shows two tabbed pages, RemoteMousePage and RemoteIRPage, in an UnswipeViewPager, and keeps
 * connection values from the launching Intent for callers of getDVRInfo. onCreate sets up the
 * TabHost, then builds the adapter that links tabs and pager in both directions, then adds the
 * tabs. m_tabItems is filled in the same order as the tabs, so the widget child at index i is
 * styled with item i. updateTabs restyles the tabs both on touch and when the pager selects a
 * page. The adapter casts its context to VirtualControlActivity to reach m_tabItems and
 * updateTabs, so it must be built with this activity.
 */
package bridavex.swiftconnection;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import bridavex.swiftconnection.remote.RemoteIRPage;
import bridavex.swiftconnection.remote.RemoteMousePage;
import bridavex.swiftconnection.widget.UnswipeViewPager;

public class VirtualControlActivity extends AppCompatActivity{

    /* tag */
    public static final String TAG = "__VirtualCtrlActivity__";
    /**
     * These strings are the TabHost spec tags, which setCurrentTabByTag uses to select a tab.
     */
    private static final String TAG_MOUSE = "Mouse";
    private static final String TAG_IR = "IR";

    /* data */
    private String mHost = "", mPort = "";
    private String mUser = "", mPass = "";
    /**
     * Keys are insertion indexes 0, 1 and so on, matching the position of each tab in the
     * TabWidget that every styling loop walks by index.
     */
    private SparseArray<TabItem> m_tabItems = new SparseArray<>();

    /* UI */
    VirtualControlTabAdapter mTabAdapter;
    TabHost mTabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_virtualcontrol_pager);

        /* button back */
        ((ImageButton) findViewById(R.id.button_back)).setOnClickListener(v -> finish());

        /* get DVR data */
        Intent iGet = getIntent();
        // getStringExtra returns null for a missing extra, which replaces the empty-string
        // defaults.
        mHost = iGet.getStringExtra("host");
        mPort = iGet.getStringExtra("port");
        mUser = iGet.getStringExtra("user");
        mPass = iGet.getStringExtra("password");

        /* set tab */
        mTabHost = findViewById(R.id.virtual_control_tabhost);
        // setup() must run before any tab is added to a TabHost that was found by id.
        mTabHost.setup();
        // The adapter must exist before the addNewTab calls, since each of them goes through
        // mTabAdapter.addTab.
        mTabAdapter = new VirtualControlTabAdapter(this, mTabHost,
                (UnswipeViewPager)findViewById(R.id.virtual_control_pager));
        // The second argument is a drawable base name; updateTabs shows it as is, or with "_high"
        // appended when the tab is pressed.
        addNewTab(TAG_MOUSE, "button_mousesettings", getString(R.string.mouse), RemoteMousePage.class);
        addNewTab(TAG_IR, "button_zwave", getString(R.string.ir), RemoteIRPage.class);

        /* set tab items information */
        TabWidget tabWidget = mTabHost.getTabWidget();
        // Each child is expected to be the inflated tab_indicator ViewGroup, with an m_tabItems
        // entry at the same index; the first tab starts styled as pressed.
        for (int i = 0; i < tabWidget.getChildCount(); i++) {
            ViewGroup tab = (ViewGroup) tabWidget.getChildAt(i);
            TabItem item = m_tabItems.get(i);
            tab.setTag(item.tag);
            /* update tab */
            updateTabs(tab, item, i == 0);
            /* set touch */
            tab.setOnTouchListener((v, event) -> {
                v.performClick();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    String pressedTag = (String) v.getTag();
                    for (int j = 0; j < mTabHost.getTabWidget().getChildCount(); j++) {
                        ViewGroup _tab = (ViewGroup) tabWidget.getChildAt(j);
                        TabItem _item = m_tabItems.get(j);
                        //update tab
                        updateTabs(_tab, _item, pressedTag.equals(_tab.getTag()));
                    }
                }
                // Returning false leaves the touch unconsumed, so the TabHost still handles it and
                // switches to that tab.
                return false;
            });
        }

        /* restore selected tab */
        if (savedInstanceState != null)
            mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
    }

    /**
     * get DVR connection information for the given key
     */
    public String getDVRInfo(String key){
        // A switch on String compares with equals, so a null key throws NullPointerException and
        // any unknown key returns "error"; for example, "port" returns the "port" extra read in
        // onCreate.
        switch(key){
            case "host": return mHost;
            case "port": return mPort;
            case "user": return mUser;
            case "password": return mPass;
            default: return "error";
        }
    }

    /**
     * add new tab
     */
    void addNewTab(String tag, String draw, String title, Class<?> clss) {
        try {
            // Putting at the current size appends, so the first call stores key 0 and the second
            // stores key 1.
            m_tabItems.put(m_tabItems.size(), new TabItem(tag, draw));
            // The indicator is inflated without a parent because the TabHost attaches it when the
            // spec is added.
            View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
            TextView tvTitle = tabIndicator.findViewById(R.id.title);
            tvTitle.setText(title);
            mTabAdapter.addTab(mTabHost.newTabSpec(tag).setIndicator(tabIndicator), clss, null);
        } catch (NullPointerException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * update tab information
     */
    void updateTabs(ViewGroup tab, TabItem item, boolean setPressed) {
        // The indicator layout must have the ImageView as child 0 and the TextView as child 1.
        ImageView iv = (ImageView) tab.getChildAt(0);
        TextView tv = (TextView) tab.getChildAt(1);
        String resName = item.drawableName;
        tab.setBackgroundResource(setPressed ? R.color.tabpressed : R.color.tabnormal);
        Resources r = getResources();
        tv.setTextColor(r.getColor(setPressed ?  R.color.tabtextpressed : R.color.tabtextnormal));
        // For example, a selected "button_zwave" tab looks up the drawable "button_zwave_high".
        if (setPressed)
            resName += "_high";
        int d = r.getIdentifier(resName, "drawable", getPackageName());
        // getIdentifier returns 0 when no drawable has that name, and the icon is then left as it
        // was, while the background and text colour have already changed.
        if (d == 0) return;
        iv.setVisibility(View.VISIBLE);
        iv.setImageResource(d);
    }


    /** ========================================================================================================
    /**                                        virtual control tab adapter
     * ========================================================================================================
     */
    public static class VirtualControlTabAdapter extends FragmentPagerAdapter
            implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

        /**
         * mTabs gets one entry per addTab call and drives the page count, while mTabSpecs keeps
         * only specs with distinct tags that were actually added to the TabHost.
         */
        private final Context mContext;
        private final TabHost mTabHost;
        private final UnswipeViewPager mViewPager;
        private final ArrayList<TabInfo> mTabs = new ArrayList<>();
        private final ArrayList<TabHost.TabSpec> mTabSpecs = new ArrayList<>();

        /**
         * Registering as the tab-change listener, as the pager adapter and as the page-change
         * listener keeps tab selection and pager position in step both ways.
         */
        VirtualControlTabAdapter(FragmentActivity activity, TabHost tabHost, UnswipeViewPager pager) {
            super(activity.getSupportFragmentManager());
            mContext = activity;
            mTabHost = tabHost;
            mViewPager = pager;
            mTabHost.setOnTabChangedListener(this);
            mViewPager.setAdapter(this);
            mViewPager.addOnPageChangeListener(this);
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        /**
         * add tab
         */
        void addTab(TabHost.TabSpec spec, Class<?> clss, Bundle args) {
            // The TabHost needs content for each spec, and an empty placeholder view meets that
            // need while the pager fragments hold the real page.
            spec.setContent(new DummyTabFactory(mContext));
            String tag = spec.getTag();

            TabInfo info = new TabInfo(tag, clss, args);
            mTabs.add(info);

            // A spec whose tag is already in mTabSpecs is not added to the TabHost again, though
            // its TabInfo above still adds a page.
            if (mTabSpecs.size() != 0) {
                boolean exist = false;
                for (int i = 0; i < mTabSpecs.size(); i++) {
                    if (tag.equals(mTabSpecs.get(i).getTag())) {
                        exist = true;
                        break;
                    }
                }
                if (!exist) {
                    mTabHost.addTab(spec);
                    mTabSpecs.add(spec);
                }
            } else {
                mTabSpecs.add(spec);
                mTabHost.addTab(spec);
            }
            // Tells the pager that getCount has grown, so it picks up the new page.
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            TabInfo info = mTabs.get(position);
            // Fragment.instantiate creates the page by class name through reflection and passes
            // args, so each page class needs a public no-argument constructor.
            return Fragment.instantiate(mContext, info.clss.getName(), info.args);
        }

        @Override
        public void onTabChanged(String tabId) {
            // The tab index is used as the page index, which holds while tabs and pages are added
            // in the same order.
            mViewPager.setCurrentItem(mTabHost.getCurrentTab());
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The tabs are restyled first so the selected page's tab shows as pressed, even when
            // the change came from the pager and not from a touch.
            TabWidget widget = mTabHost.getTabWidget();
            for (int i = 0; i < widget.getChildCount(); i++) {
                ViewGroup tab = (ViewGroup) widget.getChildAt(i);
                TabItem item = ((VirtualControlActivity)mContext).m_tabItems.get(i);
                ((VirtualControlActivity)mContext).updateTabs(tab, item, i == position);
            }
            int oldFlags = widget.getDescendantFocusability();
            // Blocking descendant focus while the tab switches stops the widget from moving focus
            // onto a tab, and the earlier setting is restored right after.
            widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            // setCurrentTab fires onTabChanged, which sets the pager to the position it already
            // shows.
            mTabHost.setCurrentTab(position);
            widget.setDescendantFocusability(oldFlags);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        /** ====================================================================================================
         /**                                           dummy tab factory
         * ====================================================================================================
         */
        static class DummyTabFactory implements TabHost.TabContentFactory {

            private final Context mContext;

            DummyTabFactory(Context context) {
                mContext = context;
            }

            @Override
            public View createTabContent(String tag) {
                // A zero-size view used only as the placeholder tab content.
                View v = new View(mContext);
                v.setMinimumWidth(0);
                v.setMinimumHeight(0);
                return v;
            }
        }

        /** ====================================================================================================
         /**                                             tab information
         * ====================================================================================================
         */
        static class TabInfo {
            private final String tag;
            private final Class<?> clss;
            /**
             * May be null, as it is for every tab added by VirtualControlActivity; it is passed
             * unchanged to Fragment.instantiate.
             */
            private Bundle args;

            TabInfo(String _tag, Class<?> _class, Bundle _args) {
                tag = _tag;
                clss = _class;
                args = _args;
            }
        }
    }

    /** ========================================================================================================
    /**                                             tab item
     * ========================================================================================================
     */
    private class TabItem {
        /**
         * tag equals the TabHost spec tag and is also set on the tab view, so touch handling can
         * match tabs; drawableName is the base name passed to getIdentifier.
         */
        String tag;
        String drawableName;
        TabItem(String tag, String drawableName) {
            this.tag = tag;
            this.drawableName = drawableName;
        }
    }
}
