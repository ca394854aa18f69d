/*
 * Decodes text from a BitArray as a series of segments, with the current mode and position held in
 * a BitReader. The alpha handler reads 5- or 6-bit codes, the byte handler reads 5-, 7- or 8-bit
 * codes, and the numeric handler reads 7-bit groups that each hold two parts. decodeText calls
 * decodeStep from the last position, passes each step's text through ActionEmvStep.parseFields,
 * and stops when a step makes no progress. decodeStep clears and refills the shared result buffer
 * on every call, so a decoder instance handles one decode at a time.
 */
package codec.bits;

import codec.ChecksumException;
import codec.DecodeException;
import codec.common.BitArray;

final class SegmentDecoder {
	private final BitReader reader = new BitReader();
	private final BitArray bits;
	/**
	 * Reused for every step; decodeStep clears it and seeds it with any character carried over
	 * from the previous step.
	 */
	private final StringBuilder result = new StringBuilder();

	SegmentDecoder(final BitArray bits) {
		this.bits = bits;
	}

	/**
	 * A step may end with one pending character, such as the second part of a final numeric group.
	 * That character is passed in as lastChar so the next step's text starts with it. The loop
	 * returns the builder's content once a step ends where it began.
	 */
	String decodeText(StringBuilder builder, int pos) throws DecodeException, ChecksumException {

		String lastChar = null;
		while (true) {
			SegmentResult remain = decodeStep(pos, lastChar);
			String currentSegment = ActionEmvStep.parseFields(remain.text());
			if (currentSegment != null)
				builder.append(currentSegment);
			lastChar = remain.hasChar() ? String.valueOf(remain.value()) : null;
			if (pos == remain.position())
				return builder.toString();
			else
				pos = remain.position();
		}
	}

	/**
	 * Moves the reader to oldPosition, then returns the new position and the gathered text, plus
	 * the pending character when the segment produced one.
	 */
	SegmentResult decodeStep(int oldPosition, String lastChar)
			throws DecodeException {
		result.setLength(0);
		if (lastChar != null)
			result.append(lastChar);
		reader.setPosition(oldPosition);
		final SegmentResult segment = decodeSegments();
		if (segment != null && segment.hasChar()) {
			return new SegmentResult(reader.position(), result.toString(),
					segment.value());
		}
		return new SegmentResult(reader.position(), result.toString());
	}

	/**
	 * Tries the 5-bit code first and reads 6 bits only when the 5-bit value falls outside its
	 * ranges. The position advances by the width actually used. isAlphaChar is checked before each
	 * call, which keeps the value inside the handled ranges; anything else throws.
	 */
	private CharStep readAlphaChar(final int oldPosition) {
		int value = readBits(oldPosition, 5);

		if (value == 0x0F)
			return new CharStep(oldPosition + 5, '$');

		if (value >= 0x05 && value < 0x0F) {
			return new CharStep(oldPosition + 5, (char) (value + 0x2B));
		}

		value = readBits(oldPosition, 6);

		if (value >= 0x20 && value < 0x3A)
			return new CharStep(oldPosition + 6, (char) (value + 0x21));

		switch (value) {
		case 0x3A:
			return new CharStep(oldPosition + 6, '*');
		case 0x3B:
			return new CharStep(oldPosition + 6, ',');
		case 0x3C:
			return new CharStep(oldPosition + 6, '-');
		case 0x3D:
			return new CharStep(oldPosition + 6, '.');
		case 0x3E:
			return new CharStep(oldPosition + 6, '/');
		}

		throw new IllegalStateException("Decoding invalid alphanumeric value: "
				+ value);
	}

