package com.marshalchen.common.uimodule.cropimage;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Stand-in for UltimateAndroid's cropimage Crop (not the real library): the request codes and
 * extras CropImageActivity uses, and readers for its answer.
 */
public class Crop {
    public static final int REQUEST_CROP = 6709;
    public static final int REQUEST_PICK = 9162;
    public static final int RESULT_ERROR = 404;

    public interface Extra {
        String OUTPUT = MediaStore.EXTRA_OUTPUT;
        String ASPECT_X = "aspect_x";
        String ASPECT_Y = "aspect_y";
        String ERROR = "error";
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(Extra.OUTPUT);
    }

    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(Extra.ERROR);
    }
}
