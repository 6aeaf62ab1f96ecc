/*
 * Supplies the drawer's category rows, each showing a NavItem's title, icon and new badge. The
 * context is cast to Activity to reach its layout inflater, so it must be an Activity.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import prophotoedite.heart.photoeditor.R;

public class StickerNavAdapter extends BaseAdapter {
	Context context;
	NavItem[] navItems;

	public StickerNavAdapter(Context c, NavItem[] n) {
		context = c;
		navItems = n;
	}
	
	@Override
	public int getCount() {
		return navItems.length;
	}

	@Override
	public Object getItem(int position) {
		return navItems[position];
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0; the gallery fragment works with positions instead.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		NavViewHolder holder;
		if (convertView == null) {
			view = ((Activity) context).getLayoutInflater().inflate(R.layout.layout_sticker_nav_list, parent, false);
			holder = new NavViewHolder();
			holder.textView = (TextView) view.findViewById(R.id.nav_list_text);
			holder.imageView = (ImageView) view.findViewById(R.id.nav_list_image);
			holder.newBadge = (ImageView) view.findViewById(R.id.nav_list_new_badge);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (NavViewHolder) convertView.getTag();
		}
		
		holder.textView.setText(navItems[position].title);
		holder.imageView.setImageResource(navItems[position].iconRes);
		// Flavour-specific tint of the first entry
		if ("HeartCrownPhotoEditor".equals("FontStudioOverlay")) {
			if (position == 0) {
				holder.imageView.setColorFilter(ContextCompat.getColor(context, R.color.black_30), PorterDuff.Mode.MULTIPLY);
			}
		}

		// Set in both directions because a recycled row keeps the previous row's badge visibility.
		if (navItems[position].isNew) {
			holder.newBadge.setVisibility(View.VISIBLE);
		} else {
			holder.newBadge.setVisibility(View.INVISIBLE);
		}

		return view;
	}
	
	static class NavViewHolder {
		ImageView imageView;
		TextView textView;
		ImageView newBadge;
	}
}
