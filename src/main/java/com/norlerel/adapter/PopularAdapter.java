/*
 * Pages popular manga entries in a ViewPager. getPageWidth returns a width fraction that the
 * constructor computes once from the screen width. setItems replaces the list. instantiateItem
 * builds each page with its cover, name, author and up to four category tags shown through the
 * tagAdapter field. A tap logs an analytics event and opens DetailsActivity for that manga.
 */
package com.norlerel.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.norlerel.R;
import com.norlerel.activities.details.DetailsActivity;
import com.norlerel.model.ModelPopular;
import com.norlerel.utils.Analytics;
import com.norlerel.utils.CommUtils;
import com.norlerel.view.flowlayout.FlowLayout;
import com.norlerel.view.flowlayout.TagAdapter;
import com.norlerel.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class PopularAdapter extends PagerAdapter {
    private List<ModelPopular> items = new ArrayList<>();
    private Context context;
    /**
     * Fraction of the pager width each page takes. It stays 0 when the display width is not
     * positive, and getPageWidth then falls back to the default.
     */
    private float pageWidth = 0;
    public PopularAdapter(Context context) {
        this.context = context;

        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        int w = wm.getDefaultDisplay().getWidth();
        // If dpToPx returned 780 for 260dp and 60 for 20dp on a 1080-pixel-wide screen, then
        // pageWidth = 780 / (1080 - 60) ≈ 0.76, so each page fills about 76% of the pager width.
        if (w > 0) {
            // each page is 260dp wide relative to the screen minus 20dp padding
            pageWidth = (CommUtils.dpToPx(context,260) * 1f / (w - CommUtils.dpToPx(this.context,20) * 1f));
        }
    }

    /**
     * Replaces the whole list and notifies, so getCount and createPageView see the new entries.
     */
    public void setItems(List<ModelPopular> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public float getPageWidth(int position) {
        // Any positive computed fraction wins. Otherwise PagerAdapter's default of 1f, a
        // full-width page, is used.
        return pageWidth > 0f ? pageWidth : super.getPageWidth(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = createPageView(position);
        container.addView(view);
        return view;
    }

    private View createPageView(int position){
        View view = View.inflate(context, R.layout.item_hot_popular,null);
        SimpleDraweeView cover = (SimpleDraweeView) view.findViewById(R.id.iv_cover);
        TextView name = (TextView) view.findViewById(R.id.tv_name);
        TextView author = (TextView) view.findViewById(R.id.tv_author);
        TagFlowLayout category = (TagFlowLayout) view.findViewById(R.id.tfl_category);

        final ModelPopular popular = items.get(position);
        loadCover(cover ,popular);
        name.setText(popular.getName());
        author.setText(popular.getAuthor());
        category.setClickable(false);
        category.setAdapter(tagAdapter);
        // Keeps at most four trimmed, non-blank category names. Blank entries are skipped and do
        // not count toward the limit, so [" Action", "", "Drama"] becomes ["Action", "Drama"].
        List<String> cat = new ArrayList<>();
        for (String item : popular.getCategory()) {
            if (cat.size() >= 4) {
                break;
            }

            if (!TextUtils.isEmpty(item.trim())) {
                cat.add(item.trim());
            }
        }
        tagAdapter.setData(cat);

        // A tap logs count_recommend_manga_click and opens DetailsActivity with event_source 9 and
        // the manga id. popular is final, so each page's listener keeps its own entry.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("count_recommend_manga_click");
                context.startActivity(new Intent(context, DetailsActivity.class).putExtra("event_source", 9).putExtra("manga_id", popular.getMangaId()));
            }
        });
        return view;
    }



    /**
     * Builds an ImageRequest from the entry's cover URL with the default cache choice and installs
     * the resulting controller on the cover view.
     */
    private void loadCover(SimpleDraweeView imageView,ModelPopular popular) {
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(popular.getCover())).setCacheChoice(ImageRequest.CacheChoice.DEFAULT).setProgressiveRenderingEnabled(true).build();
        com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder controller = (com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder) com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setImageRequest(request);
        imageView.setController(controller.build());
    }

    /**
     * Created once per adapter. Each tag is made by inflating item_hot_category and returning the
     * TextView found in it, set to the category name.
     */
    private TagAdapter tagAdapter = new TagAdapter<String>() {
        @Override
        public View getView(FlowLayout parent, int position, String name) {
            View tagView = View.inflate(context,R.layout.item_hot_category,null);
            TextView tv = (TextView) tagView.findViewById(R.id.tv_category);
            tv.setText(name);
            return tv;
        }
    };
}
