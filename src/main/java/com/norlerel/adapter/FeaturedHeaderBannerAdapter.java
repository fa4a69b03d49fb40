/*
 * Feeds a ViewPager of header banners, building a page view per position from an internal copy of
 * the banner list. Pages whose banner has type 5 become ad slots: they try a banner view first,
 * fall back to a native ad if that fails, and fall back to a Facebook banner 90dp high if the
 * native ad also fails. Other pages show the banner cover through Fresco and report taps to a
 * registered listener. Because getItemPosition answers POSITION_NONE, each setBanners call makes
 * the pager drop and recreate every page, and destroyItem releases whatever ads a dropped page
 * holds.
 */
package com.norlerel.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.norlerel.R;
import com.norlerel.model.featured.ModelFeaturedHeaderBanner;
import com.mobi.sdk.AD;
import com.mobi.sdk.ADError;
import com.mobi.sdk.ADNatived;
import com.mobi.sdk.BannerAdListener;
import com.mobi.sdk.BannerView;
import com.mobi.sdk.NativedADListener;

import java.util.ArrayList;
import java.util.List;

public class FeaturedHeaderBannerAdapter extends PagerAdapter {

    private Context context;

    /**
     * Optional; taps on non-ad pages are ignored while it is null.
     */
    private OnBannerClickListener listener;


    /**
     * Adapter-owned list: the constructor and setBanners copy the caller's elements into it, so
     * later changes to the caller's list are not seen until setBanners is called again.
     */
    private List<ModelFeaturedHeaderBanner> banners = new ArrayList<>();

    public FeaturedHeaderBannerAdapter(Context context, List<ModelFeaturedHeaderBanner> banners) {
        this.context = context;
        this.banners.clear();
        this.banners.addAll(banners);
    }

    public void setBanners(List<ModelFeaturedHeaderBanner> banners) {
        this.banners.clear();
        this.banners.addAll(banners);
        // Together with POSITION_NONE in getItemPosition, this makes the pager rebuild every page,
        // not only the ones whose banner changed.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity
        // comparison is enough.
        return view == object;
    }

