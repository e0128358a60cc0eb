package com.letv.pp.service;

import java.net.URLEncoder;

import zalravo.hdpfans.tv.load;
import zalravo.hdpfans.tv.tool;

public class CdeService
{
	private static int port = 6990;
	private static boolean isInit = false;
	private static CdeService Instance = null;
	private static String host = "http://127.0.0.1:";

	public CdeService()
	{
		try
		{
			String s = load.getSoPath(load.SO_CDE);
			if(s!=null)
			{
				System.load(s);
				// find the first free local port
				while(tool.checkProt(port))
				{
					port++;
				}
				if(start(port)>-1)
				{
					isInit = true;
				}
			}
		}catch(Exception e){}
	}

	public static CdeService get()
	{
		if(Instance==null)
		{
			Instance = new CdeService();
		}
		return Instance;
	}

	// the engine's local address that plays a letv CDN link
	public String get_baseUrl(String link)
	{
		if(!isInit)return "";
		try
		{
			return String.format("%s%d/play?url=%s", host, port, URLEncoder.encode(link, "UTF-8"));
		}catch(Exception e){return "";}
	}

	// the engine's local address of a live stream; splatid -1 when the link has none
	public String get_locaUrl(String stream_id, int splatid, String timeshift)
	{
		if(!isInit)return "";
		return String.format("%s%d/play/live?stream_id=%s%s%s", host, port, stream_id, splatid==-1?"":"&splatid="+splatid, timeshift);
	}

	private native int start(int listenPort);
}
