/*
 * Checks the app's helper classes under Robolectric: AppUtil's package, device, bundle, public-key
 * and mail helpers, ActivityUtil's finished check and the AppPreference store. Each test builds
 * what it needs from the Robolectric application and asserts on return values or on what the
 * shadows recorded. In the public-key test the shadow package manager's package info is changed
 * between two calls, so their order matters.
 */
package com.mibevel.PrimaryClassTV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;

import com.base.AppPreference;
import com.utils.ActivityUtil;
import com.utils.AppUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.math.BigInteger;

public class HelpersTest extends TvCase {

    /** A self-signed certificate with a 512-bit RSA key, and that key's modulus. */
    private static final String CERTIFICATE = "MIIBTDCB96ADAgECAggeW7ZoOf6mDjANBgkqhkiG9w0BAQsFADAZMRcwFQYDVQQDEw5QcmltYXJ5Q2xhc3NUVjAgFw0yNjEyMTcxMDE4NTFaGA8yMTI2MTEyMzEwMTg1MVowGTEXMBUGA1UEAxMOUHJpbWFyeUNsYXNzVFYwXDANBgkqhkiG9w0BAQEFAANLADBIAkEAj5iqx6cT3LeT9dkQukgwFhTe9HUMfMzgVLTi6geQFrO8qq9b+1wWfuNcC1xB7T46qewgmUpxUNCKdsF7YNO1jQIDAQABoyEwHzAdBgNVHQ4EFgQUo0qSmjZlpXA2Tm0BsW1MOB8vUK0wDQYJKoZIhvcNAQELBQADQQCJEh8QA9GfZg8vlLDFoNgF2cnb+L7SJytclLdhYqyZn3ZbKxlUoKLfxub++QEUVB8GAmsESLOqn7BoNTGR6OXi";
    private static final BigInteger MODULUS = new BigInteger("8F98AAC7A713DCB793F5D910BA48301614DEF4750C7CCCE054B4E2EA079016B3BCAAAF5BFB5C167EE35C0B5C41ED3E3AA9EC20994A7150D08A76C17B60D3B58D", 16);

    @Test
    public void appUtilReadsThePackageTheDeviceAndTheSignature() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        assertEquals("1.0", AppUtil.getPackageInfo(app).versionName);
        String info = AppUtil.printDeviceAppInfo(activity);
        // Only the two ends of the line are pinned: the version name first, screen size and
        // density last; whatever the helper puts between them is left open.
        assertTrue(info, info.startsWith("1.0,") && info.endsWith(",1920x1080,xhdpi"));
        // The test expects null when no archive path is given, and the package name read from the
        // built resource archive when one is.
        assertNull(AppUtil.getApplicationInfo(app, null));
        assertEquals("com.mibevel.PrimaryClassTV", AppUtil.getApplicationInfo(app, "target/resources.ap_").packageName);

        Bundle bundle = new Bundle();
        bundle.putString("k", "v");
        assertEquals("\nkey:k, value:v", AppUtil.printBundle(bundle));

        // With no signature on the package yet the key comes back empty, so this check has to run
        // before the signature is set.
        assertEquals("", AppUtil.getPublicKey(app));
        // This is the shadow package manager's own package info, so setting its signatures changes
        // what the next getPublicKey call reads.
        PackageInfo packageInfo = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        packageInfo.signatures = new Signature[]{new Signature(Base64.decode(CERTIFICATE, Base64.DEFAULT))};
        String key = AppUtil.getPublicKey(app);
        // Either the decimal or the lowercase hex form of the modulus passes, so the test does not
        // fix which radix getPublicKey prints.
        assertTrue(key, key.equals(MODULUS.toString()) || key.equals(MODULUS.toString(16)));
    }

    @Test
    public void sendEmailOffersAChooserOfTheMail() {
        Application app = RuntimeEnvironment.getApplication();
        AppUtil.sendEmail(app, "发送", "pupil@example.com", "主题", "设备");

        // Robolectric records the started intent instead of opening it; the outer intent is the
        // chooser and the mail intent rides inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("pupil@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The last argument to sendEmail ends the mail text, after a "Device Environment" header
        // and a dashed line.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("Device Environment: \n----\n设备"));
    }

    @Test
    public void anActivityCountsAsFinishedOnceDestroyedOrWhenNull() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertFalse(ActivityUtil.checkActivityFinished(controller.get()));
        // The controller steps through pause and stop before destroy, as the lifecycle requires;
        // only after destroy does the check turn true.
        controller.pause().stop().destroy();
        assertTrue(ActivityUtil.checkActivityFinished(controller.get()));
        assertTrue(ActivityUtil.checkActivityFinished(null));
    }

    @Test
    public void preferencesAreWrittenReadAndCleared() {
        AppPreference preference = AppPreference.getInstance();
        preference.write("name", "value");
        preference.writeInt("count", 3);
        preference.writeBoolean("flag", true);
        assertEquals("value", preference.read("name"));
        assertEquals(3, preference.readInt("count"));
        assertTrue(preference.readBoolean("flag"));

        preference.clearAllCache();
        // After clearing, missing keys read back as the defaults: an empty string for text and
        // zero for numbers.
        assertEquals("", preference.read("name"));
        assertEquals(0, preference.readInt("count"));
    }
}
