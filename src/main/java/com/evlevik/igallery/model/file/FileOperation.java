/*
 * Describes one queued change to one media entry for FileModel.
 */
package com.evlevik.igallery.model.file;

import com.prisario.commen.entity.ParentEntity;

/**
 * One operation on one entry, run by FileModel.
 */
public class FileOperation {

	public static final int TYPE_DELETE = 0;
	public static final int TYPE_COPY = 1;
	public static final int TYPE_COLLECTION = 2;

	public final int type;
	public final ParentEntity entity;

	/** 复制：目标文件夹，delete为true时是移动 */
	public String folderPath;
	public boolean delete;
	/**
	 * Bucket id given to the new entry after a successful copy.
	 */
	public int bucketId;
	/** 复制成功后的新条目 */
	public ParentEntity copy;

	/** 收藏：true添加，false移除 */
	public boolean isCollected;

	public FileOperation(int type, ParentEntity entity) {
		this.type = type;
		this.entity = entity;
	}
}
