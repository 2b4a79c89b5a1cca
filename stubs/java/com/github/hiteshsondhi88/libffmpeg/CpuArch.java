/*
 * Stand-in for the FFmpegAndroid library (com.github.hiteshsondhi88.libffmpeg, writingminds
 * 0.3.x API) that FFmpegSync builds on: the known ffmpeg builds. The only known
 * build here is the machine's own ffmpeg, recognised by its SHA-1 computed at run time.
 */
package com.github.hiteshsondhi88.libffmpeg;

import java.io.File;

enum CpuArch {
    x86, ARMv7, NONE;

    /**
     * The CPU the binary with this SHA-1 is built for: this machine's CPU for the machine's
     * ffmpeg, NONE for anything else.
     */
    static CpuArch fromString(String sha1) {
        File machineFFmpeg = FileUtils.getMachineFFmpeg();
        if (sha1 != null && machineFFmpeg != null
                && sha1.equals(FileUtils.SHA1(machineFFmpeg.getAbsolutePath()))) {
            return CpuArchHelper.getCpuArch();
        }
        return NONE;
    }
}
