package com.jalnovan.library.api

/**
 * Constants of the library module. Addresses come from settings (system properties) with loopback
 * defaults, so no outside address is fixed here.
 */
object Cons {
    /** Base URL of the backend, read from `jalnovan.server.url`; ends with a slash. */
    val WEBSERVICE_URL: String
        get() = System.getProperty("jalnovan.server.url", "http://127.0.0.1:18080/")

    /** Base URL of the oil station / news service, read from `jalnovan.oil.url` (default: the backend). */
    val OIL_URL_TEST: String
        get() = System.getProperty("jalnovan.oil.url", WEBSERVICE_URL)

    /** MQTT broker, read from `jalnovan.mqtt.url`. */
    val MQTT_URL: String
        get() = System.getProperty("jalnovan.mqtt.url", "tcp://127.0.0.1:1883")

    /** MQTT password, read from `jalnovan.mqtt.pwd`. */
    val MQTT_PWD: String
        get() = System.getProperty("jalnovan.mqtt.pwd", "")

    /** Face verification app id, read from `jalnovan.face.appid`. */
    val FACE_APPID: String
        get() = System.getProperty("jalnovan.face.appid", "")

    /** Customer service IM number, read from `jalnovan.im.number`. */
    val serviceIMNumber: String
        get() = System.getProperty("jalnovan.im.number", "")

    /** Radius (km) of the nearby-source search. */
    val SOURCE_DISTANCE = 50

    /** Radius (m) of the circle drawn around the driver on the source map. */
    val CIRCLE_RADIUS = 5000
}
