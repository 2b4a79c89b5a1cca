/*
 * Stand-in for the FFmpegAndroid library (com.github.hiteshsondhi88.libffmpeg, writingminds
 * 0.3.x API) that FFmpegSync builds on: the callback every handler shares.
 */
package com.github.hiteshsondhi88.libffmpeg;

interface ResponseHandler {

    void onFinish();
}
