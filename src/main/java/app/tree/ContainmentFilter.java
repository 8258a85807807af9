/*
 * Predicate that accepts a tree value if it is a Topic, or if it is a group node, given directly
 * or through a ReferenceNode's delegate, that has a GroupNode2 or ReferenceNode among its
 * children.
 */
package app.tree;

class ContainmentFilter implements ObjectPredicate{
			final PanelHost w;

			ContainmentFilter(PanelHost w){
				this.w = w;
			}

			@Override
			public boolean matches(Object value) {
				final String[] pads = Node2.getSharedStrings();
				if(value instanceof Topic) return true;
				GroupNode2 bn;
				bn = null;
				// The class is compared exactly rather than with instanceof, so a subclass of
				// GroupNode2 is not taken as a group and is rejected.
				if(value.getClass() == GroupNode2.class)
					bn = (GroupNode2)value;
				if(value.getClass() == ReferenceNode.class)
					bn = ((ReferenceNode)value).getDelegate();

				if(bn == null) return false;
				for(final Node2 n:bn.getChildNodes()){
					if(n.getClass() == GroupNode2.class)
						return true;
					if(n.getClass() == ReferenceNode.class)
						return true;
					if(pads != null) break;
				}
				return false;
			}


		}
