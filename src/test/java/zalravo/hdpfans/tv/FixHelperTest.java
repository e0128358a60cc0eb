package zalravo.hdpfans.tv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.orm.database.dao.ChannelTypeDao;
import com.orm.database.dao.DaoHelper;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.DownloadServer;

@RunWith(RobolectricTestRunner.class)
public class FixHelperTest {

	Application app;
	/**
	 * getInstance gives one shared FixHelper, so isCan follows whichever FixcheckValidateVersion
	 * call ran last.
	 */
	FixHelper fix = FixHelper.getInstance();

	@BeforeClass
	public static void serve() throws Exception {
		DownloadServer.serve();
	}

	@Before
	public void start() {
		app = RuntimeEnvironment.getApplication();
		main.init(app);
	}

	// sets the player's version and manifest meta-data, as its package manager reports them
	void player(String versionName, int versionCode, String channel) {
		// The shadow package manager hands back this same PackageInfo, so these edits show in the
		// code under test without a reinstall.
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.versionName = versionName;
		info.versionCode = versionCode;
		Bundle meta = new Bundle();
		// With a null channel the meta bundle stays empty, so the channel key is absent
		// altogether.
		if (channel != null)
			meta.putString("BaiduMobAd_CHANNEL", channel);
		info.applicationInfo.metaData = meta;
	}

	@Test
	public void metaDataValueOrDefault() {
		player("2.0.5", 60, "hdp_box");
		assertEquals("hdp_box", FixHelper.getMetaDataValue("BaiduMobAd_CHANNEL", app));
		assertNull(FixHelper.getMetaDataValue("missing", app));
		// The three-argument form returns the given default when the key is missing.
		assertEquals("HDP", FixHelper.getMetaDataValue("missing", "HDP", app));
	}

	@Test
	public void forceUpdateOnlyForYunosBuilds66And67OfTheHdpChannel() {
		player("2.0.5-yunos", 66, null);
		assertTrue(fix.forceUpdateYunos(app));
		player("2.0.5-yunos", 67, "HDP_tv");
		assertTrue(fix.forceUpdateYunos(app));
		player("2.0.5-yunos", 65, null);
		assertFalse(fix.forceUpdateYunos(app));
		player("2.0.5-yunos", 66, "other");
		assertFalse(fix.forceUpdateYunos(app));
		player("2.0.5", 66, null);
		assertFalse(fix.forceUpdateYunos(app));
	}

	@Test
	public void validateVersionUpTo61() {
		player("2.0.5", 60, null);
		assertTrue(fix.FixcheckValidateVersion(app));
		assertTrue(fix.isCan());
		player("2.0.5-beta", 90, null);
		assertTrue(fix.FixcheckValidateVersion(app));
		player("V2.0.5", 60, null);
		assertFalse(fix.FixcheckValidateVersion(app));
		assertFalse(fix.isCan());
		player("2.0.5.1", 60, null);
		assertFalse(fix.FixcheckValidateVersion(app));
		player("2.0.5", 71, null);
		assertFalse(fix.FixcheckValidateVersion(app));
	}

	@Test
	public void validateVersionOver61AsksThePlayersSetting() {
		player("2.0.6", 65, null);
		assertFalse(fix.FixcheckValidateVersion(app));
		assertFalse(fix.isCan());
		DaoHelper.closeWifiDiy = true;
		try {
			assertTrue(fix.FixcheckValidateVersion(app));
			assertTrue(fix.isCan());
		} finally {
			DaoHelper.closeWifiDiy = false;
		}
	}

	@Test
	public void addTypeOnceOnVersion206() {
		// stored is static and outlives each test, so it is emptied first.
		ChannelTypeDao.stored.clear();
		player("2.0.4", 60, null);
		fix.addTypeByReflect(app);
		assertTrue(ChannelTypeDao.stored.isEmpty());
		assertFalse(share.getBoolean("doTypePush"));
		// On 2.0.4 nothing is inserted and doTypePush stays false; on 2.0.6, two calls leave one
		// type with id 888888, and doTypePush becomes true.
		player("2.0.6", 60, null);
		fix.addTypeByReflect(app);
		fix.addTypeByReflect(app);
		assertEquals(1, ChannelTypeDao.stored.size());
		assertEquals(888888, ChannelTypeDao.stored.get(0).id);
		assertEquals("即时频道", ChannelTypeDao.stored.get(0).name);
		assertTrue(share.getBoolean("doTypePush"));
	}

	@Test
	public void letvEpgRefreshesOnlyWithTheJar() throws Exception {
		File today = new File(app.getFilesDir(), "letv_today");
		fix.FixLetvEpg(app);
		assertFalse(today.exists());
		new File(app.getFilesDir(), "letv.jar").createNewFile();
		fix.FixLetvEpg(app);
		assertEquals(LocalDate.now().toString(), new String(Files.readAllBytes(today.toPath())));
	}

	@Test
	public void installAndUninstallStartTheirIntents() {
		fix.doInstall(app);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Install opens update.apk with the package-archive MIME type, and uninstall targets
		// package hdpfans.com.
		assertTrue(install.getData().getPath().endsWith("/update.apk"));
		fix.uninstallApk(app);
		Intent uninstall = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:hdpfans.com", uninstall.getDataString());
	}

	// downloads the update as the player does, and returns what the handler got, as "what:obj"
	List<String> download(boolean force) throws Exception {
		List<String> got = new ArrayList<>();
		// Messages land on the main looper, which Robolectric only runs when idle is called.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(msg.what + ":" + msg.obj);
			}
		};
		fix.downloadReleaseApk(handler, force);
		String completed = FixHelper.UPDATE_DOWNLOAD_COMPLETED + ":null";
		// Polls up to 200 times at 25 ms, about five seconds, idling the looper each round until
		// the completed message arrives; on timeout it returns what arrived.
		for (int i = 0; i < 200 && !got.contains(completed); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return got;
	}

	@Test
	public void downloadReleaseApkReportsProgressThenInstallsIt() throws Exception {
		List<String> got = download(false);
		// The first message is UPDATE_DOWNLOADING with 100, and UPDATE_DOWNLOAD_COMPLETED with a
		// null obj comes last.
		assertEquals(FixHelper.UPDATE_DOWNLOADING + ":100", got.get(0));
		assertEquals(FixHelper.UPDATE_DOWNLOAD_COMPLETED + ":null", got.get(got.size() - 1));
		File apk = new File(fix.savefolder, "update.apk");
		// Without force, the served app_68.apk lands as update.apk in savefolder; with force, the
		// yunos build replaces it at the same path.
		assertArrayEquals(Files.readAllBytes(new File(DownloadServer.ROOT, "app_68.apk").toPath()), Files.readAllBytes(apk.toPath()));
		fix.doInstall(app);
		assertEquals(apk.getAbsolutePath(), shadowOf(app).getNextStartedActivity().getData().getPath());
		download(true);
		assertArrayEquals(Files.readAllBytes(new File(DownloadServer.ROOT, "yunos/app_yunos_68.apk").toPath()), Files.readAllBytes(apk.toPath()));
	}
}
