package com.github.hiteshsondhi88.libffmpeg;

import android.text.TextUtils;

import java.util.ArrayList;

public class FfmpegHelper {

    public enum Type {
        VIDEO, IMAGE,
    }

    /**
     * Builds an ffmpeg argument string without the binary path, meant to be split on spaces by
     * execute(String, ...).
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

        public CmdBuilder addOutput(String output) {
            mOutput = output;
            return this;
        }

        public CmdBuilder addFilter(String filter) {
            mFilters.add(filter);
            return this;
        }

        public CmdBuilder applyAudio(boolean apply) {
            mApplyAudio = apply;
            return this;
        }

        public CmdBuilder setAdditionalParams(String paramsString) {
            mAdditionalParams.add(paramsString);
            return this;
        }

        public String build() {
            return build(true);
        }

        /**
         * Order is inputs, -y (overwrite), audio mapping, filters, codec, extra params, then
         * -strict -2 and the output. An unset output is appended as "null".
         */
        public String build(boolean updateCodec) {
            StringBuilder cmdBuilder = new StringBuilder();

            for (String input : mInputs) {
                cmdBuilder.append("-i ").append(input).append(" ");
            }

            cmdBuilder.append("-y ");

            if (mApplyAudio) {
                // Takes stream 0 of the first input and stream 0 of the second, so audio needs a
                // second input. -shortest stops at the shorter one.
                cmdBuilder.append("-map 0:0 -map 1:0 -shortest ");
            }

            int filtersCount = mFilters.size();
            if (filtersCount > 0) {
                cmdBuilder.append("-vf ");
            }

            // All filters go after a single -vf, separated by commas.
            for (int i = 0; i < filtersCount; i++) {
                cmdBuilder.append(mFilters.get(i));
                if (i < filtersCount - 1) {
                    cmdBuilder.append(",");
                } else {
                    cmdBuilder.append(" ");
                }
            }

            // Codec settings are added only for VIDEO and only when updateCodec is true.
            if (updateCodec && mType.equals(Type.VIDEO)) {
                cmdBuilder.append("-vcodec mpeg4 -vb 20M ");
            }

            if (mAdditionalParams.size() > 0) {
                cmdBuilder.append(TextUtils.join(" ", mAdditionalParams)).append(" ");
            }

            cmdBuilder.append("-strict -2 ").append(mOutput);

            // remove all multi " " occurrences
            String result = cmdBuilder.toString();
            // Collapses runs of spaces so that empty parts never become empty arguments after
            // splitting, e.g. "a   b" becomes "a b".
            while (result.indexOf("  ") != -1) {
                result = result.replace("  ", " ");
            }

            return result;
        }
    }

}
