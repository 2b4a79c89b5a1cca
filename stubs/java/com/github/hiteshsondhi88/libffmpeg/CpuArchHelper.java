/*
 * Stand-in for the FFmpegAndroid library (com.github.hiteshsondhi88.libffmpeg, writingminds
 * 0.3.x API) that FFmpegSync builds on: the CPU check, answering for the machine
 * the app runs on.
 */
package com.github.hiteshsondhi88.libffmpeg;

class CpuArchHelper {

    static CpuArch getCpuArch() {
        String arch = System.getProperty("os.arch", "");
        if (arch.equals("amd64") || arch.equals("x86_64") || arch.equals("x86")
                || arch.matches("i[3-6]86")) {
            return CpuArch.x86;
        }
        if (arch.startsWith("arm") || arch.equals("aarch64")) {
            return CpuArch.ARMv7;
        }
        return CpuArch.NONE;
    }
}
