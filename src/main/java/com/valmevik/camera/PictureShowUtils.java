package com.valmevik.camera;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;

class PictureShowUtils {
    String[] filenames = null;
    private String dirName = Environment.getExternalStorageDirectory() + "/mypicture/";

    PictureShowUtils() {
        try {
            File dir = new File(dirName);
            filenames = dir.list(new ImageFilter());
        } catch (Exception ex) {
            filenames = null;
        }
    }

    public int getCount() {
        return (filenames == null) ? 0 : filenames.length;
    }

    public Uri getUriAt(int position) {
        // Valid only for 0 <= position < getCount().
        return Uri.parse("file://"+dirName+this.filenames[position]);
    }

    class ImageFilter implements FilenameFilter {

        public boolean isJpg(String name) {
            return name.toLowerCase().endsWith(".jpg");
        }

        @Override
        public boolean accept(File dir, String name) {
            return isJpg(name);
        }
    }
}
