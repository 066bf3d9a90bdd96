package com.aldatix.smartvm.license.rest.adapter;

import com.aldatix.smartvm.license.MainApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldatix.smartvmcommonlib.logic.ContactsLogic;
import com.aldatix.smartvmcommonlib.logic.impl.ContactsLogicImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

/**
 * The application builds its injector from setting.properties and the manifest's roboguice.modules.
 */
@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void injectorBindsSettingsAndContactsLogic() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

        assertEquals("http://localhost:18765/api", AdapterUtil_.getInstance_(app).domain);
        assertTrue(RoboGuice.getInjector(app).getInstance(ContactsLogic.class) instanceof ContactsLogicImpl);
    }
}
