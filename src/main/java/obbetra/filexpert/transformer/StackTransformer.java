/*
 * Views at position zero or more shift left by width times position; negative positions stay
 * unshifted.
 */
package obbetra.filexpert.transformer;

import android.view.View;

public class StackTransformer extends ABaseTransformer {
    @Override
    protected void onTransform(View view, float position) {
        view.setTranslationX(position < 0 ? 0f : -view.getWidth() * position);
    }
}
