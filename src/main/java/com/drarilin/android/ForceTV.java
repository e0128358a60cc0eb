/*
 * Drives a native streaming engine that serves local HTTP on 127.0.0.1. get() builds one shared
 * instance, and its construction loads the library and runs init, which probes ports upward from
 * 5906 with tool.checkProt and then starts the engine. getUrl sends a switch_chan command to the
 * engine's cmd.xml endpoint and returns a local file URL only when the engine answers. When the
 * static isOpen flag is false, iniLoad, init, getUrl, stopPlay and close do nothing or return an
 * empty result.
 */
package com.drarilin.android;

import android.text.TextUtils;

import java.net.URI;

import zalravo.hdpfans.tv.load;
import zalravo.hdpfans.tv.tool;

public class ForceTV
{
	private static int port = 5906;
	private static String url = null;
	private static boolean isInit = false;
	private static ForceTV Instance = null;
	private static String host = "http://127.0.0.1:";
	static boolean isOpen = true;
	private boolean isSo = false;
	public ForceTV()
	{
		iniLoad();
	}
	
	public void iniLoad()
	{
		try
		{
			if(!isOpen)return;
			if(!isSo)
			{
				isSo = true;
				String s = load.getSoPath(load.SO_ForceTV);
				if(s!=null)
				{
					System.load(s);
					init();
				}
			}
		}catch(Exception e){}
	}
	
	public static ForceTV get()
	{
		if(Instance==null)
		{
			Instance = new ForceTV();
		}
		return Instance;
	}
	
	public void init()
	{
		if(!isOpen)return;
		if(!isInit)
		{
			// find the first free local port
			while(tool.checkProt(port))
			{
				port++;
			}
			// The buffer is 1024*1024*20 = 20,971,520 bytes. isInit turns true only when the
			// native start returns 0 or more; otherwise a later init call probes again from the
			// current port.
			if(start(port,1024*1024*20)>-1)
			{
				isInit = true;
			}
		}
	}
	
	public static void stopPlay()
	{
		if(!isOpen)return;
		if(url!=null)
		{
			if(isInit)
			{
				url = null;
				tool.connection(host+port+"/cmd.xml?cmd=stop_all_chan");
			}
		}
	}
	
	public static void close()
	{
		if(!isOpen)return;
		if(isInit)
		{
			isInit = false;
			stop();
		}
	}
	
	public String getUrl(String Link)
	{
		if(!isOpen)return "";
		iniLoad();
		String reLink = "";
		String tempID = "";
		String type = "ts";
		if (Link.startsWith("p2p://")) 
		{
		    URI strURI = URI.create(Link);
		    int tmpPort = strURI.getPort();
		    String Query = strURI.getQuery();
		    String ServerIp = strURI.getHost();
		    if(tmpPort!=-1)
		    {
		    	ServerIp = ServerIp+":"+tmpPort;
		    }
		    if(TextUtils.isEmpty(Query))Query="";
		    else Query = "&"+Query;
		    if(strURI.getPath().length()>0)tempID = strURI.getPath().substring(1);
		    if(tempID.contains("&"))
		    {
		    	// Only the first & splits, so a path like abc&k=v gives the id abc. The remainder
		    	// becomes the query only when the URI carried none, because an empty Query has
		    	// length 0.
		    	String[] reID = tempID.split("&",2);
				tempID = reID[0];
				if(Query.length()<2)Query="&"+reID[1];
		    }
		    if(tempID.contains("."))
		    {
		    	String[] tmpID = tempID.split("\\.");
		    	tempID = tmpID[0];
		    	if(tmpID.length>1)type = tmpID[1];
		    }
		    reLink = String.format("%s%d/cmd.xml?cmd=switch_chan%s%s%s", host,port,"&id="+tempID,"&server="+ServerIp,Query);
		}
		else
		{
			// Other links are treated as a query string. Its id parameter, read through
			// tool.Request, names the output file, and the whole link is appended to the switch
			// command.
			tool.setRequest(Link);
			tempID = tool.Request.get("id");
			if(tempID.contains("."))
		    {
		    	String[] tmpID = tempID.split("\\.");
		    	tempID = tmpID[0];
		    	if(tmpID.length>1)type = tmpID[1];
		    }
			reLink = String.format("%s%d/cmd.xml?cmd=switch_chan&%s",host,port,Link);
		}
		if(TextUtils.isEmpty(reLink)||TextUtils.isEmpty(tempID))
		{
			return "";
		}
		// The file name is the id plus the type, which stays ts unless the id carried an
		// extension. stopPlay sends its stop command only while url is non-null.
		url = String.format("%s%d/%s.%s",host,port,tempID,type);
		if(isInit)
		{
			String response = tool.httpGet(reLink);
			if(!TextUtils.isEmpty(response))return url;
			else return "";
		}
		else return "";
	}
	
	private native int start(int listenPort,int bufferSize);
	private static native int stop();
}
