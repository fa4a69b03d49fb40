/*
 * Supplies list rows for a list of Favorite records. Each row shows a cover image loaded through
 * Fresco, the name, a formatted read-speed line and a badge for unseen chapters. getView reuses
 * recycled rows through a ViewHolder kept in the view's tag, then binds the cover, text and badge
 * again for every position.
 */
package com.norlerel.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.norlerel.R;
import com.norlerel.db.Favorite;

import java.util.List;

public class FavoritesAdapter extends BaseAdapter {
	
	private Context context;
	private List<Favorite> favorites;
	
	public FavoritesAdapter(Context context, List<Favorite> data) {
		this.context = context;
		this.favorites = data;
	}

	@Override
	public int getCount() {
		return favorites.size();
	}

	@Override
	public Object getItem(int position) {
		return favorites.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id only matches the same favorite while the list
		// order is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		Favorite item = (Favorite) getItem(position);
		// Inflation and child lookups happen once per new row; the holder is stored in the tag so
		// a recycled row can skip both.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_favorites, null);
			vh.cover = (SimpleDraweeView) convertView.findViewById(R.id.ivCover);
			vh.author = (TextView) convertView.findViewById(R.id.tvAuthor);
			vh.name = (TextView) convertView.findViewById(R.id.tvName);
			vh.hasNew = (ImageView) convertView.findViewById(R.id.ivHasNew);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		bindCover(vh, item);
		vh.name.setText(item.getName());
		// The tvAuthor view shows the read speed formatted into the favorites_readspeed string,
		// not an author.
		vh.author.setText(context.getString(R.string.favorites_readspeed, item.getReadSpeed()));
		bindNewBadge(vh, item);
		return convertView;
	}
	
	private void bindCover(ViewHolder vh, Favorite item) {
		// A new request and controller are built on each bind, so a recycled row's controller is
		// replaced with one for its new position.
		ImageRequest imageRequest = ImageRequestBuilder
				.newBuilderWithSource(Uri.parse(item.getCover()))
				.setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
				.setProgressiveRenderingEnabled(true).build();
		com.facebook.drawee.controller.AbstractDraweeController controller = 
				com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
				.setImageRequest(imageRequest).build();
		vh.cover.setController(controller);
	}

	// Shows the badge when the favorite has more chapters than were last seen
	private void bindNewBadge(ViewHolder vh, Favorite item) {
		// Equal counts, or a last count above the total, hide the badge with GONE so it takes no
		// layout space.
		if (item.getLastChapterCount().intValue() < item.getChapterCount().intValue())
			vh.hasNew.setVisibility(View.VISIBLE);
		else
			vh.hasNew.setVisibility(View.GONE);
	}
	
	/**
	 * One instance lives in the tag of each inflated row.
	 */
	class ViewHolder {
		SimpleDraweeView cover;
		TextView name;
		TextView author;
		ImageView hasNew;
	}

}
