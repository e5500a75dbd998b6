/*
 * Keeps one Volley request queue and one image loader for the whole app, each created on first
 * use, plus helpers that turn an object into form parameters. objectToMap reads an object's fields
 * into a map, mapToQueryStr encodes that map as form text of the kind GsonRequest sends, and
 * addRequest puts a request on the shared queue. Every asyncImage overload goes to the image
 * loader, which keeps recently loaded bitmaps in a small in-memory cache.
 */
package com.dorlatix.livingtribe.frame.network;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.dorlatix.livingtribe.MainApplication;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 全局的 Volley 请求队列和图片加载
 */
public class MyVolley {
    private static RequestQueue mRequestQueue;
    private static ImageLoader mImageLoader;

    private static RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // The application context is used so the queue does not hold on to any one activity.
            mRequestQueue = Volley.newRequestQueue(MainApplication.getAppContext());
        }
        return mRequestQueue;
    }

    private static ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                // LruCache counts each entry as size 1 unless sizeOf is overridden, so this keeps
                // at most 20 bitmaps and evicts the least recently used one.
                private final LruCache<String, Bitmap> mCache = new LruCache<>(20);

                @Override
                public Bitmap getBitmap(String url) {
                    return mCache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    mCache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    public static void addRequest(Request request) {
        getRequestQueue().add(request);
    }

    /**
     * 把参数编码为表单文本 key=value&key=value（UTF-8）
     */
    public static String mapToQueryStr(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Keys and values are URL-encoded, and values pass through String.valueOf first;
                // for example a value x y becomes x+y, and a null value becomes the text null.
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return sb.toString();
    }

    /**
     * 对象的非静态字段转为 字段名 -> 值，值为 null 的字段不放入
     */
    public static Map<String, Object> objectToMap(Object object) {
        Map<String, Object> map = new HashMap<>();
        try {
            // Only fields declared by the object's own class are read; inherited fields are not
            // included.
            for (Field field : object.getClass().getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(object);
                if (value != null) {
                    map.put(field.getName(), value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return map;
    }

    public static void asyncImage(String url, ImageView imageView) {
        asyncImage(url, imageView, 0, 0);
    }

    /**
     * 加载网络图片到 imageView，width/height 为最大尺寸（0 为原尺寸）
     */
    public static void asyncImage(String url, ImageView imageView, int width, int height) {
        // Zero resource ids mean the listener sets no placeholder and no error image, so the view
        // keeps its old image until the bitmap arrives.
        asyncImage(url, ImageLoader.getImageListener(imageView, 0, 0), width, height);
    }

    public static void asyncImage(String url, ImageLoader.ImageListener listener, int width, int height) {
        getImageLoader().get(url, listener, width, height);
    }
}
