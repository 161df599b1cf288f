/*
 * Exposes a list of pages to a ViewPager and, as its page-change listener, deactivates the page
 * being left and activates the one selected. Each page supplies its own view, so a view is its own
 * key.
 */
package app.pager;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import viewcontrollers.Page;

import navoptions.NavigationParams;

public class TabPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    private List<Page<?>> pages;
    /**
     * Index of the last page activated here; it starts at 0, so the first onPageSelected
     * deactivates page 0.
     */
    private int currentPage = 0;

    public TabPagerAdapter(List<Page<?>> pages) {
        this.pages = pages;
    }

    private NavigationParams getPageData(int position) {
        return pages.get(position).navigationParams;
    }

    @Override
    public void onPageSelected(int position) {
        // Selecting the current index again deactivates that page and then reactivates it.
        pages.get(currentPage).deactivate();
        pages.get(position).activate();
        currentPage = position;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getPageData(position).title.text.resolve("");
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return pages.get(position).getView();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the page's view itself.
        return view == object;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
