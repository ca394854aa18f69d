/*
 * Holds strokes, each a list of (Int, Int, Long) points.
 */
package app.cardpayment

class SignatureStrokes (val points: List<List<Triple<Int, Int, Long>>>)
