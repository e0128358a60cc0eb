/*
 * Creates one shared instance on the first get() call. Its constructor loads the native library
 * whose path load.getSoPath returns, and the native start method is usable only after that load.
 */
package com.brivelia.so.parser;

import java.io.File;

import zalravo.hdpfans.tv.load;
import zalravo.hdpfans.tv.main;
import zalravo.hdpfans.tv.tool;

public class Vst 
{
	private static Vst Instance = null;
	public static String pkName = "com.elinkway.tvlive2";
	private boolean isSo = false;
	public Vst()
	{
		try
		{
			if(!isSo)
			{
				isSo = true;
				String s = load.getSoPath(load.SO_HDP);
				if(s!=null)
				{
					System.load(s);
					if(tool.pkName!=null)
					{
						File df = new File("/data/data/"+main.PN+"/files");
						if(!df.exists())df.mkdirs();
						// Runs only when the library path is non-null and tool.pkName is set: it
						// creates the files directory if needed, then writes tool.pkName into its
						// tmpname file.
						tool.sf(df.getAbsolutePath()+"/tmpname", tool.pkName);
					}
				}
			}
		}catch(Exception e){e.printStackTrace();}
	}
	public static Vst get()
	{
		if(Instance==null)
			Instance = new Vst();
		
		return Instance;
	}
	
	public native int start(String s);
}
