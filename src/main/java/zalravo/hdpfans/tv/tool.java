/*
 * Static helpers shared by the other classes: a query-string parser that fills the shared Request
 * map, a clock offset, a local port probe, a playable-URL test, file writing, MD5 and Base64
 * encoding, and two HTTP helpers. Request is a single static map that setRequest clears and
 * refills, so callers must read it right after parsing and before the next setRequest call. uAgent
 * is the User-Agent sent by the library downloads in load and by the one-argument httpGet.
 */
package zalravo.hdpfans.tv;

import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;

public class tool {

	public static Map<String, String> Request = new HashMap<String, String>();
	public static String pkName=null;
	public static String uAgent="HDPfans/1.0 (by: sample)";
	/**
	 * Offset added by currentTimeMillis. At 0 it leaves the system clock unchanged.
	 */
	public static long stime = 0L;

	/**
	 * Parses key=value pairs into Request and returns null on every path. Text after # is dropped,
	 * and when a ? is present only the part after the first ? is parsed. Pairs split at the first
	 * =, so a=b=c gives key a and value b=c. Keys and values are trimmed, and pairs without = are
	 * skipped.
	 */
	public static String setRequest(String str)
	{
		Request.clear();
		if (str.contains("#"))
			str=str.split("#", 2)[0];
		if (str.contains("?"))
		{
			String[] parts=str.split("\\?", 2);
			if (parts[1].contains("&"))
			{
				String[] re = parts[1].split("&");
				for (int i = 0; i < re.length; i++)
				{
					if (re[i].indexOf("=")>-1) {
						String[] reName = re[i].split("=", 2);
						Request.put(reName[0].trim(), reName[1].trim());
					}
				}
				return null;
			}
			else
			if (parts[1].indexOf("=")>-1)
			{
				String[] reName = parts[1].split("=", 2);
				Request.put(reName[0].trim(), reName[1].trim());
			}
			return null;
		}
		else if (str.contains("&"))
		{
			String[] re = str.split("&");
			for (int i = 0; i < re.length; i++)
			{
				if (re[i].indexOf("=")>-1)
				{
					String[] reName = re[i].split("=", 2);
					Request.put(reName[0].trim(), reName[1].trim());
				}
			}
		}
		else if (str.indexOf("=")>-1)
		{
			String[] reName =str.split("=", 2);
			Request.put(reName[0].trim(), reName[1].trim());
		}
		return null;
	}

	public static long currentTimeMillis()
	{
		return stime+System.currentTimeMillis();
	}

	public static boolean checkProt(int port)
	{
		boolean	ret=false;
		try
		{
			Socket socket = new Socket("127.0.0.1", port);
			ret=true;
			socket.close();
		}
		catch (Throwable t){}
		return ret;
	}

	public static boolean is_play(String strUrl)
	{
		return strUrl.startsWith("/")||
				strUrl.startsWith("mms:")||
				strUrl.startsWith("file:")||
				strUrl.startsWith("rtsp:")||
				strUrl.startsWith("rtmp:")||
				strUrl.startsWith("http://localhost")||
				strUrl.startsWith("http://127.0.0.")||
				strUrl.startsWith("http://192.168.")||
				strUrl.startsWith("http://10.0.");
	}

	public static boolean sf(String filePath, String Str) 
	{
		return sf(new File(filePath),Str);
	}
	
	/**
	 * Replaces the file with the string's bytes in the platform default charset. Returns false if
	 * opening or writing throws, and true only when the final close also succeeds.
	 */
	public static boolean sf(File filePath, String Str) 
	{
		boolean ret=false;
		FileOutputStream fos =null;
		if (filePath.exists())
		{
			filePath.delete();
		}
		try
		{
			fos = new FileOutputStream(filePath);
			fos.write(Str.getBytes());
		}
		catch (Throwable t2)
		{
			try
			{
				if (fos != null)
				{
					fos.close();
				}
			}
			catch (Throwable t4){}
			return false;
		}		
		try
		{
			if (fos != null)
			{
				fos.close();
			}
			ret=true;
		}
		catch (Throwable t3){}
		return ret;
	}

