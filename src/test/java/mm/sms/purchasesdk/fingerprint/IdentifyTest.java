/*
 * Robolectric tests that build a throwaway APK zip with one native library folder, write a mode
 * digit to a config file on external storage, and check what Identify and IdentifyApp report. The
 * helpers prepare the config and a context whose code path is that zip. Identify.mode is static
 * and shared between calls, so the order of steps in each test matters.
 */
package mm.sms.purchasesdk.fingerprint;

import static org.junit.Assert.assertEquals;

import android.content.ContextWrapper;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class IdentifyTest {

	private static File writeConfig(String text) throws IOException {
		File config = new File(Environment.getExternalStorageDirectory(),
				"InAppBillingLibrary/IAPConfig");
		// Files.write fails when the parent folder is missing, so it is created first.
		config.getParentFile().mkdirs();
		Files.write(config.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return config;
	}

	private static ContextWrapper appWith(String abi) throws IOException {
		File apk = File.createTempFile("app", ".apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("classes.dex"));
			// Entries carry no data; only the ABI folder name under lib/ changes between calls.
			zip.putNextEntry(new ZipEntry("lib/" + abi + "/libgame.so"));
		}
		return new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public String getPackageCodePath() {
				return apk.getPath();
			}
		};
	}

	@Test
	public void startPicksTheApkAbiAndKeepsTheMode() throws IOException {
		ShadowSystemProperties.override("ro.product.cpu.abi", "arm64-v8a");
		// With arm64-v8a and armeabi-v7a as device ABIs, the mips and x86 apps below expect error
		// 1, and the two matching ones expect 0.
		ShadowSystemProperties.override("ro.product.cpu.abi2", "armeabi-v7a");
		writeConfig("2");

		Identify.init(appWith("mips"));
		assertEquals(1, IdentifyApp.getLastError());

		Identify.init(appWith("arm64-v8a"));
		assertEquals(0, IdentifyApp.getLastError());
		// Mode 2 comes from the config written above.
		assertEquals(2, Identify.mode);

		new Identify(appWith("x86"));
		assertEquals(1, IdentifyApp.getLastError());

		Identify.init(appWith("armeabi-v7a"));
		assertEquals(0, IdentifyApp.getLastError());
	}

	@Test
	public void configModeFallsBackToOne() throws IOException {
		File config = writeConfig("0");
		Identify.loadConfigMode();
		assertEquals(0, Identify.mode);

		// Config "0" stays 0, while the unexpected value 7 falls back to 1.
		writeConfig("7");
		Identify.loadConfigMode();
		assertEquals(1, Identify.mode);

		// Reset to 0 so the fallback after deletion is visible rather than a leftover 1.
		Identify.mode = 0;
		config.delete();
		Identify.loadConfigMode();
		assertEquals(1, Identify.mode);
	}

	@Test
	public void md5OfAbc() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72",
				IdentifyApp.md5("abc".getBytes(StandardCharsets.US_ASCII)));
	}
}
