/*
 * Supplies the pages of the looping banner pager: one page per banner and a trailing "more" page.
 * When there is more than one page, it also adds a copy of the last page in front and a copy of
 * the first real page at the end. instantiateItem builds each page fresh with createBannerView,
 * uses the view itself as the page key, and destroyItem removes that view. Taps go to an
 * OnBannerActionListener, which may be null.
 */
package com.norlerel.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.norlerel.R;
import com.norlerel.model.webcomics.ModelWebComicsBanner;
import com.norlerel.utils.ConstantPrefs;

import java.util.ArrayList;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {
    private Context context;

    /**
     * After construction this list always holds at least the "more" entry, so getCount is never
     * zero.
     */
    private List<ModelWebComicsBanner> banners = new ArrayList<>();

    private OnBannerActionListener listener;

    public BannerPagerAdapter(Context context, List<ModelWebComicsBanner> banners) {
        this.context = context;
        this.banners.clear();
        // append the "more" page, then wrap the list with copies of its last and first pages for looping
        this.banners.addAll(banners);
        this.banners.add(new ModelWebComicsBanner(1));
        // For [A, B], the list becomes [A, B, M], then [M, A, B, M], then [M, A, B, M, A]. Page 1
        // is the first real banner, and the copies at 0 and 4 let the pager wrap. With no banners
        // only [M] remains and no copies are added.
        if (this.banners.size() > 1) {
            this.banners.add(0, this.banners.get(this.banners.size() - 1));
            this.banners.add(this.banners.get(1));
        }
    }

    /**
     * Rebuilds the list the same way as the constructor; the given list's elements are copied in
     * and the list itself isn't kept.
     */
    public void setBanners(List<ModelWebComicsBanner> banners) {
        this.banners.clear();
        // append the "more" page, then wrap the list with copies of its last and first pages for looping
        this.banners.addAll(banners);
        this.banners.add(new ModelWebComicsBanner(1));
        if (this.banners.size() > 1) {
            this.banners.add(0, this.banners.get(this.banners.size() - 1));
            this.banners.add(this.banners.get(1));
        }
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = createBannerView(position);
        container.addView(view);
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager drop and re-instantiate every page after
        // notifyDataSetChanged, so setBanners shows new content even where a page's position
        // doesn't change.
        return POSITION_NONE;
    }

    public void setListener(OnBannerActionListener listener) {
        this.listener = listener;
    }

    private View createBannerView(int position) {
        final ModelWebComicsBanner banner = banners.get(position);
        View rootView;
        // getType() of 1 marks the "more" entry. Its cover URL and the count in its label come
        // from ConstantPrefs rather than from the banner object.
        if (banner.getType() == 1) {
            rootView = View.inflate(context, R.layout.item_latest_banner_more, null);
            SimpleDraweeView ivCover = (SimpleDraweeView) rootView.findViewById(R.id.iv_banner);
            String coverUrl = ConstantPrefs.getLatestBannerMoreCover(context);
            loadImage(ivCover, coverUrl);

            TextView tvMore = (TextView) rootView.findViewById(R.id.tv_more);
            tvMore.setText(context.getString(R.string.featured_recommend_more) + "(" + ConstantPrefs.getLatestBannerMoreCount(context) + ")");
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onMoreClick();
                    }
                }
            });
        } else {
            rootView = View.inflate(context, R.layout.item_latest_header_banner, null);
            SimpleDraweeView ivCover = (SimpleDraweeView) rootView.findViewById(R.id.iv_banner);
            ImageView ivAdLabel = (ImageView) rootView.findViewById(R.id.iv_ad_label);
            // The ad label is always hidden on regular banner pages.
            ivAdLabel.setVisibility(View.GONE);
            loadImage(ivCover, banner.getCover());

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBannerClick(banner);
                    }
                }
            });
        }
        return rootView;
    }

    private void loadImage(SimpleDraweeView coverView, String url) {
        // Parses the URL, builds a request with the default cache choice and sets a newly built
        // Fresco controller on the view.
        Uri uri = Uri.parse(url);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).setCacheChoice(ImageRequest.CacheChoice.DEFAULT).setProgressiveRenderingEnabled(true).build();
        coverView.setController(Fresco.newDraweeControllerBuilder().setImageRequest(request).build());
    }

    public interface OnBannerActionListener {
        void onMoreClick();

        void onBannerClick(ModelWebComicsBanner banner);
    }
}
