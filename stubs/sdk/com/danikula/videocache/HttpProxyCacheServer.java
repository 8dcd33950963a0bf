/**
 * Stand-in for danikula's videocache HttpProxyCacheServer (the library is not available here): a
 * small file cache instead of a local proxy. A URL whose file is fully cached plays from that
 * file; otherwise the file is downloaded in the background while playback uses the network.
 */
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class HttpProxyCacheServer {

    private final File cacheDir;
    private final Set<String> downloading = Collections.synchronizedSet(new HashSet<String>());

    public HttpProxyCacheServer(Context context) {
        cacheDir = new File(context.getCacheDir(), "video-cache");
    }

    /** The cached file's file:// URI when complete; otherwise the URL itself, with a download started once. */
    public String getProxyUrl(String url) {
        if (url == null) {
            return null;
        }
        File file = new File(cacheDir, md5(url));
        if (file.isFile()) {
            return Uri.fromFile(file).toString();
        }
        if ((url.startsWith("http://") || url.startsWith("https://")) && downloading.add(url)) {
            Thread thread = new Thread(() -> download(url, file), "video-cache");
            thread.setDaemon(true);
            thread.start();
        }
        return url;
    }

    /** Writes to a .download file and renames it only when the whole body arrived. */
    private void download(String url, File file) {
        File temp = new File(cacheDir, file.getName() + ".download");
        HttpURLConnection connection = null;
        try {
            cacheDir.mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            long expected = connection.getContentLength();
            long written = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[64 * 1024];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    written += n;
                }
            }
            if ((expected >= 0 && written != expected) || !temp.renameTo(file)) {
                throw new IOException("incomplete download of " + url);
            }
        } catch (IOException e) {
            // Not cached; the next getProxyUrl for this URL tries again.
            temp.delete();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            downloading.remove(url);
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
