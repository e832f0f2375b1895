package com.lanveto.utilities.java.securitytools;

/**
 * Declaration order is the match order for fromBytes. An empty marker matches any input, so
 * entries with empty values must stay after the specific ones. fromFilename takes the longest
 * extension that the name contains.
 */
public enum EncryptionAlgorithm {
	
	/**
	 * The three marker bytes are ASCII, so they survive the UTF-8 String conversions in
	 * XimaSecurity as the first three characters.
	 */
	AES_256(new byte[]{(byte)'v', (byte)'2', (byte)' '}, ".v2.encrypted"),
	BASIC(new byte[]{(byte)'v', (byte)'1', (byte)' '}, ".v1.encrypted"),
	RECORDING_LIBRARY_BASIC(new byte[]{(byte)'v', (byte)'0', (byte)' '}, ".encrypted"),
	LEGACY(new byte[]{}, "legacy.encrypted"),
	/**
	 * Empty extension, so toEncryptedFilename returns the name unchanged.
	 */
	NOT_ENCRYPTED(new byte[]{}, "");

	private final byte[] bytes;
	private final String fileExtension;

	private EncryptionAlgorithm(byte[] bytes, String fileExtension) {
		this.bytes = bytes;
		this.fileExtension = fileExtension;
	}

	public byte[] getBytes() {
		return bytes;
	}
	
	public String getFileExtension() {
		return fileExtension;
	}
	
	/**
	 * Converts a filename to the extension used by that EncryptionAlgorithm. Such as myfile.txt to myfile.v2.encrypted.txt
	 */
	public String toEncryptedFilename(String filename) {
	
		if(filename == null) {
			return null;
		}
	
		// The last dot is used, so "a.b.txt" becomes "a.b.v2.encrypted.txt". A name with no dot
		// becomes "myfile.v2.encrypted".
		int lastIndexOf = filename.lastIndexOf(".");
		
		if(lastIndexOf == -1) {
			return filename + getFileExtension();
		}
	
		String extension = filename.substring(lastIndexOf);
		return filename.substring(0, lastIndexOf) + getFileExtension() + extension;
	}

	/***
	 * Converts any expected encrypted filename back to its decrypted form. 
	 */
	public static String toDecryptedFilename(String filename) {

		if(filename == null) {
			return null;
		}

		// The longer extensions go first. Stripping ".encrypted" first would turn
		// "x.v2.encrypted.txt" into "x.v2.txt" instead of "x.txt".
		return filename
			    		.replace(AES_256.getFileExtension(), "")
			    		.replace(BASIC.getFileExtension(), "")
			    		.replace(RECORDING_LIBRARY_BASIC.getFileExtension(), "");
	}
	
	/**
	 * Used to get the EncryptionAlgorithm for when the data is in a file. Uses the file extension.
	 */
	public static EncryptionAlgorithm fromFilename(String filename) {
		
		EncryptionAlgorithm found = NOT_ENCRYPTED;
		if(filename != null) {
			
			// ".encrypted" is also part of the longer legacy extension, so the longest match wins.
			for (EncryptionAlgorithm encryptionAlgorithm : EncryptionAlgorithm.values()) {
				if(filename.contains(encryptionAlgorithm.getFileExtension()) && encryptionAlgorithm.getFileExtension().length() > found.getFileExtension().length()) {
					found = encryptionAlgorithm;
				}
			}
			
		}
		
		return found;
	}

	/**
	 * Used to get the EncryptionAlgorithm for when the data is held in memory. Uses the marker bytes at the start of the data.
	 */
	public static EncryptionAlgorithm fromBytes(byte[] bytes) {
		
		if(bytes != null) {
			
			for (EncryptionAlgorithm encryptionAlgorithm : EncryptionAlgorithm.values()) {
				if(byteArrayStartsWith(bytes, encryptionAlgorithm.bytes)) {
					return encryptionAlgorithm;
				}
			}
			
		}
		
		return NOT_ENCRYPTED;
	}
	
	/**
	 * An empty pre always matches. The length check stops indexing past the end of short input.
	 */
	private static boolean byteArrayStartsWith(byte[] bytes, byte[] pre) {

		if (pre.length > bytes.length) {
			return false;
		}

		for (int i = 0; i < pre.length; i++) {
			if (bytes[i] != pre[i]) {
				return false;
			}
		}

		return true;
	}

}
