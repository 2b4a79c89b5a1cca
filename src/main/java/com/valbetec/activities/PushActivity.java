/*
 * Binds the shared core push screen to this app's package, unchanged.
 */
package com.valbetec.activities;

public class PushActivity extends com.mitevex.humanetcore.activities.PushActivity {
}
