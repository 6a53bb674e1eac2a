package obbetra.filexpert.activity.safebox;

import java.util.List;

/** What LockPatternView reports while a pattern is drawn on it. */
public interface PatternListener {
	void onPatternStart();

	void onPatternCleared();

	void onPatternProgress(List<PatternCell> pattern);

	void onPatternComplete(List<PatternCell> pattern);
}
