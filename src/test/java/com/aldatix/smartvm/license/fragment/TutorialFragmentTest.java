package com.aldatix.smartvm.license.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.activity.PermissionCheckActivity_;
import com.aldatix.smartvm.license.activity.TutorialActivity_;
import com.aldatix.smartvm.license.view.GaViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The tutorial as the timeline's first-run gate opens it (terms accepted, tutorial not seen yet).
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialFragmentTest extends AccountScreenSupport {

    @Test
    public void pagesFollowTheDotsAndStartNowLeadsToThePermissionCheck() {
        TutorialActivity_ tutorial = start(TutorialActivity_.class, TutorialActivity_.intent(app).get());
        GaViewPager pager = (GaViewPager) tutorial.findViewById(R.id.viewPager_intro);
        LinearLayout dots = (LinearLayout) tutorial.findViewById(R.id.layout_index);

        int pages = pager.getAdapter().getCount();
        assertTrue(pages > 1);
        assertEquals(pages, dots.getChildCount());
        assertEquals("○", ((TextView) dots.getChildAt(0)).getText().toString());

        pager.setCurrentItem(1);
        idle();
        assertEquals("●", ((TextView) dots.getChildAt(0)).getText().toString());
        assertEquals("○", ((TextView) dots.getChildAt(1)).getText().toString());

        tutorial.findViewById(R.id.button_intro_new_start).performClick();
        assertTrue(prefs.view_tutorial().get());
        // API 23+: the runtime permissions come next
        next(tutorial, PermissionCheckActivity_.class);
    }
}
