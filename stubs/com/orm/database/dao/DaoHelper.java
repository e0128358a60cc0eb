/*
 * Stand-in for the player's DaoHelper (the player is a host program and is not rebuilt here):
 * only the player's close-wifi-DIY setting, false unless the player sets it.
 */
package com.orm.database.dao;

public class DaoHelper {

	public static boolean closeWifiDiy = false;

	public boolean getCloseWifiDiy() {
		return closeWifiDiy;
	}
}
