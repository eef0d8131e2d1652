/*
 * Describes one image or video thumbnail request. toString joins every field with dashes and is
 * used as the cache key, so two requests share a cached bitmap only when all fields match. Width
 * and height default to 128.
 */
package com.evlevik.igallery.model.image;

public class ImageInfo {
	public String path;
	public int width = 128;
	public int height = 128;
	public String scheme;
	public int orientation;
	public int size;
	
	public ImageInfo(String schemeStr){
		scheme = schemeStr;
	}
	
	public String toString(){
		return scheme+"-"+path+"-"+width+"-"+height+"-"+orientation+"-"+size;
	}
	
	public static ImageInfo getVideoInfo(String path,int size){
		ImageInfo info = new ImageInfo("video");
		info.path = path;
		info.size = size;
		return info;
	}
	
	public static ImageInfo getImageInfo(String path, int orientation){
		ImageInfo info = new ImageInfo("image");
		info.path = path;
		info.orientation = orientation;
		return info;
	}
}
