package com.aldatix.smartvm.license.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.aldatix.smartvm.license.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The build's destination country (res string destination_country) and what the app shows for each value.
 */
@RunWith(RobolectricTestRunner.class)
public class DestinationCountryUtilTest {

    /** The application as a JA build would see it: only R.string.destination_country differs. */
    private static Context jaBuild(final Application app) {
        final Resources base = app.getResources();
        @SuppressWarnings("deprecation")
        final Resources ja = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int id) {
                return (id == R.string.destination_country) ? "ja" : super.getString(id);
            }
        };
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return ja;
            }
        };
    }

    @Test
    public void thisBuildIsTheUsBuild() {
        Application app = RuntimeEnvironment.getApplication();
        DestinationCountryUtil util = DestinationCountryUtil_.getInstance_(app);
        assertEquals(DestinationCountryUtil.DestinationCountry.US, util.getDestinationCountry());
        assertTrue(util.isCountryUS());

        Date now = new Date();
        assertEquals(new SimpleDateFormat("hh:mm aaa", Locale.US).format(now), ReceiveTimeUtil.getReceivedStr(now, app));
        assertEquals("English", MultiLanguageUtil_.getInstance_(app).getDestinationCountryName("英語", "English"));
    }

    @Test
    public void aJaBuildSwitchesToJapanese() {
        Context ja = jaBuild(RuntimeEnvironment.getApplication());
        DestinationCountryUtil util = DestinationCountryUtil_.getInstance_(ja);
        assertEquals(DestinationCountryUtil.DestinationCountry.JA, util.getDestinationCountry());
        assertFalse(util.isCountryUS());

        Date now = new Date();
        assertEquals(new SimpleDateFormat("HH:mm", Locale.JAPANESE).format(now), ReceiveTimeUtil.getReceivedStr(now, ja));
        assertEquals("英語", MultiLanguageUtil_.getInstance_(ja).getDestinationCountryName("英語", "English"));
    }
}
