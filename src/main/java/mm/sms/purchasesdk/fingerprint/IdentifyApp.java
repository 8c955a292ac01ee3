package mm.sms.purchasesdk.fingerprint;

/**
 * IdentifyApp类，用于连接Jni库
 */
public class IdentifyApp {

	private static String CURRENT_LOAD_LIB = "";

	static {
		try {
			// Loads libc123.so once, when this class is first initialized, so it runs before every
			// native method below. Identify's first call to init or getLastError is what triggers
			// it.
			System.loadLibrary("c123");
		} catch (Exception e) {

		}
	}

	/**
	 * 初始化IdentifyApp类
	 * 
	 * @param obj
	 *            上下文
	 * @param abi
	 *            ABI
	 * @param mode
	 *            工作模式
	 */
	public static native boolean init(Object obj, String abi, int mode);

	/**
	 * 获取IdentifyApp类初始化后的状态
	 * 
	 * @return IdentifyApp类初始化后的状态
	 */
	public static native int getLastError();

	/**
	 * 生成TransactionID方法
	 * 
	 * @return 生成的TransactionID
	 */
	public static native String generateTransactionID(String md5Key,
			String md5Str, String param2, String param3, String param4,
			String param5, String paramOther);

	/**
	 * papaya解密方法
	 * 
	 * @return 解密后的内容
	 */
	public static native String decryptPapaya(String encKey);

	/**
	 * 保存短信内容
	 */
	public static native String saveSMS(String aContent, String aNum,
			String key, String payID, String txnSeq);

	/**
	 * 获取短信订购内容
	 */
	public static native String SMSOrderContent(String key,
			String paramKey, String param2, String param3, String param4,
			String param5, String param6, String param7, String param8,
			String param9);

	/**
	 * MD5方法
	 * 
	 * @param param1
	 *            原始数据
	 * @return MD5结果
	 */
	public static native String md5(byte[] param1);
}
