/*
 * Groups maintenance tasks for the host app behind one eagerly created instance. The tasks are:
 * downloading and installing an update package, opening the system uninstall screen, running a
 * method from a jar in the app's files directory, and judging the installed version name, version
 * code and manifest metadata. The database work reaches the app's own classes only by name through
 * reflection, so a missing class or method ends in the catch blocks. Download progress and
 * completion go to the caller's Handler, with the UPDATE_ constants as message codes.
 */
package zalravo.hdpfans.tv;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FixHelper{
	//版本更新相关
	public static final int UPDATE_DOWNLOAD_RELEASE_BEGIN = 0x01;
	public static final int UPDATE_DOWNLOADING = 0x63;//99
	public static  final int UPDATE_DOWNLOAD_COMPLETED = 0x64;//100
	public static  final int UPDATE_DOWNLOAD_FORCE = 0x78;
	private static FixHelper instance=new FixHelper();
	private static String mSdRootPath = Environment.getExternalStorageDirectory().getPath(); 
	private Object objType=null;			//反射创建的频道类型对象
	private Class<?> lclassType=null;		//获得类Type: com.orm.database.bean.ChannelType
	private Object objDao=null;				//反射创建的频道类型dao对象
	private Class<?> lclassDao=null;		//获得类Dao:  com.orm.database.dao.ChannelTypeDao
	/**
	 * Guards addTypeByReflect within this process. The KEY_PUSH_TYPE flag, read and written
	 * through share, guards it across restarts.
	 */
	boolean isSucAdd=false;			//是否成功添加本地type 记录
	final String KEY_PUSH_TYPE= "doTypePush"; //是否已添加类型的标记
	/**
	 * Filled in by forceUpdateYunos and FixcheckValidateVersion; addTypeByReflect fills only the
	 * name. The value stays -1 until one of these calls succeeds.
	 */
	int versionCode=-1;
	String versionName="";
	private FixHelper(){}
	public static FixHelper getInstance(){
		return FixHelper.instance;
	}
	boolean isCan = true;
	public boolean isCan() {
		return this.isCan;
	}
	public void setCan(boolean isCan) {
		this.isCan = isCan;
	}
	
	 String apkUrl = "http://cdn.example/app_68.apk";
	 String apkUrl_force = "http://cdn.example/yunos/app_yunos_68.apk";
	 /**
	  * Assigned by the download thread before it writes. doInstall looks for update.apk inside it,
	  * so an install expects a download to have run first.
	  */
	 File savefolder = null;
	 public void doInstall(Context ctx){
		 try {
			 Intent intent = new Intent(Intent.ACTION_VIEW);
             // NEW_TASK is needed because ctx may not be an Activity. ACTION_VIEW with the
             // package-archive MIME type opens the system installer.
             intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
             intent.setDataAndType(Uri.fromFile(new File(savefolder, "update.apk")), "application/vnd.android.package-archive");
             ctx.startActivity(intent);
		} catch (Exception e) {e.printStackTrace(); }
	}
	public void uninstallApk(Context ctx){
		try {
			Uri packageURI = Uri.parse("package:hdpfans.com");  
			Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,packageURI);  
			uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			ctx.startActivity(uninstallIntent); 
		} catch (Exception e) {e.printStackTrace(); }
	}
	
	public void downloadReleaseApk(final Handler handler,final boolean update){
		try {
			// Network and file work run on a new thread, so the caller is not blocked. Results
			// reach the caller only as handler messages. A failure is only printed and sends no
			// completion message.
			new Thread() { 
				@Override 
				public void run() { 
					InputStream is = null;
					FileOutputStream fos = null;
					try {
						URL url = new URL(update? apkUrl_force : apkUrl);    
						HttpURLConnection conn = (HttpURLConnection)url.openConnection();   //打开连接   
						conn.connect();   
						int length = conn.getContentLength();       //获取文件大小    
						is = conn.getInputStream();       //输入流   
						 savefolder = new File(mSdRootPath+"/apks_download");
						 if(!savefolder.isDirectory())savefolder.mkdirs();
						File ApkFile = new File(savefolder,"update.apk"); 
						if(ApkFile.exists())ApkFile.delete();
						String command = "chmod 777 " + ApkFile.getAbsolutePath();
						Runtime runtime = Runtime.getRuntime(); 
						try {
							runtime.exec(command);
						} catch (IOException e) {e.printStackTrace();}
						fos = new FileOutputStream(ApkFile);       //输出流   
						
						int count = 0;       //已经下载的大小   
						byte[] buf = new byte[1024]; 
						while(true){   
							int numread = is.read(buf);   
							count += numread;   
							// Progress is a percentage of the reported content length: 512000 of
							// 1024000 bytes gives 50. It is sent as UPDATE_DOWNLOADING with the
							// value as obj, before the end check.
							int progress =(int)(((float)count/length)*100);   
							//更新进度
							handler.obtainMessage(UPDATE_DOWNLOADING, progress).sendToTarget();
							// A read of 0 or -1 sends UPDATE_DOWNLOAD_COMPLETED and ends the loop.
							// The finally block closes both streams either way.
							if(numread <= 0){    
								//下载完成通知
								handler.sendEmptyMessage(UPDATE_DOWNLOAD_COMPLETED);
								break;   
							}    
							fos.write(buf,0,numread);       
						}  
						buf=null;
					} catch (MalformedURLException e) {e.printStackTrace();} catch (IOException e) {e.printStackTrace();} finally {
						try {
							if(fos!=null)fos.close();
							if(is!=null)is.close();
						} catch (IOException e) {e.printStackTrace();}
					}
				}  
			}.start();   
		} catch (Exception e) {e.printStackTrace(); }
	}
	
	
	public void FixLetvEpg(Context ctx){
		try {
			String localpath = ctx.getFilesDir().getAbsolutePath()+"/letv.jar";
			File file = new File(localpath);
			if(file.exists()){
				// The jar is loaded with a DexClassLoader that writes optimized output to the
				// private dex directory and has the app's loader as parent. A new no-argument
				// instance then gets saveTodayData(ctx). Nothing happens when the jar file is
				// absent.
				Class<?> libProviderClazz = new DexClassLoader(localpath,ctx.getDir("dex", Context.MODE_PRIVATE).getAbsolutePath(), null, ctx.getClassLoader()).loadClass("com.hdp.letv");
				Object obj = libProviderClazz.getDeclaredConstructor().newInstance();
				Method mc_saveTodayData = libProviderClazz.getDeclaredMethod("saveTodayData",Context.class);
				mc_saveTodayData.invoke(obj, ctx);
			}
		}catch (Exception e) {	e.printStackTrace();}
	}
	
	//强制更新 yunos版本
	public boolean forceUpdateYunos(Context ctx){
		boolean isForceUpdate = false;
		try {
			String channel=getMetaDataValue("BaiduMobAd_CHANNEL", "HDP", ctx);
			versionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
			versionName=ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
			// An update is forced only when three things hold: the version name has the marker,
			// the code is 66 or 67, and the channel metadata contains hdp in any case. A missing
			// key defaults to HDP, which matches.
			if(versionName.contains("yunos") && versionCode==66 && channel.toLowerCase().contains("hdp")){
				isForceUpdate = true;
			}
			if(versionName.contains("yunos") && versionCode==67 && channel.toLowerCase().contains("hdp")){
				isForceUpdate = true;
			}
		}catch (Exception e) {	e.printStackTrace(); }
		return isForceUpdate;
	}
	
	/** 校验应用程序版本信息
	 * 
	 * Desc:(返回true:验证合法 返回false:验证非法)
	 * 如果是yunos/dev/beta/debug 版本一律合法, 否则根据条件验证
	 */
	public boolean FixcheckValidateVersion( Context ctx) {
		//默认合法
		boolean isValidate = true;
		try {
			versionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
			versionName=ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
			// A name with any of the four markers passes at once. Otherwise the check fails on a v
			// in any case, on a trimmed name longer than five characters (the length of 2.0.6), or
			// on a code above 70. So 2.0.6 with code 68 passes this step, while 2.0.10 fails on
			// length.
			if(versionName.contains("yunos") || versionName.contains("dev") || versionName.contains("beta") || versionName.contains("debug") ){
				isValidate = true;			//命名版本 合法
			}else{
				if (versionName.toLowerCase().trim().indexOf("v") != -1) {
					isValidate = false;		//含v版本非法
				}else if (versionName.trim().length() > "2.0.6".length()) {
					isValidate = false;
				}else if(versionCode>70){
					isValidate = false;
				}
				// Codes 62 and above that passed also need the app's DaoHelper, built through its
				// no-argument constructor made accessible, to return true from getCloseWifiDiy().
				// A reflection failure leaves isValidate as already set.
				if(isValidate && versionCode>61){
					 Class<?> clsHelper = ctx.getClassLoader().loadClass("com.orm.database.dao.DaoHelper");
					 Constructor<?> c0 = clsHelper.getDeclaredConstructor();
					 c0.setAccessible(true);
					 Object objHelper = c0.newInstance();
					 boolean isCLOSE = (Boolean) clsHelper.getMethod("getCloseWifiDiy", new Class[] {}).invoke(objHelper, new Object[] {});
					 if(!isCLOSE) isValidate = false;
				}
			}
		}catch (Exception e) {	e.printStackTrace(); }
		// isCan keeps the outcome even when an exception cut the checks short.
		isCan = isValidate;
		return isValidate;
	}
	

	/**
	 * Desc:通过反射添加"即时频道"类型记录(仅添加一次)
	 */
	public void addTypeByReflect(Context ctx){
		try {
			versionName=ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
			boolean s1 = versionName.contains("2.0.6");
			boolean s2 = versionName.contains("2.0.5");
			// Runs only for version names containing 2.0.6 or 2.0.5, and only while neither the
			// in-memory flag nor the persisted flag is set, so a success makes later calls skip.
			if(!isSucAdd && !share.getBoolean(KEY_PUSH_TYPE) && (s1||s2)){
				lclassType = ctx.getClassLoader().loadClass("com.orm.database.bean.ChannelType");
				objType = lclassType.getDeclaredConstructor().newInstance();
				
				lclassDao = ctx.getClassLoader().loadClass("com.orm.database.dao.ChannelTypeDao");
				Constructor<?> c0 = lclassDao.getDeclaredConstructor(Context.class);
				c0.setAccessible(true);
				objDao = c0.newInstance(ctx);
				
				//设置id
				Method mc_setId = lclassType.getDeclaredMethod("setId",int.class);
				// The new type gets the fixed id 888888 and a fixed name, then goes to the DAO's
				// insert. Both flags are set whatever insert returns.
				mc_setId.invoke(objType, 888888);
				//设置name
				Method mc_setName = lclassType.getDeclaredMethod("setName",String.class);
				mc_setName.invoke(objType, "即时频道");
				
				Method mc_insert = lclassDao.getDeclaredMethod("insert", lclassType);
				boolean issuc = (Boolean) mc_insert.invoke(objDao, objType);
				System.out.println("--成功添加type!---res:->" + issuc);
				isSucAdd = true;
				share.setBoolean(KEY_PUSH_TYPE, true);
			}
		} catch (Exception e) {
			try {
				System.err.println("--excep when--add--type!-->");
			} catch (Exception e1) {}
		}
	}
	
	/**
     * Desc:(Gets the value of the metadata key, or the default value if it does not exist)
     */
    public static String getMetaDataValue(String key, String defaultValue,Context ctx){
        // Returns the value as text, or defaultValue when the key is missing or the package lookup
        // fails.
        Object tmp = getMetaDataValue(key,ctx);
        if (tmp != null)
            defaultValue = String.valueOf(tmp);
        return defaultValue;
    }
    /**
     * Desc:(Gets the metadata value for the key, or null if it does not exist)
     */
    public static String getMetaDataValue(String key,Context ctx) {
        Object value = null;
        PackageManager packageManager = ctx.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Any metadata type is converted with toString, so an integer entry 5 comes back as
            // "5". A missing package is swallowed and yields null.
            if (applicationInfo != null && applicationInfo.metaData != null) {
                value = applicationInfo.metaData.get(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return value != null ? value.toString() : null;
    }
	
}
