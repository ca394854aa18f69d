/*
 * Recursive-descent JSON reader. parse reads one value and requires only whitespace after it
 * before handing the tree to the context, so a failed parse never reaches the context. Reader
 * keeps a single position. peek skips whitespace, each read method consumes exactly its own value,
 * and every error reports the position where reading stopped.
 */
package com.zalsavel.android.serialization

import java.math.BigDecimal

/**
 * Reads JSON text into a tree and hands its root to the context. Integral numbers become Long
 * (BigDecimal when they do not fit), other numbers BigDecimal.
 */
internal class JsonParser {

    fun parse(json: String, context: JsonDeserializerContext) {
        val reader = Reader(json)
        val root = reader.readValue()
        reader.skipWhitespace()
        // For example, "{} x" fails here, after the object has been read.
        if (!reader.atEnd()) throw reader.fail("Unexpected text after the JSON value")
        context.accept(root)
    }

    private class Reader(private val text: String) {
        private var pos = 0

        fun atEnd() = pos >= text.length

        fun fail(message: String) = JsonDeserializationException("$message at $pos")

        fun skipWhitespace() {
            while (!atEnd() && text[pos].isWhitespace()) pos++
        }

        /**
         * Skips whitespace but does not consume the character it returns.
         */
        private fun peek(): Char {
            skipWhitespace()
            if (atEnd()) throw fail("Unexpected end of JSON")
            return text[pos]
        }

        private fun expect(c: Char) {
            if (peek() != c) throw fail("Expected '$c'")
            pos++
        }

        private fun expectWord(word: String) {
            if (!text.startsWith(word, pos)) throw fail("Expected $word")
            pos += word.length
        }

        /**
         * The first character decides the kind. Anything unrecognised goes to readNumber, which
         * fails when no number character follows.
         */
        fun readValue(): JsonElement = when (peek()) {
            '{' -> readObject()
            '[' -> readArray()
            '"' -> JsonPrimitive(readString())
            't' -> JsonPrimitive(true).also { expectWord("true") }
            'f' -> JsonPrimitive(false).also { expectWord("false") }
            'n' -> JsonNull().also { expectWord("null") }
            else -> readNumber()
        }

        private fun readObject(): JsonObject {
            val result = JsonObject()
            expect('{')
            // An empty object is allowed. A trailing comma, as in {"a":1,}, fails on the
            // member-name check.
            if (peek() == '}') {
                pos++
                return result
            }
            while (true) {
                if (peek() != '"') throw fail("Expected a member name")
                val name = readString()
                expect(':')
                // A repeated name replaces the earlier value, keeping the earlier position.
                result.put(name, readValue())
                when (peek()) {
                    ',' -> pos++
                    '}' -> {
                        pos++
                        return result
                    }
                    else -> throw fail("Expected ',' or '}'")
                }
            }
        }

        private fun readArray(): JsonArray {
            val result = JsonArray()
            expect('[')
            // An empty array is allowed. In "[1,]", readValue meets ']' and fails in readNumber.
            if (peek() == ']') {
                pos++
                return result
            }
            while (true) {
                result.push(readValue())
                when (peek()) {
                    ',' -> pos++
                    ']' -> {
                        pos++
                        return result
                    }
                    else -> throw fail("Expected ',' or ']'")
                }
            }
        }

        /**
         * Characters other than a quote or a backslash are copied as they are.
         */
        private fun readString(): String {
            expect('"')
            val out = StringBuilder()
            while (true) {
                if (atEnd()) throw fail("Unterminated string")
                val c = text[pos++]
                when (c) {
                    '"' -> return out.toString()
                    '\\' -> {
                        if (atEnd()) throw fail("Unterminated string")
                        when (val e = text[pos++]) {
                            '"', '\\', '/' -> out.append(e)
                            'b' -> out.append('\b')
                            'f' -> out.append('\u000C')
                            'n' -> out.append('\n')
                            'r' -> out.append('\r')
                            't' -> out.append('\t')
                            'u' -> {
                                if (pos + 4 > text.length) throw fail("Bad unicode escape")
                                val hex = text.substring(pos, pos + 4)
                                if (!hex.all { it in '0'..'9' || it in 'a'..'f' || it in 'A'..'F' }) throw fail("Bad unicode escape")
                                out.append(hex.toInt(16).toChar())
                                pos += 4
                            }
                            else -> throw fail("Bad escape '\\$e'")
                        }
                    }
                    else -> out.append(c)
                }
            }
        }

        private fun readNumber(): JsonPrimitive {
            skipWhitespace()
            val start = pos
            // Collects a run of digits and sign, dot or exponent characters, and BigDecimal then
            // judges it. For example, "1-2" fails as a bad number.
            while (!atEnd() && (text[pos].isDigit() || text[pos] in "+-.eE")) pos++
            val number = text.substring(start, pos)
            // readValue has already peeked a character here, so text[start] exists.
            if (number.isEmpty()) throw fail("Unexpected character '${text[start]}'")
            val decimal = try {
                BigDecimal(number)
            } catch (e: NumberFormatException) {
                throw fail("Bad number '$number'")
            }
            // Any dot or exponent makes a number non-integral, so "1e3" stays a BigDecimal.
            val integral = number.none { it in ".eE" }
            // Fewer than 64 bits fits a Long. 9223372036854775807 (63 bits) becomes a Long, while
            // 9223372036854775808 (64 bits) stays a BigDecimal.
            return if (integral && decimal.bitLength() < 64) JsonPrimitive(decimal.toLong()) else JsonPrimitive(decimal)
        }

        private fun BigDecimal.bitLength() = toBigInteger().bitLength()
    }
}
