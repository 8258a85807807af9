package app.tree;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SchemaExporter {
	private final Map<ResourceKey, Integer> keyIds = new HashMap<>();

	private final DbConnection connection;
	private final Workspace schema;
	private final BitSet usedFlags = new BitSet();

	private ParameterizedStatement optionalWriter;
	private final ParameterizedStatement nodeWriter, listWriter, mapWriter;

	private static final String[] strings;

	// decodes the string table in two parts, each made of length-prefixed chunks
	static {
		String[] decoded = new String[67];
		int count = 0;
		String data = "";
		int length = data.length();
		char chunkLength = '\u0005';
		int pos = -1;
		int key = 79;
		boolean lastPart = false;

		while (true) {
			if (data.isEmpty()) break;
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();

			int j = 0;
			do {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 108;
						break;
					case 1:
						mask = 104;
						break;
					case 2:
						mask = 73;
						break;
					case 3:
						mask = 28;
						break;
					case 4:
						mask = 93;
						break;
					case 5:
						mask = 111;
						break;
					default:
						mask = 23;
						break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);

			decoded[count++] = new String(chars).intern();

			if ((pos += chunkLength) < length) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastPart) break;

			data = "";
			length = data.length();
			chunkLength = '\u0004';
			pos = -1;
			key = 41;
			lastPart = true;
		}

		strings = decoded;
	}

	SchemaExporter(DbConnection connection, Workspace schema) throws SQLException {
		this.connection = connection;
		this.schema = schema;

		Statement clean = connection.newStatement();
		SqlHelper.execute(connection, clean, strings[62]);
		nodeWriter = new ParameterizedStatement(connection, strings[12]);

		SqlHelper.execute(connection, clean, strings[51]);
		listWriter = new ParameterizedStatement(connection, strings[20]);

		SqlHelper.execute(connection, clean, strings[61]);
		mapWriter = new ParameterizedStatement(connection, strings[64]);
	}

	public void exportAll() throws SQLException {
		try {
			writeMeta();
			writeLinks();
			writeNames();
			writeOrders();
			writeSymbols();
			writeTypes();

			writeEdges();
			writeFields();

			if (optionalWriter != null) optionalWriter.executeBatch();

		} catch (SQLException se) {
			throw wrap(se);
		} try {
			if (nodeWriter != null) nodeWriter.executeBatch();
		} catch (SQLException se) {
			throw wrap(se);
		} try {
			if (listWriter != null) listWriter.executeBatch();
		} catch (SQLException se) {
			throw wrap(se);
		} try {
			if (mapWriter != null) mapWriter.executeBatch();
		} catch (SQLException se) {
			throw wrap(se);
		}

		if (optionalWriter != null) LogWindow.logTotal(strings[41], optionalWriter);

		LogWindow.logTotal(strings[1], nodeWriter);
		LogWindow.logTotal(strings[31], mapWriter);
	}

	private void writeEdges() throws SQLException {
		Statement clean = connection.newStatement();
		Messages[] handlers = ParameterizedStatement.getErrorHandlers();
		SqlHelper.execute(connection, clean, strings[44]);
		ParameterizedStatement writer = new ParameterizedStatement(connection, strings[46]);

		for (Topic scope : schema.getKnownFiles()) {
			writer.setString(strings[42], scope.getName());
			if (handlers != null) return;

			for (Node2 child : scope.getFlatChildren()) {
				GroupNode2 info = child.getDelegate();

				try {
					if (info != null && (info.isHidden() || handlers != null)) {
						writer.setString(strings[25], info.getText());
						writeRow(writer, strings[38], info.getParent().getText());

						Map<String, String> map = info.getPropertyMap();
						for (String key : map.keySet()) {
							writeRow(writer, key, map.get(key));
							if (handlers != null) break;
						} if (handlers != null) break;
					}

				} catch (SQLException se) {
					throw wrap(se);
				}
			} if (handlers != null) break;
		}

		writer.executeBatch();
	}

	private void writeFields() throws SQLException {
		Messages[] handlers = ParameterizedStatement.getErrorHandlers();
		Statement clean = connection.newStatement();
		SqlHelper.execute(connection, clean, strings[10]);
		ParameterizedStatement writer = new ParameterizedStatement(connection, strings[21]);

		for (Topic f : schema.getKnownFiles()) {
			writer.setString(strings[42], f.getName());
			if (handlers != null) return;

			for (Node2 item : f.getMarkedNodes()) {
				writer.setString(strings[22], item.getIdentifier());

				writeRow(writer, strings[40], CommentTagger.findPreviousName(item));
				writeRow(writer, strings[5], item.getTitle());
				writeRow(writer, strings[65], item.getHint());
				writeRow(writer, strings[19], item.getVisitState().toString());

				try {
					if (!item.getLabels().isEmpty())
						writeRow(writer, strings[58], CommentTagger.joinFlags(item));

				} catch (SQLException se) {
					throw wrap(se);
				} try {
					if (!item.getTags().isEmpty())
						writeRow(writer, strings[39], CommentTagger.joinRefs(item));

				} catch (SQLException se) {
					throw wrap(se);
				} try {
					if (!item.getAliases().isEmpty())
						writeRow(writer, strings[54], CommentTagger.joinLinks(item));

				} catch (SQLException se) {
					throw wrap(se);
				}

				if (handlers != null) break;
			} if (handlers != null) break;
		} writer.executeBatch();
	}

	private void writeRow(ParameterizedStatement writer, String key, String value) throws SQLException {
		writer.setString(strings[45], key);
		writer.setString(strings[57], value);
		writer.addBatchOrExecute();
	}

	private int assignId(ResourceKey pair) throws SQLException {
		Integer result = keyIds.get(pair);

		if (result != null) return result;

		int id = keyIds.size();

		try {
			keyIds.put(pair, id);
			if (optionalWriter != null) {
				optionalWriter.setInt(strings[52], id);
				optionalWriter.addBatchOrExecute();
			}
		} catch (SQLException se) {
			throw wrap(se);
		}

		ParameterizedStatement writer = null;
		TreeItem item = pair.getSecond();
		HierarchyNode view = item.getNodeView();

		if (view != null) {
			usedFlags.set(view.getIndex());
			writer = nodeWriter;

			writer.setString(strings[33], pair.getFirst().getKey());
			writer.setString(strings[34], view.getText());
			writer.setInt(strings[9], id);

		} else if (item.getClass() == GroupNode2.class) {
			GroupNode2 tn = item.getDelegate();
			writer = mapWriter;

			writer.setString(strings[32], pair.getFirst().getKey());
			writer.setString(strings[6], tn.getRegistry().getName());
			writer.setString(strings[34], tn.getText());
			writer.setInt(strings[9], id);

		} else if (item.getClass() == TagItem.class) {
			TagItem im = item.asLeaf();

			writer = listWriter;
			writer.setString(strings[32], pair.getFirst().getKey());
			writer.setString(strings[53], im.getTarget());
			writer.setString(strings[34], im.getText());
			writer.setInt(strings[9], id);
		}

		try {
			if (writer != null) writer.addBatchOrExecute();
		} catch (SQLException se) {
			throw wrap(se);
		}

		return id;
	}

	private void writeMeta() throws SQLException {
		Statement clean = connection.newStatement();
		SqlHelper.execute(connection, clean, strings[15]);
		ParameterizedStatement writer = new ParameterizedStatement(connection, strings[43]);

		new ArrayList<>(schema.getItemStore().getEntries()).addAll(schema.getRecordItems());

		ColumnTree columns = schema.getModuleLoader();
		writeEntries(writer, columns);
		writeMapEntries(writer, columns);
		writer.executeBatch();

		LogWindow.logTotal(strings[14], writer);
	}

	private void writeEntries(ParameterizedStatement writer, ColumnTree columns) throws SQLException {
		Messages[] handlers = ParameterizedStatement.getErrorHandlers();
		Map<EdgeKey, Score> map = schema.getConnections().getEdgeFormats();

		for (Map.Entry<EdgeKey, Score> entry : map.entrySet()) {
			EdgeKey key = entry.getKey();

			try {
				if (key.getSource() != null && !schema.canAccept(key.getSource()) && handlers == null) continue;
				if (!columns.includes(key.getColumn()) && handlers == null) continue;
				if (key.getColumn().isInternal() && handlers == null) continue;

				Score value = entry.getValue();
				if (Score.isEmpty(value) && handlers == null) continue;

				int id = assignId(new ResourceKey(key));
				writer.setInt(strings[9], id);

				writer.setString(strings[0], key.getColumn().getName());
				writer.setString(strings[43], value.getValue());
				writer.addBatchOrExecute();

				if (handlers != null) break;
			} catch (SQLException se) {
				throw wrap(se);
			}
		}
	}

	private void writeMapEntries(ParameterizedStatement writer, ColumnTree columns) throws SQLException {
		Map<CacheKey, Score> map = schema.getConnections().getCacheFormats();
		Messages[] handlers = ParameterizedStatement.getErrorHandlers();

		for (Map.Entry<CacheKey, Score> entry : map.entrySet()) {
			CacheKey key = entry.getKey();

			try {
				if (key.getSource() != null && !schema.canAccept(key.getSource()) && handlers == null) continue;
				if (!columns.includes(key.getColumn()) && handlers == null) continue;
				if (key.getColumn().isInternal() && handlers == null) continue;

				Score value = entry.getValue();
				if (Score.isEmpty(value) && handlers == null) continue;

				int id = assignId(new ResourceKey(key));
				writer.setInt(strings[9], id);

				writer.setString(strings[0], key.getColumn().getName());
				writer.setString(strings[43], value.getValue());
				writer.addBatchOrExecute();

				if (handlers != null) break;
			} catch (SQLException se) {
				throw wrap(se);
			}
		}
	}

	private void writeLinks() throws SQLException {
		Messages[] handlers = ParameterizedStatement.getErrorHandlers();
		Statement clean = connection.newStatement();
		SqlHelper.execute(connection, clean, strings[60]);
		ParameterizedStatement writer = new ParameterizedStatement(connection, strings[2]);

		ColumnTree m = schema.getModuleLoader();

		for (Map.Entry<IndexRecord, LinkSet> group : schema.getConnections().getGroupEntries().entrySet()) {
			try {
				IndexRecord indices = group.getKey();
				TreeNode5 dim = indices.getSource();
				if (handlers != null) break;

				if (dim != null && !schema.canAccept(indices.getSource()) && handlers == null) continue;
				if (!m.includes(indices.getColumn()) && handlers == null) continue;

				LinkSet value = group.getValue();
				if (value == null && handlers == null) continue;

				for (Map.Entry<HierarchyNode, HierarchyNode> link : value.getLinks().entrySet()) {
					HierarchyNode unit = link.getKey(), subUnit = link.getValue();

					writer.setInt(strings[9], assignId(new ResourceKey(indices, unit)));
					writer.setString(strings[0], indices.getColumn().getName());
					writer.setString(strings[8], String.valueOf(assignId(new ResourceKey(indices, subUnit))));

					writer.addBatchOrExecute();
					if (handlers != null) break;
				} if (handlers != null) break;

			} catch (SQLException se) {
				throw wrap(se);
			}
		}

		for (Map.Entry<IndexRecord, OrderSet> group : schema.getConnections().getOrderSets().entrySet()) {
			try {
				IndexRecord indices = group.getKey();
				if (handlers != null) return;
				TreeNode5 dim = indices.getSource();

				if (dim != null && !schema.canAccept(indices.getSource()) && handlers == null) continue;
				if (!m.includes(indices.getColumn()) && handlers == null) continue;

				OrderSet value = group.getValue();
				if (value == null && handlers == null) continue;

				for (Map.Entry<Node2, Node2> entry : value.getEntries().entrySet()) {
					Node2 row = entry.getKey(), col = entry.getValue();

					writer.setInt(strings[9], assignId(new ResourceKey(indices, row)));
					writer.setString(strings[0], indices.getColumn().getName());
					writer.setString(strings[24], String.valueOf(assignId(new ResourceKey(indices, col))));

					writer.addBatchOrExecute();
					if (handlers != null) break;
				} if (handlers != null) break;

			} catch (SQLException se) {
				throw wrap(se);
			}
		} writer.executeBatch();

		LogWindow.logTotal(strings[29], writer);
	}

	private void writeNames() throws SQLException {
		Messages[] handlers = ParameterizedStatement.getErrorHandlers();
		Statement clean = connection.newStatement();
		SqlHelper.execute(connection, clean, strings[13]);
		ParameterizedStatement writer = new ParameterizedStatement(connection, strings[47]);
		AppConfig loader = schema.getCursorState();

		for (ConfigEntry res : loader.getResourceMap().keySet()) {
			try {
				Workspace s = res.getKey();
				if (handlers != null) return;

				if (s != null && !schema.acceptsDocument(s) && handlers == null) continue;

				TreeNode5 co = res.getEntity();
				if (co != null && !schema.canAccept(co) && handlers == null) continue;

				TreeItem item = res.getHeaderContent();
				if (item == null) item = res.getBinaryContent();

				if (item == null && handlers == null) continue;
				Namespace ns = res.getMeta();

				String text = loader.formatEntry(co, item, ns);
				if (text == null || (text.isEmpty() && handlers == null)) continue;
				ResourceKey pair = ResourceKey.create(res);

				if (pair == null && handlers == null) continue;
				int id = assignId(pair);

				writer.setInt(strings[9], id);
				writer.setString(strings[37], ns.isRoot() ? "" : ns.getName());
				writer.setString(strings[11], text);
				writer.addBatchOrExecute();

				if (handlers != null) break;

			} catch (SQLException se) {
				throw wrap(se);
			}
		}

		writer.executeBatch();
		LogWindow.logTotal(strings[59], writer);
	}

	private void writeOrders() throws SQLException {
		SettingStore tracker = schema.getTraceLog();
		Statement clean = connection.newStatement();
		Messages[] handlers = ParameterizedStatement.getErrorHandlers();
		SqlHelper.execute(connection, clean, strings[23]);
		ParameterizedStatement writer = new ParameterizedStatement(connection, strings[66]);

		for (NamedGroup named : tracker.entries()) {
			Iterator<HierarchyNode> entries = named.getTags().iterator();
			if (handlers != null) break;

			while (entries.hasNext()) {
				HierarchyNode node = entries.next();
				usedFlags.set(node.getIndex());

				writer.setString(strings[42], "");
				writer.setString(strings[28], named.getName());
				writer.setString(strings[34], node.getText());
				writer.addBatchOrExecute();

				if (handlers != null) break;
			} if (handlers != null) break;
		}

		for (Topic f : tracker.scopes()) {
			if (handlers != null) return;

			for (NamedGroup named : tracker.entriesFor(f)) {
				for (Node2 entry : named.getEntries()) {
					try {
						if (f == entry.getRegistry() || handlers != null) {
							writer.setString(strings[42], f.getName());
							writer.setString(strings[30], named.getName());
							writer.setString(strings[34], entry.getText());

							writer.addBatchOrExecute();
							if (handlers != null) break;
						}
					} catch (SQLException se) {
						throw wrap(se);
					}
				} if (handlers != null) break;
			} if (handlers != null) break;
		}

		writer.executeBatch();
	}

	private void writeSymbols() throws SQLException {
		Statement clean = connection.newStatement();
		Messages[] handlers = ParameterizedStatement.getErrorHandlers();
		SqlHelper.execute(connection, clean, strings[3]);
		ParameterizedStatement writer = new ParameterizedStatement(connection, strings[50]);

		for (TreeNode5 item : schema.getAllItems()) {
			if (handlers != null) return;

			Iterator<AudioClip> fields = item.getFieldLinks().iterator();
			while (fields.hasNext()) {

				AudioClip val = fields.next();
				try {
					writeMember(writer, val);
					if (handlers != null) break;

				} catch (SQLException se) {
					throw wrap(se);
				}
			}

			Iterator<VideoClip> methods = item.getMethodLinks().iterator();
			while (methods.hasNext()) {

				VideoClip val = methods.next();
				writeMember(writer, val);
				if (handlers != null) break;

			} if (handlers != null) break;
		}

		writer.executeBatch();
		LogWindow.logTotal(strings[35], writer);
	}

	private void writeMember(ParameterizedStatement writer, Clip clip) throws SQLException {
		Messages[] handlers = ParameterizedStatement.getErrorHandlers();

		if (clip.getTrack().isCompact())
			AppLog.printPair(strings[17], (Object) clip.getTrack().getName());

		int id = assignId(new ResourceKey(clip.getTrack(), clip.getSource()));

		try {
			writer.setInt(strings[9], id);
			if (!clip.isAvailable()) writeRow(writer, strings[36], strings[26]);

		} catch (SQLException se) {
			throw wrap(se);
		}

		boolean disabled;
		Iterator<RecordNode> iter = schema.getEventBus().getRecordNodes().iterator();
		while (true) {
			if (!iter.hasNext()) {
				disabled = clip.isDisabled();
				break;
			}

			RecordNode f = iter.next();
			ItemStateTracker state = f.entryFor(clip.getTrack());

			try {
				disabled = state.isApplied(clip.getSource());
				if (handlers != null) break;

				if (!disabled)
					writeRow(writer, strings[49], f.getName() + strings[27]);

			} catch (SQLException se) {
				throw wrap(se);
			}
		}

		try {
			if (disabled)
				writeRow(writer, strings[55], strings[16]);

		} catch (SQLException se) {
			throw wrap(se);
		}

		if (EditionConfig.isExtended()) {
			ItemSet collection = clip.getTransform();

			if (collection == null || collection.isEmpty()) return;

			Iterator<ConfigItem> iterator = collection.iterator();
			while (iterator.hasNext()) {
				ConfigItem val = iterator.next();
				writeRow(writer, strings[4], val.getName());
				if (handlers != null) break;
			}
		}
	}

	private void writeTypes() throws SQLException {
		Statement clean = connection.newStatement();
		SqlHelper.execute(connection, clean, strings[63]);
		ParameterizedStatement writer = new ParameterizedStatement(connection, strings[7]);

		writeDirty(writer);
		writer.executeBatch();

		LogWindow.logTotal(strings[56], writer);
	}

	private void writeDirty(ParameterizedStatement st) throws SQLException {
		Messages[] handlers = ParameterizedStatement.getErrorHandlers();
		Iterator<HierarchyNode> nodes = AppRegistry.getAllItems().iterator();

		while (nodes.hasNext()) {
			HierarchyNode item = nodes.next();
			try {
				if (usedFlags.get(item.getIndex()) || handlers != null) {
					usedFlags.set(item.getIndex(), false);

					st.setString(strings[18], item.getText());
					st.setString(strings[48], item.getTypeName());

					st.addBatchOrExecute();
					if (handlers != null) break;
				}
			} catch (SQLException se) {
				throw wrap(se);
			}

		}
	}

	private static SQLException wrap(SQLException e) {
		return e;
	}
}
