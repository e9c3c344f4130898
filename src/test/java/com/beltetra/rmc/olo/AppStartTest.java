package com.beltetra.rmc.olo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.beltetra.rmc.olo.ard.clubversante.R;
import com.beltetra.rmc.olo.views.ActInit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import strings.StringLoader;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appLoadsItsStringTablesAndActInitOpensItsLayout() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        // Counts the sections named ActInit across every loaded language; exactly two are
        // expected.
        assertEquals(2, StringLoader.sections.stream().filter(section -> section.name.equals("ActInit")).count());

        ActInit activity = Robolectric.buildActivity(ActInit.class).create().get();
        assertEquals("Copyright © Club Versante", ((TextView) activity.findViewById(R.id.c_txtCopyRight)).getText().toString());
        assertEquals(5, activity.progressBar.getProgress());
        StartApp.awaitOutcome(); // lets its startup task end within this test
    }
}
