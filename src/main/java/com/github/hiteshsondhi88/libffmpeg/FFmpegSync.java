/*
 * Runs a bundled ffmpeg executable synchronously on the calling thread. getInstance creates one
 * shared object and preloads the binary, which loadBinary picks from the app's assets by CPU
 * architecture, copies into app data and marks executable. execute puts the binary path in front
 * of the arguments and starts the process. It blocks while logging the process's error stream
 * until it ends, reports success or failure to the handler, then destroys the process. mProcess
 * holds the running process between those steps so isFFmpegCommandRunning and killRunningProcesses
 * can see and stop it.
 */
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.util.Map;

public class FFmpegSync implements FFmpegInterface {
    /**
     * Shared instance; set only inside the class lock in getInstance, and cleared by close.
     */
    private static volatile FFmpegSync instance;
    private Context context = null;
    /**
     * Process of the command currently running in execute; null when none is running.
     */
    private Process mProcess = null;

    private FFmpegSync(Context context) {
        this.context = context;
        Log.setDEBUG(Util.isDebug(this.context));
    }

    /**
     * The first call stores the given context and preloads the binary; later calls ignore their
     * argument and return the same object. An unsupported device is swallowed here, so the
     * instance is returned even when loadBinary throws.
     */
    public static FFmpegSync getInstance(Context context) {
        synchronized (FFmpegSync.class) {
            if (instance == null) {
                instance = new FFmpegSync(context);
                try {
                    instance.loadBinary(null); // for preload
                } catch (FFmpegNotSupportedException fns) {

                }
            }
            return instance;
        }
    }

    /**
     * Picks the asset folder for the CPU: x86 gives x86; ARMv7 gives armeabi-v7a-old up to API 23
     * and armeabi-v7a above that; NONE throws. The binary at folder/ffmpeg, e.g. x86/ffmpeg, is
     * copied to the data file named ffmpeg and made executable. The handler, if given, gets
     * onSuccess or onFailure and then onFinish. When an existing outdated binary cannot be
     * deleted, nothing is copied and no callback fires.
     */
    @Override
    public void loadBinary(FFmpegLoadBinaryResponseHandler ffmpegLoadBinaryResponseHandler) throws FFmpegNotSupportedException {
        String cpuDirToLoad = null;
        switch (CpuArchHelper.getCpuArch()) {
            case x86:
                Log.i("Loading FFmpeg for x86 CPU");
                cpuDirToLoad = "x86";
                break;
            case ARMv7:
                Log.i("Loading FFmpeg for armv7 CPU");
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    cpuDirToLoad = "armeabi-v7a-old";
                } else {
                    cpuDirToLoad = "armeabi-v7a";
                }
                Log.i("Loaded: " + cpuDirToLoad);
                break;
            case NONE:
                throw new FFmpegNotSupportedException("Device not supported");
        }

