/*
 * Enum with exactly three constants, Y, H and N, and no other members.
 */
package app.tree;

public enum Choice {
	Y, H, N;
}
