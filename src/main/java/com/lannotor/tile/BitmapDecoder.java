/*
 * Contract for turning a path and a Context into a Bitmap.
 */
package com.lannotor.tile;

import android.content.Context;
import android.graphics.Bitmap;

/***
 * 
 * @ClassName: BitmapDecoder 定义解码图片的接口
 *
 */
public interface BitmapDecoder {

    Bitmap decode(String path, Context context);
}
