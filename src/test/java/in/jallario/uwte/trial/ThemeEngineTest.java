package in.jallario.uwte.trial;

import android.content.res.XResources;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static in.jallario.uwte.trial.WhatsAppHost.bool;
import static in.jallario.uwte.trial.WhatsAppHost.integer;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ThemeEngineTest {
    @After
    public void removePreferences() {
        WhatsAppHost.preferencesFile().delete();
    }

    @Test
    public void savedPrimaryColourBecomesWhatsAppsPrimary() throws Throwable {
        WhatsAppHost.writePreferences(bool("pref_key_activate_theme_engine", true), integer("pref_key_theme_colour_primary", 0xFF3F51B5));
        XResources res = WhatsAppHost.start("com.whatsapp");
        assertEquals(0xFF3F51B5, res.getColor(res.getIdentifier("primary", "color", "com.whatsapp")));
    }
}
