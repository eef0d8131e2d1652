/*
 * Binds a list of media entries to a sticky-header grid: each cell shows a thumbnail, a mark for
 * non-image entries and, in selection mode, a checkbox, and each run of entries from the same
 * local day gets one header. refreshData copies the list and rebuilds mPositionCache, and
 * startSelectedModel and stopSelectedModel flip checkbox visibility and redraw. Checkbox taps go
 * through ImageWrapper.toggleSelected, so selection state lives on the entries and ImageWrapper's
 * observers see the new count.
 */
package com.evlevik.igallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.commen.entity.ParentEntity;
import com.evlevik.igallery.model.image.ImageLoader;
import com.evlevik.igallery.model.media.ImageWrapper;
import com.evlevik.igallery.view.grid.StickyGridHeadersSimpleAdapter;

import image.photoedit.photogallery.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class GridViewAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

	private Context mContext;
	/**
	 * A private copy, so later changes to the caller's list do not show until refreshData is
	 * called again.
	 */
	private List<ParentEntity> mList;
	private boolean mLongClick;
	/** 图片（不含视频）在列表中的位置，大图页只翻这些 */
	public ArrayList<Integer> mPositionCache;

	public GridViewAdapter(Context context, List<ParentEntity> list) {
		mContext = context;
		refreshData(list);
	}

	/**
	 * Builds a new mPositionCache each time; for entries [image, video, image] it becomes [0, 2].
	 * Code that kept the old list reference keeps the old positions.
	 */
	public void refreshData(List<ParentEntity> list) {
		mList = list == null ? new ArrayList<ParentEntity>() : new ArrayList<ParentEntity>(list);
		mPositionCache = new ArrayList<Integer>();
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).isImage()) {
				mPositionCache.add(i);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public ParentEntity getItem(int position) {
		return mList.get(position);
	}

	// ScrollBarPanelGridView 用 id 找回这里的位置
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_gridview_item, parent, false);
		}
		final ParentEntity pe = mList.get(position);
		ImageLoader.getInstance().loadImage((ImageView) convertView.findViewById(R.id.gridview_image), pe, ImageLoader.SIZE_MICRO);
		convertView.findViewById(R.id.gridview_mark).setVisibility(pe.isImage() ? View.GONE : View.VISIBLE);
		View select = convertView.findViewById(R.id.gridview_select);
		select.setVisibility(mLongClick ? View.VISIBLE : View.GONE);
		select.setSelected(pe.isSelected());
		// A new listener is set on every bind, because a recycled view would otherwise still act
		// on the entry it showed before.
		select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageWrapper.getInstance().toggleSelected(pe);
				// Only this checkbox is redrawn; the grid itself is not notified.
				v.setSelected(pe.isSelected());
			}
		});
		return convertView;
	}

	/** 本地时间的天数，一天一个标题 */
	private static long day(long time) {
		return (time + TimeZone.getDefault().getOffset(time)) / 86400000L;
	}

	@Override
	public long getHeaderId(int position) {
		// Headers group adjacent positions with equal ids, so the list must be ordered by date for
		// each day to get a single header.
		return day(mList.get(position).getDateTaken());
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(R.layout.activity_gridview_item_header, parent, false));
		long time = mList.get(position).getDateTaken();
		// Compares local day numbers, not elapsed time, so 23:59 yesterday and 00:01 today differ
		// by one.
		long diff = day(System.currentTimeMillis()) - day(time);
		if (diff == 0) {
			tv.setText(R.string.today);
		} else if (diff == 1) {
			tv.setText(R.string.yesterday);
		} else {
			// The current year is read before the calendar is moved to the entry's time; entries
			// from this year use the month pattern, others the pattern with the year. Future dates
			// give a negative diff and also land here.
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			c.setTimeInMillis(time);
			String pattern = mContext.getString(c.get(Calendar.YEAR) == year ? R.string.date_format_month : R.string.date_format_year);
			tv.setText(new SimpleDateFormat(pattern).format(new Date(time)));
		}
		return tv;
	}

	public boolean isLongClick() {
		return mLongClick;
	}

	public void startSelectedModel() {
		mLongClick = true;
		notifyDataSetChanged();
	}

	public void stopSelectedModel() {
		mLongClick = false;
		notifyDataSetChanged();
	}
}
