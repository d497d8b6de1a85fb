package com.dratavik.remote;

/**
 * Settings the push server may change; PushAppAppManager sets their defaults.
 */
public class RemoteSettings {
    public int admob_percent;
    public int facebook_percent;
    public int unityad_percent;
    public boolean is_important_holiday;
    public boolean always_show_bar_ad;
    public String remaining;
}
