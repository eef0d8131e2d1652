/*
 * Shows one grid cell per group of media, with the group's first entry as cover, a title and the
 * group's size. The cell shape and the title source follow ImageWrapper's current type, which is
 * read again on every bind.
 */
package com.evlevik.igallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.commen.entity.GroupEntity;
import com.prisario.commen.entity.ParentEntity;
import com.evlevik.igallery.model.image.ImageLoader;
import com.evlevik.igallery.model.media.ImageWrapper;
import com.evlevik.igallery.view.SquareLayout;

import image.photoedit.photogallery.R;

import java.util.ArrayList;
import java.util.List;

public class GridViewToAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Holds the caller's list itself, not a copy.
	 */
	private List<GroupEntity> mList;

	public GridViewToAdapter(Context context, List<GroupEntity> list) {
		mContext = context;
		mList = list == null ? new ArrayList<GroupEntity>() : list;
	}

	public void refreshData(ArrayList<GroupEntity> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public GroupEntity getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SquareLayout layout = (SquareLayout) (convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(R.layout.activity_gridviewto_item, parent, false));
		// 地点类型一列，用4:3的矩形
		int type = ImageWrapper.getInstance().getCurrentType() == 2 ? SquareLayout.VIEW_RECT : SquareLayout.VIEW_SQUARE;
		// A recycled cell may still have the other shape, so the type is switched only on change
		// and requestLayout makes the cell measure again.
		if (layout.getViewType() != type) {
			layout.setViewType(type);
			layout.requestLayout();
		}
		GroupEntity ge = mList.get(position);
		// Each group needs at least one entry; groups from ImageWrapper.getGroupList are created
		// only when an entry is added and list it newest first.
		ParentEntity cover = ge.list.get(0);
		ImageLoader.getInstance().loadImage((ImageView) layout.findViewById(R.id.gridto_image), cover, ImageLoader.SIZE_MINI);
		// Album type uses the folder name and every other type the address; the two special values
		// are then replaced with localized text.
		String title = ImageWrapper.getInstance().getCurrentType() == 1 ? cover.getBucketName() : cover.getAddress();
		if ("Camera".equals(title)) {
			title = mContext.getString(R.string.camera);
		} else if (ParentEntity.UNKNOW_ADDRESS.equals(title)) {
			title = mContext.getString(R.string.not_address);
		}
		((TextView) layout.findViewById(R.id.gridto_title)).setText(title);
		((TextView) layout.findViewById(R.id.gridto_extra)).setText(String.valueOf(ge.list.size()));
		return layout;
	}
}
