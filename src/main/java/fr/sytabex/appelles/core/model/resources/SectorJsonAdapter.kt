/*
 * Converts Sector to and from JSON by matching each key to its position in a fixed name list and
 * passing the value to a per-type Moshi adapter built once in the constructor. While reading, a
 * bit mask records which defaulted properties appeared. If all of them did, Sector is built
 * directly; otherwise a cached reflective call to the Kotlin defaults constructor fills in the
 * absent ones. Writing emits all twelve keys in the same fixed order.
 */
package fr.sytabex.appelles.core.model.resources

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SectorJsonAdapter(moshi: Moshi) : JsonAdapter<Sector>() {
  /**
   * The order of these names fixes the index selectName returns, and fromJson has one branch for
   * each index, so reordering or inserting a name means renumbering those branches and their mask
   * bits.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("advertisements", "advices",
      "contacts", "countryEmoji", "emergencyNumber", "emergencyNumberDeaf", "helpInformations",
      "id", "name", "selleMex", "professionalServices",
      "questionAndDiscussions")

  private val advertisementsAdapter: JsonAdapter<List<Advertisement>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Advertisement::class.java),
      emptySet(), "advertisements")

  private val advicesAdapter: JsonAdapter<List<Advice>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Advice::class.java),
      emptySet(), "advices")

  /**
   * The trailing string names the property, not the JSON key "contacts"; Moshi uses it in error
   * messages.
   */
  private val helplinesAdapter: JsonAdapter<List<Helpline>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Helpline::class.java),
      emptySet(), "helplines")

  // Shared by countryEmoji and emergencyNumberDeaf
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "countryEmoji")

  // Shared by emergencyNumber and name
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "emergencyNumber")

  private val weblinksAdapter: JsonAdapter<List<WebLink>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, WebLink::class.java), emptySet(),
      "weblinks")

  /**
   * Yields a boxed Int, so a JSON null for "id" comes back as null, which fromJson turns into an
   * error.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

  private val selleMexAdapter: JsonAdapter<List<OrganisationAdvertisement>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      OrganisationAdvertisement::class.java), emptySet(), "selleMex")

  private val professionalServicesAdapter: JsonAdapter<List<TellaNia>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, TellaNia::class.java),
      emptySet(), "professionalServices")

  private val questionAndDiscussionItemsAdapter: JsonAdapter<List<QuestionsAndDiscussionItem>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      QuestionsAndDiscussionItem::class.java), emptySet(), "questionAndDiscussionItems")

  @Volatile
  private var constructorRef: Constructor<Sector>? = null

  public override fun toString(): String = "GeneratedJsonAdapter(Sector)"

  /**
   * Throws when a present non-nullable key holds null, or when "contacts" or "emergencyNumber" is
   * missing; unknown keys are skipped, and a repeated key overwrites the earlier value.
   */
  @Suppress("UNCHECKED_CAST")
  public override fun fromJson(reader: JsonReader): Sector {
    var advertisements: List<Advertisement>? = null
    var advices: List<Advice>? = null
    var helplines: List<Helpline>? = null
    var countryEmoji: String? = null
    var emergencyNumber: String? = null
    var emergencyNumberDeaf: String? = null
    var weblinks: List<WebLink>? = null
    // Holds 0 only as a placeholder: if "id" is absent, bit 7 of mask0 stays set and the defaults
    // constructor substitutes -1.
    var id: Int = 0
    var name: String? = null
    var selleMex: List<OrganisationAdvertisement>? = null
    var professionalServices: List<TellaNia>? = null
    var questionAndDiscussionItems: List<QuestionsAndDiscussionItem>? = null
    // Starts with every bit set, and each defaulted property clears the bit at its constructor
    // position once read, so a bit still set means "use the default". helplines (bit 2) and
    // emergencyNumber (bit 4) have no default and never clear a bit.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the matched name's index in options, or -1 for a name not listed.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          advertisements = advertisementsAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("advertisements", "advertisements", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          advices = advicesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("advices",
              "advices", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> helplines = helplinesAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("helplines", "contacts", reader)
        3 -> {
          // An explicit JSON null still clears bit 3 and stores null, which matches the default.
          countryEmoji = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> emergencyNumber = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("emergencyNumber", "emergencyNumber", reader)
        5 -> {
          emergencyNumberDeaf = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          weblinks = weblinksAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("weblinks", "helpInformations", reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
              reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          selleMex =
              selleMexAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("selleMex", "selleMex",
              reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          professionalServices = professionalServicesAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("professionalServices", "professionalServices", reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          questionAndDiscussionItems =
              questionAndDiscussionItemsAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("questionAndDiscussionItems", "questionAndDiscussions", reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        else -> {}
      }
    }

    reader.endObject()
    // 0xfffff014 is the start value with bits 0, 1, 3 and 5 to 11 cleared, so only the required
    // bits 2 and 4 and the unused bits 12 to 31 remain. For example, JSON lacking only "name"
    // leaves bit 8 set, giving 0xfffff114, so the reflective branch runs. The casts in the direct
    // branch hold because a bit is cleared only after a non-null assignment.
    if (mask0 == 0xfffff014.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return Sector(
          advertisements = advertisements as List<Advertisement>,
          advices = advices as List<Advice>,
          helplines = helplines ?: throw Util.missingProperty("helplines", "contacts", reader),
          countryEmoji = countryEmoji,
          emergencyNumber = emergencyNumber ?: throw
              Util.missingProperty("emergencyNumber", "emergencyNumber", reader),
          emergencyNumberDeaf = emergencyNumberDeaf,
          weblinks = weblinks as List<WebLink>,
          id = id,
          name = name as String,
          selleMex = selleMex as List<OrganisationAdvertisement>,
          professionalServices = professionalServices as List<TellaNia>,
          questionAndDiscussionItems = questionAndDiscussionItems as
              List<QuestionsAndDiscussionItem>)
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<Sector> = constructorRef ?:
          Sector::class.java.getDeclaredConstructor(List::class.java, List::class.java,
          List::class.java, String::class.java, String::class.java, String::class.java,
          List::class.java, Int::class.javaPrimitiveType, String::class.java, List::class.java,
          List::class.java, List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
      // The lookup above takes the twelve parameter types, then an int for the mask and the marker
      // type that identifies the synthetic constructor. Values are passed in that order, followed
      // by mask0 and a null marker. For each set bit, the constructor ignores the placeholder
      // (null or 0) and uses the default. Missing required keys throw before the call.
      return localConstructor.newInstance(
          advertisements,
          advices,
          helplines ?: throw Util.missingProperty("helplines", "contacts", reader),
          countryEmoji,
          emergencyNumber ?: throw Util.missingProperty("emergencyNumber",
              "emergencyNumber", reader),
          emergencyNumberDeaf,
          weblinks,
          id,
          name,
          selleMex,
          professionalServices,
          questionAndDiscussionItems,
          mask0,
          null)
    }
  }

  /**
   * Writes every property under its JSON key in the same order as options, and rejects a null
   * Sector rather than writing a JSON null.
   */
  public override fun toJson(writer: JsonWriter, value_: Sector?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("advertisements")
    advertisementsAdapter.toJson(writer, value_.advertisements)
    writer.name("advices")
    advicesAdapter.toJson(writer, value_.advices)
    // helplines goes out under "contacts" and weblinks under "helpInformations", the keys fromJson
    // expects.
    writer.name("contacts")
    helplinesAdapter.toJson(writer, value_.helplines)
    writer.name("countryEmoji")
    nullableStringAdapter.toJson(writer, value_.countryEmoji)
    writer.name("emergencyNumber")
    stringAdapter.toJson(writer, value_.emergencyNumber)
    writer.name("emergencyNumberDeaf")
    nullableStringAdapter.toJson(writer, value_.emergencyNumberDeaf)
    writer.name("helpInformations")
    weblinksAdapter.toJson(writer, value_.weblinks)
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("selleMex")
    selleMexAdapter.toJson(writer, value_.selleMex)
    writer.name("professionalServices")
    professionalServicesAdapter.toJson(writer, value_.professionalServices)
    writer.name("questionAndDiscussions")
    questionAndDiscussionItemsAdapter.toJson(writer, value_.questionAndDiscussionItems)
    writer.endObject()
  }
}
