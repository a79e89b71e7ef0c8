/*
 * Load-tests one HTTP URL. It starts count threads, and each thread sends a single GET. Successes
 * and failures are counted under the HttpLoadTest.class lock. The main thread then joins every
 * thread and prints the elapsed time and the two totals.
 */
package com.tellevik.net;

import com.tellevik.net.http.HttpException;
import com.tellevik.net.http.HttpRequester;

import java.util.ArrayList;
import java.util.List;

/**
 * HTTP压力测试程序 java
 * 
 */
public class HttpLoadTest {

	/** 计数器 */
	static int successCount = 0;
	/**
	 * Like successCount, this is only changed inside synchronized blocks on HttpLoadTest.class.
	 */
	static int failedCount = 0;

	/**
	 * Defaults; the first argument replaces url and the second replaces count.
	 */
	static int count = 2000;
	static String url = "http://localhost:10090/tps_itf/servlet/MyServlet";

	public static void main(String[] args) {

		if (args.length >= 1) {
			url = args[0];
		}

		if (args.length >= 2) {
			// A non-numeric second argument throws NumberFormatException before any thread starts.
			count = Integer.valueOf(args[1]);
		}

		long begin = System.currentTimeMillis();
		List threads = new ArrayList();
		// Every thread is started before any join, so the requests run concurrently.
		for (int i = 0; i < count; i++) {
			Runnable run = new Runnable() {
				public void run() {
					HttpRequester requester = new HttpRequester();
					try {
						requester.sendGet(url);
						System.out.println("ok");
						synchronized (HttpLoadTest.class) {
							successCount++;
						}
					} catch (HttpException e) {
						e.printStackTrace();
						synchronized (HttpLoadTest.class) {
							failedCount++;
						}
					}
				}
			};
			Thread thread = new Thread(run);
			thread.start();

			threads.add(thread);
		}

		System.out.println("创建完成");
		// Threads are joined in creation order; if a join is interrupted, the message is printed
		// and the loop moves on.
		for (int i = 0; i < count; i++) {
			Thread thread = (Thread) threads.get(i);
			try {
				thread.join();
			} catch (InterruptedException e) {
				System.out.println(e.getMessage());
			}
		}

		System.out.println("执行完成");

		long end = System.currentTimeMillis();
		// Example: diff 3725000 ms gives hour 1, min 2 (125000/60000) and sec 5 (5000/1000);
		// leftover milliseconds are dropped.
		double diff = end - begin;
		int hour = (int) Math.floor(diff / 3600000);
		int min = (int) Math.floor((diff - hour * 3600000) / 60000);
		int sec = (int) Math.floor((diff - hour * 3600000 - min * 60000) / 1000);

		System.out.println(new StringBuffer("共耗时：").append(hour).append("小时")
				.append(min).append("分").append(sec).append("秒").toString());

		System.out.println(new StringBuffer("成功：").append(successCount).append(
				",失败：").append(failedCount).toString());
	}
}
