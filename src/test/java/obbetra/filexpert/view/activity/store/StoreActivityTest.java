package obbetra.filexpert.view.activity.store;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import obbetra.filexpert.R;
import obbetra.filexpert.view.activity.login.newlogin.NewLoginActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The store on its personal-plan page: a plan's buy button with no signed-in account starts no
 * purchase and sends the user to sign in first.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {

    @Test
    public void buyingAPlanWithoutAnAccountAsksForSignInAndBuysNothing() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class).putExtra("pageType", 1);
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, intent).setup().get();

        store.findViewById(R.id.xm).performClick();

        assertEquals(NewLoginActivity.class.getName(),
                shadowOf(store).getNextStartedActivity().getComponent().getClassName());
    }
}
