/*
 * Holds a seq and a message string, fixed by the constructor and then only read.
 */
package com.priretor.client.impl.finger;

public class FingerPhoto {
	private String seq;
	
	private String message;

	public FingerPhoto(String seq, String message) {
		this.seq = seq;
		this.message = message;
	}

	public String getSeq() {
		return seq;
	}

	public String getMessage() {
		return message;
	}
	
	
	
	
}
