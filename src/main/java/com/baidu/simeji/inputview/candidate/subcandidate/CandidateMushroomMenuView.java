/*
 * Hosts a paged menu: a ViewPager fed by MenuPagerAdapter, where each page is inflated from one
 * entry of a layout-resource array. The circle indicator is made visible and linked to the pager
 * only when there is more than one page. With the single layout listed, it is neither.
 */
package com.baidu.simeji.inputview.candidate.subcandidate;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.simeji.widget.CirclePageIndicator;
import com.baizhuan.keyboard.R;

public class CandidateMushroomMenuView extends RelativeLayout {

    private ViewPager pager;
    private CirclePageIndicator indicator;
    private MenuPagerAdapter adapter;

    public CandidateMushroomMenuView(Context context) {
        this(context, null);
    }

    public CandidateMushroomMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CandidateMushroomMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        pager = findViewById(R.id.gallery_banner_pager);
        indicator = findViewById(R.id.gallery_banner_indicator);
        adapter = new MenuPagerAdapter(getContext());
        pager.setAdapter(adapter);
        pager.setCurrentItem(0);
        if (adapter.getCount() > 1) {
            indicator.setVisibility(VISIBLE);
            indicator.setViewPager(pager);
        }
    }

    class MenuPagerAdapter extends PagerAdapter {

        /**
         * One layout resource per page; the array length is the page count.
         */
        private final int[] layouts = new int[]{
            R.layout.layout_candidate_mushroom_menu_0,
        };
        private Context context;

        public MenuPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return layouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough here.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(context);

            // Inflates without attaching to the container and then adds the view by hand;
            // destroyItem removes that same view.
            View view = inflater.inflate(layouts[position], null);
            container.addView(view);
            return view;
        }
    }
}
