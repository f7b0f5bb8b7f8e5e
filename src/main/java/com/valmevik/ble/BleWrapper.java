/*
 * Runs one Bluetooth LE link for a screen. initialize fetches the adapter, and startScanning
 * reports each device it finds. connect opens a GATT link, and the GATT callback then marks it
 * connected, starts service discovery, caches the services and forwards notified values and
 * successful writes. Every event goes out through the BleWrapperUiCallbacks given at construction.
 * The public calls and the callbacks share mBluetoothGatt, mConnected and the service cache.
 * Scanning and connecting do nothing until initialize has found an adapter, and notifications and
 * writes need a link opened by connect.
 */
package com.valmevik.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Bluetooth LE link to one device: scanning, connecting, service discovery, notifications and
 * writes. Everything the device reports goes to the BleWrapperUiCallbacks given at construction.
 */
public class BleWrapper {
	/** The client characteristic configuration descriptor that turns notifications on. */
	private static final UUID CLIENT_CONFIGURATION = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private final Activity mParent;
	private final BleWrapperUiCallbacks mUiCallback;
	/**
	 * Set only by initialize. scanner and connect do nothing while it is null, whereas
	 * checkBleHardwareAvailable and isBtEnabled look the adapter up afresh on each call.
	 */
	private BluetoothAdapter mBluetoothAdapter = null;
	private BluetoothGatt mBluetoothGatt = null;
	private boolean mConnected = false;
	private boolean mScanning = false;
	/**
	 * Replaced by a new list on disconnect and by the discovered list on success, never cleared in
	 * place, so a list a caller got earlier from getCachedServices keeps its old entries.
	 */
	private List<BluetoothGattService> mBluetoothGattServices = new ArrayList<BluetoothGattService>();

	public BleWrapper(Activity parent, BleWrapperUiCallbacks callback) {
		mParent = parent;
		mUiCallback = callback;
	}

	private BluetoothAdapter adapter() {
		BluetoothManager manager = (BluetoothManager) mParent
				.getSystemService(Context.BLUETOOTH_SERVICE);
		return manager == null ? null : manager.getAdapter();
	}

	/**
	 * True only when an adapter exists and the device reports the BLE feature; it does not tell
	 * whether Bluetooth is switched on.
	 */
	public boolean checkBleHardwareAvailable() {
		return adapter() != null
				&& mParent.getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_BLUETOOTH_LE);
	}

	public boolean isBtEnabled() {
		BluetoothAdapter adapter = adapter();
		return adapter != null && adapter.isEnabled();
	}

	public boolean initialize() {
		if (mBluetoothAdapter == null) {
			mBluetoothAdapter = adapter();
		}
		return mBluetoothAdapter != null;
	}

	/** Null until initialize has found the adapter, and while Bluetooth is off. */
	private BluetoothLeScanner scanner() {
		return mBluetoothAdapter == null ? null : mBluetoothAdapter.getBluetoothLeScanner();
	}

	/** Each device that the scan finds goes to uiDeviceFound. */
	public void startScanning() {
		BluetoothLeScanner scanner = scanner();
		// The flag keeps a second start from registering the same callback twice; with Bluetooth
		// off there is no scanner and nothing starts.
		if (scanner == null || mScanning) {
			return;
		}
		// Set first: a device found during startScan may already stop the scan.
		mScanning = true;
		scanner.startScan(mScanCallback);
	}

	public void stopScanning() {
		BluetoothLeScanner scanner = scanner();
		if (scanner != null && mScanning) {
			scanner.stopScan(mScanCallback);
		}
		// Cleared even when there was no scanner to stop, so a later startScanning is not refused.
		mScanning = false;
	}

	public boolean connect(String deviceAddress) {
		if (mBluetoothAdapter == null || deviceAddress == null) {
			return false;
		}
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(deviceAddress);
		// autoConnect false asks for a direct connection. A true result only means the request was
		// made; mConnected changes later, in onConnectionStateChange.
		mBluetoothGatt = device.connectGatt(mParent, false, mGattCallback);
		return mBluetoothGatt != null;
	}

	/**
	 * Closes the link, if any, without a disconnected callback; a later connect starts a new one.
	 */
	public void close() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		mConnected = false;
	}

	public boolean isConnected() {
		return mConnected;
	}

	public List<BluetoothGattService> getCachedServices() {
		return mBluetoothGattServices;
	}

	/** Turns the characteristic's notifications on or off, on the link and on the device. */
	public void setNotificationForCharacteristic(BluetoothGattCharacteristic ch,
			boolean enabled) {
		// setCharacteristicNotification only lets notifications through on the phone's side. The
		// device starts sending once its client configuration descriptor is written below. If the
		// local step fails, the descriptor is left untouched.
		if (mBluetoothGatt == null
				|| !mBluetoothGatt.setCharacteristicNotification(ch, enabled)) {
			return;
		}
		BluetoothGattDescriptor descriptor = ch.getDescriptor(CLIENT_CONFIGURATION);
		// A characteristic without that descriptor gets only the local change.
		if (descriptor != null) {
			descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
					: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			mBluetoothGatt.writeDescriptor(descriptor);
		}
	}

	public void writeDataToCharacteristic(BluetoothGattCharacteristic ch, byte[] dataToWrite) {
		if (mBluetoothGatt == null || ch == null) {
			return;
		}
		// The value is stored on the characteristic and then written; only a successful write
		// reaches the screen, through onCharacteristicWrite.
		ch.setValue(dataToWrite);
		mBluetoothGatt.writeCharacteristic(ch);
	}

	private final ScanCallback mScanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			byte[] scanRecord = result.getScanRecord() == null ? null : result
					.getScanRecord().getBytes();
			mUiCallback.uiDeviceFound(result.getDevice(), result.getRssi(), scanRecord);
		}
	};

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// Connecting and disconnecting states change nothing here.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				mConnected = true;
				mUiCallback.uiDeviceConnected(gatt, gatt.getDevice());
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// The link is closed, so that the next connect starts a new one.
				mConnected = false;
				mBluetoothGattServices = new ArrayList<BluetoothGattService>();
				gatt.close();
				// Only the handle this callback belongs to is cleared, so a newer link opened by
				// connect in the meantime keeps its own.
				if (mBluetoothGatt == gatt) {
					mBluetoothGatt = null;
				}
				mUiCallback.uiDeviceDisconnected(gatt, gatt.getDevice());
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// On failure neither the cache nor the screen is touched.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				mBluetoothGattServices = gatt.getServices();
				mUiCallback.uiAvailableServices(gatt, gatt.getDevice(), mBluetoothGattServices);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic ch) {
			byte[] rawValue = ch.getValue();
			// The first byte as an unsigned number, 0 to 255; an empty or missing value is passed
			// on as 0. For a value starting 0xaa the screen gets 170, while strValue decodes the
			// whole value as text.
			Integer intValue = rawValue == null || rawValue.length == 0 ? null : ch
					.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
			String timestamp = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS")
					.format(new Date());
			mUiCallback.uiNewValueForCharacteristic(gatt, gatt.getDevice(), ch.getService(), ch,
					ch.getStringValue(0), intValue == null ? 0 : intValue, rawValue, timestamp);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic ch, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				mUiCallback.uiCharacteristicWriteSuccess(gatt, ch, status);
			}
		}
	};
}
