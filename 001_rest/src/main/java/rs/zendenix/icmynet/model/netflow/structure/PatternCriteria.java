package rs.zendenix.icmynet.model.netflow.structure;

/**
 * One criterion of a pattern (table netflow.pattern_criteria): its type and the criterion string
 * that PatternHelper8x reads for that type.
 */
public class PatternCriteria {

	public enum CriteriaType {
		ADDRESS, EXPORTER, NEXT_HOP, SERVICE, AS, QOS, PROTOCOL
	}

	private final CriteriaType criteriaType;

	private final String criteria;

	public PatternCriteria(CriteriaType criteriaType, String criteria) {
		this.criteriaType = criteriaType;
		this.criteria = criteria;
	}

	public CriteriaType getCriteriaType() {
		return criteriaType;
	}

	public String getCriteria() {
		return criteria;
	}
}
