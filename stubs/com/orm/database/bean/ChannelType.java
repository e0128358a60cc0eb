/*
 * Stand-in for the player's own ChannelType bean (the player is a host program and is not
 * rebuilt here): only the members that FixHelper.addTypeByReflect calls, and the values they set.
 */
package com.orm.database.bean;

public class ChannelType {

	public int id;
	public String name;

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
