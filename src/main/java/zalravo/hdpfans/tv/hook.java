package zalravo.hdpfans.tv;

public class hook {

	private static hook Instance = null;

	public static hook get()
	{
		if(Instance==null)
			Instance = new hook();
		return Instance;
	}

	// signs a proxy link: t = the corrected time in seconds, key = md5 of the link and t
	public String getkey(String link)
	{
		long t = tool.currentTimeMillis()/1000;
		return String.format("t=%d&key=%s", t, tool.md5(link+t));
	}
}
