/*
 * Converts Helpline to and from a JSON object with Moshi. fromJson reads keys in any order and
 * clears a mask bit for each defaulted property it reads. It then checks that phoneNumber was
 * present and builds the object either directly or through the reflected defaults constructor,
 * which is cached in a volatile field shared by all calls. Bits for alwaysAccessible and
 * phoneNumber are never cleared, since those parameters have no defaults. toJson writes all six
 * keys in declaration order.
 */
package fr.sytabex.appelles.core.model.resources

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import app.resources.bookmarks.Tag

@Suppress("unused", "ObjectPropertyName", "PrivatePropertyName")
internal class `HelplineJsonAdapter`(
    moshi: Moshi,
) : JsonAdapter<Helpline>() {
    /**
     * Capacity 30 is the label's length: 20 + 1 + 8 + 1 characters.
     */
    public override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter")
        append('(')
        append("Helpline")
        append(')')
    }

    /**
     * selectName returns an index into this list, so this order must match the branches 0 to 5 in
     * fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("alwaysAccessible", "id",
            "description", "name", "phoneNumber", "tags")

    private val `alwaysAccessibleAdapter`: JsonAdapter<Boolean?>

    private val `idAdapter`: JsonAdapter<Int>

    /**
     * This single String adapter serves description, name and phoneNumber, although it is
     * requested under the name description only.
     */
    private val `stringAdapter`: JsonAdapter<String>

    private val `tagsAdapter`: JsonAdapter<List<Tag>>

    init {
        val `emptySet`: Set<Annotation> = emptySet()
        // Uses the boxed Boolean type to match the nullable alwaysAccessible property.
        `alwaysAccessibleAdapter` = moshi.adapter<Boolean?>(Boolean::class.javaObjectType, `emptySet`,
                "alwaysAccessible")
        `idAdapter` = moshi.adapter<Int>(Int::class.java, `emptySet`, "id")
        `stringAdapter` = moshi.adapter<String>(String::class.java, `emptySet`, "description")
        `tagsAdapter` =
            moshi.adapter<List<Tag>>(Types.newParameterizedType(MutableList::class.java, Tag::class.java),
                    `emptySet`, "tags")
    }

    /**
     * Caches the defaults constructor. Volatile makes a stored lookup visible to other threads;
     * until one is seen, a call may repeat the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<Helpline>? = null

    public override fun fromJson(reader: JsonReader): Helpline = try {
        reader.beginObject()
        var `alwaysAccessibleValue`: Boolean? = null
        var `idValue`: Int? = 0
        var `descriptionValue`: String? = null
        var `nameValue`: String? = null
        var `phoneNumberValue`: String? = null
        var `tagsValue`: List<Tag>? = null
        // Bit i stands for constructor parameter i, and a set bit asks for that parameter's
        // default. Only bits 1, 2, 3 and 5 are ever cleared.
        var `mask0`: Int = -1
        var `result`: Helpline? = null
        // Iterate over the JSON payload
        while (reader.hasNext()) {
            when(reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it
                    reader.skipName()
                    reader.skipValue()
                }
                // Deserialize properties
                0 -> {
                    // If alwaysAccessible is absent or null, it stays null, because the property
                    // has no default and accepts null.
                    `alwaysAccessibleValue` = `alwaysAccessibleAdapter`.fromJson(reader)
                }
                1 -> {
                    `idValue` = `idAdapter`.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                            reader)
                    `mask0` = `mask0` and 0xfffffffd.toInt()
                }
                2 -> {
                    `descriptionValue` = `stringAdapter`.fromJson(reader) ?: throw
                            Util.unexpectedNull("description", "description", reader)
                    `mask0` = `mask0` and 0xfffffffb.toInt()
                }
                3 -> {
                    `nameValue` = `stringAdapter`.fromJson(reader) ?: throw Util.unexpectedNull("name",
                            "name", reader)
                    `mask0` = `mask0` and 0xfffffff7.toInt()
                }
                4 -> {
                    // phoneNumber is required. A JSON null throws here, and an absent key is
                    // caught after the loop.
                    `phoneNumberValue` = `stringAdapter`.fromJson(reader) ?: throw
                            Util.unexpectedNull("phoneNumber", "phoneNumber", reader)
                }
                5 -> {
                    `tagsValue` = `tagsAdapter`.fromJson(reader) ?: throw Util.unexpectedNull("tags",
                            "tags", reader)
                    `mask0` = `mask0` and 0xffffffdf.toInt()
                }
            }
        }

        reader.endObject()
        // 0xffffffd1 has bits 1, 2, 3 and 5 cleared and bits 0 and 4 still set. For example, JSON
        // missing only tags leaves 0xfffffff1, so the reflective path supplies an empty tag list.
        if (`mask0` == 0xffffffd1.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            `result` = Helpline(
                    alwaysAccessible = `alwaysAccessibleValue`,
                    id = `idValue` as Int,
                    description = `descriptionValue` as String,
                    name = `nameValue` as String,
                    phoneNumber = `phoneNumberValue` ?: throw Util.missingProperty("phoneNumber",
                            "phoneNumber", reader),
                    tags = `tagsValue` as List<Tag>
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val `localConstructor`: Constructor<Helpline> = this.constructorRef ?: Helpline::class.java.getDeclaredConstructor(Boolean::class.javaObjectType, Int::class.javaPrimitiveType, String::class.java, String::class.java, String::class.java, List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // Bits 0 and 4 remain set, but those parameters have no defaults, so the values passed
            // for them are used as given.
            `result` = `localConstructor`.newInstance(
                    `alwaysAccessibleValue`,
                    `idValue`,
                    `descriptionValue`,
                    `nameValue`,
                    `phoneNumberValue` ?: throw Util.missingProperty("phoneNumber", "phoneNumber",
                            reader),
                    `tagsValue`,
                    `mask0`, null
            )
        }

        `result`
    } catch (thr: Throwable) {
        throw thr
    }

    public override fun toJson(writer: JsonWriter, value_: Helpline?): Unit {
        val localWriter = writer
        // A null Helpline is rejected rather than written as a JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        localWriter.name("alwaysAccessible")
        `alwaysAccessibleAdapter`.toJson(localWriter, value_.alwaysAccessible)
        localWriter.name("id")
        `idAdapter`.toJson(localWriter, value_.id)
        localWriter.name("description")
        `stringAdapter`.toJson(localWriter, value_.description)
        localWriter.name("name")
        `stringAdapter`.toJson(localWriter, value_.name)
        localWriter.name("phoneNumber")
        `stringAdapter`.toJson(localWriter, value_.phoneNumber)
        localWriter.name("tags")
        `tagsAdapter`.toJson(localWriter, value_.tags)
        writer.endObject()
    }
}
