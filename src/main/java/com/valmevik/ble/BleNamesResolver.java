package com.valmevik.ble;

/**
 * Names of the characteristics that the app looks for: the wristband offers the Nordic UART
 * service, written to through 6e400002 and notifying through 6e400003.
 */
public class BleNamesResolver {

	public static String resolveCharacteristicName(String uuid) {
		switch (uuid.toLowerCase()) {
		case "6e400002-b5a3-f393-e0a9-e50e24dcca9e":
			return "Nordic Write Characteristic";
		case "6e400003-b5a3-f393-e0a9-e50e24dcca9e":
			return "Nordic Read Characteristic";
		default:
			return "Unknown Characteristic";
		}
	}
}
