/*
 * Turns a request into a TaskEntity, wraps it in a TaskRunnable and queues it on the shared
 * TaskThreadPool. There a worker later performs it and reports to the OnResultListener. Every
 * public execute passes needCallback true, so each new request goes to the head of the queue and
 * runs before older waiting ones. It also percent-encodes curly braces for GET URLs.
 */
package com.altavel.adsdk.net;

import com.altavel.adsdk.net.TaskEntity.OnResultListener;
import com.altavel.adsdk.utils.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.entity.StringEntity;

public class HttpUtil {

	private static int counter;

	/**
	 * 默认以GET方式执行
	 * 
	 * @param url
	 * @param type
	 * @param parser
	 * @param listener
	 */
	public static void execute(String url, int type, ParseInfo parser,
			final OnResultListener listener) {
		submitTask(url, null, type, parser, listener, TaskEntity.mode_GET,
				true, null);
	}

	public static void execute(String url, StringEntity entity, int type,
			ParseInfo parser, final OnResultListener listener) {
		submitTask(url, entity, type, parser, listener, TaskEntity.mode_POST,
				true, null);
	}

	private static void submitTask(String url, StringEntity entity, int type,
			ParseInfo parser, final OnResultListener listener, int mode,
			boolean needCallback, Object param) {

		TaskEntity task = new TaskEntity();
		task.url = url;
		task.type = type;
		task.entity = entity;
		task.mode = mode;
		task.parser = parser;
		task.listener = listener;
		task.payload = param;
		TaskRunnable taskPer = new TaskRunnable(task);

		// With needCallback true the task jumps ahead of queued work; false appends it behind.
		if (needCallback) {
			TaskThreadPool.getInstance().addTaskFirst(taskPer);
		} else {
			TaskThreadPool.getInstance().addTask(taskPer);
		}
	}

	public static void execute(String url, String baseUrl, StringEntity entity, int type,
			ParseInfo parser, final OnResultListener listener) {
		submitTask(url, baseUrl, entity, type, parser, listener, TaskEntity.mode_POST,
				true, null);
	}

	/**
	 * Differs from the other submitTask only in also setting task.baseUrl.
	 */
	private static void submitTask(String url, String baseUrl, StringEntity entity, int type,
			ParseInfo parser, final OnResultListener listener, int mode,
			boolean needCallback, Object param) {

		TaskEntity task = new TaskEntity();
		task.url = url;
		task.type = type;
		task.entity = entity;
		task.mode = mode;
		task.parser = parser;
		task.listener = listener;
		task.payload = param;
		task.baseUrl = baseUrl;
		TaskRunnable taskPer = new TaskRunnable(task);

		if (needCallback) {
			TaskThreadPool.getInstance().addTaskFirst(taskPer);
		} else {
			TaskThreadPool.getInstance().addTask(taskPer);
		}
	}

	/**
	 * Example: "a{b}" becomes "a%7Bb%7D"; the two passes are independent because neither
	 * replacement contains a brace.
	 */
	public static String encodeBraces(String url) {
		url = HttpUtil.replaceChars("}", "%7D", url);
		return HttpUtil.replaceChars("{", "%7B", url);
	}

	/**
	 * 如果字符串src中含有字符串regex，用字符串target替换src中出现的regex中的每个字符
	 * 
	 * @param regex
	 * @param target
	 * @param src
	 * @return
	 */
	public static String replaceChars(String regex, String target, String src) {
		try {
			if (Utils.isEmpty(regex) || Utils.isEmpty(target) || Utils.isEmpty(src)) {
				return src;
			}
			if (!src.contains(regex)) {
				return src;
			}

			// The character class replaces each character of regex separately: regex "ab", target
			// "x", src "abc" gives "xxc". The contains check above runs first, though, so src "ba"
			// stays unchanged. target is a regex replacement string, where $ and backslash are
			// special.
			String rs = "[" + regex + "]";
			Pattern pat = Pattern.compile(rs);
			Matcher matcher = pat.matcher(src);
			String code = matcher.replaceAll(target);
			return code;
		} catch (Throwable e) {
			// on any failure the source is returned unchanged
		}
		return src;
	}
}
