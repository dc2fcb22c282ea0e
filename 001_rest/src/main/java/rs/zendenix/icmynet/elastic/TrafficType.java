package rs.zendenix.icmynet.elastic;

/**
 * SOURCE is the initiator side of a flow, DESTINATION the responder side; null means both.
 */
public enum TrafficType {
	SOURCE, DESTINATION
}
