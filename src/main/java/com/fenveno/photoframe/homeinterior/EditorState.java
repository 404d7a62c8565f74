package com.fenveno.photoframe.homeinterior;

import android.graphics.Color;
import android.graphics.Shader;

/**
 * What one screen hands the next: screen size, the chosen category, package, frame, sticker pack,
 * font and text colour.
 */
public class EditorState {
    public static int screenWidth, screenHeight;
    public static String categoryName;
    public static int categoryId;
    public static String packageName, packageTitle;
    public static int packageId;
    public static String frameId, frameName, encodedFramePath;
    public static int fontIndex;
    public static int textColor = Color.BLACK;
    public static Shader textGradient;
    public static String stickerPackage, stickerPackId, stickerPackName, selectedImagePath;
    public static String providerSuffix = ".provider";
    public static String totalFrames = "15";
    public static String totalStickers = "15";
}