    /**
     * Every page is torn down here: the banner view and the Facebook banner inside it are
     * released, along with the page's own native ad.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        BannerView bannerView = (BannerView) view.findViewById(R.id.bv_ad);
        if (bannerView != null) {
            bannerView.destroy();
        }

        // Each ad page keeps its own native ad on its native layout, so only this page's ad is
        // destroyed.
        LinearLayout nativeAdLayout = (LinearLayout) view.findViewById(R.id.ll_ad_natived);
        // The tag only holds an ADNatived after the page's banner has failed, so pages that never
        // reached the native fallback skip this; instanceof is also false for a null tag.
        if (nativeAdLayout != null && nativeAdLayout.getTag() instanceof ADNatived) {
            ((ADNatived) nativeAdLayout.getTag()).destroy();
        }

        LinearLayout fbAdLayout = (LinearLayout) view.findViewById(R.id.ll_fan_banner);
        // The Facebook view is only added after both earlier ad attempts fail, so on most pages
        // this layout is empty here.
        if (fbAdLayout != null && fbAdLayout.getChildCount() > 0) {
            View child = fbAdLayout.getChildAt(0);
            if (child instanceof AdView && child != null) {
                AdView fbAdView = (AdView) child;
                fbAdView.destroy();
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View item = createBannerView(position);
        container.addView(item);
        return item;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every existing page as stale on notifyDataSetChanged, which forces
        // destroyItem and instantiateItem for all positions.
        return POSITION_NONE;
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        this.listener = listener;
    }

    private View createBannerView(int position) {
        View item = View.inflate(context, R.layout.item_featured_header_banner, null);
        SimpleDraweeView cover = (SimpleDraweeView) item.findViewById(R.id.iv_banner);
        ImageView adLabel = (ImageView) item.findViewById(R.id.iv_ad_label);
        BannerView bannerView = (BannerView) item.findViewById(R.id.bv_ad);
        LinearLayout fbAdLayout = (LinearLayout) item.findViewById(R.id.ll_fan_banner);

        LinearLayout nativeAdLayout = (LinearLayout) item.findViewById(R.id.ll_ad_natived);
        TextView actionText = (TextView) item.findViewById(R.id.tv_ad_title);
        TextView adPlay = (TextView) item.findViewById(R.id.tv_ad_play);

        // Clearing and hiding the Facebook container first means a new page starts with no
        // fallback banner showing.
        fbAdLayout.removeAllViews();
        fbAdLayout.setVisibility(View.GONE);

        final ModelFeaturedHeaderBanner banner = banners.get(position);
        // Type 5 marks an ad slot. The cover stays invisible but still takes space until a native
        // ad supplies an image, and this page gets no click listener.
        if (banner.getType() == 5) {
            adLabel.setVisibility(View.VISIBLE);
            cover.setVisibility(View.INVISIBLE);

            bannerView.setAdUnidId(context.getString(R.string.altamob_featured_banner));
            bannerView.setBannerAdListener(new BannerAdListener() {
                @Override
                public void onLoaded() {
                    bannerView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(ADError error, String s) {
                    // Hiding the failed banner makes room for the native ad, which reuses the same
                    // page's cover and text views.
                    bannerView.setVisibility(View.GONE);

                    // banner failed: fall back to a native ad, then to a Facebook banner
                    final ADNatived pageNativeAd = new ADNatived(context, context.getString(R.string.altamob_featured_banner_native), 1);
                    // Stored on the layout's tag before loading, so destroyItem can find and
                    // destroy this page's ad even if it is still loading when the page goes away.
                    nativeAdLayout.setTag(pageNativeAd);
                    pageNativeAd.loadAd(new NativedADListener() {
                        @Override
                        public void onLoaded(List<AD> ads, String s) {
                            // An empty result leaves the page as it is: banner gone, cover
                            // invisible and no Facebook fallback.
                            if (ads == null || ads.isEmpty()) {
                                return;
                            }

                            // Only the first ad of the result is shown.
                            AD ad = ads.get(0);

                            nativeAdLayout.setVisibility(View.VISIBLE);
                            cover.setVisibility(View.VISIBLE);

                            actionText.setText(ad.getTitle());
                            adPlay.setText(ad.getAdAction());
                            cover.setImageURI(ad.getCover_url());

                            // Only the action text is registered, so it is the single view that
                            // handles clicks for the ad.
                            List<View> list = new ArrayList<>();
                            list.add(adPlay);
                            pageNativeAd.registerViewForInteraction(ad, list);
                        }

                        @Override
                        public void onError(ADError error, String s) {
                            // Last fallback: a new Facebook AdView is created and added as the
                            // container's first child, which is where destroyItem looks for it.
                            fbAdLayout.setVisibility(View.VISIBLE);
                            AdView fbAdView = new AdView(context, context.getString(R.string.fan_featured_banner),
                                    AdSize.BANNER_HEIGHT_90);
                            fbAdLayout.addView(fbAdView);
                            fbAdView.loadAd();
                        }

                        @Override
                        public void onShowed(AD ad, String s) {

                        }

                        @Override
                        public void onClick(AD ad, String s) {

                        }
                    });
                }
            });

            // Loading starts only after the listener is set, so the callbacks above receive the
            // result.
            bannerView.loadAd();
        } else {
            adLabel.setVisibility(View.GONE);
            adLabel.setVisibility(View.GONE);
            bannerView.setVisibility(View.GONE);
            cover.setVisibility(View.VISIBLE);

            loadCover(cover, banner);

            // The click reports the position and banner captured when the page was built; since
            // every data change rebuilds all pages, these stay in step with the current list.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBannerClick(position, banner);
                    }
                }
            });
        }

        return item;
    }

    private void loadCover(SimpleDraweeView cover, ModelFeaturedHeaderBanner banner) {
        // A null banner or an empty cover URL leaves the drawee unchanged.
        if (banner == null || TextUtils.isEmpty(banner.getCover())) {
            return;
        }

        // Progressive rendering lets a cover appear in stages while it downloads; the default
        // cache is used.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(banner.getCover()))
                .setCacheChoice(ImageRequest.CacheChoice.DEFAULT).setProgressiveRenderingEnabled(true).build();
        cover.setController(com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setImageRequest(request).build());
    }

    /**
     * Only receives taps on non-ad pages.
     */
    public interface OnBannerClickListener {
        void onBannerClick(int position, ModelFeaturedHeaderBanner banner);
    }

}
