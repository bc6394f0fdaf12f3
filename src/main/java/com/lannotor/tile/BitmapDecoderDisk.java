/*
 * Loads a Bitmap from an absolute file path on disk with fixed low-memory decode options.
 */
package com.lannotor.tile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/***
 * 
 * 从磁盘中加载图片
 * 
 */
public class BitmapDecoderDisk implements BitmapDecoder {

    /**
     * Shared by all calls: no dithering, purgeable and shareable input, and 2-byte RGB_565 pixels
     * without alpha.
     */
    private static final BitmapFactory.Options OPTIONS = new BitmapFactory.Options();

    static {
        OPTIONS.inDither = false;
        OPTIONS.inPurgeable = true;
        OPTIONS.inInputShareable = true;
        OPTIONS.inPreferredConfig = Bitmap.Config.RGB_565;
    }

    @Override
    public Bitmap decode(String path, Context context) {
        FileInputStream isInput = null;
        Bitmap result = null;
        try {
            try {
                File file = new File(path);
                // A missing file throws FileNotFoundException here, leaving the stream null, so
                // decoding is skipped and the outer catch returns null.
                isInput = new FileInputStream(file);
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
