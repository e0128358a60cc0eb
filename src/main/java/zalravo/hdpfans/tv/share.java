/*
 * Wraps the multi-process "so_main" SharedPreferences file, reached in every method through
 * main.ctx, so main.ctx must be set before any call.
 */
package zalravo.hdpfans.tv;

import android.content.Context;
import android.content.SharedPreferences;

public class share {
	
	private static SharedPreferences getShare(Context ctx)
	{
		return ctx.getSharedPreferences("so_main", Context.MODE_PRIVATE+Context.MODE_MULTI_PROCESS);
	}
	
	/**
	 * commit writes synchronously, and its success result is ignored.
	 */
	public static void putInt(String key,int value){
        SharedPreferences.Editor editor = getShare(main.ctx).edit();
        editor.putInt(key, value);
        editor.commit();
	}
	
	public static void putString(String key,String value){
        SharedPreferences.Editor editor = getShare(main.ctx).edit();
        editor.putString(key, value);
        editor.commit();
	}
	
	/**
	 * Returns 0 for a missing key, which load treats as having no installed version.
	 */
	public static int getInt(String key){
		return getShare(main.ctx).getInt(key, 0);
	}
	
	public static String getString(String key){
		return getShare(main.ctx).getString(key, null);
	}
	
	public static boolean getBoolean(String key)
	{
		return getShare(main.ctx).getBoolean(key, false);
	}
	
	public static void setBoolean(String key,Boolean is)
	{
		getShare(main.ctx).edit().putBoolean(key, is).commit();
	}

}
