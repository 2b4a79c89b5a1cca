package com.valbetec;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mitevex.humanetcore.AppUser;
import com.mitevex.humanetcore.utils.PrefHelper;
import com.valbetec.device.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

/**
 * Base of the app's tests: a fresh server stand-in the app points at, and the device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ApiServer mServer;
    protected Device mDevice;

    @Before
    public void startServerAndDevice() throws Exception {
        String seed = seed();
        mServer = new ApiServer(0, seed == null ? null : java.nio.file.Paths.get(getClass().getResource(seed).toURI()));
        mServer.start();
        System.setProperty(App.ENDPOINT_PROPERTY, mServer.getUrl());
        mDevice = new Device(mServer);
    }

    @After
    public void stopServer() throws Exception {
        mServer.stop();
        // Robolectric creates the app again for each test in the same class loader: forget the
        // leak watcher the last one installed, as a new process would.
        java.lang.reflect.Field installed = Class.forName("com.squareup.leakcanary.internal.LeakCanaryInternals")
                .getDeclaredField("installedRefWatcher");
        installed.setAccessible(true);
        installed.set(null, null);
        // and the signed-in user it cached
        java.lang.reflect.Field user = AppUser.class.getDeclaredField("sInstance");
        user.setAccessible(true);
        user.set(null, null);
    }

    /** A seed file for the server stand-in (a test resource path such as "/seed/videos.json"), or null. */
    protected String seed() {
        return null;
    }

    /** The category's flow on the server, newest first, as the signed-in user gets it. */
    protected JsonArray flow(int category) {
        JsonObject args = new JsonObject();
        args.addProperty("auth_token", PrefHelper.getStringPref("auth_token"));
        args.addProperty("id_category", category);
        return mServer.call("flow.get", args).getAsJsonObject("response").getAsJsonArray("flow");
    }

    /** Runs device commands, one a line, and answers the last screen. */
    protected String run(String... commands) throws Exception {
        String screen = null;
        for (String command : commands) {
            screen = mDevice.exec(command);
        }
        return screen;
    }

    /** Registers a new user from the launcher through to the main screen. */
    protected String register(String nationalNumber, String firstName) throws Exception {
        mDevice.launch();
        return run("type phone_number " + nationalNumber, "tap btn_next", "type pin $SMS",
                "type first_name " + firstName, "type sp_city New", "item sp_city 0", "tap btn_next", "tap btn_next");
    }
}
