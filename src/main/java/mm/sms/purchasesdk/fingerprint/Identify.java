/*
 * Prepares the native identification library for the purchase code. The constructor and init run
 * the same three steps in order: read the working mode from a config file on external storage,
 * pick the APK's native-library ABI that matches the device CPU, then pass the context, ABI and
 * mode to IdentifyApp.init. After that, the result of IdentifyApp.getLastError is stored in
 * status. The static mode must be set by loadConfigMode before IdentifyApp.init reads it, and any
 * exception during setup is printed and swallowed, leaving status unchanged.
 */
package mm.sms.purchasesdk.fingerprint;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Identify类，用于处理IAP相关逻辑
 */
public class Identify {

	// 开关标志，默认启用
	public static Boolean enabled = true;

	// 类初始化时返回的状态信息
	private static int status = 0;

	// 工作模式，取值0、1、2，默认1
	static int mode = 1;

	/**
	 * Identify构造方法
	 * 
	 * @param mContext
	 *            上下文
	 */
	public Identify(Context mContext) {
		try {
			// 读取IAPConfig文件获取工作模式
			Identify.loadConfigMode();

			// 获取APK中与当前CPU匹配的ABI
			String abi = Identify.findMatchingAbi(mContext);

			// 初始化IdentifyApp类
			IdentifyApp.init(mContext, abi, Identify.mode);

			// IdentifyApp类初始化后的状态
			Identify.status = IdentifyApp.getLastError();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Identify类的初始化方法
	 * 
	 * @param mContext
	 *            上下文
	 **/
	public static void init(Context mContext) {
		try {
			// 读取IAPConfig文件获取工作模式
			Identify.loadConfigMode();

			// 获取APK中与当前CPU匹配的ABI
			String abi = Identify.findMatchingAbi(mContext);

			// 初始化IdentifyApp类
			IdentifyApp.init(mContext, abi, Identify.mode);

			// IdentifyApp类初始化后的状态
			Identify.status = IdentifyApp.getLastError();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取IAPConfig文件获取工作模式
	 */
	public static void loadConfigMode() {

		// IAPConfig文件路径
		String filePath = Environment.getExternalStorageDirectory()
				+ "/InAppBillingLibrary/IAPConfig";
		File configFile = new File(filePath);

		// 文件存在
		if (configFile.exists()) {
			FileInputStream fis = null;
			String data = "";

			try {
				fis = new FileInputStream(configFile);

				if (fis != null) {
					InputStreamReader isr = new InputStreamReader(fis);
					BufferedReader br = new BufferedReader(isr);

					String str;
					while ((str = br.readLine()) != null) {
						data = data + str;
					}

					fis.close();
				}
			} catch (FileNotFoundException e) {
				// A file that cannot be opened or read resets the mode to 1 instead of keeping the
				// previous value.
				Identify.mode = 1;
				return;
			} catch (IOException e) {
				Identify.mode = 1;
				return;
			}

			// Lines are joined without separators, so a file holding "2" gives mode 2. Non-numeric
			// content throws NumberFormatException, which reaches the caller's catch and skips
			// native initialisation.
			int code = Integer.parseInt(data);
			switch (code) {
			case 0:
				Identify.mode = 0;
				break;
			case 1:
				Identify.mode = 1;
				break;
			case 2:
				Identify.mode = 2;
				break;
			// Any other number, such as 5, falls back to mode 1.
			default:
				Identify.mode = 1;
			}
		} else {
			Identify.mode = 1;
		}
	}

	/**
	 * 获取APK中与当前CPU匹配的ABI
	 * 
	 * @param mContext
	 *            上下文
	 * @return ABI类型，没有匹配时返回null
	 * @throws IOException
	 */
	private static String findMatchingAbi(Context mContext) throws IOException {

		// Both values are null if the reflective lookup fails.
		String abi = Identify.getSystemProperties("ro.product.cpu.abi",
				null);
		String abi2 = Identify.getSystemProperties("ro.product.cpu.abi2",
				null);

		// Without a primary ABI the method returns null, even when abi2 is known.
		if (abi == null) {
			return null;
		}

		String apkSource = mContext.getPackageCodePath();
		ZipFile zipFile = new ZipFile(apkSource);
		Enumeration<? extends ZipEntry> entries = zipFile.entries();
		boolean isAbi2Exist = false;
		// A primary match returns at once, while a secondary match only sets a flag, so the
		// primary ABI wins whatever the entry order. The trailing slash keeps "armeabi" from
		// matching "lib/armeabi-v7a/".
		while (entries.hasMoreElements()) {
			ZipEntry e = entries.nextElement();
			if (e.getName().startsWith("lib/" + abi + "/")) {
				zipFile.close();
				return abi;
			} else if (e.getName().startsWith("lib/" + abi2 + "/")) {
				isAbi2Exist = true;
			}
		}
		zipFile.close();
		return isAbi2Exist ? abi2 : null;

	}

	/**
	 * 通过反射读取系统属性
	 * 
	 * @param key
	 *            属性名
	 * @param defaultValue
	 *            默认值
	 * @return 属性值，出错时返回null
	 */
	private static String getSystemProperties(String key, String defaultValue) {
		Method getMethod;
		try {
			// SystemProperties is looked up by reflection, and any failure to find it returns
			// null.
			getMethod = Class.forName("android.os.SystemProperties")
					.getMethod("get", String.class, String.class);
		} catch (SecurityException e) {
			e.printStackTrace();
			return null;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			return null;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return null;
		}

		String value;
		try {
			// The target method is static, so the receiver is null. A failed call yields null
			// rather than defaultValue.
			value = (String) getMethod.invoke(null, key, defaultValue);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			value = null;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			value = null;
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			value = null;
		}
		return value;
	}

}
