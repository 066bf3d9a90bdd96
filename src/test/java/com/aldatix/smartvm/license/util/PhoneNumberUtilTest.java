package com.aldatix.smartvm.license.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Phone numbers as the registration screens send them (E.164 with the screen's country code) and show them.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneNumberUtilTest {

    @Test
    public void japaneseInputIsSentWithPlus81AndShownNationally() {
        // TestStartFragment: "+81"
        assertEquals("+819012345678", PhoneNumberUtil.convertPhoneNumberToApiParamFormat("090-1234-5678", "+81"));
        assertEquals("+81312345678", PhoneNumberUtil.convertPhoneNumberToApiParamFormat(" 03 1234 5678 ", "+81"));
        assertEquals("+819012345678", PhoneNumberUtil.convertPhoneNumberToApiParamFormat("０９０１２３４５６７８", "+81"));
        // TimeLineActivity / SettingGuideFragment show the number the server stored
        assertEquals("09012345678", PhoneNumberUtil.convertPhoneNumberToDisplayFormat("+819012345678"));
    }

    @Test
    public void usInputIsSentWithPlus1AndShownAsNanp() {
        // TelNumberRegistFragment / IdentificationFragment: "+1"
        assertEquals("+12125551234", PhoneNumberUtil.convertPhoneNumberToApiParamFormat("(212) 555-1234", "+1"));
        assertEquals("+12125551234", PhoneNumberUtil.convertPhoneNumberToApiParamFormat("1-212-555-1234", "+1"));
        assertEquals("+12125551234", PhoneNumberUtil.convertPhoneNumberToApiParamFormat("212.555.1234", "+1"));
        assertEquals("(212) 555-1234", PhoneNumberUtil.convertPhoneNumberToDisplayFormatForUs("+12125551234"));
        assertEquals("(212) 555-1234", PhoneNumberUtil.convertPhoneNumberToDisplayFormatForUs("2125551234"));
        assertEquals("(212) 555-1234", PhoneNumberUtil.convertPhoneNumberToDisplayFormat("+12125551234"));
        // not a US number: shown without formatting
        assertEquals("+819012345678", PhoneNumberUtil.convertPhoneNumberToDisplayFormatForUs("+819012345678"));
    }

    @Test
    public void convertingAConvertedNumberAgainKeepsIt() {
        // the confirmation screens convert the number the previous screen already converted ("resend")
        for (String[] input : new String[][] {{"2125551234", "+1"}, {"09012345678", "+81"}}) {
            String once = PhoneNumberUtil.convertPhoneNumberToApiParamFormat(input[0], input[1]);
            assertEquals(once, PhoneNumberUtil.convertPhoneNumberToApiParamFormat(once, input[1]));
            String shown = PhoneNumberUtil.convertPhoneNumberToDisplayFormat(once);
            assertEquals(shown, PhoneNumberUtil.convertPhoneNumberToDisplayFormat(shown));
            assertEquals(once, PhoneNumberUtil.convertPhoneNumberToApiParamFormat(shown, input[1]));
        }
        assertEquals("", PhoneNumberUtil.convertPhoneNumberToApiParamFormat("", "+1"));
        assertEquals("", PhoneNumberUtil.convertPhoneNumberToDisplayFormat(null));
    }
}
