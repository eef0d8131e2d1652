/*
 * Lists the folders that hold the gallery's images, then moves or copies the current ImageWrapper
 * selection into a chosen folder or a new album. onCreate groups ImageWrapper.getAllData into
 * BucketEntity objects shown by MoveAdapter. Tapping a folder, or entering a valid new album name,
 * leads to doRemoveOperation, which asks through MoveOperationDialog and runs the copy operations
 * through FileModel. On completion the activity sets RESULT_OK and finishes; back sets
 * RESULT_CANCELED.
 */
package com.evlevik.igallery.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import apputils.a.AdConfig;

import com.prisario.commen.entity.BucketEntity;
import com.prisario.commen.entity.ParentEntity;
import com.prisario.commen.util.MyToast;
import com.prisario.commen.util.StringUtil;
import com.evlevik.igallery.adapter.MoveAdapter;
import com.evlevik.igallery.dialog.DeleteDialog;
import com.evlevik.igallery.dialog.MoveOperationDialog;
import com.evlevik.igallery.dialog.SimpleEditDialog;
import com.evlevik.igallery.model.file.FileModel;
import com.evlevik.igallery.model.file.FileOperation;
import com.evlevik.igallery.model.file.OperationResult;
import com.evlevik.igallery.model.media.ImageModel;
import com.evlevik.igallery.model.media.ImageWrapper;

import image.photoedit.photogallery.R;

import java.util.ArrayList;

public class MoveActivity extends Activity implements AdapterView.OnItemClickListener {

	private MoveAdapter mAdapter;
	private ListView mListView;
	/**
	 * The adapter holds this same list, so loadListData clears and refills it in place and then
	 * notifies the adapter.
	 */
	private ArrayList<BucketEntity> mFolders = new ArrayList<BucketEntity>();

	// 新建相册的Bucketid从这里开始递减
	private static int BASE_BUCKET_ID = -2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_move);
		AdConfig.loadAndShowAds("load_and_show_move_activity", this);
		mListView = (ListView) findViewById(R.id.move_listview);
		mAdapter = new MoveAdapter(this, mFolders);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		loadListData();
	}

	public void handleNewAlbumClicked(View v) {
		SimpleEditDialog dialog = new SimpleEditDialog(this,
				new SimpleEditDialog.OnEditCompleteListener() {

					@Override
					public void handleEditString(AlertDialog dialog,
							String string) {
						// An empty or already existing name shows a toast and keeps the dialog
						// open; only a valid name dismisses it.
						if (StringUtil.isEmpty(string)) {
							MyToast.showToast(MoveActivity.this,
									getString(R.string.not_empty));
						} else if (ImageModel.exists(string)) {
							MyToast.showToast(MoveActivity.this,
									getString(R.string.name_has_existed));
						} else {
							dialog.dismiss();
							BucketEntity be = new BucketEntity();
							be.setBucketId(BASE_BUCKET_ID--);
							// The folder itself is not created here; passing the name lets
							// doRemoveOperation create it only after the move is confirmed.
							be.setFile(ImageModel.getAlbumFile(string));
							doRemoveOperation(be, string);
						}
					}
				});
		dialog.show();
	}

	// 把ImageWrapper里的全部图片按文件夹分组
	private void loadListData() {
		mFolders.clear();
		ArrayList<ParentEntity> list = ImageWrapper.getInstance().getAllData();
		// 通过这个遍历方法计算出每个文件夹下多少图片
		for (ParentEntity p : list) {
			calculateFolder(p);
		}
		ImageModel.clearExtraAlbums();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Each image goes into the first existing bucket whose add accepts it; if none does, a new
	 * bucket is made with the image's bucket id, so each image costs a scan of all folders.
	 */
	private void calculateFolder(ParentEntity pe) {
		for (BucketEntity be : mFolders) {
			if (be.add(pe)) {
				return;
			}
		}
		BucketEntity be = new BucketEntity();
		be.add(pe);
		be.setBucketId(pe.getBucketId());
		mFolders.add(be);
	}

	/**
	 * Overload taking a View that goes through the same RESULT_CANCELED path as the system back
	 * key.
	 */
	public void onBackPressed(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed so it is delivered when the activity
		// finishes.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		BucketEntity be = mAdapter.getItem(position);
		doRemoveOperation(be, null);
	}

	public void doRemoveOperation(final BucketEntity be, final String name) {
		// The localized message carries the selected count, and the target folder's name is
		// appended after it.
		String message = getString(R.string.move_picture,
				ImageWrapper.getInstance().getSelectedSize())
				+ be.getFile().getName();
		final DeleteDialog deleteDialog = new DeleteDialog(this,
				4);
		MoveOperationDialog dialog = new MoveOperationDialog(this, message,
				new MoveOperationDialog.MoveOperationListener() {

					@Override
					public void doMoveOperation(boolean delete) {
						// For a new album the folder is created only once the user confirms; if
						// that fails, nothing runs and the activity stays open.
						if (name != null && !ImageModel.newFolder(name)) {
							// 如果新建相册失败
							return;
						}
						// The dialog's delete flag and the target's path and bucket id are passed
						// straight to the wrapper, which builds one operation list for the whole
						// selection.
						ArrayList<FileOperation> list = ImageWrapper
								.getInstance()
								.getSelectedImageCopyOperation(
										be.getFile().getAbsolutePath(), delete,
										be.getBucketId());
						FileModel.getInstance().execute(list,
								new FileModel.OnOperationCompletedListener() {

									@Override
									public void onOperationStarted() {
										deleteDialog.show();
									}

									@Override
									public void onOperationProgress(
											float progress) {
										deleteDialog
												.setProgress((int) (progress * 100));
									}

									@Override
									public void onOperationCompleted(
											OperationResult result) {
										ImageWrapper
												.getInstance()
												.handleFileOperationResult(
														result);
										// RESULT_OK is set whether or not the operation succeeded,
										// so the caller ends selection mode in both cases.
										if (!result.isSuccessed) {
											MyToast.showToast(MoveActivity.this,
													R.string.delete_failed);
										}
										deleteDialog.dismissDialog();
										setResult(RESULT_OK);
										finish();
									}
								});
					}
				});
		dialog.show();
	}
}
