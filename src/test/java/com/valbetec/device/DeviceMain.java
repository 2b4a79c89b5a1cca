package com.valbetec.device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import server.ApiServer;

/**
 * The README's start: the server stand-in, then the app from its launcher, then one device
 * command a line from the file named by the system property "script". Run by ./start, not by the
 * test suite (its name doesn't match the test pattern).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceMain {

    private ApiServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = ApiServer.fromSettings();
        mServer.start();
        System.setProperty(com.valbetec.App.ENDPOINT_PROPERTY, mServer.getUrl());
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    @Test
    public void run() throws Exception {
        Device device = new Device(mServer);
        System.out.println(device.launch());
        String script = System.getProperty("script");
        for (String line : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                System.out.print(device.exec(line));
            } catch (Exception e) {
                System.out.println("!! " + e);
                StackTraceElement[] trace = e.getStackTrace();
                for (int i = 0; i < Math.min(8, trace.length); i++) {
                    System.out.println("!!   at " + trace[i]);
                }
            }
        }
    }
}
