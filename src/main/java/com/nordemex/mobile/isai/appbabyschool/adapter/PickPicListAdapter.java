package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.graphics.Bitmap;

import java.io.Serializable;

/** The picked pictures; its Item is one picked file, local (imgPath) or on the server (serverPic). */
public class PickPicListAdapter {

    public static class Item implements Serializable {
        public String serverPic;
        public String mimeType;
        public String imgPath;
        public int orientation;
        public int sort;
        public transient Bitmap videoFrame;
    }
}
