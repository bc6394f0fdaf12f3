// Stand-in for xUtils 2 (com.lidroid.xutils), written for this project from its callers: display options (none used).
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
