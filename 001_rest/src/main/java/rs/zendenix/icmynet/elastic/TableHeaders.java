package rs.zendenix.icmynet.elastic;

/**
 * Columns of a traffic table: IN sums the initiator side, OUT the responder side (on an interface,
 * what enters and what leaves it).
 */
public enum TableHeaders {
	IN, OUT, TOTAL
}
