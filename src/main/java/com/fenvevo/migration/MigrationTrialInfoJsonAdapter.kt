/*
 * Converts MigrationTrialInfo to and from a JSON object with the keys "timestamp" and
 * "requiredDaysBeforeNextTrial", handing each value to Moshi's primitive long and int adapters.
 * Reading matches keys against a fixed options list, skips unknown keys and requires both keys to
 * be present and non-null. Writing always emits both keys in that same order.
 */
package com.fenvevo.migration

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MigrationTrialInfoJsonAdapter(moshi: Moshi) : JsonAdapter<MigrationTrialInfo>() {
  /**
   * The index of each name here is the branch number in fromJson, so 0 is timestamp and 1 is
   * requiredDaysBeforeNextTrial; reordering this list without changing the branches would swap the
   * fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("timestamp",
        "requiredDaysBeforeNextTrial")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "timestamp")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "requiredDaysBeforeNextTrial")

  override fun fromJson(reader: JsonReader): MigrationTrialInfo {
    var timestamp: Long? = null
    var requiredDaysBeforeNextTrial: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the matched option index, or -1 for any key not in options; a repeated
      // key overwrites the earlier value, so the last one wins.
      when (reader.selectName(options)) {
        // An explicit JSON null throws here instead of leaving the field unset.
        0 -> timestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp",
            "timestamp", reader)
        1 -> requiredDaysBeforeNextTrial = intAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("requiredDaysBeforeNextTrial", "requiredDaysBeforeNextTrial",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared throws here; for example, {"timestamp":5,"x":1} skips x and then
    // fails on the missing requiredDaysBeforeNextTrial.
    return MigrationTrialInfo(
        timestamp = timestamp ?: throw Util.missingProperty("timestamp", "timestamp", reader),
        requiredDaysBeforeNextTrial = requiredDaysBeforeNextTrial ?: throw
            Util.missingProperty("requiredDaysBeforeNextTrial", "requiredDaysBeforeNextTrial",
            reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: MigrationTrialInfo?) {
    // A null value is rejected rather than written as JSON null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("timestamp")
    longAdapter.toJson(writer, value_.timestamp)
    writer.name("requiredDaysBeforeNextTrial")
    intAdapter.toJson(writer, value_.requiredDaysBeforeNextTrial)
    writer.endObject()
  }

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("MigrationTrialInfo").append(')')
    }
}
