/*
 * Drives the main screen's title bar and its bottom action menu. setupView must run first: it
 * looks up the views, routes their clicks to this listener, restores the saved display type and
 * loads the slide-in and slide-out animations. flipToolBar switches the ViewFlipper between the
 * default title and the selection title and animates the bottom menu to match. onClick forwards
 * each button to MainActivity, ImageWrapper or MainTypeMenu. While the collection type is shown,
 * the delete button becomes a remove-from-collection action.
 */
package com.evlevik.igallery.model.main;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lb.library.SimpleAnimationListener;
import com.prisario.commen.util.Util;
import com.evlevik.igallery.model.media.ImageWrapper;
import com.evlevik.igallery.ui.MainActivity;

import image.photoedit.photogallery.R;

public class MainToolBar implements View.OnClickListener {

	public static final int FLIP_STATE_DEFAULT = 0;
	public static final int FLIP_STATE_SELECTED = 1;

	/**
	 * Indexed by the display type value 0 to 3 that MainTypeMenu reports and setupView reads back,
	 * so the order must match those values.
	 */
	private static final int[] TYPE_STRING_ID_ARRAY = { R.string.time,
			R.string.album, R.string.address, R.string.collection, };

	private ViewFlipper mFlipper;

	private TextView mTypeMenu;
	private TextView mSelectedCount;
	private ImageView deleteIcon;
	private TextView deleteText;
	private View mSelectAll;
	private MainTypeMenu mMenu;
	/**
	 * Only flipToolBar(int) changes this, so it stays in step with the child the flipper shows.
	 */
	private int mCurrentState = FLIP_STATE_DEFAULT;
	private MainActivity mActivity;
	private LinearLayout defaultMenu;

	private ImageView ranKingBack;
	private ImageView menuCamera;
	private ImageView menuRefresh;
	private TextView mTitleName;

	public MainToolBar(MainActivity activity) {
		mActivity = activity;
	}

