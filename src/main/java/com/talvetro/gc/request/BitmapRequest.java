package com.talvetro.gc.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.talvetro.gc.DGCInternal;

import java.io.IOException;
import java.util.HashMap;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

/**
 * Loads an image by its absolute URL (avatar_url, icon_url, icon) into an ImageView. The view keeps
 * its placeholder until the image arrives; a null URL or a failed download leaves it as it is.
 */
public class BitmapRequest extends HttpRequest {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    /**
     * Decoded images by URL, limited by their size in bytes, since list adapters ask again on
     * every getView.
     */
    private static final LruCache<String, Bitmap> sCache =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 16, Integer.MAX_VALUE)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    /**
     * The URL each view asked for last (touched on the UI thread only). A recycled list row gets a
     * new URL, and the late image for the old one must not replace it.
     */
    private static final WeakHashMap<ImageView, String> sWanted = new WeakHashMap<ImageView, String>();

    private final String mUrl;

    private BitmapRequest(String url) {
        mUrl = url;
    }

    @Override
    public String getPath() {
        return mUrl;
    }

    @Override
    public HashMap<String, String> getData() {
        return null;
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    /**
     * The body is decoded to a Bitmap; bytes that are no image give null.
     */
    @Override
    protected Object readEntity(HttpEntity entity) throws IOException {
        if (entity == null) {
            return null;
        }
        byte[] bytes = EntityUtils.toByteArray(entity);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Call on the UI thread. Downloads on the shared pool and sets the image on the UI thread, if
     * the view still wants this URL by then.
     */
    public static void fillImageView(final String url, final ImageView view) {
        if (view == null) {
            return;
        }
        sWanted.put(view, url);
        if (url == null) {
            return;
        }
        Bitmap cached = sCache.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        ThreadPoolExecutor executor = DGCInternal.getInstance().getPoolExecutor();
        if (executor == null) {
            return;
        }
        executor.execute(new Runnable() {
            public void run() {
                BitmapRequest request = new BitmapRequest(url);
                Bitmap bitmap = null;
                try {
                    request.excute();
                    if (200 == request.getResponseCode() && request.getResponse() instanceof Bitmap) {
                        bitmap = (Bitmap) request.getResponse();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    request.releaseResources();
                }
                if (bitmap == null) {
                    return;
                }
                final Bitmap result = bitmap;
                sHandler.post(new Runnable() {
                    public void run() {
                        sCache.put(url, result);
                        if (url.equals(sWanted.get(view))) {
                            view.setImageBitmap(result);
                        }
                    }
                });
            }
        });
    }
}
