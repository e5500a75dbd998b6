package com.dorlatix.livingtribe;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.dorlatix.livingtribe.entity.ImageLoader;
import com.dorlatix.livingtribe.frame.network.ApiRequest;
import com.dorlatix.livingtribe.frame.network.MyVolley;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class SplashActivity extends Activity {
    private final static String ALBUM_PATH  = Environment.getExternalStorageDirectory().getAbsolutePath() + "/livingtribe/splash/";
    private String url ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        ImageView imageView = (ImageView)findViewById(R.id.launch_page);
        File imageFile = new File(ALBUM_PATH + "image.jpg");
        Bitmap mBitmap = decodeUri(Uri.fromFile(imageFile));
        if(mBitmap!=null)
            imageView.setImageBitmap(mBitmap);
        else
            Log.e("TAG","mBitmap=null");
        SharedPreferences splash = getSharedPreferences("splash", MODE_PRIVATE);  //使用sharepreference 记录下之前的图片url
        url = splash.getString("url","");

        ApiRequest<ArrayList<ImageLoader>> apiRequest = new ApiRequest<>(ApiURL.API_APP_SPLASH_IMAGE,
                new TypeToken<ArrayList<ImageLoader>>() {}.getType(),
                new Response.Listener<ArrayList<ImageLoader>>() {
                    @Override
                    public void onResponse(ArrayList<ImageLoader> imageLoader) {
                        if (imageLoader.isEmpty()) return; // no guide image: keep the one shown
                        Log.e("TAG"+" : the picture path=",imageLoader.get(0).getImgUrl());
                        String mUrl = imageLoader.get(0).getImgUrl() ;   //传过来的图片url
                        if(url.equals(mUrl)){       //如果传过来的图片url和之前的是一样的，那么就不用下载图片了
                            Log.e("TAG","The same picture");
                        }else{                    //url不一样的话，就下载图片，存好后保存新的url
                            saveImage(mUrl);
                        }
                    }
                });

        MyVolley.addRequest(apiRequest);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
                overridePendingTransition(R.anim.main_activity_top_in, R.anim.main_activity_bottom_out);
            }
        }, 2000);
    }

    private void saveImage(final String mUrl) {

        new Thread() {
            @Override
            public void run() {
                try (InputStream in = getImageStream(mUrl)) {
                    Log.e("TAG", "begin thread");
                    Bitmap mBitmap = BitmapFactory.decodeStream(in);// 根据网络返回的inputStream解码成Bitmap
                    saveFile(mBitmap);// 访问sd卡写入文件
                    getSharedPreferences("splash", MODE_PRIVATE).edit().putString("url", mUrl).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    public InputStream getImageStream(String path) throws Exception {
        URL url = new URL(path);
        InputStream inputStream;
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestMethod("GET");
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            Log.e("TAG","success getimage");
            inputStream = conn.getInputStream();
            return inputStream;
        }else {
            inputStream = null ;
            // called from a worker thread, so the toast is shown on the UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SplashActivity.this,"获取引导图片失败",Toast.LENGTH_LONG).show();
                }
            });
            return null;
        }

    }

    public void saveFile(Bitmap bm)  throws IOException {

        Log.e("TAG : ALBUM_PATH", ALBUM_PATH) ;

        File dirFile = new File(ALBUM_PATH);
        if (!dirFile.exists()) {              //如果不存在，那就建立这个文件夹
            dirFile.mkdirs();
        }
        File imagefile = new File(ALBUM_PATH + "image.jpg");
        if (!imagefile.exists()) {    //文件之前不存在，就创建一个文件
            imagefile.createNewFile();
        } else {          //如果存在，就删除原来的文件，再创建新的文件
            imagefile.delete() ;
            imagefile.createNewFile();
        }

        if(!dirFile.exists()){
            Log.e("TAG","文件夹不存在");
        }else{
            Log.e("TAG","文件夹存在");
        }

        if(!imagefile.exists()){
            Log.e("TAG","图片不存在");
        }else{
            Log.e("TAG","图片存在");
        }
        FileOutputStream fot = new FileOutputStream(imagefile);
        BufferedOutputStream bos = new BufferedOutputStream(fot);
        bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);

        bos.flush();
        bos.close();
    }


    public Bitmap decodeUri(Uri uri) {
        ParcelFileDescriptor parcelFD = null;
        Bitmap bitmap = null;
        try {
            parcelFD = getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor imageSource = parcelFD.getFileDescriptor();
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inSampleSize = 1;
            bitmap = BitmapFactory.decodeFileDescriptor(imageSource, null, o);
        } catch (FileNotFoundException e) {
            // no cached image yet, return null
        } finally {
            if (parcelFD != null)
                try {
                    parcelFD.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        return bitmap;
    }
}
