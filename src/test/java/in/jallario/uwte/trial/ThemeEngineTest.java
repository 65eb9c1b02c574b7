package in.jallario.uwte.trial;

import android.content.res.Resources;
import android.content.res.XResources;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ThemeEngineTest {
    @After
    public void removePreferences() {
        WhatsAppHost.preferencesFile().delete();
    }

    @Test
    public void savedPrimaryColourBecomesWhatsAppsPrimary() throws Throwable {
        WhatsAppHost.writePreferences("<boolean name=\"pref_key_activate_theme_engine\" value=\"true\" />",
                "<int name=\"pref_key_theme_colour_primary\" value=\"" + 0xFF3F51B5 + "\" />");
        XResources res = WhatsAppHost.start("com.whatsapp");
        assertEquals(0xFF3F51B5, res.getColor(res.getIdentifier("primary", "color", "com.whatsapp")));
    }

    @Test
    public void engineOffLeavesPrimaryUnreplaced() throws Throwable {
        WhatsAppHost.writePreferences("<boolean name=\"pref_key_activate_theme_engine\" value=\"false\" />",
                "<int name=\"pref_key_theme_colour_primary\" value=\"" + 0xFF3F51B5 + "\" />");
        XResources res = WhatsAppHost.start("com.whatsapp");
        try {
            res.getColor(res.getIdentifier("primary", "color", "com.whatsapp"));
            fail("color/primary was replaced with the engine off");
        } catch (Resources.NotFoundException expected) {
        }
    }
}
