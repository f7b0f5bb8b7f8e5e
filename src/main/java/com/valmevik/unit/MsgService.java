/*
 * Handles incoming SMS broadcasts: it joins each message part's sender and body into one string
 * and shows it as a toast. When the "cell3" preference is 1, it packs up to 54 UTF-8 bytes of that
 * string into an int frame for MainActivity.sendDataToMCU. The frame is a fixed header, the data
 * bytes and a closing checksum.
 */
package com.valmevik.unit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.valmevik.wristband.MainActivity;

import java.io.UnsupportedEncodingException;

public class MsgService extends BroadcastReceiver{
	public static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
	private final int maxLength = 54;            //超过54字符截取
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(ACTION)){
			Bundle bundle = intent.getExtras();
			SmsMessage[] msgs=null;
			StringBuilder sBuilder=new StringBuilder();
			String mString= "";
			if(bundle!=null){
				// Each PDU is one part of the message, so a long SMS arrives as several; the loop
				// appends sender and body of each part in array order.
				Object[]objs=(Object[])bundle.get("pdus");
				msgs=new SmsMessage[objs.length];
				for(int i=0;i<objs.length;i++){
					msgs[i]=SmsMessage.createFromPdu((byte[])objs[i]);
					sBuilder.append(msgs[i].getDisplayOriginatingAddress());
					sBuilder.append(msgs[i].getDisplayMessageBody());			
				}
				
				mString = sBuilder.toString();
				Unit.myToast(context, mString);
				//提取短信息
				
				/////////向MCU发送短信提示信息//////////////////部分
				int cell = MainActivity.preferences.getInt("cell3", 0);  //新短信提醒功能开关是否打开？
				if(cell == 1){
					
					byte subBytes[] = null;
			        try {
			            subBytes = mString.getBytes("UTF-8");
			        } catch (UnsupportedEncodingException e) {
			            e.printStackTrace();
			        }
			        int s = 0;
			        for(s = 0;s < subBytes.length;s++)
			        {
			        	System.out.println("解析UTF-8内容--->>>"+subBytes[s]);
			        }
			        
			        // The cap counts bytes, not characters: a 100-byte text gives j = 54, a 60-int
			        // buffer and 59 in byte 2.
			        int j = subBytes.length > maxLength ? maxLength : subBytes.length;  //做最大长度的限制
			        int[] sendBuf = new int[j + 5 + 1]; //+5是前面的P N L D H      +1是末尾的校验和
			        sendBuf[0] = 170;
			        //Length:
			        sendBuf[1] = 0;
			        sendBuf[2] = j + 5;
			        sendBuf[3] = 57;
			        sendBuf[4] = 1;
			        //Data:
			        for(s = 5;s < j + 5;s++)
			        {
			        	// Masking with 255 turns signed bytes such as -28 into values from 0 to
			        	// 255.
			        	sendBuf[s] = subBytes[s - 5] & 255;
			        }
			        sendBuf[j + 5] = 0;
			        //CheckSum:
			        byte checkSum = 0;
			        // Bytes 1 to j+4 are summed with byte wraparound: for "ab" (97, 98) the sum is
			        // 260, kept as 4, and the last byte becomes 252, so bytes 1 through the last
			        // add to 0 modulo 256.
			        for(s = 1;s < j + 5;s++)
			        {
			        	checkSum += (byte)sendBuf[s];

			        }
			        sendBuf[j + 5] = 256 - checkSum;   //取反
			        MainActivity.sendDataToMCU(sendBuf);       
			        
				}					
			}			
		}
	}
}
