package fr.sytabex.appelles.core.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

/**
 * ```
 * @generated from fr.sytabex.appelles.core.model.DataCollectionSettings
 * ```
 */
@Suppress("DEPRECATION", "ArrayInDataClass", "RedundantVisibilityModifier", "unused")
public class DataCollectionSettingsJsonAdapter(moshi: Moshi) : JsonAdapter<DataCollectionSettings>() {
  private val options: JsonReader.Options = JsonReader.Options.of("dataSharingTools")

  private val listOfDataCollectionToolAdapter: JsonAdapter<List<DataCollectionTool>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, DataCollectionTool::class.java),
      emptySet(), "tools")

  @Volatile
  private var constructorRef: Constructor<DataCollectionSettings>? = null

  public override fun fromJson(reader: JsonReader): DataCollectionSettings {
    var tools: List<DataCollectionTool>? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          tools = listOfDataCollectionToolAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("tools",
              "dataSharingTools", reader)
          // A cleared bit marks a property read from the JSON instead of left to its default.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
      }
    }
    reader.endObject()
    return if (mask0 == 0xfffffffe.toInt()) {
      DataCollectionSettings(
        tools = tools as List<DataCollectionTool>
      )
    } else {
      val localConstructor: Constructor<DataCollectionSettings> = this.constructorRef ?:
          DataCollectionSettings::class.java.getDeclaredConstructor(List::class.java,
              Int::class.javaPrimitiveType!!, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
          tools,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: DataCollectionSettings?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("dataSharingTools")
    listOfDataCollectionToolAdapter.toJson(writer, value_.tools)
    writer.endObject()
  }

  public override fun toString(): String = buildString(44) { append("GeneratedJsonAdapter(DataCollectionSettings)") }
}
