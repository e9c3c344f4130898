/*
 * Tests translation and crash logging: dialogs and texts follow the configured language or else
 * the default locale, the string-table parser and formatter keep their rules, and an uncaught
 * exception is put in front of the stored error log and then passed on.
 */
package com.beltetra.rmc.olo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.webapi.ConfigCache;
import dialogs.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import strings.StringLoader;
import strings.StringSection;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    /**
     * Runs both before and after each test, so a language or locale that one test sets never
     * reaches another.
     */
    @Before
    @After
    public void reset() {
        ConfigCache.configCache.clear();
        Locale.setDefault(Locale.US);
    }

    String warningTitle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog.showWarning(activity, "", "", "", null);
        return ((AlertDialog) ShadowDialog.getLatestDialog()).titleText.getText().toString();
    }

    @Test
    public void dialogsShowTheTextsOfTheLanguage() {
        ConfigCache.setConfig("Language", "zhtw");
        assertEquals("警告", warningTitle());
        assertEquals("無法連線到網際網路！\n請檢查網路連線後重試。",
                s("ActInit", "Can't connect to the internet!\nPlease check your network connection and try again."));
        // With no configured language, the default locale decides, here Simplified Chinese, and %s
        // takes the argument.
        ConfigCache.setConfig("Language", "");
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        assertEquals("网络服务不可用。\nDown", s("AppWebApi", "Web service is not available.\n%s", "Down"));
        // A language with no matching section leaves the key as the text, so the English title
        // comes back.
        ConfigCache.setConfig("Language", "fr");
        assertEquals("Warning", warningTitle());
    }

    static String s(String section, String key, Object... args) {
        return app.AppUtils.translate(section, key, args);
    }

    @Test
    public void stringTablesFollowTheirParseAndFormatRules() {
        StringLoader.sections.clear();
        // Lines before the first header are dropped, \r\n endings and padding are handled, and \\n
        // escapes become newlines. A line without the separator is skipped, a bracket line that
        // holds the separator is an entry keyed "[C", and the empty [Next] still counts as a
        // section.
        StringLoader.parse("Lost |$~$| dropped\r\n[Main]\n  A\\nB |$~$| x\\ny  \nnot an entry\n[C |$~$| d]\n\n[Next]", "en", "M");
        assertEquals(2, StringLoader.sections.size());
        StringSection main = StringLoader.sections.get(0);
        assertEquals("Main", main.name);
        assertEquals(2, main.entries.size());
        assertEquals("A\nB", main.entries.get(0).key);
        assertEquals("x\ny", main.entries.get(0).value);
        assertEquals("[C", main.entries.get(1).key);
        assertEquals("Next", StringLoader.sections.get(1).name);
        // "/s" becomes a space and "/e" an equals sign, as "a/sb/ec" turning into "a b=c" shows,
        // and %d takes the 7.
        assertEquals("a b=c/s 7", StringLoader.format("a/sb/ec/1/2/3/#s %d", 7));
    }

    @Test
    public void crashesAreLoggedNewestFirstAndHandedOn() {
        App app = (App) RuntimeEnvironment.getApplication();
        Throwable[] handed = new Throwable[1];
        // Replaces the handler that the app hands crashes on to, so the test can record what it
        // receives.
        app.defaultHandler = (thread, throwable) -> handed[0] = throwable;
        ConfigCache.setConfig("ErrorLog", "older log");
        RuntimeException crash = new RuntimeException("boom");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        String log = ConfigCache.getConfig("ErrorLog");
        // The log holds a timestamp line, the exception line, its stack trace, a blank line and
        // then the older log, so the newest entry comes first.
        assertTrue(log, log.matches("(?s)\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d\njava.lang.RuntimeException: boom\n.*\n\nolder log"));
        assertSame(crash, handed[0]);

        // A 5000-character log plus a new entry must be cut to exactly 2000 characters.
        ConfigCache.setConfig("ErrorLog", "x".repeat(5000));
        app.logException(Thread.currentThread(), crash);
        assertEquals(2000, ConfigCache.getConfig("ErrorLog").length());
    }
}
