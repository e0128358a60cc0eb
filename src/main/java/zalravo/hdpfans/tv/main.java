package zalravo.hdpfans.tv;

import android.content.Context;

public class main {

	public static Context ctx = null;
	public static String PN = null;
	public static boolean isBesideForce = false;

	// the player calls this once, with its own context, after loading the plug-in
	public static void init(Context context)
	{
		ctx = context;
		PN = context.getPackageName();
	}
}
