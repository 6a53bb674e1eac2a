package obbetra.filexpert.view.customview.progressbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button that shows a task's progress: 0 is idle (its own text), 1 to 99 is running (the
 * percentage, or "..." in indeterminate mode), 100 is done (the complete text) and -1 failed.
 */
public class CircularProgressButton extends Button {
    private int progress;
    private boolean indeterminate;
    private CharSequence idleText;
    private CharSequence completeText;

    public CircularProgressButton(Context context) {
        super(context);
        idleText = getText();
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        idleText = getText();
    }

    public void setIndeterminateProgressMode(boolean indeterminate) {
        this.indeterminate = indeterminate;
    }

    public void setCompleteText(CharSequence completeText) {
        this.completeText = completeText;
        if (progress == 100) {
            super.setText(completeText, BufferType.NORMAL);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        idleText = text;
        super.setText(text, type);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        CharSequence shown;
        if (progress == 100) {
            shown = completeText != null ? completeText : idleText;
        } else if (progress > 0) {
            shown = indeterminate ? "..." : progress + "%";
        } else {
            shown = idleText;
        }
        super.setText(shown, BufferType.NORMAL);
    }
}
