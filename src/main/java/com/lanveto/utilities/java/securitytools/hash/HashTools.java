/*
 * Computes MD5 and SHA3-256 digests of byte arrays, files or streams as lowercase hex strings, and
 * checks them against an expected hex string. Path overloads check that the file exists, open a
 * stream and pass it to the stream overloads. Those feed the data through computeHash and
 * copyBytes in 10240-byte chunks. Each call gets its own MessageDigest, so calls share no state.
 */
package com.lanveto.utilities.java.securitytools.hash;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.jcajce.provider.digest.SHA3;

public class HashTools {
	public static String computeMD5(byte[] bytes) {
		MessageDigest messageDigest = getMd5MessageDigest();
		byte[] digest = messageDigest.digest(bytes);
		return bytesToHex(digest);
	}
	
	public static String computeMD5(Path path) throws IOException {
		// A null or missing path raises RuntimeException, not IOException; the stream opened below
		// is closed by computeHash.
		if (path==null || Files.notExists(path)) {
			throw new RuntimeException("Path not valid");
		}
		
		return computeMD5(Files.newInputStream(path));
	}
	
	public static String computeMD5(InputStream inputStream) throws IOException {
		if (inputStream==null) {
			throw new RuntimeException("InputStream not valid");
		}
		
		MessageDigest messageDigest = getMd5MessageDigest();
		return computeHash(messageDigest, inputStream);
	}
	
	public static String computeSha3(byte[] bytes) {
		MessageDigest messageDigest = getSha3MessageDigest();
		byte[] digest = messageDigest.digest(bytes);
		return bytesToHex(digest);
	}
	
	public static String computeSha3(Path path) throws IOException {
		if (path==null || Files.notExists(path)) {
			throw new RuntimeException("Path not valid");
		}
		
		return computeSha3(Files.newInputStream(path));
	}
	
	public static String computeSha3(InputStream inputStream) throws IOException {
		if (inputStream==null) {
			throw new RuntimeException("InputStream not valid");
		}
		
		MessageDigest messageDigest = getSha3MessageDigest();
		return computeHash(messageDigest, inputStream);
	}
	
	public static boolean md5HashMatches(String expected, Path path) throws IOException {
		String md5Hash = computeMD5(path);
		// Exact, case-sensitive comparison: an uppercase expected hash never matches, and a null
		// expected throws NullPointerException.
		return expected.equals(md5Hash);
	}
	
	public static boolean md5HashMatches(String expected, InputStream inputStream) throws IOException {
		String md5Hash = computeMD5(inputStream);
		return expected.equals(md5Hash);
	}
	
	public static boolean sha3HashMatches(String expected, Path path) throws IOException {
		String sha3Hash = computeSha3(path);
		return expected.equals(sha3Hash);
	}
	
	public static boolean sha3HashMatches(String expected, InputStream inputStream) throws IOException {
		String sha3Hash = computeSha3(inputStream);
		return expected.equals(sha3Hash);
	}
	
	public static boolean md5OrSha3HashMatches(String hash, Path path) throws IOException {
		// The file is read up to twice, with SHA3 computed only when MD5 fails; a 32-character MD5
		// string can never equal a 64-character SHA3 string.
		return md5HashMatches(hash, path) || sha3HashMatches(hash, path);
	}
	
	public static boolean sha35OrMd5HashMatches(String hash, Path path) throws IOException {
		return sha3HashMatches(hash, path) || md5HashMatches(hash, path);
	}
	
	private static MessageDigest getMd5MessageDigest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Failed to load MD5 algorithm", e);
		}
	}
	
	private static MessageDigest getSha3MessageDigest() {
		// Bouncy Castle SHA3 with 256-bit output gives 32 bytes, which become 64 hex characters.
		return new SHA3.DigestSHA3(256);
	}
	
	private static String computeHash(MessageDigest messageDigest, InputStream inputStream) throws IOException {
		// Try-with-resources closes the caller's stream even if reading fails; the digest is
		// finalized only after a complete read.
		try (InputStream ignored=inputStream) {
			copyBytes(inputStream, messageDigest);
		}
		
		byte[] digest = messageDigest.digest();
		return bytesToHex(digest);
	}
	
	private static void copyBytes(InputStream inputStream, MessageDigest messageDigest) throws IOException {
		byte[] buffer = new byte[10240];
		int bytesRead;
		// The loop ends when read returns -1 at end of stream, and also on a return of 0.
		while ((bytesRead = inputStream.read(buffer))>0) {
			messageDigest.update(buffer, 0, bytesRead);
		}
	}
	
	private static String bytesToHex(byte[] digest) {
		StringBuilder hexString = new StringBuilder();
		
		for (byte digestByte : digest) {
			// Masking with 0xff maps negative bytes to 0..255; adding 0x100 forces three hex
			// digits so substring(1) keeps two zero-padded ones, e.g. 0x0a becomes "10a", then
			// "0a".
			hexString.append(Integer.toString(( digestByte & 0xff ) + 0x100, 16).substring(1));
		}
		
		return hexString.toString();
	}
}
