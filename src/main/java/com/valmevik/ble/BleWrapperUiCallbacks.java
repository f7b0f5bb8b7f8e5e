/*
 * Callbacks that BleWrapper makes to the screen that owns it, following a link's life: devices
 * found while scanning, connection, discovered services, notified values and successful writes,
 * then disconnection.
 */
package com.valmevik.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.List;

/**
 * What BleWrapper reports to the screen that owns it.
 */
public interface BleWrapperUiCallbacks {

	void uiDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord);

	void uiDeviceConnected(BluetoothGatt gatt, BluetoothDevice device);

	void uiDeviceDisconnected(BluetoothGatt gatt, BluetoothDevice device);

	void uiAvailableServices(BluetoothGatt gatt, BluetoothDevice device,
			List<BluetoothGattService> services);

	/**
	 * intValue is the value's first byte, unsigned, or 0 when the value is empty; timestamp is the
	 * local receive time to the millisecond.
	 */
	void uiNewValueForCharacteristic(BluetoothGatt gatt,
			BluetoothDevice device, BluetoothGattService service,
			BluetoothGattCharacteristic ch, String strValue, int intValue,
			byte[] rawValue, String timestamp);

	void uiCharacteristicWriteSuccess(BluetoothGatt gatt,
			BluetoothGattCharacteristic c, int status);

	void uiNewRssiAvailable(BluetoothGatt gatt, BluetoothDevice device, int rssi);
}
