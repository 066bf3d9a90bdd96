package com.aldatix.smartvm.license.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.aldatix.smartvm.license.util.ItemPurchasedUtil.ItemPurchasedErrorCode;
import com.aldatix.smartvm.license.util.ItemPurchasedUtil.ItemPurchasedResult;
import com.aldatix.smartvm.stub.PlayStandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;

/**
 * The licence gate's billing half against the stand-in Play store: unpaid unless the test seeds a purchase.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemPurchasedUtilTest {

    private static final String PRODUCT = "smartvm_start";   // productId_start in setting.properties

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PlayStandIns.registerBillingStore(app);
    }

    @Test
    public void unpaidStoreIsAnsweredAsNotPurchased() {
        assertEquals(Boolean.FALSE, first(AppBillingUtil_.getInstance_(app).isItemPurchasedObservable(PRODUCT)));

        ItemPurchasedResult result = first(ItemPurchasedUtil_.getInstance_(app).checkItemPurchased());
        assertEquals(ItemPurchasedErrorCode.NOT_BUY_ITEM, result.errorCode);
    }

    @Test
    public void purchaseSeededByTestIsSeenButNeedsLicence() {
        InAppBillingService.addPurchase(app.getPackageName(), PRODUCT, "subs", "GPA.1234-5678", "token-1",
                1500000000000L, "", true);

        assertEquals(Boolean.TRUE, first(AppBillingUtil_.getInstance_(app).isItemPurchasedObservable(PRODUCT)));
        // bought on Play but no licence registered yet
        assertEquals(ItemPurchasedErrorCode.NOT_COMPLETE_BUY_ITEM,
                first(ItemPurchasedUtil_.getInstance_(app).checkItemPurchased()).errorCode);
    }

    /** First value the observable emits once the main looper ran (the bind is answered there). */
    private static <T> T first(Observable<T> observable) {
        final List<T> values = new ArrayList<>();
        final List<Throwable> errors = new ArrayList<>();
        observable.first().subscribe(new Action1<T>() {
            @Override
            public void call(T t) {
                values.add(t);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable t) {
                errors.add(t);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        if (!errors.isEmpty()) {
            throw new AssertionError(errors.get(0));
        }
        assertEquals(1, values.size());
        return values.get(0);
    }
}
