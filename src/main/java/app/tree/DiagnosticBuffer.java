package app.tree;

import java.util.ArrayList;
import java.util.List;

/**
 Accumulates diagnostic text into line-based entries for styled display.

 A DiagnosticBuffer collects text chunks and assembles them into complete
 lines. Each completed line is stored as a Diagnostic with the severity
 passed along with the chunk that completed it.
 */
class DiagnosticBuffer {

	/**
	 Completed diagnostic entries in the order they were completed.

	 Callers that need the complete raw message can join the entries themselves.
	 */
	List<Diagnostic> entries = new ArrayList<>();

	/**
	 Incomplete diagnostic line accumulated so far.

	 Chunks are appended to this buffer until it ends with a newline. When that happens, the buffer is turned into a Diagnostic and reset to an empty string.
	 */
	String pending = "";

	void append(LogLevel severity, String chunk) {
		if ( chunk == null || chunk.isEmpty() )
			return;
		pending += chunk;
		if ( pending.charAt(pending.length()-1)=='\n' ) {
			entries.add(new Diagnostic(severity, pending));
			pending = "";
		}
	}
}
