/*
 * Loads a Bitmap from a path inside the app's assets folder through AssetManager.
 */
package com.lannotor.tile;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/***
 * 
 * 从assets文件夹下加载图片
 *
 */
public class BitmapDecoderAssets implements BitmapDecoder {

    /**
     * One options object is shared by every call; RGB_565 stores 2 bytes per pixel instead of the
     * 4 of ARGB_8888, which halves memory and drops alpha.
     */
    private static final BitmapFactory.Options OPTIONS = new BitmapFactory.Options();

    static {
        OPTIONS.inPreferredConfig = Bitmap.Config.RGB_565;
    }

    @Override
    public Bitmap decode(String path, Context context) {
        Bitmap result = null;
        try {
            AssetManager assetManager = context.getAssets();
            InputStream isInput = null;
            // Decoding runs only once the asset has opened. Any failure, including
            // OutOfMemoryError, returns null. The stream is closed after decoding.
            try {
                // If open throws, the finally block finds a null stream and skips decoding; the
                // outer catch then swallows the IOException and null is returned.
                isInput = assetManager.open(path);
            } finally {
                if (isInput != null) {
                    try {
                        result = BitmapFactory.decodeStream(isInput, null, OPTIONS);
                    } catch (OutOfMemoryError ee) {
                    } catch (Exception e) {
                    } finally {
                        isInput.close();
                    }
                }
            }
        } catch (IOException e) {
        } catch (Exception e) {
        }

        return result;
    }
}
