/*
 * Stand-in for the FFmpegAndroid library (com.github.hiteshsondhi88.libffmpeg, writingminds
 * 0.3.x API) that FFmpegSync builds on: the callbacks of execute.
 */
package com.github.hiteshsondhi88.libffmpeg;

interface FFmpegExecuteResponseHandler extends ResponseHandler {

    void onSuccess(String message);

    void onFailure(String message);
}
