/*
 * Supplies the main screen's tab pages to a ViewPager, with one fragment for each TabFragmentType
 * in declaration order. FragmentPagerAdapter calls getItem only when the fragment for a position
 * is not already held by the FragmentManager, so each tab's fragment is normally created once and
 * then reused.
 */
package uk.co.selrarex.claimapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import uk.co.selrarex.claimapp.TabFragmentType;
import uk.co.selrarex.claimapp.ui.fragment.ClaimFragment;
import uk.co.selrarex.claimapp.ui.fragment.EmergencyFragment;
import uk.co.selrarex.claimapp.ui.fragment.OtherProductsFragment;

public class TabFragmentsAdapter extends FragmentPagerAdapter {

    public TabFragmentsAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // The position is read as an enum ordinal, so 0 gives the claim fragment, 1 the emergency
        // fragment and 2 the other-products fragment. Because getCount matches the enum size, the
        // pager never asks for a position outside these.
        switch (TabFragmentType.values()[position]) {
            case NEW_CLAIM:
                fragment = new ClaimFragment();
                break;
            case EMERGENCY:
                fragment = new EmergencyFragment();
                break;
            case OTHER:
                fragment = new OtherProductsFragment();
                break;
            default:
                fragment = null;
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return TabFragmentType.values().length;
    }
}
