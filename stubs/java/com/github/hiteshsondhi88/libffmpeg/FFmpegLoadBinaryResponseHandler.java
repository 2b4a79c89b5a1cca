/*
 * Stand-in for the FFmpegAndroid library (com.github.hiteshsondhi88.libffmpeg, writingminds
 * 0.3.x API) that FFmpegSync builds on: the callbacks of loadBinary.
 */
package com.github.hiteshsondhi88.libffmpeg;

interface FFmpegLoadBinaryResponseHandler extends ResponseHandler {

    void onSuccess();

    void onFailure();
}
