/*
 * Wraps android.util.Log with a global minimum level. Tags are built from the calling stack frame
 * as "WM-" + simple class name + "$" + line number. Overloads take a plain message, a KFunction
 * plus arguments, or an explicit tag. The level check runs before the tag is built, so dropped
 * messages never capture a stack trace.
 */
package com.veldalia.utils

import android.util.Log
import kotlin.reflect.KFunction

object VeldaLiaLog
{
	// android.util.Log levels rise from VERBOSE to ERROR, so the default passes every message.
	private var minLogLevel = Log.VERBOSE

	fun setMinLogLevel(newLogLevel: Int)
	{
		minLogLevel = newLogLevel
	}

	const val LOG_PREFIX = "WM-"
	private fun classSimpleName(name: String?): String
	{
		// For example, "com.veldalia.utils.Foo" gives "Foo". A nested class keeps its "$Inner"
		// suffix, and a null name gives "{}".
		return name?.split(".")?.last() ?: "{}"
	}
	private fun constructLogTag(throwable: Throwable): String
	{
		val element = throwable.stackTrace.firstOrNull() { it.className != VeldaLiaLog::class.qualifiedName }
			?: StackTraceElement("", "", "", 0)
		return "$LOG_PREFIX${classSimpleName(element.className)}\$${element.lineNumber}"
	}

	private fun extractLogMessage(
		function: KFunction<*>,
		vararg args: Any
	): String
	{
		// For example, d(::foo, 1, "a") logs "foo(1,a)", while calling it without arguments logs
		// just "foo".
		var functionName: String = function.name
		if (args.isNotEmpty()) {
			functionName += "(" + args.joinToString(",") + ")"
		}
		return functionName
	}
	private fun getLogTag(): String
	{
		return constructLogTag(Exception())
	}

	fun d(function: KFunction<*>, vararg args: Any) { d(extractLogMessage(function, *args)) }
	fun e(function: KFunction<*>, vararg args: Any) { e(extractLogMessage(function, *args)) }
	fun i(function: KFunction<*>, vararg args: Any) { i(extractLogMessage(function, *args)) }
	fun v(function: KFunction<*>, vararg args: Any) { v(extractLogMessage(function, *args)) }
	fun w(function: KFunction<*>, vararg args: Any) { w(extractLogMessage(function, *args)) }

	private fun getLogTag(throwable: Throwable?): String
	{
		// A supplied throwable is tagged with the first frame of its own stack outside this
		// object, which is where it was created rather than where it is logged.
		return constructLogTag(throwable ?: Exception())
	}

	@JvmStatic fun d(msg: String?) { if (minLogLevel <= Log.DEBUG) { Log.d(getLogTag(), msg ?: "") } }
	@JvmStatic fun e(msg: String?) { if (minLogLevel <= Log.ERROR) { Log.e(getLogTag(), msg ?: "") } }
	@JvmStatic fun i(msg: String?) { if (minLogLevel <= Log.INFO) { Log.i(getLogTag(), msg ?: "") } }
	@JvmStatic fun v(msg: String?) { if (minLogLevel <= Log.VERBOSE) { Log.v(getLogTag(), msg ?: "") } }
	@JvmStatic fun w(msg: String?) { if (minLogLevel <= Log.WARN) { Log.w(getLogTag(), msg ?: "") } }

	@JvmStatic fun e(msg: String?, e: Throwable?) { if (minLogLevel <= Log.ERROR) { Log.e(getLogTag(e), msg ?: "", e) } }

	// The same with the caller's own tag, e.g. d("Foo", msg) logs msg under "WM-Foo".
	@JvmStatic fun d(tag: String?, msg: String?) { if (minLogLevel <= Log.DEBUG) { Log.d(LOG_PREFIX + tag, msg ?: "") } }
	// A null tag is concatenated as text, giving "WM-null".
	@JvmStatic fun e(tag: String?, msg: String?) { if (minLogLevel <= Log.ERROR) { Log.e(LOG_PREFIX + tag, msg ?: "") } }
	@JvmStatic fun i(tag: String?, msg: String?) { if (minLogLevel <= Log.INFO) { Log.i(LOG_PREFIX + tag, msg ?: "") } }
	@JvmStatic fun v(tag: String?, msg: String?) { if (minLogLevel <= Log.VERBOSE) { Log.v(LOG_PREFIX + tag, msg ?: "") } }
	@JvmStatic fun w(tag: String?, msg: String?) { if (minLogLevel <= Log.WARN) { Log.w(LOG_PREFIX + tag, msg ?: "") } }
	@JvmStatic fun e(tag: String?, msg: String?, e: Throwable?) { if (minLogLevel <= Log.ERROR) { Log.e(LOG_PREFIX + tag, msg ?: "", e) } }
}
