/*
 * Loads every pattern with its criteria from one joined query, folding the many rows of a pattern
 * into one Pattern object.
 */
package rs.zendenix.icmynet.manager.mapping.cache;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.model.netflow.structure.Pattern;
import rs.zendenix.icmynet.model.netflow.structure.PatternCriteria;

/**
 * The traffic patterns with their criteria.
 */
public class PatternCache extends ConfigurationCache<Pattern> {

	private static final PatternCache instance = new PatternCache();

	public static PatternCache getInstance() {
		return instance;
	}

	@Override
	protected List<Pattern> load(EntityManager em) {
		List<Pattern> patterns = new ArrayList<>();
		Pattern pattern = null;
		for (Object[] row : rows(em, "SELECT p.id_pattern, p.name, c.type, c.criteria FROM netflow.pattern p"
				+ " LEFT JOIN netflow.pattern_criteria c ON c.id_pattern = p.id_pattern ORDER BY p.id_pattern, c.id_pattern_criteria")) {
			// The rows are ordered by pattern id, so each pattern's rows are adjacent; a new
			// Pattern starts only when the id changes.
			if (pattern == null || pattern.getId() != id(row[0])) {
				pattern = new Pattern(id(row[0]), (String) row[1]);
				patterns.add(pattern);
			}
			// The LEFT JOIN gives a pattern without criteria one row with null criteria columns,
			// which leaves it with an empty criteria list; a type name unknown to CriteriaType
			// throws IllegalArgumentException.
			if (row[2] != null)
				pattern.getPatternCriterions().add(new PatternCriteria(PatternCriteria.CriteriaType.valueOf((String) row[2]), (String) row[3]));
		}
		return patterns;
	}
}
