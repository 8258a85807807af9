package app.tree;

import java.util.ArrayList;
import java.util.List;

/** Keeps list of groups */
class GroupRegistry2 {
	private final List<GroupBucket> groups = new ArrayList<GroupBucket>();

	/** Adds or updates a field in the appropriate group for the given id. */

	void put2(String entity, String value, String key, String fieldValue) {
		GroupBucket group = getOrCreateGroup(entity, value);
		GroupBucket.valuesOf(group).put(key, fieldValue);
	}

	/** Finds a matching group or creates a new one; the result is appended to the list. */
	private GroupBucket getOrCreateGroup(String type, String id) {
		Messages[] guard = ParameterizedStatement.getErrorHandlers();
		GroupBucket group = null;
		for (GroupBucket g : groups) {
			if (guard != null) {
				group = g;
				break;
			}
			if (g.matches(type, id)) {
				return g;
			}
		}
		if (group == null) {
			group = new GroupBucket(type, id);
		}
		groups.add(group);
		return group;
	}

	

	List<GroupBucket> getGroups() {
		return groups;
	}

}
