/*
 * Stand-in for the FFmpegAndroid library (com.github.hiteshsondhi88.libffmpeg, writingminds
 * 0.3.x API) that FFmpegSync builds on: the outcome of a finished process
 * (success = exit code 0) with its standard output.
 */
package com.github.hiteshsondhi88.libffmpeg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

class CommandResult {

    final boolean success;
    final String output;

    CommandResult(boolean success, String output) {
        this.success = success;
        this.output = output;
    }

    static CommandResult getDummyFailureResponse() {
        return new CommandResult(false, "");
    }

    /**
     * Reads the process's standard output to its end, then waits for it to exit.
     */
    static CommandResult getOutputFromProcess(Process process) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = process.getInputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            int exitCode = process.waitFor();
            return new CommandResult(exitCode == 0, out.toString(StandardCharsets.UTF_8.name()));
        } catch (IOException e) {
            Log.i("Could not read the process output: " + e);
            return getDummyFailureResponse();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return getDummyFailureResponse();
        }
    }
}
