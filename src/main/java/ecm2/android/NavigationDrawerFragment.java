package ecm2.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import ecm2.android.Adapters.NavDrawerAdapter;

/**
 * The drawer pane of MainActivity: a logo header over the eight menu rows. MainActivity must call
 * setUp once the fragment is attached, before the toolbar icon is used.
 */
public class NavigationDrawerFragment extends Fragment {

    ActionBarDrawerToggle toggle;
    DrawerLayout mDrawerLayout;
    ListView mDrawerList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        mDrawerList = root.findViewById(R.id.list);

        // The header is not selectable, so it never reaches the click listener as a row.
        View header = inflater.inflate(R.layout.header_view, mDrawerList, false);
        mDrawerList.addHeaderView(header, null, false);

        String[] labels = getResources().getStringArray(R.array.nav_drawer_items);
        mDrawerList.setAdapter(new NavDrawerAdapter(getActivity(), R.layout.drawer_row_layout, R.id.text, labels));

        // List positions count the header; the host and the adapter's icons use positions without
        // it, so the header count is taken off first.
        mDrawerList.setOnItemClickListener((parent, view, position, id) ->
                selectItem(position - mDrawerList.getHeaderViewsCount()));

        return root;
    }

    private void selectItem(int position) {
        if (position < 0) {
            return;
        }
        closeDrawer();
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).onNavigationDrawerItemSelected(position);
        }
    }

    /**
     * Hooks the drawer to the toolbar icon. The toggle's own click handler does nothing while the
     * drawer is locked closed, so the toolbar click is replaced: with the arrow shown it goes back,
     * otherwise it opens or closes the drawer.
     */
    public void setUp(DrawerLayout drawerLayout, Toolbar toolbar) {
        mDrawerLayout = drawerLayout;

        toggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        toolbar.setNavigationOnClickListener(v -> {
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null && activity.isArrowShown()) {
                activity.onBackPressed();
            } else if (isDrawerOpen()) {
                closeDrawer();
            } else {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
        });
    }

    /**
     * Sets the toolbar icon between the menu (0) and the arrow (1).
     */
    public void manualMenuToArrowToggle(float progress) {
        if (toggle != null) {
            toggle.getDrawerArrowDrawable().setProgress(progress);
        }
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START);
    }

    public void closeDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
    }
}
