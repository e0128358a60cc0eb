/*
 * Rewrites a play link into a playable URL according to its prefix. The first matching prefix
 * selects CdeService, ForceTV or an appended proxy key, and any other link is returned unchanged.
 */
package zalravo.hdpfans.tv;

import android.text.TextUtils;

import com.drarilin.android.ForceTV;
import com.letv.pp.service.CdeService;

public class parse {
	
	public static String getUrl(String Link)
	{
		// p2p links go to ForceTV only while main.isBesideForce is false; otherwise they are
		// returned unchanged.
		if (Link.startsWith("letv://"))
			Link=get_Letv_Live(Link);
		else if (Link.startsWith("p2p://")&&!main.isBesideForce)
			Link=ForceTV.get().getUrl(Link);
		else if (Link.startsWith("http://g3.letv.c"))
			Link=CdeService.get().get_baseUrl(Link);
		else if (Link.startsWith("http://proxy.example/letv/"))
			Link=get_proxy(Link);
		
		return Link;
	}
	
	private static String get_proxy(String link)
	{
		// Example: link L becomes L?K, where K is hook.get().getkey(L).
		return String.format("%s?%s", link,hook.get().getkey(link));
	}

	private static String get_Letv_Live(String strUrl)
	{
		int splatid=-1;
		String timeshift="";
		
		// The scheme prefix is replaced with stream_id= so that tool.setRequest parses the id as a
		// key. For example, the scheme followed by abc&splatid=5 yields stream_id abc and splatid
		// 5.
		tool.setRequest(strUrl.replace("letv://", "stream_id="));
		String getspid = tool.Request.get("splatid");
		String tmshift = tool.Request.get("timeshift");
		String stream_id = tool.Request.get("stream_id");
		// splatid stays -1 when absent. A non-numeric value throws NumberFormatException out of
		// getUrl.
		if (!TextUtils.isEmpty(getspid))
			splatid = Integer.valueOf(getspid);
		if (!TextUtils.isEmpty(tmshift))
			timeshift = "&timeshift="+tmshift;
		
		return CdeService.get().get_locaUrl(stream_id, splatid, timeshift);
	}
	
}
