/*
 * Registers a call-state listener when any broadcast other than an outgoing call arrives. While
 * the phone rings, it sends the caller's number to the device as a frame of four header ints, the
 * number's bytes and a checksum. Unlike the notification frames, this header has no type byte.
 */
package com.valmevik.unit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.valmevik.wristband.MainActivity;

public class PhoneService extends BroadcastReceiver{
	private Context mContext = null;   
	private PhoneStateListener listener=new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				Unit.myToast(mContext, "响铃:新来电:" + incomingNumber);
				byte[] callNumber = incomingNumber.getBytes();
				// For a three-digit number len is 8 (header 4, digits 3, checksum 1), and byte 2
				// holds 7.
				int len = callNumber.length + 4 + 1;
				int[] sendBuf = new int[len];
				sendBuf[0] = 170;
				// Length:
				sendBuf[1] = 0;
				sendBuf[2] = len - 1;
				sendBuf[3] = 81;
				// Data:
				int i = 0;
				for (i = 0; i < callNumber.length; i++) {
					sendBuf[i + 4] = 0xff & callNumber[i];
				}
				// CheckSum:
				byte checkSum = 0;
				// The last slot is still 0 here, so it adds nothing to the sum.
				for (i = 1; i < len; i++) {
					checkSum += (byte) sendBuf[i];
				}
				sendBuf[len - 1] = 0;
				sendBuf[len - 1] = 256 - checkSum; // 取反
				MainActivity.sendDataToMCU(sendBuf);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		System.out.println("PhoneService action" + intent.getAction());
		if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
		} else {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}
}
