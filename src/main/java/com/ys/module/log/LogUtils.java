/*
 * Static logging facade: each level method checks its own flag, passes the message to
 * WriteLogUtils, then sends it to Android's Log under the fixed tag, prefixed with the caller's
 * simple class name, method and line. The v method skips the WriteLogUtils step.
 */
package com.ys.module.log;

import android.text.TextUtils;
import android.util.Log;

public class LogUtils {
	private static final String TAG = "Laxasfit";

	public static boolean allowD = true;
	public static boolean allowE = true;
	public static boolean allowI = true;
	public static boolean allowV = true;
	public static boolean allowW = true;
	// 下面是使用默认tag的函数
	public static void d(String content) {
		if (!allowD) return;
		writeLog(content);
		StackTraceElement caller = getCallerStackTraceElement();
		Log.d(TAG, generateTag(caller) + " " + content);
	}

	public static void e(String content) {
		if (!allowE) return;
		writeLog(content);
		StackTraceElement caller = getCallerStackTraceElement();
		Log.e(TAG, generateTag(caller) + " " + content);
	}

	public static void i(String content) {
		if (!allowI) return;
		writeLog(content);
		StackTraceElement caller = getCallerStackTraceElement();
		Log.i(TAG, generateTag(caller) + " " + content);
	}

	public static void v(String content) {
		if (!allowV) return;
		StackTraceElement caller = getCallerStackTraceElement();
		Log.v(TAG, generateTag(caller) + " " + content);
	}

	public static void w( String content) {
		if (!allowW) return;
		writeLog(content);
		StackTraceElement caller = getCallerStackTraceElement();
		Log.w(TAG, generateTag(caller) + " " + content);
	}
	private static void writeLog(String content){
		if (!allowW) return;
		WriteLogUtils.initWrite(content);
	}


	/**
	 * 加个开关，旨在决定是否打印
	 * @param isOpen 是否打印
	 */
	public static void setLog( boolean isOpen) {
		// Because writeLog checks allowW, setLog(false) also stops the WriteLogUtils step for
		// every level.
		LogUtils.allowD = isOpen;
		LogUtils.allowE = isOpen;
		LogUtils.allowI = isOpen;
		LogUtils.allowV = isOpen;
		LogUtils.allowW = isOpen;

	}

	/**
	 * 根据调用者的栈帧生成 "类名.函数名(L:行号)" 形式的tag，有前缀时加上前缀
	 */
	private static String generateTag(StackTraceElement caller) {
		String tag = "%s.%s(L:%d)";
		String callerClazzName = caller.getClassName();
		// lastIndexOf gives -1 when there is no dot, so +1 keeps the whole name; com.ys.Foo
		// becomes Foo.
		callerClazzName = callerClazzName.substring(callerClazzName.lastIndexOf(".") + 1);
		tag = String.format(tag, callerClazzName, caller.getMethodName(), caller.getLineNumber());
		// With prefix X this yields X:Foo.run(L:42); a null or empty prefix leaves the tag
		// unchanged.
		tag = TextUtils.isEmpty(customTagPrefix) ? tag : customTagPrefix + ":" + tag;
		return tag;
	}

	public static String customTagPrefix = "";

	// 下标4是调用d/e/i/v/w等日志函数的那个函数的栈帧
	public static StackTraceElement getCallerStackTraceElement() {
		// The index holds only when this is called directly from a level method; any extra call
		// depth returns the wrong frame.
		return Thread.currentThread().getStackTrace()[4];
	}
}
