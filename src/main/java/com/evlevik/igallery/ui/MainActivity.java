/*
 * Runs the gallery's main screen: a ViewFlipper switches between a detail grid (child 0) and an
 * album grid (child 1), both filled from the ImageWrapper singleton. The activity registers as an
 * ImageWrapper observer in onCreate and removes itself in onDestroy. onImageListChanged reads the
 * wrapper's current mode to decide which grid to show and what data to push into it. A long press
 * starts selection mode in the wrapper, toolbar and adapter together, and stopSelectedModel resets
 * all three. Delete, collect, move and share act on the wrapper's selected images; file work goes
 * through FileModel with a DeleteDialog showing progress, and each result is handed back to the
 * wrapper.
 */
package com.evlevik.igallery.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import apputils.a.AdConfig;
import apputils.a.B;

import com.prisario.commen.entity.GroupEntity;
import com.prisario.commen.entity.ParentEntity;
import com.prisario.commen.util.MyToast;
import com.prisario.commen.util.Util;
import com.prisario.editor.ui.ImagePagerActivity;
import com.evlevik.igallery.adapter.GridViewAdapter;
import com.evlevik.igallery.adapter.GridViewToAdapter;
import com.evlevik.igallery.dialog.DeleteDialog;
import com.evlevik.igallery.dialog.SimpleDialog;
import com.evlevik.igallery.model.file.FileModel;
import com.evlevik.igallery.model.file.FileOperation;
import com.evlevik.igallery.model.file.OperationResult;
import com.evlevik.igallery.model.image.ImageLoader;
import com.evlevik.igallery.model.main.MainToolBar;
import com.evlevik.igallery.model.media.ImageWrapper;
import com.evlevik.igallery.view.grid.ScrollBarPanelGridView;
import com.lb.library.Mlog;

