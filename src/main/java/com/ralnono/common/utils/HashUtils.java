/*
 * Computes MD5 digests of byte arrays or files, renders them as lowercase hex, parses hex back to
 * bytes, and compares a fresh digest with a reference one. Failures come back as a null digest
 * rather than an exception: a missing algorithm or a read error is printed and null is returned,
 * and the check methods then report false.
 */
package com.ralnono.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
	
	/**
	 * Computes an MD5 hash value of an array of bytes.
	 *
	 * @param aBytes the array of bytes
	 * @return a MD5 hash value of the array of bytes
	 */
	public static byte[] md5(byte[] aBytes) {
		MessageDigest messageDigest = null;
		byte[] digest = null;
		try {
			if (aBytes != null) {
				messageDigest = MessageDigest.getInstance("MD5");
				messageDigest.update(aBytes, 0, aBytes.length);
				digest = messageDigest.digest();
			}
		} catch (final NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return digest;
	}
	
	public static byte[] md5File(File file) {
		MessageDigest messageDigest = null;
		byte[] digest = null;
		try {
			if (file != null) {
				// Reads the file in blocks of 102400 bytes, feeding only the nread bytes actually
				// read to the digest.
				int blocksize = 100*1024;
				messageDigest = MessageDigest.getInstance("MD5");
				FileInputStream fis = new FileInputStream(file);
				try {
				       int nread = 0;          
				       byte[] dataBytes = new byte[blocksize]; 
				       while ((nread = fis.read(dataBytes)) != -1)
				       {
				    	   messageDigest.update(dataBytes,0, nread);
				       };
				} finally {
					// Closes the stream even when a read fails; the IOException still reaches the
					// catch below, so digest stays null.
					fis.close();
				}
				digest = messageDigest.digest();
			}
		} catch (final NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return digest;
	}
	
	/**
	 * Computes an MD5 hash value of an array of bytes.
	 *
	 * @param aBytes the array of bytes
	 * @return the MD5 hash value of the array of bytes as a hex string
	 */
	public static String md5Hex(byte[] aBytes) {
		return toHex(md5(aBytes));
	}
	
	public static String md5FileHex(File file) {
		return toHex(md5File(file));
	}
	
	private static String toHex(byte[] digest) {
		if (digest!=null) {
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (Byte b : digest) {
			    // %02x pads each byte to two lowercase digits, so a 16-byte digest gives 32
			    // characters; 0x0a becomes "0a", and a negative byte such as -1 prints as "ff".
			    sb.append(String.format("%02x", b));
			}
			return sb.toString();			
		}
		return null;
	}

	public static boolean checkMd5(byte[] currentBuffer, byte[] refmd5digest) {
		if (refmd5digest!=null && currentBuffer !=null) {
			byte[] bufferdigest = md5(currentBuffer);
			return equalBytes(bufferdigest, refmd5digest);
		}
		return false;
	}
	
	public static boolean checkMd5File(File file, byte[] refmd5digest) {
		if (refmd5digest!=null && file !=null) {
			byte[] bufferdigest = md5File(file);
			return equalBytes(bufferdigest, refmd5digest);
		}
		return false;
	}
	
	private static boolean equalBytes(byte[] bufferdigest, byte[] refmd5digest) {
		boolean result=false;
		// Digests of different lengths, or a null on either side, compare as unequal.
		if (bufferdigest != null && refmd5digest != null && bufferdigest.length == refmd5digest.length){
			result = true;
			for (int i = 0; i < bufferdigest.length; i++) {
				if (bufferdigest[i] != refmd5digest[i]) {
					return false;
				}
			}
		}
		return result;
	}
	
	public static byte[] fromHex(String s) {
	    int len = s.length();
	    byte[] data = new byte[len / 2];
	    for (int i = 0; i < len; i += 2) {
	        // Each pair of characters forms one byte, the high digit shifted left four bits plus
	        // the low digit, so "3f" gives 3*16+15 = 63. The input must have an even length, since
	        // charAt(i+1) is read for every pair.
	        data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
	                                 + Character.digit(s.charAt(i+1), 16));
	    }
	    return data;
	}
	
}
