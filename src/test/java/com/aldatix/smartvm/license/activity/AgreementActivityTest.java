package com.aldatix.smartvm.license.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.preferences.AppPrefs_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The launcher on a fresh install: the terms first; accepting them leads on to the tutorial.
 */
@RunWith(RobolectricTestRunner.class)
public class AgreementActivityTest {

    private static Intent next(Activity from, Class<? extends Activity> expected) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void acceptingTheTermsOnAFreshInstallLeadsToTheTutorial() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        TimeLineActivity_ launcher = Robolectric.buildActivity(TimeLineActivity_.class, launch).setup().get();
        AgreementActivity_ agreement = Robolectric.buildActivity(AgreementActivity_.class,
                next(launcher, AgreementActivity_.class)).setup().get();

        WebView terms = (WebView) agreement.findViewById(R.id.webView_agreement);
        assertEquals("http://localhost:18765/web/eula.html", shadowOf(terms).getLastLoadedUrl());

        agreement.findViewById(R.id.button_agreement_agree).performClick();
        assertTrue(new AppPrefs_(agreement).view_agreement().get());
        assertTrue(agreement.isFinishing());

        TimeLineActivity_ timeline = Robolectric.buildActivity(TimeLineActivity_.class,
                next(agreement, TimeLineActivity_.class)).setup().get();
        next(timeline, TutorialActivity_.class);
    }
}
