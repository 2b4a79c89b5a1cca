/*
 * Extends Universal Image Loader's BaseImageDownloader so that URIs ending in ".mp4" produce a
 * PNG-encoded video frame instead of the file's bytes, for both local and network sources. Any
 * other URI is handled by the base file loader or by a plain HttpURLConnection stream wrapped with
 * its content length. Network loads are synchronized on the downloader instance, so one instance
 * serves them one at a time.
 */
package com.mitevex.humanetcore.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.nostra13.universalimageloader.core.assist.ContentLengthInputStream;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

public class ImageDownloader extends BaseImageDownloader {

    public ImageDownloader(Context context) {
        super(context);
    }

    public ImageDownloader(Context context, int connectTimeout, int readTimeout) {
        super(context, connectTimeout, readTimeout);
    }

    @Override
    protected InputStream getStreamFromFile(String imageUri, Object extra) throws IOException {
        // The match is exact and case-sensitive, so ".MP4" or a trailing query string falls
        // through to the base loader.
        if (imageUri.endsWith(".mp4")) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(imageUri, new HashMap<String, String>());
            // The retriever picks a representative frame, and the frame is held as a Bitmap so it
            // can be re-encoded.
            Bitmap image = retriever.getFrameAtTime();
            // The retriever is released before encoding, because the Bitmap it returned is used on
            // its own from here.
            retriever.release();

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument has no effect. The whole encoded frame is
            // held in memory before being wrapped as a stream.
            image.compress(Bitmap.CompressFormat.PNG, 0, out);
            byte[] bytes = out.toByteArray();

            return new ByteArrayInputStream(bytes);
        } else {
            return super.getStreamFromFile(imageUri, extra);
        }
    }

    @Override
    protected synchronized InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        HttpURLConnection conn;
        URL url = null;
        try {
            url = new URL(imageUri);
        } catch (MalformedURLException e) {
            Log.e("", e.getMessage(), e);
        }
        // Scheme.ofUri comes from the base library, and an https URI is opened as an
        // HttpsURLConnection and connected right away.
        if (Scheme.ofUri(imageUri) == Scheme.HTTPS) {
            HttpsURLConnection httpsConn = (HttpsURLConnection) url.openConnection();
            httpsConn.setConnectTimeout(connectTimeout);
            httpsConn.setReadTimeout(readTimeout);
            httpsConn.connect();
            conn = httpsConn;
        } else {
            conn = (HttpURLConnection) url.openConnection();
        }
        // Both branches get the base class's connect and read timeouts here.
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);

        if (imageUri.endsWith(".mp4")) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            // The frame is taken by the retriever reading imageUri itself with empty headers.
            retriever.setDataSource(imageUri, new HashMap<String, String>());
            Bitmap image = retriever.getFrameAtTime();
            retriever.release();

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.PNG, 0, out);
            byte[] bytes = out.toByteArray();

            return new ByteArrayInputStream(bytes);
        } else {
            // BUFFER_SIZE comes from the base class. getContentLength returns -1 when the server
            // sends no length, and the wrapper reports that value as is.
            return new ContentLengthInputStream(new BufferedInputStream(conn.getInputStream(), BUFFER_SIZE), conn.getContentLength());
        }
    }
}
