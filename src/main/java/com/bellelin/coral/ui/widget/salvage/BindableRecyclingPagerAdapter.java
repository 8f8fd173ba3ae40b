/*
 * Gives a ViewPager recycled page views. destroyItem removes a page's view and keeps it in a scrap
 * list, and instantiateItem takes the most recently scrapped view, if there is one, and binds it
 * again through getView. Subclasses supply getItem, newView for when no scrap view is left, and
 * bindView, which must fully reset a reused view. The page key is the view itself.
 */
package com.bellelin.coral.ui.widget.salvage;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * PagerAdapter whose pages are Views made by newView and filled by bindView. Views of destroyed
 * pages are kept and bound again for later pages instead of being made anew.
 */
public abstract class BindableRecyclingPagerAdapter<T> extends PagerAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private final List<View> scrapViews = new ArrayList<View>();

    public BindableRecyclingPagerAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public Context getContext() {
        return context;
    }

    public abstract T getItem(int position);

    public abstract View newView(LayoutInflater inflater, int position, ViewGroup container);

    public abstract void bindView(T item, int position, View view);

    public final View getView(int position, View convertView, ViewGroup container) {
        // newView runs only when there is nothing to reuse, while bindView runs every time.
        View view = convertView == null ? newView(inflater, position, container) : convertView;
        bindView(getItem(position), position, view);
        return view;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Taking from the end of the list avoids shifting the remaining elements.
        View convertView = scrapViews.isEmpty() ? null : scrapViews.remove(scrapViews.size() - 1);
        View view = getView(position, convertView, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        // Any scrap view may be reused for any position, so newView must always build the same
        // kind of layout.
        scrapViews.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