        // Catches an arch value for which no case above set a folder.
        if (TextUtils.isEmpty(cpuDirToLoad)) {
            throw new FFmpegNotSupportedException("Device not supported");
        }
        File ffmpegFile = new File(FileUtils.getFFmpeg(context));
        // an outdated binary that cannot be removed is left in place
        boolean isFFmpegFileDeleteFailed = false;
        if (ffmpegFile.exists() && isDeviceFFmpegVersionOld() && !ffmpegFile.delete()) {
            isFFmpegFileDeleteFailed = true;
        }
        boolean isSuccess = true;
        if (!isFFmpegFileDeleteFailed) {
            isSuccess = FileUtils.copyBinaryFromAssetsToData(context, cpuDirToLoad + File.separator + "ffmpeg", "ffmpeg");
            if (isSuccess) {
                if (ffmpegFile.canExecute()) {
                    Log.d("FFmpeg is executable");
                } else {
                    Log.d("FFmpeg is not executable, trying to make it executable ...");
                    // Success needs both setExecutable returning true and canExecute confirming it
                    // afterwards.
                    isSuccess = ffmpegFile.setExecutable(true);
                    if (isSuccess) {
                        isSuccess = ffmpegFile.canExecute();
                    }
                }
            }
            if (ffmpegLoadBinaryResponseHandler != null) {
                if (isSuccess) {
                    ffmpegLoadBinaryResponseHandler.onSuccess();
                } else {
                    ffmpegLoadBinaryResponseHandler.onFailure();
                }
                ffmpegLoadBinaryResponseHandler.onFinish();
            }
        }
    }

    /**
     * Allocates an array of a's runtime component type and copies a, then b, into it; e.g. lengths
     * 1 and 3 give length 4 with b at indices 1 to 3. Elements of b not assignable to that type
     * make System.arraycopy throw ArrayStoreException.
     */
    @SuppressWarnings({"unchecked", "SuspiciousSystemArraycopy"})
    public <T> T[] concatenate(T[] a, T[] b) {
        final int alen = a.length;
        final int blen = b.length;

        final T[] result = (T[]) Array.newInstance(a.getClass().getComponentType(), alen + blen);
        System.arraycopy(a, 0, result, 0, alen);
        System.arraycopy(b, 0, result, alen, blen);
        return (result);
    }

    /**
     * Synchronized, so commands on one instance run one at a time and each call blocks until its
     * process exits. Handlers receive empty strings, not ffmpeg output. An empty argument array
     * throws IllegalArgumentException before anything starts.
     */
    @Override
    public synchronized void execute(Map<String, String> environvenmentVars, String[] command, final FFmpegExecuteResponseHandler ffmpegExecuteResponseHandler) {

        if (command.length != 0) {
            String[] fullCommand = concatenate(new String[]{FileUtils.getFFmpeg(context, environvenmentVars)}, command);
            ShellCommand shellCommand = new ShellCommand();
            mProcess = shellCommand.run(fullCommand);
            CommandResult commandResult;
            // A null process from ShellCommand.run is reported as a failure through a dummy
            // result.
            if (mProcess == null) {
                commandResult = CommandResult.getDummyFailureResponse();
            } else {
                String outputString = "";
                // Blocks here until the process completes, logging each line of its error stream.
                checkAndUpdateProcess(mProcess, outputString);
                commandResult = CommandResult.getOutputFromProcess(mProcess);
            }
            if (ffmpegExecuteResponseHandler != null) {
                if (commandResult.success) {
                    ffmpegExecuteResponseHandler.onSuccess("");
                } else {
                    ffmpegExecuteResponseHandler.onFailure("");
                }
                ffmpegExecuteResponseHandler.onFinish();
            }
            Log.d("Running publishing updates method");

            // The process is destroyed and cleared only after the callbacks, so
            // isFFmpegCommandRunning stays true while the handlers run.
            Util.destroyProcess(mProcess);
            mProcess = null;
        } else {
            throw new IllegalArgumentException("shell command cannot be empty");
        }
    }

    /**
     * Splits on single spaces, so an argument that contains a space cannot be passed, and two
     * spaces in a row produce an empty argument.
     */
    public void execute(String cmd, final FFmpegExecuteResponseHandler ffmpegExecuteResponseHandler) {
        execute(cmd.split(" "), ffmpegExecuteResponseHandler);
    }

    @Override
    public void execute(String[] cmd, final FFmpegExecuteResponseHandler ffmpegExecuteResponseHandler) {
        // Passes null environment variables to the main execute.
        execute(null, cmd, ffmpegExecuteResponseHandler);
    }

    /**
     * Runs ffmpeg -version and waits; the version is the third space-separated token, e.g. output
     * starting ffmpeg version X gives X. A failed run returns an empty string.
     */
    @Override
    public String getDeviceFFmpegVersion() {
        String version = "";
        ShellCommand shellCommand = new ShellCommand();
        CommandResult commandResult = shellCommand.runWaitFor(new String[]{FileUtils.getFFmpeg(context), "-version"});
        if (commandResult.success) {
            String[] output = commandResult.output.split(" ");
            version = output[2];
        }
        return version;
    }

    @Override
    public String getLibraryFFmpegVersion() {
        return null;
    }

    /**
     * The timeout is ignored; execute always waits for the process to end.
     */
    @Override
    public void setTimeout(long timeout) {
    }

    /**
     * Hashes the installed binary with SHA1 and passes the hash to CpuArch.fromString; the file
     * counts as old when that returns CpuArch.NONE.
     */
    private boolean isDeviceFFmpegVersionOld() {
        String deviceFFmpegVersionSha1 = FileUtils.SHA1(FileUtils.getFFmpeg(context));
        CpuArch currentCpuArch = CpuArch.fromString(deviceFFmpegVersionSha1);
        return currentCpuArch.equals(CpuArch.NONE);
    }

    /**
     * Loops until the process completes, reading the error stream line by line and logging each
     * line.
     */
    private void checkAndUpdateProcess(Process process, String outputString) {
        while (!Util.isProcessCompleted(process)) {
            if (Util.isProcessCompleted(process)) {
                return;
            }
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                String line = "";
                while ((line = reader.readLine()) != null) {
                    outputString += line + "\n";
                    Log.d(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Destroys the current process if there is one; mProcess itself stays set until execute clears
     * it.
     */
    @Override
    public boolean killRunningProcesses() {
        boolean result = false;

        if (mProcess != null) {
            Util.destroyProcess(mProcess);
        }

        return result;
    }

    @Override
    public boolean isFFmpegCommandRunning() {
        boolean result = false;

        if (mProcess != null) {
            result = true;
        }

        return result;
    }

    /**
     * Clears the shared instance so the next getInstance builds a new one and preloads again.
     */
    public void close() {
        instance = null;
    }

    /**
     * Stops any running process when this object is garbage-collected.
     */
    @Override
    protected void finalize() throws Throwable {
        killRunningProcesses();
        super.finalize();
    }
}