	/**
	 * Returns the 32-character lowercase hex MD5 of the text's default-charset bytes, or an empty
	 * string if hashing fails. Each digest byte gives two hex digits, high nibble first, so byte
	 * 0xA3 gives a3.
	 */
	public static String md5(String text)
	{
		String result="";
		try
		{
			char [] strDigest ={
					'0', '1', '2', '3', '4', '5', '6', '7', '8', '9','a', 'b', 'c', 'd', 'e', 'f' };
			byte[]btInput = text.getBytes();
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(btInput);
			byte[]md = messageDigest.digest();
			int len = md.length;
			char str[] = new char[len * 2];
			int k = 0;
			for (int i = 0; i < len; i++)
			{
				byte byte0 = md[i];
				// The byte is sign-extended before the shift, and the & 0xf mask drops those extra
				// bits so the index stays within 0..15.
				str[k++] = strDigest[byte0 >>> 4 & 0xf];
				str[k++] = strDigest[byte0 & 0xf];
			}
			return new String(str);
		}
		catch (Throwable t){}
		return result;
	}

	public static String base64_encode(String str)
	{
		// NO_WRAP keeps the encoded text on one line with no line breaks.
		return Base64.encodeToString(str.getBytes(), Base64.NO_WRAP);
	}
	
	public static String base64_decode(String str)
	{
		return new String(Base64.decode(str, Base64.DEFAULT));
	}

	/**
	 * True only for HTTP status 200 within 3 s connect and read timeouts. Errors give false, and
	 * finally always disconnects.
	 */
	public static boolean connection(String strurl)
	{
		boolean ret=false;
		HttpURLConnection connection = null;
		try
		{
			URL url = new URL(strurl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setReadTimeout(3000);
			connection.setConnectTimeout(3000);
			connection.connect();
			int responseCode = connection.getResponseCode();
			if (200 == responseCode)
				ret=true;
		}
		catch (Throwable t) {} finally
		{
			if (connection != null)
			{
				connection.disconnect();
			}
		}
		return ret;
	}

	public static String httpGet(String url)
	{
		return httpGet(url,new  BasicHeader("User-Agent", uAgent));
	}

	/**
	 * Returns the body as text for status 200, or null for any other status or on error.
	 */
	public static String httpGet(String url,Header... header)
	{
		String strResult =null;
		int statusCode =0;
		GZIPInputStream gis = null;
		ByteArrayBuffer bt = new ByteArrayBuffer(4096);
		boolean isGzip = false;
		String charset="UTF-8";
		DefaultHttpClient httpClient = null;
		try
		{
			HttpGet httpGet = new HttpGet(url);
			// setHeaders replaces all headers with the given ones, and then Accept-Encoding and
			// Connection are set over any values the caller passed.
			httpGet.setHeaders(header);
			httpGet.setHeader("Accept-Encoding", "gzip, deflate");
			httpGet.setHeader("Connection", "close");
			httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpGet);
			if ((statusCode = httpResponse.getStatusLine().getStatusCode()) == 200)
			{
				HttpEntity Entity = httpResponse.getEntity();
				Header[] Encoding = httpResponse.getHeaders("Content-Encoding");
				for (Header header2 : Encoding)
				{
					// Only an exact gzip Content-Encoding triggers manual decompression. Otherwise
					// EntityUtils decodes the body, using UTF-8 when the response names no
					// charset.
					if ("gzip".equals(header2.getValue()))
					{
						isGzip = true;
						break;
					}
				}
				if (!isGzip)
				{
					strResult = EntityUtils.toString(Entity, charset);
					// Returning here still runs finally, which shuts down the client's connection
					// manager.
					return strResult;
				}
				gis = new GZIPInputStream(Entity.getContent());
				byte[] tmp = new byte[4096];
				int len;
				while ((len = gis.read(tmp)) != -1)
				{
					bt.append(tmp, 0, len);
				}
				strResult = new String(bt.toByteArray(),charset);
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			strResult =null;
		} finally
		{
			try
			{
				if (gis != null)
					gis.close();
				if (httpClient != null)
					httpClient.getConnectionManager().shutdown();
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}
		return strResult;
	}

}
