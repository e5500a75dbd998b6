package com.marshalchen.common.uimodule.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for UltimateAndroid's CropImageActivity (not the real library), with no crop frame
 * to drag: it crops the picture in the intent's data to the largest centred part with the
 * aspect asked (Crop.Extra.ASPECT_X / ASPECT_Y; the whole picture when none), writes it as JPEG
 * to Crop.Extra.OUTPUT and finishes at once with RESULT_OK and the output URI (read it with
 * Crop.getOutput). On failure it finishes with Crop.RESULT_ERROR and the Throwable
 * (Crop.getError).
 */
public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri output = intent.getParcelableExtra(Crop.Extra.OUTPUT);
        try {
            InputStream in = getContentResolver().openInputStream(intent.getData());
            Bitmap picture = BitmapFactory.decodeStream(in);
            in.close();
            if (picture == null) {
                throw new FileNotFoundException("not a picture: " + intent.getData());
            }
            int w = picture.getWidth(), h = picture.getHeight();
            int aspectX = intent.getIntExtra(Crop.Extra.ASPECT_X, 0);
            int aspectY = intent.getIntExtra(Crop.Extra.ASPECT_Y, 0);
            if (aspectX > 0 && aspectY > 0) {
                if ((long) w * aspectY > (long) h * aspectX) {
                    w = h * aspectX / aspectY;
                } else {
                    h = w * aspectY / aspectX;
                }
            }
            Bitmap cropped = Bitmap.createBitmap(picture, (picture.getWidth() - w) / 2,
                    (picture.getHeight() - h) / 2, w, h);
            OutputStream out = getContentResolver().openOutputStream(output);
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            setResult(RESULT_OK, new Intent().setData(output).putExtra(Crop.Extra.OUTPUT, output));
        } catch (Exception e) {
            setResult(Crop.RESULT_ERROR, new Intent().putExtra(Crop.Extra.ERROR, e));
        }
        finish();
    }
}
