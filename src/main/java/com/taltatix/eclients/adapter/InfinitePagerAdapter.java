package com.taltatix.eclients.adapter;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Wraps another PagerAdapter so that its pages repeat: page n of this adapter is page
 * n % getRealCount() of the wrapped one. Used with InfiniteViewPager, which starts in the middle,
 * so paging on past the last page shows the first one again.
 */
public class InfinitePagerAdapter extends PagerAdapter
{
    /**
     * How many times the wrapped pages are repeated. Kept small enough that the pager's page
     * offsets stay exact.
     */
    public static final int LOOPS = 1000;

    private PagerAdapter adapter;

    public InfinitePagerAdapter(PagerAdapter adapter)
    {
        this.adapter = adapter;
    }

    /**
     * @return The number of pages of the wrapped adapter
     */
    public int getRealCount()
    {
        return adapter.getCount();
    }

    @Override
    public int getCount()
    {
        // No page at all when the wrapped adapter is empty.
        return getRealCount() == 0 ? 0 : getRealCount() * LOOPS;
    }

    /**
     * @param position A page of this adapter
     * @return The page of the wrapped adapter shown there
     */
    public int getRealPosition(int position)
    {
        int count = getRealCount();
        return count == 0 ? 0 : position % count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        return adapter.instantiateItem(container, getRealPosition(position));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        adapter.destroyItem(container, getRealPosition(position), object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return adapter.isViewFromObject(view, object);
    }

    @Override
    public void startUpdate(ViewGroup container)
    {
        adapter.startUpdate(container);
    }

    @Override
    public void finishUpdate(ViewGroup container)
    {
        adapter.finishUpdate(container);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object)
    {
        adapter.setPrimaryItem(container, getRealPosition(position), object);
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return adapter.getPageTitle(getRealPosition(position));
    }

    @Override
    public float getPageWidth(int position)
    {
        return adapter.getPageWidth(getRealPosition(position));
    }

    @Override
    public Parcelable saveState()
    {
        return adapter.saveState();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader)
    {
        adapter.restoreState(state, loader);
    }
}
