package app.tree;

/**
 Empty marker type with no members.
 */
@SuppressWarnings("unused")
class SyntheticCtorTag {

	@SuppressWarnings("unused")
	SyntheticCtorTag() {
	}
}
