package app.tree;

/**
 Empty marker type with no members.
 */
@SuppressWarnings("unused")
class SyntheticCtorTagTwo {

	@SuppressWarnings("unused")
	SyntheticCtorTagTwo() {
	}
}
