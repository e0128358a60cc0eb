package zalravo.hdpfans.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FixHelperTest {

	Application app;
	FixHelper fix = FixHelper.getInstance();

	@Before
	public void start() {
		app = RuntimeEnvironment.getApplication();
		main.init(app);
	}

	// sets the player's version and manifest meta-data, as its package manager reports them
	void player(String versionName, int versionCode, String channel) {
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.versionName = versionName;
		info.versionCode = versionCode;
		Bundle meta = new Bundle();
		if (channel != null)
			meta.putString("BaiduMobAd_CHANNEL", channel);
		info.applicationInfo.metaData = meta;
	}

	@Test
	public void metaDataValueOrDefault() {
		player("2.0.5", 60, "hdp_box");
		assertEquals("hdp_box", FixHelper.getMetaDataValue("BaiduMobAd_CHANNEL", app));
		assertNull(FixHelper.getMetaDataValue("missing", app));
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
	public void installAndUninstallStartTheirIntents() {
		fix.doInstall(app);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("/update.apk"));
		fix.uninstallApk(app);
		Intent uninstall = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:hdpfans.com", uninstall.getDataString());
	}
}
