/*
 * Stand-in for the FFmpegAndroid library (com.github.hiteshsondhi88.libffmpeg, writingminds
 * 0.3.x API) that FFmpegSync builds on: starts a command line as a process.
 */
package com.github.hiteshsondhi88.libffmpeg;

import java.io.IOException;

class ShellCommand {

    /**
     * The started process, or null when it could not be started.
     */
    Process run(String[] commandString) {
        try {
            return Runtime.getRuntime().exec(commandString);
        } catch (IOException e) {
            Log.i("Exception while trying to run: " + String.join(" ", commandString) + ": " + e);
            return null;
        }
    }

    CommandResult runWaitFor(String[] commandString) {
        Process process = run(commandString);
        if (process == null) {
            return CommandResult.getDummyFailureResponse();
        }
        try {
            return CommandResult.getOutputFromProcess(process);
        } finally {
            Util.destroyProcess(process);
        }
    }
}
