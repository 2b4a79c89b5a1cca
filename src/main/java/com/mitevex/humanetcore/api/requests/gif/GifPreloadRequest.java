package com.mitevex.humanetcore.api.requests.gif;

import com.mitevex.humanetcore.utils.FilePathHelper;
import com.octo.android.robospice.request.SpiceRequest;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

/**
 * Downloads a GIF into the GIF cache and answers its local path as the only element. A cached
 * file that exists and is not empty is not fetched again.
 */
public class GifPreloadRequest extends SpiceRequest<String[]> {

    private String mUrl;

    public GifPreloadRequest(String url) {
        super(String[].class);
        mUrl = url;
    }

    @Override
    public String[] loadDataFromNetwork() throws Exception {
        String fileName = FilePathHelper.getGifFileName(mUrl).getName();
        File dstFile = new File(FilePathHelper.getGifCacheDirectory(), fileName);

        if (!dstFile.exists() || dstFile.length() == 0) {
            Response response = new OkHttpClient().newCall(new Request.Builder()
                    .url(mUrl)
                    .build()).execute();
            if (!response.isSuccessful()) {
                response.body().close();
                throw new IOException("GIF download failed: HTTP " + response.code());
            }

            // Written to a temporary file first, so a broken download never sits in the cache.
            File tmpFile = new File(FilePathHelper.getGifTmpCacheDirectory(), fileName);
            InputStream in = response.body().byteStream();
            try {
                FileUtils.copyInputStreamToFile(in, tmpFile);
            } finally {
                in.close();
            }
            FileUtils.copyFile(tmpFile, dstFile);
            FileUtils.forceDelete(tmpFile);
        }

        return new String[]{dstFile.getAbsolutePath()};
    }
}
