/*
 * Keeps the in-memory list of all media, newest first, plus the current view type and chosen
 * group, and derives from them the visible entry list, the group list and the selection. Loading
 * the media store and geocoding run on AsyncTasks whose results are applied on the UI thread,
 * after which observers are told to refresh. Selection is a flag on the shared entities, so every
 * screen sees the same selection. File operation batches are built here from the selection, and
 * their results are applied back through handleFileOperationResult.
 */
package com.evlevik.igallery.model.media;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;

import com.evlevik.igallery.model.file.FileOperation;
import com.evlevik.igallery.model.file.OperationResult;
import com.prisario.commen.entity.GroupEntity;
import com.prisario.commen.entity.ParentEntity;
import com.prisario.commen.util.MyToast;
import com.prisario.commen.util.Util;

import image.photoedit.photogallery.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * The media every screen shows. Types: 0 time, 1 album, 2 address, 3 collection. Observers are
 * called on the UI thread.
 */
public class ImageWrapper {

	public interface ImageObserver {
		void onImageListChanged();

		void onSelectedSizeChanged(int selectedSize, int totalSize);

		void onLoadStart();
	}

	private static ImageWrapper instance = null;

	public static ImageWrapper getInstance() {
		if (instance == null) {
			instance = new ImageWrapper();
		}
		return instance;
	}

	/** 第一次加载已完成 */
	public boolean hasLoaded;

	private Context mContext;
	/**
	 * Notifications loop over a copy of this list, so an observer may add or remove observers from
	 * inside its callback.
	 */
	private final ArrayList<ImageObserver> mObservers = new ArrayList<ImageObserver>();
	/**
	 * Replaced as a whole by each reload and edited in place by handleFileOperationResult;
	 * getAllData hands out this same list.
	 */
	private ArrayList<ParentEntity> mAllData = new ArrayList<ParentEntity>();
	private int mType;
	// 相册类型为bucket id，地点类型为地址；null表示显示分组
	private Object mCurrentFlag;
	// 经纬度 -> 地点
	private final HashMap<String, String> mAddressCache = new HashMap<String, String>();
	/**
	 * Set when geocoding starts, not when it succeeds, so loadAddressOnce starts it at most once;
	 * reloadAddress can be called directly to try again.
	 */
	private boolean mAddressLoaded;

	private ImageWrapper() {
	}

	/**
	 * Must run before anything else here, since loading and preferences use the stored application
	 * context; it starts the first load at once.
	 */
	public void init(Context context) {
		mContext = context.getApplicationContext();
		mType = Util.getMainShowTypeValue(mContext);
		reloadData();
	}

	public void addObserver(ImageObserver observer) {
		mObservers.add(observer);
	}

	public void removeObserver(ImageObserver observer) {
		mObservers.remove(observer);
	}

	private void notifyImageListChanged() {
		for (ImageObserver observer : new ArrayList<ImageObserver>(mObservers)) {
			observer.onImageListChanged();
		}
	}

	private void notifySelectedSizeChanged() {
		int selectedSize = getSelectedSize();
		// The total is the size of the currently visible list, while the selected count covers all
		// entries.
		int totalSize = getImageList().size();
		for (ImageObserver observer : new ArrayList<ImageObserver>(mObservers)) {
			observer.onSelectedSizeChanged(selectedSize, totalSize);
		}
	}

	public int getCurrentType() {
		return mType;
	}

	/**
	 * Switching type always returns to the group view of the new type, and starts geocoding the
	 * first time address type is shown.
	 */
	public void setType(int type) {
		mType = type;
		Util.setMainShowTypeValue(mContext, type);
		mCurrentFlag = null;
		loadAddressOnce();
		notifyImageListChanged();
	}

	public boolean isAtTimeModel() {
		return mType == 0;
	}

	/**
	 * Address type counts as an album type too: both show groups first and entries once a group is
	 * chosen.
	 */
	public boolean isAtAlbumModel() {
		return mType == 1 || mType == 2;
	}

	public boolean isAtAddressModel() {
		return mType == 2;
	}

	public boolean isAtCollectModel() {
		return mType == 3;
	}

	public boolean isAtAlbumChildModel() {
		return isAtAlbumModel() && mCurrentFlag != null;
	}

	public void setCurrentFlag(Object flag) {
		mCurrentFlag = flag;
		notifyImageListChanged();
	}

