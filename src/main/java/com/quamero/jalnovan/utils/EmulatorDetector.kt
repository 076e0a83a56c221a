/*
 * Decides whether the app is running on an emulator by gathering five separate yes/no checks and
 * combining them according to a detection mode. The checks are Build constants read by reflection
 * through getField, a getprop child process, the presence of fixed device files, the text of
 * /proc/cpuinfo, and the number of sensors. The object keeps no state, so each call runs every
 * check again, including two child processes, and therefore does blocking I/O.
 */
package com.quamero.jalnovan.utils

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Build

import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.util.Locale

object EmulatorDetector {

    /**
     * 检测是否在模拟器上运行
     * @param context 应用上下文
     * @param mode 检测模式：STRICT(严格) 或 LENIENT(宽松)
     * @return true表示在模拟器上运行，false表示不在
     */
    fun isRunningOnEmulator(context: Context, mode: DetectionMode = DetectionMode.STRICT): Boolean {
        // All five checks run before the mode is looked at, so LENIENT costs as much as STRICT.
        val emulatorIndicators = listOf(
            checkBuildProperties(),
            checkQEMU(),
            checkEmulatorFiles(),
            checkCPUInfo(),
            checkSensors(context)
        )

        return when (mode) {
            // Example: if only the Build properties and sensor checks are true, the count is 2, so
            // STRICT returns false while LENIENT returns true.
            DetectionMode.STRICT -> emulatorIndicators.count { it } >= 3
            DetectionMode.LENIENT -> emulatorIndicators.any { it }
        }
    }

    /**
     * 模拟器检测模式
     */
    enum class DetectionMode {
        STRICT,   // 严格模式：需要多个指标匹配
        LENIENT   // 宽松模式：任一指标匹配即判定为模拟器
    }

    /**
     * 检查Build属性是否包含模拟器特征
     */
    private fun checkBuildProperties(): Boolean {
        // getField lowercases every value, so the literals here are lowercase; a missing or null
        // field gives null, and "== true" turns that into no match. The OR chain stops at the
        // first match.
        return getField(Build::class.java, "MODEL")?.contains("android sdk") == true ||
                getField(Build::class.java, "PRODUCT")?.let {
                    it.contains("sdk_") || it.contains("_sdk") || it.contains("emulator")
                } == true ||
                getField(Build::class.java, "MANUFACTURER")?.contains("genymotion") == true ||
                getField(Build::class.java, "BRAND")?.startsWith("generic") == true ||
                getField(Build::class.java, "DEVICE")?.startsWith("generic") == true ||
                getField(Build::class.java, "HARDWARE")?.contains("ranchu") == true
    }

    /**
     * 检查是否运行在QEMU模拟器上
     */
    private fun checkQEMU(): Boolean {
        return try {
            // A printed value of "1" means the kernel property is set; empty output, any other
            // value or any exception gives false.
            val process = Runtime.getRuntime().exec(arrayOf("getprop", "ro.kernel.qemu"))
            val reader = BufferedReader(InputStreamReader(process.inputStream))
            // readText blocks until the child process closes its output.
            val value = reader.readText().trim()
            reader.close()
            process.destroy()
            value == "1"
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 检查模拟器特有的文件是否存在
     */
    private fun checkEmulatorFiles(): Boolean {
        val emulatorFiles = arrayOf(
            "/dev/socket/qemud",
            "/system/lib/libc_malloc_debug_qemu.so",
            "/sys/qemu_trace",
            "/system/bin/qemu-props",
            "/dev/qemu_pipe"
        )

        // Only existence is tested, and any one path is enough.
        return emulatorFiles.any { File(it).exists() }
    }

    /**
     * 检查CPU信息是否包含模拟器特征
     */
    private fun checkCPUInfo(): Boolean {
        return try {
            // The single-string form of exec splits on whitespace into the command and its path
            // argument.
            val process = Runtime.getRuntime().exec("cat /proc/cpuinfo")
            val reader = BufferedReader(InputStreamReader(process.inputStream))
            val cpuInfo = reader.readText().lowercase(Locale.getDefault())
            reader.close()
            process.destroy()

            // Plain substring search over the whole lowercased text, so a word anywhere in the
            // file, such as in a vendor name or a flag list, counts as a match.
            cpuInfo.contains("qemu") || cpuInfo.contains("intel") ||
                    cpuInfo.contains("vmx") || cpuInfo.contains("svm")
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 检查传感器数量(传感器服务不可用或少于5个时视为模拟器特征)
     */
    private fun checkSensors(context: Context): Boolean {
        // The safe cast leaves sensorManager null when the service is missing, and the check then
        // reports an emulator trait.
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
        val sensors = sensorManager?.getSensorList(Sensor.TYPE_ALL)
        // Example: four sensors give true and five give false.
        return sensors == null || sensors.size < 5 // 模拟器通常传感器较少
    }

    /**
     * 安全获取 Build 字段值
     */
    private fun getField(clazz: Class<*>, name: String): String? {
        return try {
            // get(null) reads a static field; any reflection failure or a null value returns null.
            clazz.getDeclaredField(name).get(null)?.toString()?.lowercase(Locale.getDefault())
        } catch (e: Exception) {
            null
        }
    }
}
