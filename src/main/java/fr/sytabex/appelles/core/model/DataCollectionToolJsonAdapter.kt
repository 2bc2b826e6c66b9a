package fr.sytabex.appelles.core.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

import analytics.DataCollectionToolType

/**
 * ```
 * @generated from fr.sytabex.appelles.core.model.DataCollectionTool
 * ```
 */
@Suppress("DEPRECATION", "ArrayInDataClass", "RedundantVisibilityModifier", "unused")
public class DataCollectionToolJsonAdapter(moshi: Moshi) : JsonAdapter<DataCollectionTool>() {
  private val options: JsonReader.Options = JsonReader.Options.of("dataSharingService", "enabled")

  private val dataCollectionToolTypeAdapter: JsonAdapter<DataCollectionToolType> =
      moshi.adapter(DataCollectionToolType::class.java, emptySet(), "service")

  private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(),
      "enabled")

  @Volatile
  private var constructorRef: Constructor<DataCollectionTool>? = null

  public override fun fromJson(reader: JsonReader): DataCollectionTool {
    var service: DataCollectionToolType? = null
    var enabled: Boolean? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> service = dataCollectionToolTypeAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("service", "dataSharingService", reader)
        1 -> {
          enabled = booleanAdapter.fromJson(reader)
          // A cleared bit marks a property read from the JSON instead of left to its default.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
      }
    }
    reader.endObject()
    return if (mask0 == 0xfffffffd.toInt()) {
      DataCollectionTool(
        service = service ?: throw Util.missingProperty("service", "dataSharingService",
            reader),
        enabled = enabled
      )
    } else {
      val localConstructor: Constructor<DataCollectionTool> = this.constructorRef ?:
          DataCollectionTool::class.java.getDeclaredConstructor(DataCollectionToolType::class.java,
              Boolean::class.javaObjectType, Int::class.javaPrimitiveType!!,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
          service ?: throw Util.missingProperty("service", "dataSharingService", reader),
          enabled,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: DataCollectionTool?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("dataSharingService")
    dataCollectionToolTypeAdapter.toJson(writer, value_.service)
    writer.name("enabled")
    booleanAdapter.toJson(writer, value_.enabled)
    writer.endObject()
  }

  public override fun toString(): String = buildString(40) { append("GeneratedJsonAdapter(DataCollectionTool)") }
}
