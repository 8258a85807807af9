package app.tree;

class CellValue2
{
	// The original value
	String original;
	// The override value, null when none is set
	String override;
}
