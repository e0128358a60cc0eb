/*
 * Holds a name, version, extension and URL read from a Bundle; missing keys leave null or 0.
 */
package zalravo.hdpfans.tv;

import android.os.Bundle;

public class entity {

	public String name;
	public int ver;
	public String ext;
	public String url;

	public entity(Bundle info)
	{
		name = info.getString("name");
		ver = info.getInt("ver");
		ext = info.getString("ext");
		url = info.getString("url");
	}
}
