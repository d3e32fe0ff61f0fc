package com.taltatix.eclients.adapter;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager for an InfinitePagerAdapter: it opens on the first real page in the middle of the
 * repeated pages, and counts its pages in real positions, so moving one page forward from the last
 * one shows the first one again.
 */
public class InfiniteViewPager extends ViewPager
{
    public InfiniteViewPager(Context context)
    {
        super(context);
    }

    public InfiniteViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter)
    {
        super.setAdapter(adapter);
        // Start on the first real page, as far from both ends as possible.
        if (adapter instanceof InfinitePagerAdapter && adapter.getCount() > 0)
        {
            setCurrentItem(getMiddleItem(0), false);
        }
    }

    /**
     * @return The page of the wrapped adapter shown now, 0 when there is none
     */
    public int getRealCurrentItem()
    {
        if (getAdapter() instanceof InfinitePagerAdapter)
        {
            return ((InfinitePagerAdapter) getAdapter()).getRealPosition(getCurrentItem());
        }
        return getCurrentItem();
    }

    /**
     * Shows a page of the wrapped adapter. The item may run past the last real page (or before the
     * first): getRealCurrentItem() + 1 moves one page forward, from the last page to the first.
     *
     * @param item   The real page, counted from the real page shown now
     * @param smooth True to scroll to it
     */
    public void setRealCurrentItem(int item, boolean smooth)
    {
        if (!(getAdapter() instanceof InfinitePagerAdapter) || getAdapter().getCount() == 0)
        {
            setCurrentItem(item, smooth);
            return;
        }
        int target = getCurrentItem() + (item - getRealCurrentItem());
        // Near either end of the repeated pages, jump back to the same real page in the middle.
        if (target <= 0 || target >= getAdapter().getCount() - 1)
        {
            setCurrentItem(getMiddleItem(getRealCurrentItem()), false);
            target = getCurrentItem() + (item - getRealCurrentItem());
        }
        setCurrentItem(target, smooth);
    }

    /**
     * @return The page in the middle of the repeated pages that shows this real page
     */
    private int getMiddleItem(int realItem)
    {
        InfinitePagerAdapter adapter = (InfinitePagerAdapter) getAdapter();
        int count = adapter.getRealCount();
        return (InfinitePagerAdapter.LOOPS / 2) * count + ((realItem % count) + count) % count;
    }
}
