/*
 * The units a traffic amount can be counted in: bits, packets or flows.
 */
package rs.zendenix.icmynet.elastic;

public enum MeasurementUnits {
	BITS, PACKETS, FLOWS
}
