package com.priretor.client.file;

/**
 * The file server's reply to an upload: {"url": "<path>"}.
 */
public class ResponseMessage {

	private String url;

	public String getUrl() {
		return url;
	}
}
