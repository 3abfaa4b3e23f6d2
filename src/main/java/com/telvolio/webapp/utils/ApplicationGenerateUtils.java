/*
 * Computes a hex SHA-1 fingerprint string of the app's signing certificate from its PackageInfo.
 */
package com.telvolio.webapp.utils;

import android.content.pm.PackageInfo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 应用签名摘要
 */
public class ApplicationGenerateUtils {

    /**
     * 签名证书的SHA1(十六进制大写),取不到时返回""
     */
    public static String getSignatureDigest(PackageInfo info) {
        if (info == null || info.signatures == null || info.signatures.length == 0) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            // Only the first certificate is hashed, so an app signed with several yields the
            // digest of the first.
            byte[] bytes = digest.digest(info.signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xFF passes the byte as a value from 0 to 255, so -1 prints as FF; two
                // digits per byte give 40 characters for SHA-1's 20 bytes.
                sb.append(String.format("%02X", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
}
