/*
 * Tests the registration gate and the unregister screen against a local RegistrationServer, which
 * is set as the JVM's HTTP proxy before each test and removed after. Input checks that fail show
 * their toast at once without a request. Server answers arrive from a background thread, so
 * awaitToast keeps idling the main looper until a toast shows. Licence data moves between screens
 * only through the default SharedPreferences, which the tests also read and seed.
 */
package tw.org.miroria.android.brinetix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import registration.RegistrationServer;
import tw.org.miroria.android.hymnsdrm.R;

/**
 * The licence gate, with the registration stand-in as the JVM's HTTP proxy.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private RegistrationServer server;
    private Context context;
    private SharedPreferences prefs;

    @Before
    public void startServer() throws Exception {
        // The server's real port is read back from getPort for the proxy setting below.
        server = RegistrationServer.start(0);
        // http.proxyHost and http.proxyPort are read by the JDK's HTTP client, so plain-http
        // requests from the activities go to the local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @After
    public void stopServer() {
        // The properties are JVM-wide, so they are cleared before the server stops, or later tests
        // would send requests to a closed port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    /** Idles the main looper until a toast shows or five seconds pass. */
    static String awaitToast() throws InterruptedException {
        // Polls at most 100 times with 50 ms pauses, about 5 seconds. Each pass idles the main
        // looper so a result posted from the request thread gets to show its toast.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Fills the product-number and mail fields, which the gate reads when verification runs.
     */
    private void enter(android.app.Activity activity, String productSn, String mail) {
        ((EditText) activity.findViewById(R.id.product_sn_data)).setText(productSn);
        ((EditText) activity.findViewById(R.id.mail_data)).setText(mail);
    }

    @Test
    public void emptyProductNumberSendsNothing() throws Exception {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        enter(activity, " ", "user@mail.example");
        // verification is the button's click handler, called directly with no view.
        activity.verification(null);
        // A product number of only a space counts as empty, and the toast shows synchronously with
        // no request.
        assertEquals(context.getString(R.string.register_msg_3), ShadowToast.getTextOfLatestToast());
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // After 500 ms and an idle there is still only one toast, so no request result followed
        // the error.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void refusedRegistrationShowsItsMessage() throws Exception {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        enter(activity, "ab 12", "user@mail.example");
        activity.verification(null);
        // The server's refusal of "ab 12" shows register_msg_4.
        assertEquals(context.getString(R.string.register_msg_4), awaitToast());
        // No licence key is stored after a refusal: the lookup still returns its "NULL" default.
        assertEquals("NULL", prefs.getString("LicenseKey", "NULL"));
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
    }

    @Test
    public void storedLicenceKeyOpensHome() {
        // A key stored before the gate opens makes it skip registration.
        prefs.edit().putString("LicenseKey", "stored-by-an-earlier-registration").commit();
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HymnalActivity.class.getName(), next.getComponent().getClassName());
        // The gate starts the home screen and finishes itself during setup, so back does not
        // return to it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedUnregistrationFromSettings() throws Exception {
        prefs.edit().putString("LicensSN", "123456789012345").putString("ProductSN", "AB12")
                .putString("Mail", "user@mail.example").commit();
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        // The settings entry carries an intent to the unregister screen; the test starts that
        // intent itself.
        Intent entry = settings.findPreference("un_register").getIntent();
        assertEquals(UnRegisterActivity.class.getName(), entry.getComponent().getClassName());

        UnRegisterActivity activity = Robolectric.buildActivity(UnRegisterActivity.class, entry).setup().get();
        // The screen fills its fields from the stored LicensSN, ProductSN and Mail values.
        assertEquals(context.getString(R.string.device_id) + " : 123456789012345",
                ((TextView) activity.findViewById(R.id.license_id)).getText().toString());
        assertEquals("AB12", ((EditText) activity.findViewById(R.id.product_sn_data)).getText().toString());
        assertEquals("user@mail.example", ((EditText) activity.findViewById(R.id.mail_data)).getText().toString());

        ((EditText) activity.findViewById(R.id.product_sn_data)).setText("");
        // With the product number emptied, submitting shows un_register_msg_2 at once without a
        // request.
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals(context.getString(R.string.un_register_msg_2), ShadowToast.getTextOfLatestToast());

        // Clears the recorded toasts, so awaitToast waits for the server's answer instead of
        // returning the earlier error at once.
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.product_sn_data)).setText("AB12");
        activity.findViewById(R.id.btn_submit).performClick();
        // A refused unregistration shows register_msg_4 and leaves the stored product number as it
        // was.
        assertEquals(context.getString(R.string.register_msg_4), awaitToast());
        assertEquals("AB12", prefs.getString("ProductSN", "NULL"));
    }
}
