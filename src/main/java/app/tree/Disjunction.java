/*
 * Combines child filters so that a candidate needs to satisfy only one of them: matches succeeds
 * on the first matching child, and score and weigh keep the largest positive child score. The
 * flag, tag and source sets are united. A child returning null for a set means no restriction;
 * only when every child does so is the result null, and otherwise null children are skipped in the
 * union. Set results are cached in fields that add never clears, so children should be added
 * before those queries run.
 */
package app.tree;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Disjunction extends Filter {

	private final List<Filter> children = new ArrayList<Filter>();
	private Set<NameNode2> cachedKeys;
	private Set<SymbolEntry> cachedTags;
	private ItemSelection2 cachedRange;
	
	/**
	 * Text that appendTo writes between neighbouring children, built once by the static block
	 * below.
	 */
	private static final String operator;

	// decodes the operator text; the first character is always decoded
	static {
		char[] chars = "".toCharArray();
		int index = 0;
		do {
			if (chars.length == 0) break;
			int mask;
			switch (index % 7) {
				case 0:
					mask = 81;
					break;
				case 1:
					mask = 8;
					break;
				case 2:
					mask = 60;
					break;
				case 3:
					mask = 16;
					break;
				case 4:
					mask = 123;
					break;
				case 5:
					mask = 10;
					break;
				default:
					mask = 71;
			}
			// Each character is XORed with a constant combined with a mask chosen by its position
			// modulo 7.
			chars[index] = (char) (chars[index] ^ (121 ^ mask));
			index++;
		} while (index < chars.length);
		operator = new String(chars).intern();
	}

	public void add (Filter c) {
		if (c != null) {
			children.add(c);
		}
	}
	
	@Override
	public Category3 getKind () {
		// Returns the first non-null kind in insertion order, or null when no child has one.
		for (Filter c : children) {
			Category3 kind = c.getKind();
			if (kind != null) {
				return kind;
			}
		}
		return null;
	}


	//  -----------------  Formula



	@Override
	public int evaluate (Candidate candidate) {
		// Starts at 1000 and keeps the smallest child value, so an empty disjunction returns 1000.
		int result = 1000;
		for (Filter subf : children) {
			result = Math.min(result, subf.evaluate(candidate)); 
		}
		return result;
	}


	@Override
	public double score(TreeNode5 column, FilteredList list) {
		double score = -1;
		for (Filter f: children) {
			double subScore = f.score(column, new FilteredList(list));
			// Only positive child scores count; e.g. children scoring -1, 0.3 and 0.7 give 0.7,
			// and if none is positive the result stays -1.
			if (subScore > 0) {
				score = Math.max(score, subScore);
			}
		}
		return score;
	}

	@Override
	public double weigh(Candidate candidate) {
		double score = -1;
		for (Filter f: children) {
			double subScore = f.weigh(candidate);
			// Same rule as score: the largest positive child value, or -1 when there is none.
			if (subScore > 0) {
				score = Math.max(score, subScore);
			}
		}
		return score;
	}


	//  -----------------  Matching PRODUCTS


	@Override
	public Selector getOptions () {
		// Each child's options are gathered under one AnySelector in child order.
		AnySelector result = new AnySelector();
		for (Filter subf: children) {
			result.add(subf.getOptions());
		}
		return result;
	}


	@Override
	public boolean matches (Candidate candidate) {
		// Returns true at the first match; an empty disjunction matches nothing.
		for (Filter subf: children) {
			if (subf.matches(candidate)) {
				return true;
			}
		}
		return false;
	}

	// -------------------- ACTUAL RANGE -----------------
	
	@Override
	public Set<NameNode2> getFlags () {
		if (cachedKeys != null) {
			return cachedKeys;
		}

		// if all have universal keys, disjunction is universal
		{
			boolean universal = true;
			for (Filter c: children) {
				universal &=  (c.getFlags() == null);
			}
			if (universal) {
				cachedKeys = null;
				
				return null;
			}
		}

		// else union
		cachedKeys = new HashSet<NameNode2>();
		// Example: children giving {a}, null and {b} produce {a,b}; null children add nothing.
		for (Filter c: children) {
			Set<NameNode2> s = c.getFlags();
			if (s != null) {
				cachedKeys.addAll(c.getFlags());
			}
		}
		return cachedKeys;
	}

	@Override
	public Set<SymbolEntry> getTags () {
		if (cachedTags != null) {
			return cachedTags;
		}

		// if all have universal keys, disjunction is universal
		{
			boolean universal = true;
			for (Filter c: children) {
				universal &=  (c.getTags() == null);
			}
			if (universal) {
				cachedTags = null;
				
				return null;
			}
		}

		// else union
		cachedTags = new HashSet<SymbolEntry>();
		for (Filter c: children) {
			Set<SymbolEntry> s = c.getTags();
			if (s != null) {
				cachedTags.addAll(c.getTags());
			}
		}
		return cachedTags;
		
	}
	
	@Override
	public ItemSelection2 getSource () {
		if (cachedRange != null) {
			return cachedRange;
		}
		
		// if all have universal keys, disjunction is universal
		{
			boolean universal = true;
			for (Filter c: children) {
				universal &=  (c.getSource() == null);
			}
			if (universal) {
				cachedRange = null;
				
				return null;
			}
		}
		
		// else union
		cachedRange = new ItemSelection2();
		for (Filter c: children) {
			ItemSelection2 sub = c.getSource();
			if (sub != null) {
				cachedRange.addAll(c.getSource());
			}
		}
		return cachedRange;
	}
	
	// -------------------- OUTPUT -----------------
	
	@Override
	public void appendTo (StringBuilder output) {
		if (children.size() == 0) {
			return;
		}
		boolean first = true;
		// Each child is wrapped in parentheses, and the operator goes only between neighbours.
		for (Filter c: children) {
			if (first) {
				first = false;
			} else {
				output.append(operator);
			}
			output.append('(');
			c.appendTo(output);
			output.append(')');
		}
	}
}