import image.photoedit.photogallery.R;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements
        AdapterView.OnItemLongClickListener, ImageWrapper.ImageObserver {

    private MainToolBar mToolBar;
    private ViewFlipper flipper;
    private ScrollBarPanelGridView gridViewDetail;
    private GridView gridViewAlbum;
    private GridViewAdapter adapterDetail;
    private GridViewToAdapter adapterAlbum;
    /**
     * Set when a share is launched and cleared in every onResume, so onStop can tell that the
     * activity was stopped after a share and end selection mode.
     */
    private boolean isShareing;
    /**
     * Created lazily on the first onLoadStart and reused after that; it is dismissed when a new
     * list arrives or when the activity is destroyed.
     */
    private Dialog mProgressDialog;

    private TextView mEmptyMessage;
    private LinearLayout mEmptyView;


    /**
     * Request codes that onActivityResult dispatches on; REQUST_CAMERA is public so it can be used
     * outside this class, and its result always triggers a full reload.
     */
    private static final int REQUST_MOVE = 2;
    private static final int REQUST_IMAGE_PAGER = 3;
    public static final int REQUST_CAMERA = 4;

    @Override
    protected void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        setContentView(R.layout.activity_main);
        B.a(this, 1);
        AdConfig.loadAndShowAds("start_application",
                MainActivity.this);
        // Loads the ad that refrashDetailData shows on every detail refresh.
        AdConfig.loadAds("show_ad_refresh", this);
        mToolBar = new MainToolBar(this);
        mToolBar.setupView();
        findView();
        // Registered after findView, so the grids and adapters that the observer callbacks use
        // already exist.
        ImageWrapper.getInstance().addObserver(this);
    }

    private void findView() {
        flipper = (ViewFlipper) findViewById(R.id.gridview_switcher);
        gridViewDetail = (ScrollBarPanelGridView) findViewById(R.id.gridview_detail);
        gridViewDetail.setAreHeadersSticky(false);
        gridViewDetail.setOnItemLongClickListener(this);
        // Type 0 marks clicks on the detail grid and type 1 marks clicks on the album grid;
        // onItemClick switches on this value.
        gridViewDetail.setOnItemClickListener(new MyOnItemClickListener(0));
        gridViewAlbum = (GridView) findViewById(R.id.gridview_album);
        gridViewAlbum.setOnItemClickListener(new MyOnItemClickListener(1));
        mEmptyView = (LinearLayout) findViewById(R.id.empty);
        mEmptyMessage = (TextView) findViewById(R.id.empty_message);

        // Both adapters start with no data; onImageListChanged fills them.
        adapterDetail = new GridViewAdapter(this, null);
        gridViewDetail.setAdapter(adapterDetail);
        adapterAlbum = new GridViewToAdapter(this, null);
        gridViewAlbum.setAdapter(adapterAlbum);

        // If the wrapper has already loaded, the current data is rendered right away instead of
        // waiting for the next change callback.
        if (ImageWrapper.getInstance().hasLoaded) {
            onImageListChanged();
        }
    }

    public void showEmptyView(boolean show) {
        // Type 3 uses the favourites empty message; every other type uses the generic one.
        if (ImageWrapper.getInstance().getCurrentType() == 3) {
            mEmptyMessage.setText(getString(R.string.you_don_favorite));
        } else {
            mEmptyMessage.setText(getString(R.string.not_items));
        }
        // The empty view and the detail grid are never visible together.
        mEmptyView.setVisibility(show ? View.VISIBLE : View.GONE);
        gridViewDetail.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * The empty view follows the adapter's state after the refresh, so a null or empty list shows
     * the message.
     */
    public void refrashDetailData(List<ParentEntity> list) {
        adapterDetail.refreshData(list);
        showEmptyView(adapterDetail.isEmpty());
        AdConfig.showAds("show_ad_refresh", this);
    }

    private class MyOnItemClickListener implements AdapterView.OnItemClickListener {
        private int type;

        public MyOnItemClickListener(int type) {
            this.type = type;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            switch (type) {
                case 0:
                    ParentEntity pe = adapterDetail.getItem(position);
                    // Non-image items are handed to Util.getVideoFileIntent and never open the
                    // pager.
                    if (!pe.isImage()) {
                        Util.getVideoFileIntent(MainActivity.this,
                                pe.getData());
                        break;
                    }
                    // The image is loaded into memory synchronously on the UI thread at normal
                    // size before the pager starts.
                    ImageLoader.getInstance().loadImageToMemorySync(pe,
                            ImageLoader.SIZE_NORMAL);
                    Intent intent = new Intent(MainActivity.this,
                            ImagePagerActivity.class);
                    intent.putExtra("imageId", pe.getId());
                    // The pager receives the clicked id, the adapter's position cache and whether
                    // selection mode is active; its result is handled under REQUST_IMAGE_PAGER.
                    intent.putIntegerArrayListExtra("image_cache",
                            adapterDetail.mPositionCache);
                    intent.putExtra("isSelected", adapterDetail.isLongClick());
                    startActivityForResult(intent, REQUST_IMAGE_PAGER);
                    break;
                case 1:
                    GroupEntity ge = adapterAlbum.getItem(position);
                    // Only the wrapper's flag changes here; the flipper is switched in
                    // onImageListChanged.
                    ImageWrapper.getInstance().setCurrentFlag(ge.flag);
                    break;
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        // Always returns true, which consumes the long press, so no item click follows; a long
        // press during selection mode does nothing else.
        if (!mToolBar.isInSelectedModel()) {
            /** 如果目前不是选中模式，那么开始选中模式 */
            ImageWrapper.getInstance().startSelectedModel(
                    adapterDetail.getItem(position));
            mToolBar.flipToolBar(MainToolBar.FLIP_STATE_SELECTED);
            adapterDetail.startSelectedModel();
        }
        return true;
    }

    @Override
    public void onImageListChanged() {
        // A loading dialog shown by onLoadStart is closed once the new list is delivered.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // The scroll-bar panel appears only in time mode.
        gridViewDetail.setShowScrollBarPanel(ImageWrapper.getInstance()
                .isAtTimeModel());
        if (ImageWrapper.getInstance().isAtAlbumModel()) {
            ArrayList<GroupEntity> list = ImageWrapper.getInstance()
                    .getGroupList();
            // Type 2 gives a single column; every other type gives two.
            gridViewAlbum.setNumColumns(ImageWrapper.getInstance()
                    .getCurrentType() == 2 ? 1 : 2);
            adapterAlbum.refreshData(list);
            // Inside one album the title comes from the first item: its bucket name for type 1,
            // otherwise its address. For example, five items in bucket "Camera" give the localized
            // camera string followed by "(5)".
            if (ImageWrapper.getInstance().isAtAlbumChildModel()) {
                String title;
                ArrayList<ParentEntity> mlist = ImageWrapper.getInstance().getImageList();
                if (mlist != null && !mlist.isEmpty()) {
                    if (ImageWrapper.getInstance().getCurrentType() == 1) {
                        title = mlist.get(0).getBucketName();
                    } else {
                        title = mlist.get(0).getAddress();
                    }
                    // The raw values "Camera" and "unknow_address" are replaced with localized
                    // strings before the count is appended.
                    if ("Camera".equals(title)) {
                        title = getString(R.string.camera);
                    }
                    if ("unknow_address".equals(title)) {
                        title = getString(R.string.not_address);
                    }
                    title += "(" + mlist.size() + ")";
                } else {
                    // A null or empty list gets a title with no count, and the same list still
                    // goes to refrashDetailData, which then shows the empty view.
                    title = "Unknow";
                }

                mToolBar.setTitleRanKing(true, title);
                refrashDetailData(mlist);
                flipper.setDisplayedChild(0);
            } else {
                mToolBar.setTitleRanKing(false, null);
                flipper.setDisplayedChild(1);
            }
        } else if (ImageWrapper.getInstance().isAtCollectModel()
                || ImageWrapper.getInstance().isAtTimeModel()) {
            refrashDetailData(ImageWrapper.getInstance().getImageList());
            flipper.setDisplayedChild(0);
        }
    }

    @Override
    public void onSelectedSizeChanged(int selectedSize, int totalSize) {
        // The all-selected flag is true whenever the two counts are equal, so 0 selected of 0
        // total also counts as all selected.
        mToolBar.setSelectedCount(selectedSize, selectedSize == totalSize);
    }

    @Override
    public void onLoadStart() {
        // The dialog cannot be cancelled by back or by an outside touch, so only
        // onImageListChanged or onDestroy close it.
        if (mProgressDialog == null) {
            mProgressDialog = new Dialog(this, R.style.ProgressDialog_Theme);
            mProgressDialog.setContentView(getLayoutInflater()
                    .inflate(R.layout.layout_loading_progress, null));
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.show();
    }

    /**
     * Called after every finished delete or collect, after a successful move, after an edit in the
     * pager, and on stop after a share.
     */
    public void stopSelectedModel() {
        ImageWrapper.getInstance().stopSelectedModel();
        mToolBar.flipToolBar(MainToolBar.FLIP_STATE_DEFAULT);
        adapterDetail.stopSelectedModel();
    }

    public void doDeleteOperation() {
        // Each operation goes ahead only when checkSelectedPicture returns false.
        if (!ImageWrapper.getInstance().checkSelectedPicture(this)) {
            // The list is built before the confirmation, so the count in the message equals the
            // number of operations that will run.
            final ArrayList<FileOperation> list = ImageWrapper.getInstance()
                    .getSelectedImageDeleteOperation();
            final DeleteDialog deleteDialog = new DeleteDialog(this,
                    1);
            SimpleDialog dialog = new SimpleDialog(this,
                    getString(R.string.confirm_delete, list.size()),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // FileModel starts only when the user confirms in the SimpleDialog.
                            FileModel.getInstance().execute(
                                    list,
                                    new FileModel.OnOperationCompletedListener() {

                                        @Override
                                        public void onOperationStarted() {
                                            deleteDialog.show();
                                        }

                                        @Override
                                        public void onOperationProgress(
                                                float progress) {
                                            // The progress value is multiplied by 100 and
                                            // truncated to a whole percent, for example 0.375
                                            // becomes 37.
                                            deleteDialog
                                                    .setProgress((int) (progress * 100));
                                        }

                                        @Override
                                        public void onOperationCompleted(
                                                OperationResult result) {
                                            // The wrapper gets the result before selection mode is
                                            // cleared; the failure toast comes after cleanup, and
                                            // selection mode ends either way.
                                            ImageWrapper.getInstance()
                                                    .handleFileOperationResult(
                                                            result);
                                            stopSelectedModel();
                                            deleteDialog.dismissDialog();
                                            if (!result.isSuccessed) {
                                                MyToast.showToast(
                                                        MainActivity.this,
                                                        R.string.delete_failed);
                                            }
                                        }
                                    });
                        }
                    });
            dialog.show();
        }
    }

    public void doCollectOperation(final boolean isCollected) {
        if (!ImageWrapper.getInstance().checkSelectedPicture(this)) {
            final ArrayList<FileOperation> list = ImageWrapper.getInstance()
                    .getSelectedImageCollectionOperation(this, isCollected);
            // DeleteDialog mode 3 is used when collecting and mode 2 when uncollecting; delete
            // uses mode 1.
            final DeleteDialog deleteDialog = new DeleteDialog(this,
                    isCollected ? 3
                            : 2);
            // Unlike delete, this operation runs at once with no confirmation dialog.
            FileModel.getInstance().execute(list,
                    new FileModel.OnOperationCompletedListener() {

                        @Override
                        public void onOperationStarted() {
                            deleteDialog.show();
                        }

                        @Override
                        public void onOperationProgress(float progress) {
                            deleteDialog.setProgress((int) (progress * 100));
                        }

                        @Override
                        public void onOperationCompleted(
                                OperationResult result) {
                            ImageWrapper.getInstance()
                                    .handleFileOperationResult(result);
                            if (isCollected) {
                                MyToast.showToast(MainActivity.this, getString(R.string.add_collection_ok));
                            } else {
                                // When uncollecting, the selected images are read and removed from
                                // the collection before stopSelectedModel resets selection mode.
                                ImageWrapper.getInstance().removeCollection(ImageWrapper.getInstance().getSelectedImages());
                                MyToast.showToast(MainActivity.this, getString(R.string.add_collection_no));
                            }
                            stopSelectedModel();
                            deleteDialog.dismissDialog();
                        }
                    });
        }
    }

    public void doMoveOperation() {
        if (!ImageWrapper.getInstance().checkSelectedPicture(this)) {
            Intent intent = new Intent(this, MoveActivity.class);
            // Selection stays active while MoveActivity is open and ends only when it returns
            // RESULT_OK.
            startActivityForResult(intent, REQUST_MOVE);
        }
    }

    public void doShareOperation() {
        if (!ImageWrapper.getInstance().checkSelectedPicture(this)) {
            Util.sharePhoto(this, ImageWrapper.getInstance()
                    .getSelectedImageUris());
            // The flag is set after the share call so that the onStop that follows ends selection
            // mode.
            isShareing = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled move leaves the selection in place.
        if (REQUST_MOVE == requestCode && resultCode == RESULT_OK) {
            stopSelectedModel();
        } else if (REQUST_IMAGE_PAGER == requestCode) {
            // Only an isEdit result ends selection mode and reloads everything; otherwise the
            // detail grid is just redrawn with its current data.
            if (data != null && data.getBooleanExtra("isEdit", false)) {
                stopSelectedModel();
                ImageWrapper.getInstance().reloadData();
            } else {
                adapterDetail.notifyDataSetChanged();
            }
        } else if (requestCode == REQUST_CAMERA) {
            // A camera return reloads regardless of resultCode.
            ImageWrapper.getInstance().reloadData();
        }
    }

    @Override
    protected void onResume() {
        // Cleared before super.onResume, so a later onStop ends selection mode only if a new share
        // has started since.
        isShareing = false;
        super.onResume();
    }

    @Override
    protected void onStop() {
        Mlog.e("haha", "onStop");
        if (isShareing) {
            stopSelectedModel();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // A showing dialog is dismissed before destruction so its window does not outlive the
        // activity.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Unregistering keeps the singleton wrapper from calling into, or holding on to, the
        // destroyed activity.
        ImageWrapper.getInstance().removeObserver(this);
        mToolBar.destroyAppWall();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The ad hook runs on every back press, before the toolbar is asked.
        AdConfig.onBackPress(this);
        // The toolbar handles back first. If it does not, an open album returns to the album list
        // by clearing the flag; otherwise the app exits. super.onBackPressed is never called here.
        if (!mToolBar.onBackPressed()) {
            if (ImageWrapper.getInstance().isAtAlbumChildModel()) {
                ImageWrapper.getInstance().setCurrentFlag(null);
            } else {
                // ExitRunnable runs synchronously on the UI thread.
                new ExitRunnable(this).run();
            }
        }
    }

    /**
     * Redraws the detail grid from the adapter's current data without loading anything new.
     */
    public void refashGridView() {
        adapterDetail.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
