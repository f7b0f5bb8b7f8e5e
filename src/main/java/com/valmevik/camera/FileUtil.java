/*
 * Saves a bitmap as a maximum-quality JPEG in a "mypicture" folder on external storage. The file
 * name is the current minute followed by a running counter. Afterwards it sends a fixed five-value
 * frame, ending in a checksum, to the MCU through MainActivity. The frame is sent whether or not
 * the file write succeeded.
 */
package com.valmevik.camera;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.valmevik.wristband.MainActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtil {

    private final static String TAG = "FileUtil";
    /**
     * Keeps names distinct when several saves fall in the same minute. It starts at 0 each time
     * the class loads and is bumped before the write, so a failed save still uses up a number.
     */
    private static int i32ImageIndex = 0;

    public static void saveBitmap(Bitmap bitmap) {
        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
        String time = formatter.format(date);
        String jpegName = time + String.format("_%d.jpg",i32ImageIndex) ;
        File fileFolder = new File(
                Environment.getExternalStorageDirectory() + "/mypicture/");
        if(!fileFolder.exists()) { // 如果目录不存在，则创建一个目录
            fileFolder.mkdir();
        }
        File jpegFile = new File(fileFolder, jpegName);
        i32ImageIndex++;
        Log.i(TAG,"saveBitmap:jpegName = " + jpegFile);
        try (FileOutputStream fout = new FileOutputStream(jpegFile)) {
            BufferedOutputStream bos = new BufferedOutputStream(fout);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
            Log.i(TAG,"saveBitmap success");
        } catch (IOException e) {
            Log.i(TAG,"saveBitmap:fail");
            e.printStackTrace();
        }
        int[] sendBuf = new int[5];
        byte cmdCheckSum = 0;

        sendBuf[0] = 0xAA;
        sendBuf[1] = 0x00;
        sendBuf[2] = 0x04;
        sendBuf[3] = 0x41;
        sendBuf[4] = 0x00;
        // last byte is the checksum over bytes 1..3
        for (int i = 1; i < sendBuf.length - 1; i++) {
            cmdCheckSum += sendBuf[i];
        }
        // Bytes 1..3 sum to 0x00+0x04+0x41 = 69, so this stores 256-69 = 187 (0xBB). Bytes 1..4
        // then add up to 256, which is 0 modulo 256.
        sendBuf[4] = 256 - cmdCheckSum;
        MainActivity.sendDataToMCU(sendBuf);
    }
}
