/*
 * Keeps a list of Image holders and makes one full-size ImageView page per entry, filled with that
 * entry's drawable and the current scale type. Each mutator changes the list or scale type and
 * then calls notifyDataSetChanged. Because getItemPosition always answers POSITION_NONE, the pager
 * drops and rebuilds every live page on each notify, so a new scale type or image set shows at
 * once.
 */
package com.eltara.app.widgets.imagepager.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter showing one image per page. Every change of the image list notifies the pager,
 * which also rebuilds the dots of its indicator.
 */
public class SimpleImagePagerAdapter extends PagerAdapter {
    private Context _context = null;
    private ArrayList<Image> _images = new ArrayList<>();
    private ImageView.ScaleType _scaleType = ImageView.ScaleType.FIT_CENTER;

    public SimpleImagePagerAdapter(Context context) {
        super();
        _context = context;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        _scaleType = scaleType;
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list object itself rather than a copy, so later edits the caller makes
     * reach getCount only after another notify.
     */
    public void setImages(ArrayList<Image> images) {
        _images = images;
        notifyDataSetChanged();
    }

    public void addImage(Image image) {
        _images.add(image);
        notifyDataSetChanged();
    }

    public void removeAll() {
        _images.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return _images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so an identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = new ImageView(_context);
        view.setScaleType(_scaleType);
        // An Image whose drawable was never set gives a blank page.
        view.setImageDrawable(_images.get(position).getImageDrawable());
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the view that instantiateItem returned, hence the cast before removal.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are remade after every change, so a removed or replaced image never stays shown.
        return POSITION_NONE;
    }

    /**
     * One page's picture.
     */
    public static class Image {
        private Drawable _imageDrawable = null;

        public void setImageDrawable(Drawable drawable) {
            _imageDrawable = drawable;
        }

        public Drawable getImageDrawable() {
            return _imageDrawable;
        }
    }
}