	/**
	 * Tries widths in order, 5, then 7, then 8 bits, and advances by the width that matched.
	 * isByteMode admits only 8-bit values 232 to 252, which are the cases listed below; any other
	 * value throws DecodeException.
	 */
	private CharStep readByteChar(final int oldPosition) throws DecodeException {
		int value = readBits(oldPosition, 5);
		if (value == 15) {
			return new CharStep(oldPosition + 5, '$');
		} else if (value >= 5 && value < 15) {
			return new CharStep(oldPosition + 5, (char) (value + 43));
		}

		value = readBits(oldPosition, 7);
		if (value >= 64 && value < 90) {
			return new CharStep(oldPosition + 7, (char) (value + 1));
		} else if (value >= 90 && value < 116) {
			return new CharStep(oldPosition + 7, (char) (value + 7));
		}

		value = readBits(oldPosition, 8);
		switch (value) {
		case 0xE8:
			return new CharStep(oldPosition + 8, '!');
		case 0xE9:
			return new CharStep(oldPosition + 8, '"');
		case 0xEA:
			return new CharStep(oldPosition + 8, '%');
		case 0xEB:
			return new CharStep(oldPosition + 8, '&');
		case 0xEC:
			return new CharStep(oldPosition + 8, '\'');
		case 0xED:
			return new CharStep(oldPosition + 8, '(');
		case 0xEE:
			return new CharStep(oldPosition + 8, ')');
		case 0xEF:
			return new CharStep(oldPosition + 8, '*');
		case 0xF0:
			return new CharStep(oldPosition + 8, '+');
		case 0xF1:
			return new CharStep(oldPosition + 8, ',');
		case 0xF2:
			return new CharStep(oldPosition + 8, '-');
		case 0xF3:
			return new CharStep(oldPosition + 8, '.');
		case 0xF4:
			return new CharStep(oldPosition + 8, '/');
		case 0xF5:
			return new CharStep(oldPosition + 8, ':');
		case 0xF6:
			return new CharStep(oldPosition + 8, ';');
		case 0xF7:
			return new CharStep(oldPosition + 8, '<');
		case 0xF8:
			return new CharStep(oldPosition + 8, '=');
		case 0xF9:
			return new CharStep(oldPosition + 8, '>');
		case 0xFA:
			return new CharStep(oldPosition + 8, '?');
		case 0xFB:
			return new CharStep(oldPosition + 8, '_');
		case 0xFC:
			return new CharStep(oldPosition + 8, ' ');
		}

		throw DecodeException.getInstance();
	}

	private NumericStep readNumericGroup(final int oldPosition)
			throws DecodeException {
		final int newPosition = oldPosition + 7;

		// With fewer than 7 bits left, a 4-bit final value is read and the position jumps to the
		// end. A value of 0 gives both parts 10; any other value gives value minus 1 and 10, so 5
		// gives 4 and 10.
		if (newPosition > bits.size()) {
			int lastGroup = readBits(oldPosition, 4);
			if (lastGroup == 0) {
				return new NumericStep(bits.size(), 10, 10);
			} else {
				return new NumericStep(bits.size(), lastGroup - 1, 10);
			}
		}

		// Subtracts 8 and splits the result in base 11: a 7-bit value of 100 gives 92, which
		// yields parts 8 and 4.
		final int value = readBits(oldPosition, 7) - 8;
		final int firstDigit = value / 11;
		final int secondDigit = value % 11;
		return new NumericStep(newPosition, firstDigit, secondDigit);
	}

	/**
	 * Reads numBits bits, most significant first: bits 1,0,1 give 5. It does no range check
	 * itself; the is* predicates check the remaining length before a read.
	 */
	static int readBitsFrom(final BitArray bits, final int position,
			final int numBits) {
		int result = 0;
		for (int j = 0; j < numBits; j++) {
			if (bits.get(position + j)) {
				result |= 1 << (numBits - j - 1);
			}
		}
		return result;
	}

	int readBits(int position, int numBits) {
		return readBitsFrom(bits, position, numBits);
	}

	/**
	 * True only when three more bits exist and all of them are zero.
	 */
	private boolean isPadding(int position) {
		int oldposition = position;
		int end = oldposition + 3;
		if (end > bits.size()) {
			return false;
		}
		while (position < end) {
			if (bits.get(position)) {
				return false;
			}
			position++;
		}
		return true;
	}

