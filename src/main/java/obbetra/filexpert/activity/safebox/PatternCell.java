package obbetra.filexpert.activity.safebox;

import obbetra.filexpert.view.customview.safebox.MaterialLockView;

/** One dot of the 3x3 pattern grid: MaterialLockView's cells, as the MainClassActivity lock screens name them. */
public class PatternCell {
	public final int row;
	public final int column;

	protected PatternCell(int row, int column) {
		this.row = row;
		this.column = column;
	}

	public static PatternCell of(int row, int column) {
		return MaterialLockView.Cell.of(row, column);
	}

	// A pattern is stored as Arrays.toString of its cells, and the lock screens parse this form back.
	@Override
	public String toString() {
		return "(" + row + "&" + column + ")";
	}
}
