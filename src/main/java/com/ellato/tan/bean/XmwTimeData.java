package com.ellato.tan.bean;

/**
 * The device ids and channel that the splash screen gathers for the app's reports.
 */
public class XmwTimeData {
    private static final XmwTimeData instance = new XmwTimeData();

    public String OAID;
    public String UUID;
    public String IMEI;
    public String head_arg;
    public String agent_id;

    public static XmwTimeData getInstance() {
        return instance;
    }
}
