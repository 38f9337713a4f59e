/*
 * Switches the fragment shown for an ActionBar tab. The first selection finds or creates a
 * fragment of the given class under the tag and adds it to a container; later selections show it
 * again. Unselecting hides it instead of removing it, so the fragment keeps its state between tab
 * switches.
 */
package linx.lib.util.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

public class TabListener<T extends Fragment> implements ActionBar.TabListener {
    private Fragment fragment;
    private final Activity activity;
    private final Class<T> clss;
    private final Bundle args;
    private final String tag;
    /**
     * Container view id for the fragment; 0, set by the constructors without an id, means the
     * activity's android.R.id.content.
     */
    private int idLayout;



    public TabListener(Activity activity, Class<T> clss, String tag) {
        this(activity, clss, null, tag);
    }

    public TabListener(Activity activity, Class<T> clss, Bundle args, String tag) {
        this.activity = activity;
        this.clss = clss;
        this.args = args;
        this.tag = tag;
        idLayout = 0;
    }
    
    public TabListener(Activity activity, Class<T> clss, String tag, int id) {
        this(activity, clss, null, tag, id);
    }

    public TabListener(Activity activity, Class<T> clss, Bundle args, String tag, int id) {
        this.activity = activity;
        this.clss = clss;
        this.args = args;
        this.tag = tag;
        idLayout = id;
    }

    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        if (fragment == null) {
            // Reusing a fragment already registered under this tag, such as after the activity is
            // recreated, avoids adding a second copy.
            fragment = activity.getFragmentManager().findFragmentByTag(tag);
        }
        if (fragment == null) {
            // This runs only when no fragment with this tag exists; later selections show the existing fragment.
            fragment = Fragment.instantiate(activity, clss.getName(), args);
            if (idLayout != 0) {
                ft.add(idLayout, fragment, tag);
            }
            else {
                ft.add(android.R.id.content, fragment, tag);
            }
        }
        else {
            ft.show(fragment);
        }
    }

    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Nothing to hide if the tab was never selected.
        if (fragment != null) {
            ft.hide(fragment);
        }
    }

}
