/*
 * Carries the device section of the request header. It has setters only, because Moshi reads the
 * private fields directly when serializing and each field name becomes a JSON key. String fields
 * left null are omitted, while orientation and root are ints that are always sent, as 0 when never
 * set. Sizes such as disk and RAM travel as text, in whatever format the caller sets.
 */
package com.brimemex.android.library.crashsdk.net.json;

/** 设备信息 */
public final class DeviceInfoJSON {
    /**
     * Field names are the JSON keys, so renaming one changes what the server receives.
     */
    private String deviceId;
    private String deviceType;
    private String deviceModel;
    private String deviceSys;
    private String deviceName;
    private String diskTotal;
    private String diskFree;
    private String ramTotal;
    private String ramFree;
    private String batteryFree;
    /**
     * An int, so it is written as a JSON number, not as a string.
     */
    private int orientation;
    private String screenResolution;
    private String language;
    private String country;
    private String osType;
    private String arch;
    private String netType;
    /**
     * Also an int, written as a JSON number; its values are whatever the caller sets.
     */
    private int root;
    private String rom;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceSys(String deviceSys) {
        this.deviceSys = deviceSys;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDiskTotal(String diskTotal) {
        this.diskTotal = diskTotal;
    }

    public void setDiskFree(String diskFree) {
        this.diskFree = diskFree;
    }

    public void setRamTotal(String ramTotal) {
        this.ramTotal = ramTotal;
    }

    public void setRamFree(String ramFree) {
        this.ramFree = ramFree;
    }

    public void setBatteryFree(String batteryFree) {
        this.batteryFree = batteryFree;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setScreenResolution(String screenResolution) {
        this.screenResolution = screenResolution;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public void setArch(String arch) {
        this.arch = arch;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public void setRoot(int root) {
        this.root = root;
    }

    public void setRom(String rom) {
        this.rom = rom;
    }
}
