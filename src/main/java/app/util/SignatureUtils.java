/*
 * Checks the app's own signing certificate. checkSignature reads the package's signatures, hashes
 * the first with SHA1 into lowercase hex, and compares that case-insensitively with
 * AppUtils.appKey.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignatureUtils {
	/**
	 * 
	 * 得到签名在给定算法下的十六进制摘要。
	 * */
	public static String getSignatureDigest(Signature sig, String algorithm) {
		if (sig == null || algorithm == null)
			return "";
		byte[] hexDigits = sig.toByteArray();
		// Returned unchanged when the algorithm is unknown; null inputs give "".
		String fingerPrint = "error!";
		try {
			MessageDigest md = MessageDigest.getInstance(algorithm);
			if (null != md) {
				byte[] byteArray = md.digest(hexDigits);
				StringBuilder md5StrBuff = new StringBuilder();

				for (byte b : byteArray) {
					// OR-ing 0x100 forces three hex digits so the substring always yields two:
					// byte 0x0A becomes "10a" and then "0a".
					md5StrBuff.append(Integer.toHexString(b & 0xFF | 0x100)
							.substring(1, 3));
				}
				fingerPrint = md5StrBuff.toString();
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return fingerPrint;
	}

	static Signature[] getPackageSignatures(Context context, String packageName) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(packageName,
							PackageManager.GET_SIGNATURES);
			return packageInfo.signatures;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return null;
	}

	public static String getSignatureHash(Context context, String packageName,
			String type) {
		String result= null;
		try {
			Signature[] signatures = getPackageSignatures(context, packageName);
			if (signatures != null) {
				// Only the first signature is hashed. Any type other than "SHA1", an empty array
				// or a missing package gives null.
				for (Signature signature : signatures) {
						if ("SHA1".equals(type)) {
							result = getSignatureDigest(signature, "SHA1");
							return result;
						} else {
							return result;
						}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static boolean checkSignature(Context context) {
		if (null == context) {
			return false;
		}
		String pkgName = context.getPackageName();
		String getSignatureHash = getSignatureHash(context, pkgName, "SHA1");
		Log.i("SignCheckUtils", "Sign:" + getSignatureHash);
		// A null hash never equals appKey, so a failed lookup counts as a mismatch.
		if (AppUtils.appKey
				.equalsIgnoreCase(getSignatureHash)) {
			return true;
		}
		return false;
	}

}
