/*
 * The page list is built from the positions in image_cache, each looked up in ImageWrapper's full
 * list. The pager opens on the page whose entry id equals imageId, or on page 0 when none matches.
 * A swipe handled in onTouch, or a tap on the slide view, moves the AdapterViewFlipper, and
 * showCurrent then refreshes the title and select icon. Select toggles the current entry through
 * ImageWrapper. Rotate adds 90 degrees to the MediaStore orientation and to the entity, then
 * rebuilds the pages.
 */
package com.prisario.editor.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterViewFlipper;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.commen.entity.ImageEntity;
import com.prisario.commen.entity.ParentEntity;
import com.prisario.editor.view.SlideView;
import com.evlevik.igallery.model.image.ImageLoader;
import com.evlevik.igallery.model.media.ImageWrapper;

import image.photoedit.photogallery.R;

import java.util.ArrayList;

/**
 * Full-size pager over the images the grid showed (extras imageId, image_cache, isSelected). The
 * result always carries isEdit, true after a rotation.
 */
public class ImagePagerActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener {

	private ArrayList<ParentEntity> mImages = new ArrayList<ParentEntity>();
	private AdapterViewFlipper mPager;
	/**
	 * X position at ACTION_DOWN, compared with the X at ACTION_UP to decide a page turn.
	 */
	private float mDownX;
	private BaseAdapter mAdapter;
	private TextView mTitle;
	private ImageView mSelect;
	private SlideView mSlideView;
	/**
	 * Set only by rotate and returned as isEdit when the pager closes.
	 */
	private boolean mIsEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		Intent intent = getIntent();
		// An absent imageId falls back to 0.
		int imageId = intent.getIntExtra("imageId", 0);
		ArrayList<ParentEntity> all = ImageWrapper.getInstance().getImageList();
		int current = 0;
		// Each value is an index into the wrapper's full list. For image_cache [4, 7, 9], with
		// imageId equal to the id of all.get(7), the pager opens on page 1.
		for (int position : intent.getIntegerArrayListExtra("image_cache")) {
			ParentEntity pe = all.get(position);
			// current holds the index within mImages, not within the wrapper's list.
			if (pe.getId() == imageId)
				current = mImages.size();
			mImages.add(pe);
		}

		mTitle = (TextView) findViewById(R.id.imagePager_title);
		mSelect = (ImageView) findViewById(R.id.select_image);
		// The select icon is shown only when the caller passed isSelected true.
		mSelect.setVisibility(intent.getBooleanExtra("isSelected", false) ? View.VISIBLE : View.GONE);
		mSlideView = (SlideView) findViewById(R.id.imagePager_SlideView);
		mSelect.setOnClickListener(this);
		mSlideView.setOnClickListener(this);
		findViewById(R.id.imagePager_back).setOnClickListener(this);
		findViewById(R.id.imagePager_rotate).setOnClickListener(this);
		findViewById(R.id.imagePager_menu).setOnClickListener(this);

		mAdapter = new BaseAdapter() {
			public int getCount() {
				return mImages.size();
			}

			public Object getItem(int position) {
				return mImages.get(position);
			}

			// Ids are page positions, matching the indexes current() uses.
			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// 翻页控件不复用 convertView
				ImageView view = new ImageView(ImagePagerActivity.this);
				// Each new view starts its own load at SIZE_NORMAL. After notifyDataSetChanged,
				// the views are rebuilt and loaded again.
				ImageLoader.getInstance().loadImage(view, mImages.get(position), ImageLoader.SIZE_NORMAL);
				return view;
			}
		};
		mPager = (AdapterViewFlipper) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mPager.setOnTouchListener(this);
		// The displayed child is set before showCurrent, because showCurrent reads it.
		mPager.setDisplayedChild(current);
		showCurrent();
	}

	private ParentEntity current() {
		// The displayed child equals the page's index in mImages because the adapter maps
		// positions one to one.
		return mImages.get(mPager.getDisplayedChild());
	}

	// 标题和选中状态跟随当前图片
	private void showCurrent() {
		// The index is 1-based for the title, so the first of 12 pages shows 1 and 12.
		mTitle.setText(getString(R.string.viewpager_indicator, mPager.getDisplayedChild() + 1,
				mImages.size()));
		mSelect.setImageResource(current().isSelected() ? R.drawable.imagepager_select_checked
				: R.drawable.imagepager_select_default);
	}

	// 横向滑动超过宽度的 1/8 翻一页，两端不循环
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Example: with a width of 800 the threshold is 100. Down at 500 and up at 350 moves 150
		// to the left, so the pager goes to the next page.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = event.getX();
		} else if (event.getAction() == MotionEvent.ACTION_UP
				&& Math.abs(event.getX() - mDownX) > v.getWidth() / 8) {
			// A move to the left goes forward and a move to the right goes back; an index outside
			// 0..size-1 is ignored.
			int next = mPager.getDisplayedChild() + (event.getX() < mDownX ? 1 : -1);
			if (next >= 0 && next < mImages.size()) {
				mPager.setDisplayedChild(next);
				showCurrent();
			}
		}
		// Returning true consumes every touch, so the flipper never handles the events itself.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imagePager_back:
			onBackPressed();
			break;
		case R.id.select_image:
			// showCurrent re-reads isSelected after the toggle, so the icon follows the new state.
			ImageWrapper.getInstance().toggleSelected(current());
			showCurrent();
			break;
		case R.id.imagePager_rotate:
			// The cast requires the current entry to be an ImageEntity.
			rotate((ImageEntity) current());
			break;
		case R.id.imagePager_menu:
			mSlideView.setVisibility(View.VISIBLE);
			// The slide view gets the full page list and starts from the current page.
			mSlideView.setData(mImages, mPager.getDisplayedChild());
			mSlideView.startSlide();
			break;
		case R.id.imagePager_SlideView:
			// Tapping the slide view stops it and moves the pager to the page the slide view had
			// reached.
			int index = mSlideView.getIndex();
			mSlideView.stopAnim();
			mPager.setDisplayedChild(index);
			showCurrent();
			break;
		}
	}

	private void rotate(ImageEntity ie) {
		// The angle steps 0, 90, 180, 270 and wraps: 270 + 90 gives 0.
		int orientation = (ie.getOrientation() + 90) % 360;
		ContentValues values = new ContentValues();
		values.put("orientation", orientation);
		// Updates the orientation column of the external-images row with this entry's id.
		getContentResolver().update(ContentUris.withAppendedId(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ie.getId()), values, null, null);
		// The entity is changed only after the provider update, and the adapter refresh then
		// reloads the pages with the new angle.
		ie.setOrientation(orientation);
		mIsEdit = true;
		mAdapter.notifyDataSetChanged();
	}

	// 返回键和返回箭头都经过这里，结果总带 isEdit
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK, new Intent().putExtra("isEdit", mIsEdit));
		finish();
	}
}