	/**
	 * Matches the pattern zero, zero, one, zero, zero. Bits past the end are not checked, so a
	 * tail of one or two zero bits also matches.
	 */
	private boolean isMixedLatch(final int oldPosition) {
		if (oldPosition + 1 > bits.size()) {
			return false;
		}
		for (int i = 0; i < 5 && i + oldPosition < bits.size(); i++) {
			if (i == 2) {
				if (!bits.get(oldPosition + 2)) {
					return false;
				}
			} else if (bits.get(oldPosition + i)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Needs four zero bits, but a shorter tail of zeros also matches, since the loop stops at the
	 * end.
	 */
	private boolean isPunctLatch(int oldposition) {
		if (oldposition + 1 > bits.size()) {
			return false;
		}
		for (int i = 0; i < 4 && i + oldposition < bits.size(); i++) {
			if (bits.get(oldposition + i)) {
				return false;
			}
		}
		return true;
	}

	private boolean isAlphaChar(final int oldPosition) {
		if (oldPosition + 5 > bits.size()) {
			return false;
		}
		final int value5 = readBits(oldPosition, 5);
		if (value5 >= 5 && value5 < 16) {
			return true;
		}

		if (oldPosition + 6 > bits.size()) {
			return false;
		}

		final int value6 = readBits(oldPosition, 6);
		return (value6 >= 16 && value6 < 63);
	}

	private boolean isByteMode(final int oldPosition) {
		if (oldPosition + 5 > bits.size()) {
			return false;
		}
		final int value5 = readBits(oldPosition, 5);
		if (value5 >= 5 && value5 < 16) {
			return true;
		}

		if (oldPosition + 7 > bits.size()) {
			return false;
		}

		final int value7 = readBits(oldPosition, 7);
		if (value7 >= 64 && value7 < 116) {
			return true;
		}

		if (oldPosition + 8 > bits.size()) {
			return false;
		}

		final int value8 = readBits(oldPosition, 8);
		return (value8 >= 232 && value8 < 253);
	}

	/**
	 * With fewer than 7 bits left, four remaining bits are enough for a final group. Otherwise a
	 * group starts unless its first four bits are all zero, which is the pattern isPunctLatch
	 * checks instead.
	 */
	private boolean isNumericChar(int newPosition) {
		int oldposition = newPosition;
		if (newPosition + 7 > bits.size()) {
			return newPosition + 4 <= bits.size();
		}
		for (int i = oldposition; i < oldposition + 3; ++i) {
			if (bits.get(i)) {
				return true;
			}
		}
		return bits.get(oldposition + 3);
	}

	/**
	 * Dispatches on the reader's flags: isAlphaMode runs decodeAlpha, isNumericMode runs
	 * decodeByte, and anything else runs decodeNumeric. It returns when a handler is done or
	 * leaves the position unchanged. A handler that only latched has moved the position, so the
	 * loop continues in the new mode. A not-done result may be null, which decodeStep accepts.
	 */
	private SegmentResult decodeSegments() throws DecodeException {

		while (true) {
			final int oldIterPos = reader.position();

			final Outcome res;

			boolean isEnd;

			if (reader.isAlphaMode()) {
				res = decodeAlpha();
				isEnd = res.isDone();
			} else if (reader.isNumericMode()) {
				res = decodeByte();
				isEnd = res.isDone();
			} else {
				res = decodeNumeric();
				isEnd = res.isDone();
			}

			if (oldIterPos == reader.position() && !isEnd) {
				// No more progress will be made on this prefix until prefix is
				// updated
				return res.result();
			}

			if (isEnd) {
				// Force loop break
				return res.result();
			}
		}
	}

	private Outcome decodeAlpha() {
		while (isAlphaChar(reader.position())) {
			final CharStep step = readAlphaChar(reader.position());
			reader.setPosition(step.nextPosition());
			if (step.isEnd()) {
				final SegmentResult res = new SegmentResult(reader.position(),
						result.toString());
				return new Outcome(res, true);
			}
			result.append(step.value());
		}

		// After a run of characters, three zero bits reset the alpha latch, and a 5-bit latch
		// pattern switches mode.
		if (isPadding(reader.position())) {
			reader.advance(3);
			reader.resetAlphaLatch();
		} else if (isMixedLatch(reader.position())) {
			// When five or fewer bits remain, the position is clamped to the end instead of moving
			// past it.
			if (reader.position() + 5 < bits.size()) {
				reader.advance(5);
			} else {
				reader.setPosition(bits.size());
			}
			reader.switchToMixed();
		}

		return new Outcome(false);
	}

	private Outcome decodeByte() throws DecodeException {
		while (isByteMode(reader.position())) {
			final CharStep step = readByteChar(reader.position());
			reader.setPosition(step.nextPosition());
			if (step.isEnd()) {
				final SegmentResult res = new SegmentResult(reader.position(),
						result.toString());
				return new Outcome(res, true);
			}
			result.append(step.value());
		}

		if (isPadding(reader.position())) {
			reader.advance(3);
			reader.resetAlphaLatch();
		} else if (isMixedLatch(reader.position())) {
			if (reader.position() + 5 < bits.size()) {
				reader.advance(5);
			} else {
				reader.setPosition(bits.size());
			}
			reader.switchToNumeric();
		}

		return new Outcome(false);
	}

	private Outcome decodeNumeric() throws DecodeException {
		while (isNumericChar(reader.position())) {
			final NumericStep step = readNumericGroup(reader.position());
			reader.setPosition(step.nextPosition());

			if (step.isFinal()) {
				final SegmentResult res;
				// For a final group, the first part is not appended; the second part is returned
				// as the pending character unless hasNoSecond.
				if (step.hasNoSecond()) {
					res = new SegmentResult(reader.position(), result.toString());
				} else {
					res = new SegmentResult(reader.position(), result.toString(),
							step.secondPart());
				}
				return new Outcome(res, true);
			}

			result.append(step.firstPart());
			// A non-final group with no second part also ends the segment.
			if (step.hasNoSecond()) {
				final SegmentResult res = new SegmentResult(reader.position(),
						result.toString());
				return new Outcome(res, true);
			} else {
				result.append(step.secondPart());
			}
		}

		// Four zero bits switch the reader and are consumed; otherwise the position is unchanged
		// and decodeSegments returns.
		if (isPunctLatch(reader.position())) {
			reader.switchToNumeric();
			reader.advance(4);
		}

		return new Outcome(false);
	}
}
