/*
 * Builds the navigation drawer's item list and wires its open/close toggle. onCreate loads section
 * titles and icon names into static arrays, which getData pairs by index into NavDrawerItem
 * objects for the adapter created in onCreateView. Taps on a row go to the FragmentDrawerListener
 * given to setDrawerListener; it is called without a null check, so it must be set before the
 * first tap. setUp must run after onCreateView, because it marks position 0 selected on the
 * adapter created there.
 */
package com.taltatix.eclients.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltatix.eclients.R;
import com.taltatix.eclients.adapter.NavigationDrawerAdapter;
import com.taltatix.eclients.interfaces.DrawerClickListener;
import com.taltatix.eclients.interfaces.FragmentDrawerListener;
import com.taltatix.eclients.listeners.RecyclerTouchListener;
import com.taltatix.eclients.model.NavDrawerItem;
import com.taltatix.eclients.model.SimpleDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment which manages the navigation drawer.
 */
public class FragmentMenuDrawer extends Fragment {

    private static String logTag = "FragmentMenuDrawer";
    /**
     * Static, so all instances share the arrays and the latest onCreate fills them; getData
     * depends on them being loaded first.
     */
    private static String[] sectionTitles;
    private static String[] sectionIcons;
    private DrawerLayout drawerLayout;
    private RecyclerView drawerList;
    private View drawerContainer;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationDrawerAdapter navigationAdapter;

    private FragmentDrawerListener drawerListener;

    public void setDrawerListener(FragmentDrawerListener listener) {
        this.drawerListener = listener;
    }

    /**
     * Pairs titles and icons by index, so the icon array must be at least as long as the title
     * array; an empty title array yields an empty list.
     */
    public static List<NavDrawerItem> getData() {
        List<NavDrawerItem> data = new ArrayList<>();
        // Titles and icons defined
        for (int i = 0; i < sectionTitles.length; i++) {
            NavDrawerItem navItem = new NavDrawerItem();
            navItem.setTitle(sectionTitles[i]);
            navItem.setIcon(sectionIcons[i]);
            data.add(navItem);
        }
        return data;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sectionTitles = getActivity().getResources().getStringArray(R.array.sections_array);
        sectionIcons = getActivity().getResources().getStringArray(R.array.nav_drawer_icons);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_menu_navigation_drawer, container, false);
        drawerList = (RecyclerView) rootView.findViewById(R.id.drawer_navigation_list);
        navigationAdapter = new NavigationDrawerAdapter(getActivity(), getData());
        drawerList.setAdapter(navigationAdapter);
        drawerList.setLayoutManager(new LinearLayoutManager(getActivity()));
        drawerList.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), drawerList, new DrawerClickListener() {
            @Override
            public void onClick(View view, int position) {
                // A short tap notifies the listener and moves the highlighted row to the tapped
                // position.
                drawerListener.onDrawerItemSelected(view, position);
                navigationAdapter.setSelectedPosition(position);
            }

            @Override
            public void onLongClick(View view, int position) {
                // A long press notifies the listener too but leaves the highlighted row unchanged.
                drawerListener.onDrawerItemSelected(view, position);
            }
        }));
        drawerList.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        return rootView;
    }

    /**
     * Sets up the drawer toggle for the given drawer layout.
     *
     * @param fragmentID   : id of the drawer container view in the activity
     * @param layout       : drawer layout holding the drawer
     * @param toolbar: toolbar used by the toggle, faded while the drawer slides
     */
    public void setUp(int fragmentID, DrawerLayout layout, final Toolbar toolbar) {
        drawerContainer = getActivity().findViewById(fragmentID);
        drawerLayout = layout;
        drawerToggle = new ActionBarDrawerToggle(getActivity(), layout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Opening or closing the drawer calls invalidateOptionsMenu, so the activity
                // rebuilds its options menu for the new state.
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Fades the toolbar as the drawer opens: an offset of 0 keeps alpha at 1, and a
                // fully open drawer (offset 1) gives 0.5.
                toolbar.setAlpha(1 - slideOffset / 2);
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);
        // syncState is posted so it runs after the layout has handled its pending work, which
        // leaves the toggle icon matching the drawer's actual open state.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
        // Highlights the first section by default.
        navigationAdapter.setSelectedPosition(0);
    }
}
