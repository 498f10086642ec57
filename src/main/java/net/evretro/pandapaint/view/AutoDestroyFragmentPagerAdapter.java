/*
 * Pages fragments into a ViewPager, adding or reattaching each page's fragment under a tag built
 * from the container id and the item id, and fully removing a fragment when its page is destroyed.
 * The instantiate and destroy calls share one lazily opened transaction, which finishUpdate
 * commits and runs at once. setPrimaryItem switches menu visibility and the user-visible hint so
 * only the current page reports as visible. No state is saved, so pages are rebuilt from getItem
 * after a restore.
 */
package net.evretro.pandapaint.view;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import net.evretro.pandapaint.StringDecoder;

public abstract class AutoDestroyFragmentPagerAdapter extends PagerAdapter {
    private static final String TAG = StringDecoder.decode("");
    private final FragmentManager fragmentManager;
    /**
     * Opened by the first instantiate or destroy call of an update cycle, shared by the rest of
     * that cycle, and cleared in finishUpdate.
     */
    protected FragmentTransaction currentTransaction = null;
    protected Fragment currentPrimaryItem = null;

    public AutoDestroyFragmentPagerAdapter(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    public abstract Fragment getItem(int position);

    /**
     * Tags combine the container id and the item id so a fragment added earlier can be found again
     * by findFragmentByTag.
     */
    private static String makeFragmentName(int viewId, long id) {
        return StringDecoder.decode("") + viewId + StringDecoder.decode("") + id;
    }

    @Override
    public void startUpdate(ViewGroup container) {
        // The container must have an id because it is both the fragment container and part of
        // every tag.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException(StringDecoder.decode("") + this
                    + StringDecoder.decode(""));
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }

        // Do we already have this fragment?
        long itemId = getItemId(position);
        String tag = makeFragmentName(container.getId(), itemId);
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        // An existing fragment is reattached. Otherwise a new one from getItem is added under the
        // same tag.
        if (fragment != null) {
            currentTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            currentTransaction.add(container.getId(), fragment,
                    makeFragmentName(container.getId(), itemId));
        }
        // Pages other than the primary one start with their menu and visible hint off, until
        // setPrimaryItem turns them on.
        if (fragment != currentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        Fragment fragment = (Fragment) object;
        // The fragment is detached and then removed, so a later instantiateItem for this position
        // finds no tag match and calls getItem again.
        currentTransaction.detach(fragment);
        if (currentTransaction != null) {
            currentTransaction.remove(fragment);
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Only on a change of page does the old primary get hidden and the new one shown; a null
        // object just clears the primary.
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (currentTransaction != null) {
            try {
                // commitAllowingStateLoss permits the commit after state is saved.
                // executePendingTransactions then runs it at once, so fragment views exist when
                // isViewFromObject is checked. The field is cleared only after a successful
                // commit.
                currentTransaction.commitAllowingStateLoss();
                currentTransaction = null;
                fragmentManager.executePendingTransactions();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // Returning null leaves restoreState nothing to restore, so fragments are matched by tag
        // or recreated.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * Defaults to the position. Subclasses whose pages can shift position should return a stable
     * id, or tags will find the wrong fragment.
     */
    public long getItemId(int position) {
        return position;
    }
}
