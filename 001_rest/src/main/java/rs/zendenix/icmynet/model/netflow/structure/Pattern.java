package rs.zendenix.icmynet.model.netflow.structure;

import java.util.ArrayList;
import java.util.List;

/**
 * A traffic pattern (table netflow.pattern): flows that meet all of its criteria.
 */
public class Pattern {

	private final long id;

	private final String name;

	private final List<PatternCriteria> patternCriterions = new ArrayList<>();

	public Pattern(long id, String name) {
		this.id = id;
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<PatternCriteria> getPatternCriterions() {
		return patternCriterions;
	}
}
