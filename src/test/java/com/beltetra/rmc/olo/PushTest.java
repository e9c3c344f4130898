/*
 * Drives the messaging service with message and new-token intents against the web service stub on
 * port 8765. A message posts one notification whose tap intent reopens ActInit, which shows the
 * message dialog and then, on OK, the web view. A new token is stored and sent to the stub
 * together with the first store.
 */
package com.beltetra.rmc.olo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;

import app.webapi.ConfigCache;
import com.beltetra.rmc.olo.service.FmService;
import com.beltetra.rmc.olo.views.*;
import dialogs.NotificationDialog;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import server.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    Application app = RuntimeEnvironment.getApplication();
    NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
    WebServiceStub stub;

    @Before
    public void setUp() throws Exception {
        // Clears the cached config and server settings so that no value from an earlier test
        // carries over.
        ConfigCache.configCache.clear();
        ConfigCache.apiUrl = ConfigCache.webUrl = ConfigCache.companyCode = null;
        stub = new WebServiceStub(8765, "stubs/server/stores.properties");
    }

    @After
    public void tearDown() {
        if (stub != null) stub.stop();
    }

    /**
     * Starts the service with the intent, then polls every 20 ms for up to 500 rounds, about 10 s,
     * until the service stops itself; the check then needs both the stop and done to hold.
     */
    void start(Intent intent, java.util.function.BooleanSupplier done) throws Exception {
        FmService service = Robolectric.buildService(FmService.class, intent).create().startCommand(0, 1).get();
        for (int i = 0; i < 500 && !shadowOf(service).isStoppedBySelf(); i++) Thread.sleep(20);
        assertTrue(shadowOf(service).isStoppedBySelf() && done.getAsBoolean());
    }

    Intent notify(String key, String title, String body) throws Exception {
        // Cancels earlier notifications so that the one-notification condition counts only this
        // message.
        nm.cancelAll();
        Intent msg = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("key", key);
        // Without a title, the message carries no title or body, and empty strings are expected in
        // their place.
        if (title != null) msg.putExtra("title", title).putExtra("body", body);
        start(msg, () -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("channel_messaging_1", n.getChannelId());
        assertEquals(title == null ? "" : title, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(body == null ? "" : body, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotEquals(0, n.flags & Notification.FLAG_AUTO_CANCEL);
        // The tap intent must reopen ActInit as a notification open, carrying the message's key,
        // title and body.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ActInit.class.getName(), open.getComponent().getClassName());
        assertEquals("notification", open.getStringExtra("openType"));
        assertEquals(key, open.getStringExtra("key"));
        assertEquals(title == null ? "" : title, open.getStringExtra("title"));
        assertEquals(body == null ? "" : body, open.getStringExtra("body"));
        return open;
    }

    @Test
    public void messageNotifiesAndItsTapShowsTheDialogThenTheWebView() throws Exception {
        Intent first = notify("k0", null, null);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Intent open = notify("k1", "Sale", "Half price today");
        // After the second message is posted, the first tap intent still holds its own key.
        assertEquals("k0", first.getStringExtra("key"));
        Robolectric.buildActivity(ActInit.class, open).create().start().resume();
        // Polls the main looper for up to 1000 rounds of 20 ms until the startup shows the message
        // dialog.
        for (int i = 0; i < 1000 && !(ShadowDialog.getLatestDialog() instanceof NotificationDialog); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        NotificationDialog dialog = (NotificationDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Sale", dialog.messageTitleView.getText().toString());
        assertEquals("Half price today", dialog.messageBodyView.getText().toString());
        // The startup must have stored the device token that Firebase reports.
        assertEquals(com.google.firebase.iid.FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(),
                ConfigCache.getDeviceToken());
        // Nothing opens while the dialog is up; only the OK button leads on to the web view.
        assertNull(shadowOf(app).getNextStartedActivity());
        dialog.okButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(ActWebView.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("Url").contains("home/index.html"));
    }

    @Test
    public void newTokenIsStoredAndUploadedWithFirstItems() throws Exception {
        ConfigCache.setWebCache("First_Store", "CV001");
        start(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok-1"),
                () -> stub.devices.containsKey("tok-1"));
        assertEquals("tok-1", ConfigCache.getDeviceToken());
        assertEquals("CV001", stub.devices.get("tok-1").get("First_Store"));

        // Port 1 on the loopback address gets no answer, so here only the local token store is
        // awaited; the token is expected to be kept even when the upload fails.
        ConfigCache.apiUrl = "http://127.0.0.1:1";
        start(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok-2"),
                () -> "tok-2".equals(ConfigCache.getDeviceToken()));
    }
}
