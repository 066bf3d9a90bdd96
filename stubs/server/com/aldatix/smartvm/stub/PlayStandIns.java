/*
 * PlayStandIns: the host's side of the Google Play stand-ins in stubs/java (not the real Play Store or
 * Google Play services), for tests and the start class under Robolectric:
 *   PlayStandIns.registerBillingStore(app)   // makes the unpaid store (com.android.vending.billing.InAppBillingService)
 *                                            // answer the bind AppBillingUtil and PurchaseFragment make;
 *                                            // InAppBillingService.addProduct/addPurchase seed it afterwards
 *   PlayStandIns.deliverPush(MyGcmListenerService.class, "from", data)   // delivers a GCM push the way
 *                                            // Google Play services does: starts the listener with the RECEIVE intent
 */
package com.aldatix.smartvm.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.google.android.gms.gcm.GcmListenerService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * Registers and drives the Play stand-ins inside Robolectric.
 */
public final class PlayStandIns {

    private static final long PUSH_TIMEOUT_MILLIS = 10000;

    private PlayStandIns() {
    }

    /**
     * Registers a fresh unpaid store (no products, no purchases) for the billing bind intent.
     *
     * @param app the application under test
     */
    public static void registerBillingStore(Application app) {
        InAppBillingService.reset();
        Intent bind = new Intent(InAppBillingService.ACTION_BIND).setPackage(InAppBillingService.PACKAGE_VENDING);
        IBinder binder = Robolectric.buildService(InAppBillingService.class, bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(InAppBillingService.PACKAGE_VENDING, InAppBillingService.class.getName()),
                binder);
    }

    /**
     * Delivers a push message to a GCM listener service and waits until it has been handled
     * (the listener handles it on its own thread, then stops itself; the service is then destroyed).
     *
     * @param service the app's GcmListenerService
     * @param from    sender ID or "/topics/NAME"
     * @param data    the message data
     * @param <T>     service type
     * @return the service, after it handled the message
     */
    public static <T extends GcmListenerService> T deliverPush(Class<T> service, String from, Bundle data) {
        Intent intent = new Intent(GcmListenerService.ACTION_RECEIVE).putExtras(data)
                .putExtra(GcmListenerService.EXTRA_FROM, from);
        ServiceController<T> controller = Robolectric.buildService(service, intent).create().startCommand(0, 1);
        long deadline = System.currentTimeMillis() + PUSH_TIMEOUT_MILLIS;
        while (!shadowOf(controller.get()).isStoppedBySelf()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("push not handled within " + PUSH_TIMEOUT_MILLIS + " ms");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        controller.destroy();
        return controller.get();
    }
}
