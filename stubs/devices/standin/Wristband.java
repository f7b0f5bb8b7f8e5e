/*
 * Stand-in for the wristband, a device: a plain one on Robolectric's Bluetooth shadows. In range,
 * any LE scan finds it under the name ZHKWB; it offers the Nordic UART service (the app writes to
 * 6e400002 and is notified through 6e400003), keeps every frame that the app writes to it, in
 * order, and notifies the frames that its caller hands it. It computes no replies.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

public class Wristband {
	public static final String NAME = "ZHKWB";
	public static final String ADDRESS = "C0:4B:57:00:00:01";
	private static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
	private static final UUID WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
	private static final UUID READ = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
	private static final UUID CLIENT_CONFIGURATION = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private final BluetoothGattService service = new BluetoothGattService(SERVICE,
			BluetoothGattService.SERVICE_TYPE_PRIMARY);
	private final BluetoothGattCharacteristic read = new BluetoothGattCharacteristic(READ,
			BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
	private final List<byte[]> frames = new ArrayList<byte[]>();
	private final BluetoothDevice device;
	private BluetoothGatt gatt;
	private BluetoothGattCallback app;

	/** The phone's Bluetooth LE is on and the band is in range of it. */
	public static Wristband inRange() {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf(context.getPackageManager()).setSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
		shadowOf(adapter).setEnabled(true);
		return new Wristband(adapter);
	}

	private Wristband(BluetoothAdapter adapter) {
		read.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIGURATION,
				BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(read);
		service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		device = adapter.getRemoteDevice(ADDRESS);
		shadowOf(device).setName(NAME);
		shadowOf(device).setGattConnectionInterceptor(this::accept);
		shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
				new ScanResult(device, null, -50, SystemClock.elapsedRealtimeNanos()));
	}

	/** A phone connects: the link comes up a moment later, as over the air. */
	private void accept(BluetoothGatt newGatt) {
		gatt = newGatt;
		final ShadowBluetoothGatt link = shadowOf(newGatt);
		app = link.getGattCallback();
		link.setGattCallback(new Recorder());
		link.addDiscoverableService(service);
		link.allowCharacteristicNotification(read);
		new Handler(Looper.getMainLooper()).post(() -> link.notifyConnection(ADDRESS));
	}

	/** Every frame that the app wrote, in order. */
	public List<byte[]> frames() {
		return frames;
	}

	public boolean connected() {
		return gatt != null && shadowOf(gatt).isConnected();
	}

	public boolean notificationsOn() {
		return Arrays.equals(read.getDescriptor(CLIENT_CONFIGURATION).getValue(),
				BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
	}

	/** Sends one notification; false while the app has not turned notifications on. */
	public boolean notify(int... frame) {
		if (!connected() || !notificationsOn()) {
			return false;
		}
		byte[] value = new byte[frame.length];
		for (int i = 0; i < frame.length; i++) {
			value[i] = (byte) frame[i];
		}
		read.setValue(value);
		app.onCharacteristicChanged(gatt, read, value);
		return true;
	}

	/** The band goes out of reach of the phone. */
	public void loseLink() {
		shadowOf(gatt).notifyDisconnection(ADDRESS);
	}

	/** Passes the link's callbacks on to the app, keeping each frame that reaches the band. */
	private class Recorder extends BluetoothGattCallback {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			app.onConnectionStateChange(g, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			app.onServicesDiscovered(g, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
			app.onDescriptorWrite(g, d, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c,
				int status) {
			frames.add(shadowOf(g).getLatestWrittenBytes().clone());
			app.onCharacteristicWrite(g, c, status);
		}
	}
}
