package com.aldatix.smartvm.license.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.aldatix.smartvm.license.preferences.AppPrefs_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The password rules of the login and registration screens, and the stored password that UserInfoFragment reads back.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordUtilTest {

    @Test
    public void passwordRules() {
        // LoginFragment / NewUserRegistFragment / ExistUserRegistFragment: 6 to 16 characters
        assertFalse(PasswordCheckUtil.checkPasswordLength("abc12", 6, 16));
        assertTrue(PasswordCheckUtil.checkPasswordLength("abc123", 6, 16));
        assertTrue(PasswordCheckUtil.checkPasswordLength("abcdefgh12345678", 6, 16));
        assertFalse(PasswordCheckUtil.checkPasswordLength("abcdefgh123456789", 6, 16));
        assertFalse(PasswordCheckUtil.checkPasswordLength(null, 6, 16));
        // half-width letters, digits and symbols only
        assertTrue(PasswordCheckUtil.checkPasswordFormat("Passw0rd!#$"));
        assertFalse(PasswordCheckUtil.checkPasswordFormat("pass word"));
        assertFalse(PasswordCheckUtil.checkPasswordFormat("パスワード123"));
        assertFalse(PasswordCheckUtil.checkPasswordFormat("ｐａｓｓ１２３"));
        assertFalse(PasswordCheckUtil.checkPasswordFormat(""));
    }

    @Test
    public void storedPasswordIsEncryptedAndDecryptsBack() {
        Application app = RuntimeEnvironment.getApplication();
        AppPrefs_ prefs = new AppPrefs_(app);

        // LoginFragment stores it, UserInfoFragment (another bean instance) reads it back
        prefs.password().put(PasswordSecureUtil_.getInstance_(app).encryptString("Passw0rd!"));
        String stored = prefs.password().get();
        assertFalse(stored.contains("Passw0rd"));
        assertEquals("Passw0rd!", PasswordSecureUtil_.getInstance_(app).decryptString(stored));
        assertNotEquals(stored, PasswordSecureUtil_.getInstance_(app).encryptString("Passw0rd!"));

        // nothing stored yet, or a value that is not ours: empty, no exception
        assertEquals("", PasswordSecureUtil_.getInstance_(app).decryptString(""));
        assertEquals("", PasswordSecureUtil_.getInstance_(app).decryptString("not encrypted"));

        // the key belongs to this device: copied to another device id, it does not decrypt
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        assertNotEquals("Passw0rd!", PasswordSecureUtil_.getInstance_(app).decryptString(stored));
    }
}