	public void setupView() {

		mFlipper = (ViewFlipper) mActivity.findViewById(R.id.title_switcher);

		// 左侧类型菜单
		mTypeMenu = (TextView) mFlipper.findViewById(R.id.default_menu_text);

		// 选择个数
		mSelectedCount = (TextView) mFlipper
				.findViewById(R.id.selected_text);
		// 全选
		mSelectAll = mFlipper.findViewById(R.id.selected_checkbox);

		// 默认状态下 下拉
		defaultMenu = (LinearLayout) mFlipper
				.findViewById(R.id.default_menu);
		// 返回箭头
		ranKingBack = (ImageView) mFlipper
				.findViewById(R.id.ranking_menu_cancel);

		// 标题名称
		mTitleName = (TextView) mFlipper
				.findViewById(R.id.ranking_name);

		menuCamera = (ImageView) mFlipper
				.findViewById(R.id.default_menu_camera);
		menuRefresh = (ImageView) mFlipper
				.findViewById(R.id.default_menu_refresh);

		mSelectAll.setOnClickListener(this);
		defaultMenu.setOnClickListener(this);
		ranKingBack.setOnClickListener(this);
		menuCamera.setOnClickListener(this);
		menuRefresh.setOnClickListener(this);

		// 底部菜单
		mBottomMenu = mActivity.findViewById(R.id.main_bottom_layout);
		View delete = mBottomMenu.findViewById(R.id.selected_delete);
		delete.setOnClickListener(this);
		deleteIcon = (ImageView) mBottomMenu.findViewById(R.id.selected_delete_icon);
		deleteText = (TextView) mBottomMenu.findViewById(R.id.selected_delete_text);
		
		View share = mBottomMenu.findViewById(R.id.selected_share);
		share.setOnClickListener(this);
		// 添加收藏操作
		mCollectView = mBottomMenu.findViewById(R.id.down_pop_collection);

		// 选择取消操作
		View cancel = mFlipper.findViewById(R.id.selected_cancel);
		cancel.setOnClickListener(this);

		// 弹出菜单
		View addCollection = mActivity
				.findViewById(R.id.down_pop_collection);
		addCollection.setOnClickListener(this);
		View moveAlbum = mActivity.findViewById(R.id.down_pop_move);
		moveAlbum.setOnClickListener(this);

		// The saved type indexes the title text directly, so it must lie between 0 and 3.
		int type = Util.getMainShowTypeValue(mActivity);
		mTypeMenu.setText(TYPE_STRING_ID_ARRAY[type]);
		mMenu = new MainTypeMenu();
		mMenu.setOnMenuItemSelectListener(new MainTypeMenu.OnMenuItemSelectListener() {
			@Override
			public void onMenuItemSelected(int value) {
				mTypeMenu.setText(TYPE_STRING_ID_ARRAY[value]);
				// The title text changes first, then the chosen type is passed to ImageWrapper.
				ImageWrapper.getInstance().setType(value);
			}
		});

		mInAnimation = AnimationUtils.loadAnimation(mActivity,
				R.anim.popup_anim_in);
		// Fill-after keeps the menu in its slid-in position, and the offset delays the start of
		// the slide by 300 ms.
		mInAnimation.setFillAfter(true);
		mInAnimation.setStartOffset(300);
		mInAnimation.setAnimationListener(new SimpleAnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// 类型3为收藏
				if (ImageWrapper.getInstance().getCurrentType() == 3) {
					mCollectView.setVisibility(View.GONE);
					deleteIcon.setBackgroundResource(R.drawable.collection_no);
					deleteText.setText(mActivity.getString(R.string.remove));
				} else {
					mCollectView.setVisibility(View.VISIBLE);
					deleteIcon.setBackgroundResource(R.drawable.long_delete);
					deleteText.setText(mActivity.getString(R.string.delete));
				}
				// Shown only after the delete button is set up for the current type, so the menu
				// never appears with the wrong label.
				mBottomMenu.setVisibility(View.VISIBLE);
			}
		});
		// 分享，删除，底部菜单的下移动画
		mOutAnimation = AnimationUtils.loadAnimation(mActivity,
				R.anim.popup_anim_out);
		// No fill-after here: the end listener hides the menu, and the view returns to its
		// laid-out position for the next slide-in.
		mOutAnimation.setFillAfter(false);
		mOutAnimation.setAnimationListener(new SimpleAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				mBottomMenu.setVisibility(View.GONE);

			}
		});
	}

	/** 销毁自定义页 **/
	public void destroyAppWall() {
	}

	public void setTitleRanKing(boolean isRanKing, String title) {
		if (isRanKing) {
			// Ranking mode hides the type menu and the camera and refresh buttons, and shows a
			// back arrow with the given title. The title text is set only when entering this mode.
			defaultMenu.setVisibility(View.GONE);
			menuCamera.setVisibility(View.GONE);
			menuRefresh.setVisibility(View.GONE);
			ranKingBack.setVisibility(View.VISIBLE);
			mTitleName.setText(title);
			mTitleName.setVisibility(View.VISIBLE);
		} else {
			defaultMenu.setVisibility(View.VISIBLE);
			menuCamera.setVisibility(View.VISIBLE);
			menuRefresh.setVisibility(View.VISIBLE);
			ranKingBack.setVisibility(View.GONE);
			mTitleName.setVisibility(View.GONE);
		}
	}

	/**
	 * The select-all box is shown as checked only when the caller reports that every item is
	 * selected.
	 */
	public void setSelectedCount(int count,boolean isAllSelected) {
		mSelectedCount.setText(String.valueOf(count));
		mSelectAll.setSelected(isAllSelected);
	}

	public void flipToolBar(int state) {
		// Repeated calls with the same state do nothing, so showNext and showPrevious are never
		// applied twice in a row.
		if (mCurrentState != state) {
			mCurrentState = state;
			flipToolBar();
		}
	}

	private Animation mInAnimation;
	private Animation mOutAnimation;
	private View mBottomMenu;
	private View mCollectView;

	private void flipToolBar() {
		if (mCurrentState == FLIP_STATE_SELECTED) {
			mFlipper.showNext();
			// Stops any running slide so that a quick toggle starts cleanly with the new
			// animation.
			mBottomMenu.clearAnimation();
			mBottomMenu.startAnimation(mInAnimation);
		} else {
			mFlipper.showPrevious();
			mBottomMenu.clearAnimation();
			mBottomMenu.startAnimation(mOutAnimation);
		}
	}

	public boolean isInSelectedModel() {
		return mCurrentState == FLIP_STATE_SELECTED;
	}

	public boolean onBackPressed() {
		// Returns true when back was used to leave selection mode, and false to let the activity
		// handle it.
		if (mCurrentState == FLIP_STATE_SELECTED) {
			mActivity.stopSelectedModel();
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.default_menu:
			mMenu.show(mActivity, mTypeMenu);
			break;
		case R.id.ranking_menu_cancel:
			mActivity.onBackPressed();
			break;
		case R.id.default_menu_camera:
			// Opens the still-image camera; the result returns to MainActivity under
			// REQUST_CAMERA.
			Intent intent = new Intent();
			intent.setAction(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
			mActivity.startActivityForResult(intent, MainActivity.REQUST_CAMERA);
			break;
		case R.id.default_menu_refresh:
			ImageWrapper.getInstance().reloadData();
			// Address data is reloaded only while the address view is active.
			if(ImageWrapper.getInstance().isAtAddressModel()){
				ImageWrapper.getInstance().reloadAddress();
			}
		
			break;
		// 主界面选择状态事件
		case R.id.selected_cancel:
			mActivity.stopSelectedModel();
			break;
		case R.id.selected_checkbox:
			// The checkbox toggles its own selected state first, pushes it to every item, and then
			// redraws the grid.
			boolean isSelect = !v.isSelected();
			v.setSelected(isSelect);
			ImageWrapper.getInstance().setAllSelected(isSelect);
			mActivity.refashGridView();
			break;
		case R.id.selected_share:
			mActivity.doShareOperation();
			break;
		case R.id.down_pop_collection:// 添加到收藏
			mActivity.doCollectOperation(true);
			break;
		case R.id.down_pop_move:// 移动
			mActivity.doMoveOperation();
			break;
		case R.id.selected_delete:
			// In the collection type, this button removes items from the collection instead of
			// running the delete operation, matching the label set when the menu slides in.
			if(ImageWrapper.getInstance().getCurrentType() == 3){
				mActivity.doCollectOperation(false);
			}else{
				mActivity.doDeleteOperation();
			}
			break;
		}
	}

}
