/*
 * Assembles ffmpeg argument arrays from inputs, filters, audio mapping and extra parameters in a
 * fixed order, ready for an execute method that adds the binary path itself.
 */
package com.github.hiteshsondhi88.libffmpeg;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

public class FfmpegHelper {

    /**
     * Decides whether build adds the video codec options.
     */
    public enum Type {
        VIDEO, IMAGE,
    }

    /**
     * Builds the ffmpeg arguments without the binary path, one element each, for
     * execute(String[], ...).
     */
    public static class CmdBuilder {

        Type mType;
        ArrayList<String> mInputs = new ArrayList<>();
        ArrayList<String> mFilters = new ArrayList<>();
        ArrayList<String> mAdditionalParams = new ArrayList<>();
        boolean mApplyAudio;
        String mOutput;

        public CmdBuilder(Type type) {
            mType = type;
        }

        public CmdBuilder addInput(String input) {
            mInputs.add(input);
            return this;
        }

        /**
         * Only one output is kept; a later call replaces the earlier one.
         */
        public CmdBuilder addOutput(String output) {
            mOutput = output;
            return this;
        }

        public CmdBuilder addFilter(String filter) {
            mFilters.add(filter);
            return this;
        }

        /**
         * With audio on, build maps stream 0 of the first input and stream 0 of the second and
         * stops at the shorter one, so two inputs are needed.
         */
        public CmdBuilder applyAudio(boolean apply) {
            mApplyAudio = apply;
            return this;
        }

        public CmdBuilder setAdditionalParams(String... params) {
            Collections.addAll(mAdditionalParams, params);
            return this;
        }

        public String[] build() {
            return build(true);
        }

        /**
         * Order is inputs, -y, audio maps, -vf, codec, extra params, then -strict -2 and the
         * output. E.g. an IMAGE builder with input a.mp4, filters scale=640:-1 and hflip, and
         * output o.mp4 gives -i a.mp4 -y -vf scale=640:-1,hflip -strict -2 o.mp4. When updateCodec
         * is false, a VIDEO build skips the mpeg4 20M codec options.
         */
        public String[] build(boolean updateCodec) {
            ArrayList<String> args = new ArrayList<>();

            for (String input : mInputs) {
                Collections.addAll(args, "-i", input);
            }

            args.add("-y");

            if (mApplyAudio) {
                Collections.addAll(args, "-map", "0:0", "-map", "1:0", "-shortest");
            }

            int filtersCount = mFilters.size();
            if (filtersCount > 0) {
                // All filters go in one argument after a single -vf, separated by commas.
                Collections.addAll(args, "-vf", TextUtils.join(",", mFilters));
            }

            if (updateCodec && mType.equals(Type.VIDEO)) {
                Collections.addAll(args, "-vcodec", "mpeg4", "-vb", "20M");
            }

            args.addAll(mAdditionalParams);

            // String.valueOf turns an unset output into the text null.
            Collections.addAll(args, "-strict", "-2", String.valueOf(mOutput));

            return args.toArray(new String[0]);
        }
    }

}
