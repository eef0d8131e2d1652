package com.prisario.commen.entity;

import java.util.ArrayList;

/**
 * One album or place: flag is the bucket id (Integer) in the album type and the address (String)
 * in the address type; list holds its entries, newest first.
 */
public class GroupEntity {

	public Object flag;
	public ArrayList<ParentEntity> list = new ArrayList<ParentEntity>();

	public GroupEntity(Object flag) {
		this.flag = flag;
	}
}
