/*
 * Plain holder for one entry's fields, with a getter and setter for each, plus selected and
 * collected flags kept on the same object. address starts as UNKNOW_ADDRESS until setAddress
 * replaces it. Latitude and longitude have no separate setters and change together through
 * setLocation.
 */
package com.prisario.commen.entity;

/**
 * One MediaStore entry. A plain ParentEntity is a video; ImageEntity is a picture.
 */
public class ParentEntity {

	/**
	 * Default value of address, so an entry never given a place still has a non-null address.
	 */
	public static final String UNKNOW_ADDRESS = "unknow_address";

	private int id;
	private String data;
	private String mimeType;
	private int bucketId;
	private String bucketName;
	private long dateTaken;
	private double latitude;
	private double longitude;
	private String address = UNKNOW_ADDRESS;
	private boolean selected;
	private boolean collected;

	/**
	 * The base class answers false; ImageEntity overrides it to answer true.
	 */
	public boolean isImage() {
		return false;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public int getBucketId() {
		return bucketId;
	}

	public void setBucketId(int bucketId) {
		this.bucketId = bucketId;
	}

	public String getBucketName() {
		return bucketName;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	/** 拍摄时间（毫秒） */
	public long getDateTaken() {
		return dateTaken;
	}

	public void setDateTaken(long dateTaken) {
		this.dateTaken = dateTaken;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * Both coordinates are written in one call, so one cannot be updated without the other.
	 */
	public void setLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isCollected() {
		return collected;
	}

	public void setCollected(boolean collected) {
		this.collected = collected;
	}
}
