/*
 * Downloads a list of video URLs into a local cache directory and returns the absolute cache path
 * for each URL, in the same order. Each file is named after the last segment of its URL. A
 * non-empty cached file is reused without any network call. Otherwise the download goes to a temp
 * file first, resuming from whatever length that file already has; it is then copied into the
 * cache and the temp file is deleted. Progress across all files is published on one 0–100 scale,
 * with each file owning an equal slice.
 */
package com.mitevex.humanetcore.api.requests.video;

import com.mitevex.humanetcore.api.CountingFileRequestBody;
import com.mitevex.humanetcore.utils.FilePathHelper;
import com.octo.android.robospice.request.SpiceRequest;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class VideoPreloadRequest extends SpiceRequest<String[]> {

    private String[] mVideoUrls;
    private static final int BUFFER_SIZE = 4056;

    public VideoPreloadRequest(String... videoUrls) {
        super(String[].class);
        mVideoUrls = videoUrls;
    }

    @Override
    public String[] loadDataFromNetwork() throws Exception {

        // Paths are filled in even for reused files, so each result index matches its input index.
        String[] paths = new String[mVideoUrls.length];

        for (int i = 0; i < mVideoUrls.length; i++) {
            String url = mVideoUrls[i];

            String fileName = FilenameUtils.getName(url);

            File dstFile = new File(getCacheDirectory(), fileName);
            paths[i] = dstFile.getAbsolutePath();

            if (!dstFile.exists() || dstFile.length() == 0) {
                File tmpFile = new File(getTempCacheDirectory(), fileName);
                Response response = new OkHttpClient().newCall(new Request.Builder()
                        .url(url)
                        .addHeader("Content-Type", "application/json")
                        .build()).execute();

                // When the temp file is already at least as long as the server's content length,
                // the response body is just closed and the temp file is treated as complete.
                if (!tmpFile.exists() || tmpFile.length() < response.body().contentLength()) {
                    final long responseLength = response.body().contentLength();
                    long fileLength = tmpFile.length();
                    long total = fileLength;
                    Listener countListener = new Listener(mVideoUrls.length, i);

                    // resume a partial download by appending to the temp file
                    BufferedSink sink = Okio.buffer(Okio.appendingSink(tmpFile));
                    BufferedSource source = response.body().source();
                    // Skipping fileLength bytes of the response stream keeps it aligned with the
                    // appended temp file. The request carries no Range header, so the whole body
                    // is fetched and the leading part is discarded.
                    source.skip(fileLength);
                    while (total < responseLength) {
                        sink.write(source, Math.min(BUFFER_SIZE, responseLength - total));
                        countListener.onRequestProgress(total, responseLength);
                        total += BUFFER_SIZE;
                    }
                    source.close();
                    sink.close();
                } else {
                    response.body().close();
                }
                FileUtils.copyFile(tmpFile, dstFile);
                FileUtils.forceDelete(tmpFile);
            }
        }
        return paths;
    }

    public File getCacheDirectory() {
        return FilePathHelper.getVideoCacheDirectory();
    }

    public File getTempCacheDirectory() {
        return FilePathHelper.getVideoTmpCacheDirectory();
    }

    private class Listener implements CountingFileRequestBody.Listener {
        private final double mFilesCount;
        private final double mCurrentFile;
        private long mLastProgress = -1;

        public Listener(int filesCount, int currentFile) {
            mFilesCount = filesCount;
            mCurrentFile = currentFile;
        }

        @Override
        public void onRequestProgress(long bytesWritten, long contentLength) {
            // Example with 4 files, at file index 2 and halfway through it: 50/4 truncates to 12,
            // the offset is 100/4*2 = 50, so 62 is published.
            long progress = (long) ((bytesWritten * 100.0 / contentLength) / mFilesCount);
            long offset = (long) ((100D / mFilesCount) * mCurrentFile);
            if(mLastProgress != progress) {
                publishProgress(progress + offset);
                mLastProgress = progress + offset;
            }
        }
    }

    @Override
    public int getPriority() {
        return PRIORITY_LOW;
    }
}
