package com.vpn.vpnlib;

/**
 * Replacement for the VPN library's notification and connection settings, which the app hands to
 * VpnManager.setConfig.
 */
public interface VpnNotifyConfig {
    Class getActivity();

    String[] getDisableAppList();

    int getConnectedIcon();

    int getNotConnectedIcon();

    long getConnectionTimeOut();
}
