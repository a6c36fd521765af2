/*
 * Feeds a ViewPager with one full-screen TouchImageView per entry in a raw list of url strings,
 * loading each image with Glide when its page is created and detaching the view when the pager
 * discards the page.
 */
package tv.belrovo.neo.advertisingassistant.helper;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import java.util.List;

import tv.belrovo.neo.advertisingassistant.view.custom_view.TouchImageView;

/**
 * Pages of zoomable images, one per url.
 */
public class BigImageAdapter extends PagerAdapter {

    private List urls;
    private Context context;

    public BigImageAdapter(List urls, Context context) {
        this.urls = urls;
        this.context = context;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is the view itself, as returned by instantiateItem, so an
        // identity comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TouchImageView imageView = new TouchImageView(context);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The raw list is cast to String here, so a non-String entry throws ClassCastException.
        Glide.with(context).load((String) urls.get(position)).into(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
