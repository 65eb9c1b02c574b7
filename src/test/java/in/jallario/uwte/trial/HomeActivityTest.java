package in.jallario.uwte.trial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Test
    public void launcherStartsHomeActivity() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertFalse(activity.isFinishing());
    }
}
