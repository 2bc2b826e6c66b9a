/*
 * Wraps one shared Moshi instance in helpers that serialize and parse objects, lists, arrays and
 * maps, returning null instead of throwing. Reified inline versions serve Kotlin callers;
 * Class-taking @JvmStatic versions serve Java. Each parse helper returns null for null or empty
 * input without reporting it. A parse that throws is logged and passed to sendJsonParsingError,
 * which reports it to Crashlytics and to the gateway.
 */
package com.veldalia.utils

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.ToJson
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.veldalia.gtwinterface.GatewayClientHandler
import com.veldalia.gtwinterface.messages.miscellaneous.MsgClientLogReq
import java.util.UUID

object VeldaLiaJson {

	/**
	 * addLast places the Kotlin reflection factory after the other adapters, so UuidAdapter and
	 * Moshi's own adapters are chosen first.
	 */
	val moshi: Moshi = Moshi.Builder()
		.add(UuidAdapter())
		.addLast(KotlinJsonAdapterFactory())
		.build()

	const val PARSING_ERROR_MESSAGE = "Error while trying to parse json"

	/**
	 * UUID.fromString throws on a malformed string; the parse helpers catch that and report it
	 * like any other parse error.
	 */
	class UuidAdapter {

		@FromJson
		fun fromJson(uuid: String): UUID {
			return UUID.fromString(uuid)
		}

		@ToJson
		fun toJson(value: UUID): String {
			return value.toString()
		}

	}

	/**
	 * Public inline functions may only use public members, which is why moshi and
	 * sendJsonParsingError are public. T::class.java drops generic arguments, so a List<Foo> goes
	 * through the raw List adapter.
	 */
	inline fun <reified T> toJson(obj: T): String? {
		return try {
			moshi.adapter(T::class.java).toJson(obj)
		} catch (e: Exception) {
			println(e.message)
			VeldaLiaLog.e("Can't convert object to json", e)
			null
		}
	}

	@JvmStatic
	fun <T> toJson(clazz: Class<T>, obj: T): String? {
		return try {
			moshi.adapter(clazz).toJson(obj)
		} catch (e: Exception) {
			println(e.message)
			VeldaLiaLog.e("Can't convert object to json", e)
			null
		}
	}

	/**
	 * The element type is not given to Moshi, so elements go through the adapter Moshi picks for
	 * an unparameterized List.
	 */
	@JvmStatic
	fun <T> listToJson(obj: List<T>): String? {
		return try {
			moshi.adapter(List::class.java).toJson(obj)
		} catch (e: Exception) {
			println(e.message)
			VeldaLiaLog.e("Can't convert object to json", e)
			null
		}
	}

	inline fun <reified T> listFromJson(json: String?): List<T>? {
		VeldaLiaLog.d("Trying to parse json as a list of objects : $json")

		// Whitespace-only text is not caught here and reaches the parser.
		if (json.isNullOrEmpty()) return null

		return try {
			// Building List<T> as a type makes Moshi decode each element as T rather than as a
			// generic map.
			val type = Types.newParameterizedType(List::class.java, T::class.java)
			val adapter: JsonAdapter<List<T>> = moshi.adapter(type)
			adapter.fromJson(json)
		} catch (e: Exception) {
			VeldaLiaLog.e("Can't convert json to list of object", e)
			sendJsonParsingError(e, json)
			null
		}
	}

	inline fun <reified T> arrayFromJson(json: String?): Array<T>? {
		VeldaLiaLog.d("Trying to parse json as a list of objects : $json")

		if (json.isNullOrEmpty()) return null

		return try {
			// Types.arrayOf gives the T[] type, so each element is decoded as T.
			val type = Types.arrayOf(T::class.java)
			val adapter: JsonAdapter<Array<T>> = moshi.adapter(type)
			adapter.fromJson(json)
		} catch (e: Exception) {
			VeldaLiaLog.e("Can't convert json to list of object", e)
			sendJsonParsingError(e, json)
			null
		}
	}

	@JvmStatic
	fun <T> listFromJson(json: String?, clazz: Class<T>): List<T>? {
		VeldaLiaLog.d("Trying to parse json as a list of objects : $json")

		if (json.isNullOrEmpty()) return null

		return try {
			val type = Types.newParameterizedType(List::class.java, clazz)
			val adapter: JsonAdapter<List<T>> = moshi.adapter(type)
			adapter.fromJson(json)
		} catch (e: Exception) {
			VeldaLiaLog.e("Can't convert json to list of object", e)
			sendJsonParsingError(e, json)
			null
		}
	}

	/**
	 * A null result can mean null input, a failed parse, or a JSON null value; callers cannot tell
	 * which.
	 */
	inline fun <reified T : Any> fromJson(jsonString: String?): T? {
		VeldaLiaLog.d("Trying to parse json as an object : $jsonString")

		if (jsonString.isNullOrEmpty()) return null

		return try {
			moshi.adapter(T::class.java).fromJson(jsonString)
		} catch (e: Exception) {
			VeldaLiaLog.e("Can't convert json to object", e)
			sendJsonParsingError(e, jsonString)
			null
		}
	}

	@JvmStatic
	fun <T> fromJson(clazz: Class<T>, jsonString: String?): T? {
		VeldaLiaLog.d("Trying to parse json as an object : $jsonString")

		if (jsonString.isNullOrEmpty()) return null

		return try {
			moshi.adapter(clazz).fromJson(jsonString)
		} catch (e: Exception) {
			VeldaLiaLog.e("Can't convert json to object", e)
			sendJsonParsingError(e, jsonString)
			null
		}
	}

	/**
	 * Both the key and value classes go into the parameterized Map type given to Moshi.
	 */
	fun <T, V> mapFromJson(json: String?, keyClazz: Class<T>, valueClazz: Class<V>): Map<T, V>? {
		VeldaLiaLog.d("Trying to parse json as a map of objects : $json")

		if (json.isNullOrEmpty()) return null

		return try {
			val type = Types.newParameterizedType(Map::class.java, keyClazz, valueClazz)
			val adapter: JsonAdapter<Map<T, V>> = moshi.adapter(type)
			adapter.fromJson(json)
		} catch (e: Exception) {
			VeldaLiaLog.e("Can't convert json to map of object", e)
			sendJsonParsingError(e, json)
			null
		}
	}

	/**
	 * Crashlytics keeps the report only if it has been started. The gateway log is sent only when
	 * the exception has a message, and it carries the whole original JSON. A new
	 * GatewayClientHandler is created for each error.
	 */
	fun sendJsonParsingError(exception: Exception, originalJson: String) {
		VeldaLiaCrashlytics.logException(Throwable(PARSING_ERROR_MESSAGE, exception), originalJson)
		exception.message?.let { exceptionMessage ->
			val gatewayClientHandler = GatewayClientHandler()
			val log = MsgClientLogReq()
			log.tag1("VeldaLiaJson")
			log.tag2(PARSING_ERROR_MESSAGE)
			log.tag3(exceptionMessage)
			log.log(originalJson)
			gatewayClientHandler.sendMessage(log)
		}
	}
}
