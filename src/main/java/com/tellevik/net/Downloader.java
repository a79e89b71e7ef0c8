package com.tellevik.net;

import java.io.InputStream;

/**
 * 下载器接口
 * 
 */
public interface Downloader {
	
	/**
	 * 下载URL的内容
	 * 
	 * @param url
	 * @return
	 * @throws NetException
	 */
	public InputStream download(String url) throws NetException;
}
