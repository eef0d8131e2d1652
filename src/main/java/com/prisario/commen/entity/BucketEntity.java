/*
 * Collects the entries of one folder. The first entry accepted sets the folder from its file's
 * parent; later entries are accepted only when their bucket id equals bucketId. bucketId is set
 * separately through setBucketId, and getCover returns the first entry added.
 */
package com.prisario.commen.entity;

import java.io.File;
import java.util.ArrayList;

/**
 * One folder on the move screen: its entries, cover (the first entry) and count.
 */
public class BucketEntity {

	private int bucketId;
	private File file;
	private ArrayList<ParentEntity> list = new ArrayList<ParentEntity>();

	/** 属于这个文件夹时加入并返回true；空的Bucket接受任何条目并取它的文件夹 */
	public boolean add(ParentEntity pe) {
		if (list.isEmpty()) {
			// The folder comes from the data path: a path ending in DCIM/Camera/a.jpg gives its
			// DCIM/Camera directory.
			file = new File(pe.getData()).getParentFile();
		} else if (pe.getBucketId() != bucketId) {
			return false;
		}
		list.add(pe);
		return true;
	}

	public int getBucketId() {
		return bucketId;
	}

	public void setBucketId(int bucketId) {
		this.bucketId = bucketId;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public int getCount() {
		return list.size();
	}

	public ParentEntity getCover() {
		// Returns null when the bucket is empty, so callers must check before using the cover.
		return list.isEmpty() ? null : list.get(0);
	}
}
