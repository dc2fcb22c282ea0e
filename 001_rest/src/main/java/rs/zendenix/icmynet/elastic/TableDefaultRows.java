/*
 * Names of the two summary rows that follow a table's top rows.
 */
package rs.zendenix.icmynet.elastic;

public enum TableDefaultRows {
	OTHERS, TOTAL
}
