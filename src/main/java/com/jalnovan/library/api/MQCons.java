/*
 * Holds string constants: a topic name, a notification key, and a message display-type key
 * followed by four codes "0" to "3".
 */
package com.jalnovan.library.api;

public class MQCons {

    public static final String MQ_TOPIC = "checkUser";
    public static final String NOTIFI_MQ = "NOTIFI_MQ";

    public static final String MQ_MSG_KEY = "MQ_MSG_KEY";  //消息显示类型
    public static final String MQ_MSG_JC_KEY = "0";
    public static final String MQ_MSG_TH_KEY = "1";
    public static final String MQ_MSG_XH_KEY = "2";
    public static final String MQ_MSG_SCZP_KEY = "3";
}
