/*
 * Lists target folders for a move or copy, each row showing the folder's cover thumbnail, its
 * directory name and its item count.
 */
package com.evlevik.igallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.commen.entity.BucketEntity;
import com.evlevik.igallery.model.image.ImageLoader;

import image.photoedit.photogallery.R;

import java.util.ArrayList;

public class MoveAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Kept as given with no null check, so the list must not be null and later changes to it show
	 * on the next redraw.
	 */
	private ArrayList<BucketEntity> mList;

	public MoveAdapter(Context context, ArrayList<BucketEntity> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public BucketEntity getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_move_item, parent, false);
		}
		// The row name comes from the folder's File name, not from the media store bucket name.
		BucketEntity be = mList.get(position);
		ImageLoader.getInstance().loadImage((ImageView) convertView.findViewById(R.id.move_item_image),
				be.getCover(), ImageLoader.SIZE_MICRO);
		((TextView) convertView.findViewById(R.id.move_item_name)).setText(be.getFile().getName());
		((TextView) convertView.findViewById(R.id.move_item_size)).setText(String.valueOf(be.getCount()));
		return convertView;
	}
}
