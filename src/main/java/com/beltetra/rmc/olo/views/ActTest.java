package com.beltetra.rmc.olo.views;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Debug-only screen that ActInit opens in place of the startup checks when the
 * DEBUG_ENTER_TEST_ACTIVITY setting is "Y" in a debug build.
 */
public class ActTest extends AppCompatActivity {
}