	private Object getFlag(ParentEntity pe) {
		// Bucket ids are boxed so that equals compares values in getImageList and in the group
		// map.
		return isAtAddressModel() ? pe.getAddress() : Integer.valueOf(pe.getBucketId());
	}

	public ArrayList<ParentEntity> getImageList() {
		ArrayList<ParentEntity> list = new ArrayList<ParentEntity>();
		// An entry is kept if the type is time, if the type is collection and it is collected, or
		// if it matches the chosen group; in album or address type with no group chosen the list
		// is empty. Example: album type with flag 5 keeps the entries of bucket 5.
		for (ParentEntity pe : mAllData) {
			if (isAtTimeModel() || (isAtCollectModel() && pe.isCollected())
					|| (mCurrentFlag != null && mCurrentFlag.equals(getFlag(pe)))) {
				list.add(pe);
			}
		}
		return list;
	}

	public ArrayList<GroupEntity> getGroupList() {
		// LinkedHashMap keeps groups in first-seen order; since mAllData is newest first, groups
		// are ordered by their newest entry, and each group's first entry, used as its cover, is
		// its newest.
		LinkedHashMap<Object, GroupEntity> groups = new LinkedHashMap<Object, GroupEntity>();
		for (ParentEntity pe : mAllData) {
			Object flag = getFlag(pe);
			GroupEntity group = groups.get(flag);
			if (group == null) {
				group = new GroupEntity(flag);
				groups.put(flag, group);
			}
			group.list.add(pe);
		}
		return new ArrayList<GroupEntity>(groups.values());
	}

	public ArrayList<ParentEntity> getAllData() {
		return mAllData;
	}

	public void reloadData() {
		for (ImageObserver observer : new ArrayList<ImageObserver>(mObservers)) {
			observer.onLoadStart();
		}
		new AsyncTask<Void, Void, ArrayList<ParentEntity>>() {
			@Override
			protected ArrayList<ParentEntity> doInBackground(Void... params) {
				ArrayList<ParentEntity> list = ImageModel.queryAll(mContext);
				Set<String> collection = Util.getCollection(mContext);
				for (ParentEntity pe : list) {
					// Collected state comes from the stored set of file paths.
					pe.setCollected(collection.contains(pe.getData()));
				}
				return list;
			}

			@Override
			protected void onPostExecute(ArrayList<ParentEntity> list) {
				// Freshly loaded entities carry no address, so cached addresses are applied again
				// before observers are notified.
				mAllData = list;
				applyAddresses();
				hasLoaded = true;
				loadAddressOnce();
				notifyImageListChanged();
			}
			// 串行执行，后一次加载的结果总是最后到达
		}.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	}

	private static String getLocationKey(ParentEntity pe) {
		// The key is the exact text of both doubles, for example "31.2,121.5", so only identical
		// coordinates share an address.
		return pe.getLatitude() + "," + pe.getLongitude();
	}

	private void applyAddresses() {
		for (ParentEntity pe : mAllData) {
			String address = mAddressCache.get(getLocationKey(pe));
			if (address != null) {
				pe.setAddress(address);
			}
		}
	}

	// 第一次显示地点类型时查询地点
	private void loadAddressOnce() {
		if (isAtAddressModel() && !mAddressLoaded) {
			reloadAddress();
		}
	}

