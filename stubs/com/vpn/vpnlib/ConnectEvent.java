package com.vpn.vpnlib;

/**
 * Replacement for the VPN library's connection state event, posted on the default EventBus.
 * in and out are the traffic carried, as text.
 */
public class ConnectEvent {
    public boolean isConnect;
    public boolean onResume;
    public String in;
    public String out;

    public ConnectEvent(boolean isConnect, boolean onResume) {
        this.isConnect = isConnect;
        this.onResume = onResume;
    }
}
