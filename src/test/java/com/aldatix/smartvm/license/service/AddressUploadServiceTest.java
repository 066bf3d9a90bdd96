package com.aldatix.smartvm.license.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The address book upload TimeLineFragment starts: sent to /addressupload once, again only when it changed.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressUploadServiceTest extends ApiTestBase {

    /** Starts the service as TimeLineFragment does and waits until it has stopped itself. */
    private void upload() throws InterruptedException {
        ServiceController<AddressUploadService_> controller = Robolectric.buildService(AddressUploadService_.class,
                AddressUploadService_.intent(app).get()).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 10000;
        while (!shadowOf(controller.get()).isStoppedBySelf()) {
            assertTrue("service did not finish", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void theAddressListIsUploadedOnceAndAgainWhenItChanged() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);

        upload();
        assertEquals(1, account.addressUploads().size());
        assertEquals("[]", new String(account.addressUploads().get(0), StandardCharsets.UTF_8));
        String hash = prefs.last_addresslist_hash().get();
        assertFalse(hash.isEmpty());

        // unchanged list: nothing is sent
        upload();
        assertEquals(1, account.addressUploads().size());

        // the stored hash no longer matches (the list changed): sent again
        prefs.last_addresslist_hash().put("0000");
        upload();
        assertEquals(2, account.addressUploads().size());
        assertEquals(hash, prefs.last_addresslist_hash().get());
    }
}
