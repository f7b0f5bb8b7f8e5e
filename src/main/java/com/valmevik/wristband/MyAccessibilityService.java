/*
 * Forwards the text of window-state and notification events from four messaging apps as framed
 * packets. onAccessibilityEvent picks a category code from 2 to 5 by the event's package name. For
 * three of those apps it forwards only when the matching cell flag in the static
 * MainActivity.preferences equals 1. analyticalContent then joins the event text, UTF-8 encodes
 * it, caps it at maxLength bytes, adds a 5-byte header and a trailing checksum, and hands the
 * result to MainActivity.sendDataToMCU.
 */
package com.valmevik.wristband;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class MyAccessibilityService extends AccessibilityService {

    /**
     * Caps the payload bytes copied into one frame, so a frame holds at most 54 + 6 = 60 values.
     */
    private final int maxLength = 54;

    @Override
    public void onInterrupt() {


    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

        int eventType = event.getEventType();
        System.out.println("事件类型编号:" + eventType);
        String pgName = String.valueOf(event.getPackageName());
        System.out.println("事件类型包名:" + pgName);
        String className = String.valueOf(event.getClassName());
        System.out.println("事件类名:" + className);

        // 过滤掉多余事件
        switch (eventType) {
            // All other event types fall through and are ignored. Package names are matched by
            // substring in the order shown, so the first match decides the category.
            case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
            case AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED:
                if (pgName.contains("com.tencent.mobileqq")) {
                    // An unset flag reads as 0, which leaves that app's forwarding off.
                    int cell4 = MainActivity.preferences.getInt("cell4", 0);        //qq
                    if (cell4 == 1) {
                        analyticalContent(event.getText(), 2);
                    }
                } else if (pgName.contains("com.tencent.mm")) {
                    int cell5 = MainActivity.preferences.getInt("cell5", 0);        //微信
                    if (cell5 == 1) {
                        analyticalContent(event.getText(), 3);
                    }
                } else if (pgName.contains("com.skype.polaris")) {
                    int cell2 = MainActivity.preferences.getInt("cell2", 0);        //skype
                    if (cell2 == 1) {
                        analyticalContent(event.getText(), 4);
                    }
                } else if (pgName.contains("com.whatsapp")) {                       //whatsapp无法选择关闭开启
                    analyticalContent(event.getText(), 5);
                }
                break;
        }


    }

    /**
     * category is the source code written to frame byte 4 (2 to 5). An empty text list leaves
     * sBuffer null and sends nothing.
     */
    private void analyticalContent(List<CharSequence> texts, int category) {
        StringBuffer sBuffer = null;
        if (!texts.isEmpty()) {
            sBuffer = new StringBuffer();
            for (CharSequence text : texts) {
                sBuffer.append(text.toString());
            }
            System.out.println("事件信息内容->:" + sBuffer);
        }

        byte[] bytes = null;
        if (sBuffer != null) {
            try {
                bytes = sBuffer.toString().getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            for (int j = 0; j < bytes.length; j++) {
                System.out.println("解析UTF-8内容--->>>" + bytes[j]);
            }

            int msgLength = bytes.length;
            if (msgLength > maxLength) msgLength = maxLength;

            // Example: 60 bytes of text are capped to 54, so msgLength becomes 60 and byte 2 holds
            // 59.
            msgLength += 6;                //加上5字节包头和1字节校验和

            int sendBuf[] = new int[msgLength];
            sendBuf[0] = 0xAA;
            sendBuf[1] = 0x00;
            sendBuf[2] = msgLength - 1;    //帧长为 包括包头和校验和的总体长度
            sendBuf[3] = 0x39;

            sendBuf[4] = category;

            for (int j = 5; j < msgLength - 1; j++) {
                // Masking turns signed Java bytes into 0–255, so -28 is stored as 228.
                sendBuf[j] = bytes[j - 5] & 0XFF;
            }

            sendBuf[msgLength - 1] = 0;
            // The sum skips the 0xAA at index 0 and the checksum slot itself. Byte arithmetic
            // wraps modulo 256.
            byte checkSum = 0;
            for (int j = 1; j < msgLength - 1; j++) {
                checkSum += sendBuf[j];
            }
            sendBuf[msgLength - 1] = 256 - checkSum;

            MainActivity.sendDataToMCU(sendBuf);
        }
    }
}
