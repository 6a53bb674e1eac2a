/*
 * Wires a FeSearchView into MainActivity. The constructor styles the query field, swaps its cursor
 * drawable and installs a query listener. On submit, that listener hides the keyboard and opens a
 * search tab 300 ms later. collapseSearch and hideSearch both slide the view 3000 px to the right
 * over 700 ms; when the slide ends, a shared listener marks the view closed, collapses it and
 * drops focus. collapseSearch also turns the toolbar icon back to the burger and reports whether
 * the view was open.
 */
package obbetra.filexpert.view.contextmenu;

import android.animation.Animator;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.valvolio.lib.menu.MenuIconDrawable;

import java.lang.reflect.Field;

import obbetra.filexpert.R;
import obbetra.filexpert.view.customview.FeSearchView;
import obbetra.filexpert.view.home.MainActivity;

public class SearchHelper {

    private FeSearchView searchView;
    private MainActivity activity;

    public SearchHelper(FeSearchView feSearchView, MainActivity activity) {
        searchView = feSearchView;
        this.activity = activity;
        // Text and hint both use the same color resource. The same view id is looked up again
        // below for the cursor change.
        AutoCompleteTextView searchText = (SearchView.SearchAutoComplete)searchView.findViewById(R.id.search_src_text);
        searchText.setTextColor(activity.getResources().getColor(R.color.fg));
        searchText.setHintTextColor(activity.getResources().getColor(R.color.fg));
        AutoCompleteTextView cursorTextView = (AutoCompleteTextView)searchView.findViewById(R.id.search_src_text);

        // TextView has no public setter for the cursor drawable, so set it through reflection
        try {
            Field cursorField = TextView.class.getDeclaredField("mCursorDrawableRes");
            cursorField.setAccessible(true);
            cursorField.set(cursorTextView, R.drawable.ap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Returning true tells SearchView that the submit is handled. The query is final so
            // that the delayed task can read it.
            public boolean onQueryTextSubmit(final String query) {
                Log.e("SearchView", "onQueryTextSubmit");
                hideKeyboard();
                searchView.postDelayed(new Runnable() {
                    public void run() {
                        activity.openSearchTab(query);
                    }
                }, 300L);
                return true;
            }

            // Typing only logs. Returning true marks the change as handled by this listener.
            public boolean onQueryTextChange(String newText) {
                Log.e("SearchView", "onQueryTextChange");
                return true;
            }
        });

    }

    /**
     * Gets the input method service by its string name and hides the keyboard tied to the search
     * view's window. Flag 0 sets no extra hide conditions.
     */
    private void hideKeyboard() {
        ((InputMethodManager)activity.getSystemService("input_method")).hideSoftInputFromWindow(this.searchView.getWindowToken(), 0);
    }

    /**
     * A new listener is built for each slide. Only the end callback acts, so the view is marked
     * closed after the slide finishes, not when it starts.
     */
    private Animator.AnimatorListener createCollapseListener() {
        return new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {
            }
            @Override
            public void onAnimationEnd(Animator animator) {
                searchView.setIsOpen(false);
                searchView.onActionViewCollapsed();
                searchView.clearFocus();
            }
            @Override
            public void onAnimationRepeat(Animator animator) {
            }
            @Override
            public void onAnimationStart(Animator animator) {
            }
        };
    }

    /**
     * Returns the open state read before animating, so true means a collapse was started. The icon
     * switch is posted 250 ms in, while the 700 ms slide is still running.
     */
    public boolean collapseSearch(){
        boolean isOpen = searchView.isOpen();
        if(isOpen){
            searchView.animate()
                    .setListener(createCollapseListener())
                    .translationX(3000)
                    .setDuration(700)
                    .withLayer()
                    .start();

            searchView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.getStateHelper().animateIconState(MenuIconDrawable.IconState.BURGER);
                }
            }, 250);
        }
        return isOpen;
    }

    /**
     * Same slide-out as collapseSearch, but without the icon change and without a result.
     */
    public void hideSearch() {
        if(searchView.isOpen()){
            searchView.animate()
                    .setListener(createCollapseListener())
                    .translationX(3000)
                    .setDuration(700)
                    .withLayer()
                    .start();
        }
    }
}
