/*
 * Feeds a ViewPager with header banner pages, padding the banner list with a copy of the last item
 * at the front and of the first item at the end. Each page is inflated fresh by createBannerView.
 * Ad-type banners take their text from the ad pair stored by bindAd. Other banners use their own
 * title, name, tags and image, and banners with reader info run an endless fade loop that rotates
 * user covers through bindCovers and the shared coverOffsets map. Images go through loadImage, and
 * taps on non-ad pages go to the listener set with setListener.
 */
package com.norlerel.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.norlerel.R;
import com.norlerel.model.featured.ModelFeaturedHeaderBanner;
import com.norlerel.utils.CommUtils;
import com.norlerel.utils.Logger;
import com.mobi.sdk.AD;
import com.mobi.sdk.ADNatived;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeaturedHeaderAdapter extends PagerAdapter {
private OnBannerClickListener listener;
    /**
     * Holds the padded list, and getCount and every position refer to it rather than to the
     * caller's list, so with two or more banners position 0 is a copy of the last real banner.
     */
    private List<ModelFeaturedHeaderBanner> banners = new ArrayList<>();
    private Context context;
private AD ad = null;
    private ADNatived nativeAd = null;

    public FeaturedHeaderAdapter(Context context,List<ModelFeaturedHeaderBanner> banners) {
        this.context = context;

        // Copies the caller's items into the adapter's own list, so the caller's list object is
        // never the one the pager indexes into.
        this.banners.clear();
        this.banners.addAll(banners);
        if (this.banners.size() > 1) {
            // For [A,B,C], inserting the last item at the front gives [C,A,B,C], and get(1) is
            // then the first real item A, which is appended to give [C,A,B,C,A] with a count of 5.
            // Lists of zero or one banner are left unpadded.
            this.banners.add(0,this.banners.get(this.banners.size() - 1));
            this.banners.add(this.banners.get(1));
        }
    }

    /**
     * Applies the same padding as the constructor. notifyDataSetChanged together with
     * getItemPosition returning POSITION_NONE makes the pager drop every existing page and rebuild
     * it from the new list.
     */
    public void setBanners(List<ModelFeaturedHeaderBanner> banners) {
        this.banners.clear();
        this.banners.addAll(banners);
        if (this.banners.size() > 1) {
            this.banners.add(0,this.banners.get(this.banners.size() - 1));
            this.banners.add(this.banners.get(1));
        }
        notifyDataSetChanged();
    }

    /**
     * Stores the ad pair used for ad-type banners without notifying, so pages already built keep
     * their content until they are recreated.
     */
    public void bindAd(AD ad, ADNatived nativeAd) {
        this.ad = ad;
        this.nativeAd = nativeAd;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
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
        // Returning POSITION_NONE marks every existing page as stale, so each notifyDataSetChanged
        // destroys and re-instantiates all pages instead of keeping old views.
        return POSITION_NONE;
    }

    public void setListener(OnBannerClickListener listener) {
        this.listener = listener;
    }

    /**
     * Per-position index of the next user cover to show. Entries are never removed, so a recreated
     * page continues its rotation where the previous view stopped, even after setBanners.
     */
    Map<Integer,Integer> coverOffsets = new HashMap<>();
    private View createBannerView(final int position){
        View view = View.inflate(context, R.layout.item_featured_headerer_banner,null);
        SimpleDraweeView drawView = (SimpleDraweeView) view.findViewById(R.id.iv_banner);
        View mask = view.findViewById(R.id.v_desc);
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        TextView desc = (TextView) view.findViewById(R.id.tv_desc);
        TextView tag1 = (TextView) view.findViewById(R.id.tv_tag1);
        TextView tag2 = (TextView) view.findViewById(R.id.tv_tag2);
        TextView tag3 = (TextView) view.findViewById(R.id.tv_tag3);
        View readingView = view.findViewById(R.id.v_reading);
        final View readingCoverView = view.findViewById(R.id.v_reading_cover);
        final SimpleDraweeView cover1 = (SimpleDraweeView) view.findViewById(R.id.iv_cover1);
        final SimpleDraweeView cover2 = (SimpleDraweeView) view.findViewById(R.id.iv_cover2);
        final SimpleDraweeView cover3 = (SimpleDraweeView) view.findViewById(R.id.iv_cover3);
        final SimpleDraweeView cover4 = (SimpleDraweeView) view.findViewById(R.id.iv_cover4);
        TextView readingCount = (TextView) view.findViewById(R.id.tv_reading_count);
        final ModelFeaturedHeaderBanner banner = banners.get(position);
        // type 5 marks an ad slot
        if (banner.getType() == 5 && nativeAd != null) {
            // Only the cover image is collected into otherViews and registered with nativeAd. No
            // click listener is set on ad pages, so listener never hears about them.
            List<View> otherViews = new ArrayList<>();
            bindAdCover(drawView,otherViews,ad,banner);
            title.setText(ad.getTitle());
            desc.setText(ad.getDesc());
            readingView.setVisibility(View.GONE);
            nativeAd.registerViewForInteraction(ad,otherViews);
            tag1.setVisibility(View.GONE);
            tag2.setVisibility(View.VISIBLE);
            tag2.setText("AD");
            tag3.setVisibility(View.GONE);
        } else {
            loadImage(drawView,banner);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onBannerClick(position,banner);
                    }
                }
            });

            title.setText(banner.getTitle());
            desc.setText(banner.getName());
            // tag3 shows the second tag only when at least two tags exist. The first tag goes to
            // tag2 or tag1 depending on the banner type below.
            if(banner.getTags() != null && banner.getTags().size() > 1) {
                tag3.setText(banner.getTags().get(1));
                tag3.setVisibility(View.VISIBLE);
            }else {
                tag3.setVisibility(View.GONE);
            }
            // Banner type 0 puts the first tag in tag2 and never shows the reading panel. Any
            // other value puts the first tag in tag1 and may show the panel.
            if (banner.getBannerType() == 0) {
                readingView.setVisibility(View.GONE);
                tag1.setVisibility(View.GONE);
                if (banner.getTags() != null && !banner.getTags().isEmpty()) {
                    tag2.setText(banner.getTags().get(0));
                    tag2.setVisibility(View.VISIBLE);
                } else {
                    tag2.setVisibility(View.GONE);
                }
            } else {
                tag2.setVisibility(View.GONE);
                if (banner.getTags() != null && !banner.getTags().isEmpty()) {
                    tag1.setText(banner.getTags().get(0));
                    tag1.setVisibility(View.VISIBLE);
                } else {
                    tag1.setVisibility(View.GONE);
                }
                // The reading panel requires a non-empty user cover list, which bindCovers relies
                // on because it indexes the list without an empty check.
                if (banner.getInfo() != null && banner.getInfo().getUserCovers() != null && !banner.getInfo().getUserCovers().isEmpty()) {
                    readingView.setVisibility(View.VISIBLE);
                    readingCount.setText(context.getString(R.string.featured_reading_now, CommUtils.formatCount(banner.getInfo().getCount())));
                    bindCovers(cover1,cover2,cover3,cover4,position,banner);
                    // Both animations are loaded per page, so each page runs its own independent
                    // fade loop.
                    final Animation alphaIn = AnimationUtils.loadAnimation(context,R.anim.cover_alpha_in);
                    final Animation alphaOut = AnimationUtils.loadAnimation(context,R.anim.cover_alpha_out);
                    // The two listeners form a cycle: alphaIn ending waits 3000 ms and then starts
                    // alphaOut, and alphaOut ending rebinds the covers and starts alphaIn. The
                    // cycle repeats for as long as the view exists.
                    alphaIn.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            readingCoverView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    readingCoverView.startAnimation(alphaOut);
                                }
                            },3000);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    alphaOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // swap to the next set of covers while hidden, then fade back in
                            bindCovers(cover1,cover2,cover3,cover4,position,banner);
                            readingCoverView.startAnimation(alphaIn);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    // Starts the cycle, so the first covers stay visible for 3000 ms before the
                    // first fade out.
                    readingCoverView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            readingCoverView.startAnimation(alphaOut);
                        }
                    },3000);

                }else {
                    readingView.setVisibility(View.GONE);
                }
            }
        }
        return view;
    }

    // shows four consecutive covers starting at the stored offset, wrapping around the list
    private void bindCovers(SimpleDraweeView cover1,SimpleDraweeView cover2,SimpleDraweeView cover3,SimpleDraweeView cover4,int position,ModelFeaturedHeaderBanner banner) {
        // Each call shows four consecutive covers and advances the stored offset. With 6 covers,
        // the first call shows indices 0,1,2,3 and stores 4, and the next call shows 4,5,0,1 and
        // stores 2.
        if (!coverOffsets.containsKey(position)) {
            coverOffsets.put(position,0);
        }
        int offset = coverOffsets.get(position);
        // The stored value can equal the list size (4 after showing index 3 of four covers), so it
        // is reset to 0 when read.
        if (banner.getInfo().getUserCovers().size() <= offset) {
            offset = 0;
        }

        cover1.setImageURI(banner.getInfo().getUserCovers().get(offset));
        // Each following index wraps to 0 on reaching the size, so with fewer than four covers
        // indices repeat: two covers give 0,1,0,1, and a single cover fills all four slots with
        // index 0.
        int i = offset + 1;
        if (banner.getInfo().getUserCovers().size() <= i) {
            i = 0;
        }
        cover2.setImageURI(banner.getInfo().getUserCovers().get(i));
        int j = i + 1;

        if (banner.getInfo().getUserCovers().size() <= j) {
            j = 0;
        }

        cover3.setImageURI(banner.getInfo().getUserCovers().get(j));
        offset = j + 1;

        if (banner.getInfo().getUserCovers().size() <= offset) {
            offset = 0;
        }
        cover4.setImageURI(banner.getInfo().getUserCovers().get(offset));

        // Stores the index after the one shown in cover4. It may equal the list size, which the
        // check on the next call turns back into 0.
        coverOffsets.put(position,offset + 1);
    }


    /**
     * Loads the banner's own cover, not an ad image, into the ad page and adds that view to the
     * list that is later registered with the native ad.
     */
    private void bindAdCover(SimpleDraweeView cover,final List<View> views,AD ad,ModelFeaturedHeaderBanner headerBanner) {
        Logger.d("FeaturedHeaderAdapter","updateADNormal ");
        cover.setVisibility(View.VISIBLE);
        loadImage(cover,headerBanner);
        views.add(cover);
    }


    /**
     * Builds an ImageRequest from the banner's cover URL with the default cache choice and
     * installs the resulting controller on the view. Normal and ad pages both use it.
     */
    private void loadImage(SimpleDraweeView imageView,ModelFeaturedHeaderBanner headerBanner) {
        Logger.d("FeaturedHeaderAdapter","initImage url = " + headerBanner.getCover() + " type = " + headerBanner.getType());
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(headerBanner.getCover())).setCacheChoice(ImageRequest.CacheChoice.DEFAULT).setProgressiveRenderingEnabled(true).build();
        com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder controller = (com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder) com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setImageRequest(request);
        imageView.setController(controller.build());
    }

    /**
     * Receives taps on non-ad pages. The position is in the padded list, so position 1 is the
     * first real banner whenever two or more exist.
     */
    public interface OnBannerClickListener {
        void onBannerClick(int position,ModelFeaturedHeaderBanner banner);
    }
}
