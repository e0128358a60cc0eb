/*
 * Stand-in for the player's ChannelTypeDao (the player is a host program and is not rebuilt
 * here): keeps the inserted channel types in memory instead of the player's database.
 */
package com.orm.database.dao;

import android.content.Context;

import com.orm.database.bean.ChannelType;

import java.util.ArrayList;
import java.util.List;

public class ChannelTypeDao {

	public static final List<ChannelType> stored = new ArrayList<>();

	public ChannelTypeDao(Context ctx) {
	}

	public boolean insert(ChannelType type) {
		return stored.add(type);
	}
}
