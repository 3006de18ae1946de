/*
 * Switches one container among fragments indexed by position. Each fragment stays added and the
 * others are hidden, not replaced, so a page keeps its views and state between switches. Every
 * fragment is tagged "f" + position, which is how find locates it again. getItem is asked only for
 * a position whose tag is not yet present.
 */
package com.rensanix.android.tv.ui.custom;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.rensanix.android.tv.ui.base.BaseFragment;

public abstract class FragmentStateManager {

    private final ViewGroup container;
    private final FragmentManager fm;

    public FragmentStateManager(ViewGroup container, FragmentManager fm) {
        this.container = container;
        this.fm = fm;
    }

    public abstract Fragment getItem(int position);

    private Fragment find(int position) {
        return fm.findFragmentByTag("f" + position);
    }

    public boolean change(int position) {
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment target = find(position);
        // First visit only: for example, position 2 has no "f2" tag yet, so getItem(2) is added
        // under "f2". Later calls reuse that fragment.
        if (target == null) transaction.add(container.getId(), target = getItem(position), "f" + position);
        for (Fragment fragment : fm.getFragments()) {
            // Hides only fragments that sit in this container; other fragments of the same manager
            // are left alone.
            if (fragment != target && fragment.getId() == container.getId()) transaction.hide(fragment);
        }
        // Commits at once, so isVisible right after change already sees the new state. Allowing
        // state loss keeps a switch after onSaveInstanceState from throwing.
        transaction.show(target).commitNowAllowingStateLoss();
        return true;
    }

    public boolean isVisible(int position) {
        Fragment fragment = find(position);
        return fragment != null && fragment.isAdded() && !fragment.isHidden();
    }

    public boolean canBack(int position) {
        // Needs a fragment already added at this position, and it must extend BaseFragment.
        return ((BaseFragment) find(position)).canBack();
    }
}
