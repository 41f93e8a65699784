/*
 * Backs a pager with one full-bleed image page per name in items. Each page is built on demand by
 * instantiateItem, which asks the AssetsLoader instance for that name's bitmap, and is removed
 * again in destroyItem. The page view itself serves as the key object, which is why
 * isViewFromObject compares by identity.
 */
package com.velmero.passcodelockscreen.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velmero.passcodelockscreen.utils.AssetsLoader;

import java.util.List;

/**
 * One page per wallpaper name from AssetsLoader.getListWallpaper, each showing that bundled image.
 */
public class ItemPagerAdapter extends PagerAdapter {
    private Context context;
    private List<String> items;

    public ItemPagerAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        // CENTER_CROP fills the page and trims whichever side overflows, so a wallpaper of any
        // aspect keeps its proportions.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(AssetsLoader.getInstance(context).getWallpaper(items.get(position)));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
