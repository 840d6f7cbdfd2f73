/*
 * Decrypts Base64 AES text with a key read from configuration on every call.
 */
package com.fenrovex.encrypt;

import com.fenrovex.common.ConfigUtil;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 解密：密文为 Base64，密钥为配置 encryptKey（16/24/32 字节），不随程序发布
 */
public class EncryptUtil {

	public static String decrypt(String encrypted) throws Exception {
		String key = ConfigUtil.getValue("encryptKey");
		// A missing key fails early with a clear message instead of deep inside the cipher.
		if (key == null) {
			throw new IllegalStateException("encryptKey 未配置");
		}
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// The key's UTF-8 bytes are used as they are, so the string must encode to 16, 24 or 32
		// bytes or init throws.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
		return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
	}
}
