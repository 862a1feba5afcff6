/*
 * Plain holder pairing an icon and a title with the intent that launches one cropping choice.
 */
package com.example.zxls.myapplication;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class CropOption {
    /** 裁剪应用图标 */
    public Drawable icon;
    /** 裁剪应用标题 */
    public CharSequence title;
    /** 应用意图 */
    public Intent appIntent;
}
