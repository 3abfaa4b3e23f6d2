/*
 * serialize writes the object with ObjectOutputStream and encodes the resulting bytes as letters;
 * deserialize decodes the letters and reads one object back. A class that cannot be found while
 * reading is rethrown as an IOException, so callers handle a single exception type.
 */
package com.telvolio.webapp.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 对象序列化为字符串(每字节两个 a-p 字母),便于存入SharedPreferences
 */
public class ObjectSerializer {

    public static String serialize(Serializable obj) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(obj);
        // Closing flushes the object stream before toByteArray, so every written byte is included.
        out.close();
        return encodeBytes(bytes.toByteArray());
    }

    public static Object deserialize(String str) throws IOException {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(decodeBytes(str)));
        try {
            return in.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException("反序列化失败: " + e.getMessage(), e);
        } finally {
            in.close();
        }
    }

    private static String encodeBytes(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each half-byte from 0 to 15 maps to a letter from a to p: 0x3C gives 'a'+3 = d and
            // then 'a'+12 = m, so "dm". The & 0xF after the shift drops the copied sign bits of
            // negative bytes.
            sb.append((char) ('a' + ((b >> 4) & 0xF)));
            sb.append((char) ('a' + (b & 0xF)));
        }
        return sb.toString();
    }

    private static byte[] decodeBytes(String str) {
        // Characters are read in pairs, high half first; with an odd length the last character is
        // ignored, because length/2 rounds down.
        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = str.charAt(i * 2) - 'a';
            int low = str.charAt(i * 2 + 1) - 'a';
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }
}
