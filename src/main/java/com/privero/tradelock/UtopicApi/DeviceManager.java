package com.privero.tradelock.UtopicApi;

import java.util.UUID;

/*
* The two Bluetooth chips of the locks and the UUIDs of their serial data services.
* */
public class DeviceManager
{
    public enum BluetoothChipType
    {
        NORDIC_53382,
        MICROCHIP_RN420
    }

    // Nordic UART service
    public static final UUID NORDIC_UART_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID NORDIC_UART_WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID NORDIC_UART_NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");

    // Microchip RN4020 MLDP service, one characteristic for write and notify
    public static final UUID MICROCHIP_MLDP_SERVICE = UUID.fromString("00035b03-58e6-07dd-021a-08123a000300");
    public static final UUID MICROCHIP_MLDP_DATA = UUID.fromString("00035b03-58e6-07dd-021a-08123a000301");

    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
