/*
 * Watches posted notifications and, for three source package names, forwards the notification's
 * ticker text to the device through MainActivity.sendDataToMCU. Each source has its own on/off
 * preference key and its own type code, which analyNotificationContent writes into byte 4 of the
 * frame. The rest of the frame, the 54-byte cap and the checksum follow the same layout as the SMS
 * path. Removed notifications are only passed on to the superclass.
 */
package com.valmevik.unit;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.valmevik.wristband.MainActivity;

import java.io.UnsupportedEncodingException;

public class NotificationMonitor extends NotificationListenerService{
	private final int maxLength = 54;   //超过54字符截取
    @Override  
    public void onNotificationPosted(StatusBarNotification sbn) {  
        if(sbn!=null) {
            // The tests run in order and the first matching substring wins, so a package whose
            // name holds more than one of them is handled once.
            if(sbn.getPackageName().contains("com.tencent.mobileqq")){//判断接收到什么消息 
            	System.out.println("收到QQ消息！");  	
                int cell = MainActivity.preferences.getInt("cell4", 0);  //QQ消息提醒功能开关是否打开？
                System.out.println("收到QQ消息！"+"cell = " + cell);
                if(cell == 1)
                	analyNotificationContent(tickerOf(sbn),2);
            } else if(sbn.getPackageName().contains("com.tencent.mm")){//判断接收到什么消息  
            	System.out.println("收到微信消息！");
                int cell = MainActivity.preferences.getInt("cell5", 0);  //微信消息提醒功能开关是否打开？
                System.out.println("收到微信消息！"+"cell = " + cell);
                if(cell == 1)
                	analyNotificationContent(tickerOf(sbn),3);
            } else if(sbn.getPackageName().contains("com.whatsapp")){   
            	System.out.println("收到WhatsAPP消息！");
                int cell = MainActivity.preferences.getInt("cell2", 0);  //WhatsAPP消息提醒功能开关是否打开？
                if(cell == 1)
                	analyNotificationContent(tickerOf(sbn),5);
            }
        }
    }  

    // 通知没有tickerText时返回null
    private String tickerOf(StatusBarNotification sbn){
        CharSequence ticker = sbn.getNotification().tickerText;
        return ticker != null ? ticker.toString() : null;
    }
      
    /** 
     * 通知被移除的回调 
     */  
    @Override  
    public void onNotificationRemoved(StatusBarNotification sbn) {  
        super.onNotificationRemoved(sbn);  
          
    }  
    
    private void analyNotificationContent(String texts, int category){  //Category------1： 短信 2：QQ 3：微信 5：WhatsAPP 
	byte subBytes[] = null;    	
        // Null texts are skipped, so notifications without ticker text never reach the device.
        if(texts != null)
        {
        	try {
				subBytes = texts.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
            //数据解析//////////////////////////
            int j = subBytes.length > maxLength ? maxLength : subBytes.length;  //做最大长度的限制
            int[] sendBuf = new int[j + 5 + 1]; //+5是前面的P N L D H      +1是末尾的校验和
            sendBuf[0] = 170;
            //Length:
            sendBuf[1] = 0;
            sendBuf[2] = j + 5;
            sendBuf[3] = 57;
            sendBuf[4] = category;         //不同的类型sendBuf[4]赋值不同
            //Data:
            for(int s = 5;s < j + 5;s++)
            {
            	sendBuf[s] = subBytes[s - 5] & 255;
            }
            sendBuf[j + 5] = 0;
            //CheckSum:
            byte checkSum = 0;
            // The checksum sums bytes 1 to j+4 with byte wraparound, and the last slot is then set
            // to 256 minus that sum, so bytes 1 through the last add to 0 modulo 256.
            for(int s = 1;s < j + 5;s++)
            {
            	checkSum += (byte)sendBuf[s];

            }
            sendBuf[j + 5] = 256 - checkSum;   //取反
            MainActivity.sendDataToMCU(sendBuf);
        }

    }
}
