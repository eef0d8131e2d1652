/*
 * Collects what a FileModel batch did: an overall success flag and the operations that succeeded.
 */
package com.evlevik.igallery.model.file;

import java.util.ArrayList;

public class OperationResult {

	/** 全部操作都成功时为true */
	public boolean isSuccessed = true;
	/** 成功的操作 */
	public ArrayList<FileOperation> operations = new ArrayList<FileOperation>();
}
