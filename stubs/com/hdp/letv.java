/*
 * Stand-in for the class of the player's letv.jar (the player is a host program and is not
 * rebuilt here): saveTodayData records today's date in the context's files dir, as the
 * day whose programme data was refreshed.
 */
package com.hdp;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.LocalDate;

public class letv {

	public void saveTodayData(Context ctx) throws IOException {
		try (FileOutputStream out = new FileOutputStream(new File(ctx.getFilesDir(), "letv_today"))) {
			out.write(LocalDate.now().toString().getBytes());
		}
	}
}
