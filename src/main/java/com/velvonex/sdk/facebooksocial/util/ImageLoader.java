/*
 * Keeps a single shared loader that shows the image at a url in an ImageView. A cached Bitmap is
 * set at once; otherwise one of three worker threads downloads and decodes it, caches it, and
 * posts it back to the main thread. The view's tag holds the url it last asked for, and a finished
 * download is applied only while the tag still matches.
 */
package com.velvonex.sdk.facebooksocial.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images off the main thread and sets them on their ImageView on the main thread.
 */
public class ImageLoader {

    private static ImageLoader sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
    /**
     * LruCache counts each entry as one by default, so this keeps at most 50 bitmaps whatever
     * their pixel size.
     */
    private final LruCache<String, Bitmap> mCache = new LruCache<>(50);

    private ImageLoader() {
    }

    /**
     * Synchronized so that two threads calling it first cannot each create a loader.
     */
    public static synchronized ImageLoader getInstance() {
        if (sInstance == null) {
            sInstance = new ImageLoader();
        }
        return sInstance;
    }

    public void loadImage(final String url, final ImageView imageView) {
        // A recycled ImageView only takes the image of the url it was last asked for.
        imageView.setTag(url);
        Bitmap cached = mCache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // On failure nothing is cached or posted, so the view keeps whatever it showed
                // before.
                final Bitmap bitmap = download(url);
                if (bitmap == null) {
                    return;
                }
                mCache.put(url, bitmap);
                // Views may only be touched on the main thread, hence the post from the worker
                // thread.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Both timeouts are ten seconds, so a stalled connect or read ends in an exception
            // instead of holding a worker thread.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap == null) {
                Log.d("ImageLoader could not decode image: " + url);
            }
            return bitmap;
        } catch (Exception e) {
            Log.d("ImageLoader failed to load " + url + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
