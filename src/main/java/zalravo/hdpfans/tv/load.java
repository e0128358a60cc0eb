/*
 * Resolves a native library name to a local .so path, downloading and unpacking it into the app's
 * private "libs" directory when the file is missing or its recorded version differs. getSoPath
 * gives each of the three known names a version number, an archive type and a URL, then hands an
 * entity to loadPath. loadPath compares that version with the one stored through share. On a
 * mismatch it calls downloadFromNet, which makes up to three attempts, and it records the new
 * version only once the file exists. Each attempt streams the body into a temp archive and unpacks
 * it with upGzFile, upZipFile or unZipFiles, chosen by the extension.
 */
package zalravo.hdpfans.tv;

import android.content.Context;
import android.os.Bundle;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class load {
	
	/**
	 * Each name serves both as the file name inside the libs directory and as the share key that
	 * holds its installed version.
	 */
	public static String SO_HDP = "libhdp.so";
	public static String SO_CDE = "libcde.so";
	public static String SO_ForceTV = "libforcetv.so";
	
	/**
	 * Synchronized on the load class, so only one getSoPath call at a time runs the version check
	 * and download. A name that matches none of the three constants gets a bundle holding only its
	 * name.
	 */
	public static synchronized String getSoPath(String soName)
	{ 
		Bundle addInfo = new Bundle();
		addInfo.putString("name", soName);
		if (soName.equals(SO_CDE))
		{
			// loadPath compares this ver with the stored one, so raising it forces a fresh
			// download on the next call even when the file already exists.
			addInfo.putInt("ver",5);
			addInfo.putString("ext", "gz");
			addInfo.putString("url", "http://g3.letv.cn/vod/v1/MTk4LzUxLzUyL2xldHYtaXR2Mi8wL3N0YXRpY2ZpbGUvdXBncmFkZS8yMDE2MDEyOC85YmQ4NDdmMWE1NTdiYjQzNjZjZDdmOWQyNTRiYjM3NC5neg==?b=123456&platid=5&splatid=500");
		}
		else if (soName.equals(SO_HDP))
		{
			addInfo.putInt("ver",6);
			addInfo.putString("ext", "zip");
			addInfo.putString("url", "http://cdn.example/plugin/hdpso/1/libhdp.zip");
		}
		else if (soName.equals(SO_ForceTV))
		{
			addInfo.putInt("ver",1);
			addInfo.putString("ext", "zip");
			addInfo.putString("url", "http://cdn.example/plugin/myso/1/forcetv.zip");
		}
		return loadPath(new entity(addInfo));
		
	}

	/**
	 * Returns the absolute .so path, or null when a needed download fails or the file is still
	 * absent afterwards.
	 */
	public static String loadPath(entity Libs)
	{
		// getDir creates the private directory if needed, and the isDirectory check adds a mkdirs
		// fallback.
		File mPath = main.ctx.getDir("libs", Context.MODE_PRIVATE);
		if (!mPath.isDirectory())
			mPath.mkdirs();
		File LibsFile = new File(mPath, Libs.name);
		boolean Ok = true;
		// share.getInt yields 0 for an unseen name, so a first call with ver 6 always differs and
		// downloads. A later call with 6 already stored skips the network.
		if (!LibsFile.exists() || Libs.ver != share.getInt(Libs.name))
			Ok=downloadFromNet(main.ctx, Libs, mPath);
		try
		{
			String string = LibsFile.getAbsolutePath();
			// Ok is false only after a failed download, and then null is returned even when an
			// older copy of the file is still on disk.
			if (Ok && LibsFile.exists())
			{
				// The version is saved only at this point, so a failed download is retried on the
				// next call.
				share.putInt(Libs.name, Libs.ver);
				if (string.endsWith(".so"))
					return string;
			}//if (Ok && LibsFile.exists())
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
		return null;
	}


	// 从网络下载
	private static boolean downloadFromNet(Context ctx, entity Libs, File libsDir)
	{
		boolean res=false;
		// Archives are staged in a temp subdirectory next to the libraries before they are
		// unpacked.
		File pathfile = new File(libsDir,"temp");
		if (!pathfile.exists())
			pathfile.mkdir();
		File libs =new File(libsDir,Libs.name);
		// Makes up to three attempts and stops at the first one that reports success. res keeps
		// the result of the last attempt.
		for (int I = 0;I<3;I++)
		{
			if (res=downloadFileFromNet(pathfile,libs,Libs))
				break;
		}
		return res;
	}



	/**
	 * Performs one download attempt. For gz, zip or dir types the body goes to temp/<name>.zip and
	 * is then unpacked into file; any other type is written straight into file. Every error is
	 * swallowed and gives false.
	 */
	private static boolean downloadFileFromNet(File tempfile,File file,entity Libs)
	{
		boolean success = false;
		File newFile = null;
		InputStream is=null;
		OutputStream os= null;
		URL url = null;
		HttpURLConnection connection=null;
		try
		{
			int read;
			url = new URL(Libs.url);
			connection =(HttpURLConnection)url.openConnection();
			// The connect timeout is 3 s and each read may wait 30 s. Either expiry throws and
			// ends this attempt.
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(30000);
			connection.setRequestProperty( "User-Agent", tool.uAgent);
			connection.connect();
			byte[] buffer = new byte[2048];
			if (Libs.ext.equals("gz") || Libs.ext.equals("zip")|| Libs.ext.equals("dir"))
			{
				// Example: name libhdp.so gives temp/libhdp.so.zip, whatever the archive type.
				newFile = new File(String.format("%s/%s.zip", tempfile.getAbsolutePath(),Libs.name));
				os = new FileOutputStream(newFile);
			}
			else
			{
				os = new FileOutputStream(file);
				success = true;
			}
			is = connection.getInputStream();
			while ((read = is.read(buffer)) != -1)
				os.write(buffer, 0,read);
			// The temp archive is deleted only when unpacking succeeds. Otherwise it stays and is
			// overwritten by the next attempt.
			if (newFile!=null)
				if (newFile.exists())
			{
				if (Libs.ext.equals("dir"))
				{
					if (success=unZipFiles(newFile,file))
						newFile.delete();
				}
				else if (Libs.ext.equals("gz"))
				{
					if (success=upGzFile(newFile,file))
						newFile.delete();
				}
				else if (Libs.ext.equals("zip"))
				{
					if (success=upZipFile(newFile,file))
						newFile.delete();
				}
			}//if (newFile!=null)

		}
		catch (Throwable t)
		{t.getMessage();
		}

		// Cleanup sits after the catch, so it runs on both the success path and the failure path.
		try
		{
			if (is!=null)
				is.close();
			if (os!=null)
				os.close();
		}//try
		catch (Throwable t2){}

		if (connection!=null)
			connection.disconnect();

		return success;
	}

	
	// 解压Gz文件
	private static boolean upGzFile(File gzFile, File pFile) 
	{
		// Decompresses the whole gzip stream into pFile, replacing its contents. Any exception
		// prints a trace and makes the result false.
		boolean ret = true; 
		FileOutputStream out = null;
		FileInputStream in = null;
		GZIPInputStream gzipin = null;
		try
		{
			out = new FileOutputStream(pFile);
			in = new FileInputStream(gzFile);
			gzipin = new GZIPInputStream(in);
			int realLength;
			byte[] buffer = new byte[4096];
			while ((realLength = gzipin.read(buffer)) != -1)
				out.write(buffer, 0, realLength);
		}//try
		catch (Throwable t)
		{
			t.printStackTrace();
			ret = false; 
		}
		try
		{
			// Closing the GZIPInputStream also closes the wrapped file stream, so in is closed on
			// its own only when the wrapper was never built.
			if (gzipin!=null)
				gzipin.close();
			else if (in!=null)
				in.close();
			if (out!=null)
				out.close();
		}
		catch (Throwable t) {} 
		return ret; 
	} 

	
	/**
	 * Writes the first entry of the archive to pFile and returns true at once. Later entries are
	 * ignored, and an archive with no entries returns false.
	 */
	private static boolean upZipFile(File zipPath, File pFile){
		boolean ret = false; 
		ZipFile zipfile = null; 
		InputStream input = null; 
		BufferedOutputStream Output = null;
		try
		{
			zipfile = new ZipFile(zipPath);
			for (Enumeration<?> entries = zipfile.entries(); entries.hasMoreElements();)
			{
				ZipEntry entry = (ZipEntry) entries.nextElement();
				input = zipfile.getInputStream(entry);
				// The old library is deleted and recreated empty before writing, so the target
				// starts with no old bytes.
				if(pFile.exists()){
					pFile.delete();
				}
				pFile.createNewFile();
				Output = new BufferedOutputStream(new FileOutputStream(pFile));
				int realLength;
				byte[] buffer = new byte[4096];
				while ((realLength = input.read(buffer)) > 0)
					Output.write(buffer, 0, realLength);
				// Returning here still runs finally, which closes the entry stream, the output and
				// the archive.
				return true; 
			}//for
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ret = false; 
		}
		finally
		{
			try
			{
				if (input!=null)
					input.close();
				if (Output!=null)
					Output.close();
				if (zipfile!=null)
					zipfile.close();
			}
			catch (Throwable t) {} 
		}
		return ret; 
	}

	
	/**
	 * 解压缩
	 */
	private static boolean unZipFiles(File zipPath, File descPath)
	{
		// For the dir type, the target is treated as a directory and each archive entry is written
		// beneath it.
		if (!descPath.exists())
	
			descPath.mkdirs();
		// A trailing slash is forced so that entry names can be appended directly.
		String desc=descPath.getAbsolutePath();
			if (!desc.endsWith("/")) 
		desc += "/"; 
		ZipEntry entry = null;
		String entryName = null; 
		String descFileName = null; 
		int ch; 
		InputStream in = null;
		BufferedOutputStream out = null;
		ZipFile zf = null;
		try
		{
			zf = new ZipFile(zipPath);
			for (Enumeration<?> entries = zf.entries(); entries.hasMoreElements();)
			{
				entry = 
						(ZipEntry) entries.nextElement();
					entryName = entry.getName(); 
				in = zf.getInputStream(entry);
				// Each * in the path becomes /, which creates subfolders. Example: desc /d/ and
				// entry a*b.so give /d/a/b.so, and /d/a is created first.
				descFileName=(desc + entryName).replaceAll("\\*", "/"); 
				File f = new File(descFileName.substring(0, descFileName.lastIndexOf("/")));
				if (!f.exists()) 
					f.mkdirs();
				File f1 = new File(descFileName);
				// Entries whose path already exists as a directory are skipped. All others are
				// copied one byte at a time.
				if (!f1.isDirectory()) 
				{
					out = new BufferedOutputStream(new FileOutputStream(descFileName));
					while ((ch = in.read()) != -1)
						out.write(ch);
					in.close();
					out.close();
				}
			}//for
		}
		catch (Throwable t) {} 
		try
		{
			if (zf!=null)
				zf.close();
		}
		catch (Throwable t) {} 

		return true; 
	}
}
