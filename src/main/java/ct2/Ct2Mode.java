/*
 * Chooses the outgoing payload encoding: hex pairs only, or escaped raw bytes.
 */
package ct2;

public enum Ct2Mode
{
	Ct2Standard,
	Ct2Binary;
}
