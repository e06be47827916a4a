/*
 * Runs the app's home: a list of menu entries built for the signed-in user, and a container that
 * shows one content fragment at a time in place of the list. Picking an entry, or starting the
 * activity with a fragment class name under EXTRA_NAME_SHOW_CONTENT, creates that fragment by name
 * and hides the menu; back from a fragment removes it and shows the menu again. Menu entries and
 * their titles are kept in the same order, so a list position indexes mMenuItems directly.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.fragment.ParentSimsAskForLeaveFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.SimsAskForLeaveFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.SiteNotifyFragment;
import com.nordemex.mobile.isai.appbabyschool.vo.MainMenuItem;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher and the host of the content fragments: a menu of MainMenuItems, and the content
 * fragment named by a picked item or by the extra EXTRA_NAME_SHOW_CONTENT.
 */
public class MainActivity extends BaseActivity {

    public static final String EXTRA_NAME_SHOW_CONTENT = "EXTRA_NAME_SHOW_CONTENT";

    /**
     * Filled once in onCreate; its positions match those of the adapter's titles.
     */
    private final List<MainMenuItem> mMenuItems = new ArrayList<>();
    private ListView mMenuLv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();

        User user = getLoginUser();
        // With nobody signed in, the menu stays empty.
        if (user != null) {
            buildMenu(user);
        }
        List<String> titles = new ArrayList<>();
        for (MainMenuItem item : mMenuItems) {
            titles.add(getString(item.titleResId));
        }
        mMenuLv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        mMenuLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setMainContentFragment(mMenuItems.get(position).fragmentName);
            }
        });
        // showMenu runs first so the screen starts on the menu; onNewIntent then opens a fragment
        // over it when the launch intent names one.
        showMenu();
        onNewIntent(getIntent());
    }

    @Override
    public void initView() {
        super.initView();
        mMenuLv = (ListView) findViewById(R.id.main_menu_lv);
    }

    /** The menu of the first commit's content fragments, for this user's role. */
    private void buildMenu(User user) {
        // A userLevel of 2 gets the parent's leave fragment; any other level gets
        // SimsAskForLeaveFragment.
        mMenuItems.add(new MainMenuItem(0, R.string.title_fragment_sims_ask_for_leave, (user.userLevel == 2
                ? ParentSimsAskForLeaveFragment.class : SimsAskForLeaveFragment.class).getName(), MainMenuItem.MENU_TYPE_SIMS_ASK_FOR_LEAVE));
        mMenuItems.add(new MainMenuItem(0, R.string.title_fragment_site_notify, SiteNotifyFragment.class.getName(), MainMenuItem.MENU_TYPE_SITE_NOTIFY));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the one that first
        // started the activity.
        setIntent(intent);
        String className = intent.getStringExtra(EXTRA_NAME_SHOW_CONTENT);
        if (className != null) {
            setMainContentFragment(className);
        }
    }

    public void setMainContentFragment(String className) {
        // The name must be a Fragment subclass with a no-argument constructor that the class
        // loader can find; otherwise the factory throws.
        Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), className);
        // commitNow applies the replace at once, so the fragment is in place before the menu and
        // container swap visibility.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).commitNow();
        mMenuLv.setVisibility(View.GONE);
        findViewById(R.id.main_content).setVisibility(View.VISIBLE);
    }

    private void showMenu() {
        Fragment content = getSupportFragmentManager().findFragmentById(R.id.main_content);
        if (content != null) {
            // Removing the fragment, not only hiding its container, ends its lifecycle; a later
            // pick creates a new one.
            getSupportFragmentManager().beginTransaction().remove(content).commitNow();
        }
        mMenuLv.setVisibility(View.VISIBLE);
        findViewById(R.id.main_content).setVisibility(View.GONE);
        setHeaderTitle(getString(R.string.app_name));
        hiddenHeaderRightBtn();
    }

    @Override
    public void onBackPressed() {
        // Back first returns from a fragment to the menu; only from the menu does it close the
        // activity.
        if (mMenuLv.getVisibility() != View.VISIBLE) {
            showMenu();
        } else {
            super.onBackPressed();
        }
    }
}
