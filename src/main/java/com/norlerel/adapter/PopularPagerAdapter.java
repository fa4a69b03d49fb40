/*
 * Supplies pages to the popular carousel. Each page shows a model's cover, name, author and up to
 * four category tags, and opens the details screen when tapped. The page width is computed once at
 * construction as a fraction of the pager's width; when that fraction is below 1, a page takes
 * less than the full pager.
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
import com.norlerel.utils.CommUtils;
import com.norlerel.view.flowlayout.FlowLayout;
import com.norlerel.view.flowlayout.TagAdapter;
import com.norlerel.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class PopularPagerAdapter extends PagerAdapter {

    private Context context;

    /**
     * Adapter-owned copy; setModels replaces its content and refreshes the pager.
     */
    private List<ModelPopular> models = new ArrayList<>();

    /**
     * The fraction of the pager width that each page takes; 0 means the default width is used.
     */
    private float pageWidth = 0.0f;

    public PopularPagerAdapter(Context context) {
        this.context = context;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();

        // each page is 260dp wide, relative to the screen minus 20dp
        if (screenWidth > 0) {
            // 260dp divided by the screen width less 20dp. For example, at 3 px per dp on a 1080
            // px screen this gives 780 / (1080 - 60) ≈ 0.76.
            pageWidth = CommUtils.dpToPx(context, 260.0f) * 1.0f
                    / (screenWidth - CommUtils.dpToPx(this.context, 20.0f) * 1.0f);
        }
    }

    public void setModels(List<ModelPopular> models) {
        this.models.clear();
        this.models.addAll(models);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public float getPageWidth(int position) {
        // A zero or negative fraction falls back to the default page width; a negative one arises
        // when the screen is narrower than 20dp.
        return pageWidth > 0 ? pageWidth : super.getPageWidth(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View item = createPage(position);
        container.addView(item);
        return item;
    }

    private View createPage(int position) {
        View item = View.inflate(context, R.layout.item_hot_popular, null);

        SimpleDraweeView cover = (SimpleDraweeView) item.findViewById(R.id.iv_cover);
        TextView nameText = (TextView) item.findViewById(R.id.tv_name);
        TextView authorText = (TextView) item.findViewById(R.id.tv_author);
        TagFlowLayout tagFlowLayout = (TagFlowLayout) item.findViewById(R.id.tfl_category);

        final ModelPopular model = models.get(position);
        loadCover(cover, model);

        nameText.setText(model.getName());
        authorText.setText(model.getAuthor());

        tagFlowLayout.setClickable(false);
        tagFlowLayout.setAdapter(tagAdapter);

        // Categories are trimmed, blank ones are dropped, and at most four are kept, since the
        // size check runs before each add.
        List<String> categories = new ArrayList<>();
        for (String c : model.getCategory()) {
            if (categories.size() >= 4) break;

            if (!TextUtils.isEmpty(c.trim())) {
                categories.add(c.trim());
            }
        }

        tagAdapter.setData(categories);

        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, DetailsActivity.class)
                        .putExtra("event_source", 9).putExtra("manga_id", model.getMangaId()));
            }
        });

        return item;
    }

    private void loadCover(SimpleDraweeView cover, ModelPopular model) {
        // Progressive rendering lets a cover appear in stages while it downloads.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(model.getCover()))
                .setCacheChoice(ImageRequest.CacheChoice.DEFAULT).setProgressiveRenderingEnabled(true).build();
        cover.setController(com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setImageRequest(request).build());
    }

    /**
     * One tag adapter instance is shared by every page. As a field initializer it exists from
     * construction, before any page is created, even though it is declared last.
     */
    private TagAdapter<String> tagAdapter = new TagAdapter<String>() {

        @Override
        public View getView(FlowLayout parent, int position, String category) {
            // Each tag is the text view taken from the inflated category layout, not the layout's
            // root.
            View item = View.inflate(context, R.layout.item_hot_category, null);
            TextView categoryText = (TextView) item.findViewById(R.id.tv_category);
            categoryText.setText(category);
            return categoryText;
        }

    };

}