	public void reloadAddress() {
		mAddressLoaded = true;
		// The background loop works on a copy, so changes to mAllData on the UI thread cannot
		// disturb it.
		final ArrayList<ParentEntity> list = new ArrayList<ParentEntity>(mAllData);
		final HashMap<String, String> found = new HashMap<String, String>();
		// Uses the thread pool rather than the serial executor, so geocoding does not hold up
		// media reloads queued after it.
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				Geocoder geocoder = new Geocoder(mContext);
				try {
					for (ParentEntity pe : list) {
						String key = getLocationKey(pe);
						// Coordinates 0,0 are taken as no location; a key already looked up, even
						// one with no result, is not asked again.
						if ((pe.getLatitude() == 0 && pe.getLongitude() == 0) || found.containsKey(key)) {
							continue;
						}
						List<Address> addresses = geocoder.getFromLocation(pe.getLatitude(),
								pe.getLongitude(), 1);
						// A null locality is stored too, which marks the key as done without
						// caching it.
						found.put(key, addresses == null || addresses.isEmpty() ? null
								: addresses.get(0).getLocality());
					}
					return true;
				} catch (IOException e) {
					// An I/O error stops the loop; results found before it are still merged and a
					// toast is shown.
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean success) {
				for (String key : found.keySet()) {
					if (found.get(key) != null) {
						mAddressCache.put(key, found.get(key));
					}
				}
				applyAddresses();
				if (!success) {
					MyToast.showToast(mContext, R.string.get_location_failed);
				}
				notifyImageListChanged();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void startSelectedModel(ParentEntity pe) {
		pe.setSelected(true);
		notifySelectedSizeChanged();
	}

	public void stopSelectedModel() {
		// Clears selection on every entry, including ones outside the visible list.
		for (ParentEntity pe : mAllData) {
			pe.setSelected(false);
		}
		notifySelectedSizeChanged();
	}

	public void setAllSelected(boolean selected) {
		// Only the visible entries change, so selections made under another filter are kept.
		for (ParentEntity pe : getImageList()) {
			pe.setSelected(selected);
		}
		notifySelectedSizeChanged();
	}

	public void toggleSelected(ParentEntity pe) {
		pe.setSelected(!pe.isSelected());
		notifySelectedSizeChanged();
	}

	public ArrayList<ParentEntity> getSelectedImages() {
		ArrayList<ParentEntity> list = new ArrayList<ParentEntity>();
		for (ParentEntity pe : mAllData) {
			if (pe.isSelected()) {
				list.add(pe);
			}
		}
		return list;
	}

	public int getSelectedSize() {
		// Rebuilds the selected list on each call, a full scan of mAllData.
		return getSelectedImages().size();
	}

	public ArrayList<Uri> getSelectedImageUris() {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (ParentEntity pe : getSelectedImages()) {
			uris.add(Uri.fromFile(new File(pe.getData())));
		}
		return uris;
	}

	/** 没有选中任何图片时提示并返回true */
	public boolean checkSelectedPicture(Context context) {
		if (getSelectedSize() == 0) {
			MyToast.showToast(context, R.string.selected_picture);
			return true;
		}
		return false;
	}

	private ArrayList<FileOperation> getSelectedOperation(int type) {
		ArrayList<FileOperation> list = new ArrayList<FileOperation>();
		// One operation per selected entry, in mAllData order, so newest first.
		for (ParentEntity pe : getSelectedImages()) {
			list.add(new FileOperation(type, pe));
		}
		return list;
	}

	public ArrayList<FileOperation> getSelectedImageDeleteOperation() {
		return getSelectedOperation(FileOperation.TYPE_DELETE);
	}

	public ArrayList<FileOperation> getSelectedImageCollectionOperation(Context context,
			boolean isCollected) {
		ArrayList<FileOperation> list = getSelectedOperation(FileOperation.TYPE_COLLECTION);
		for (FileOperation operation : list) {
			// True adds the paths to the collection, false removes them.
			operation.isCollected = isCollected;
		}
		return list;
	}

	public ArrayList<FileOperation> getSelectedImageCopyOperation(String folderPath,
			boolean delete, int bucketId) {
		ArrayList<FileOperation> list = getSelectedOperation(FileOperation.TYPE_COPY);
		for (FileOperation operation : list) {
			operation.folderPath = folderPath;
			// True makes this a move: the original is deleted after copying.
			operation.delete = delete;
			operation.bucketId = bucketId;
		}
		return list;
	}

	/** 按已完成的操作更新数据 */
	public void handleFileOperationResult(OperationResult result) {
		// Only operations that succeeded are in the result. Copies are appended, originals of
		// moves and deleted entries are removed, and the list is sorted again because appended
		// copies sit at the end.
		for (FileOperation operation : result.operations) {
			if (operation.type == FileOperation.TYPE_COLLECTION) {
				// FileModel has already written the stored set; this only updates the entity flag.
				operation.entity.setCollected(operation.isCollected);
				continue;
			}
			if (operation.type == FileOperation.TYPE_COPY) {
				mAllData.add(operation.copy);
			}
			if (operation.type == FileOperation.TYPE_DELETE || operation.delete) {
				mAllData.remove(operation.entity);
			}
		}
		ImageModel.sort(mAllData);
		notifyImageListChanged();
	}

	public void removeCollection(List<ParentEntity> list) {
		for (ParentEntity pe : list) {
			// Only the in-memory flags change here; the stored set is written by FileModel's
			// collection operations.
			pe.setCollected(false);
		}
		notifyImageListChanged();
	}
}
