package app.util3se

import android.util.Log
import android.os.Build
import android.os.Environment
import app.ui.Logger2
import java.io.File
import java.util.Scanner

/**
 * Storage helpers: the mounted storage volumes the download folder can live on.
 */
object MailUtils {
    private const val TAG = "ExternalStorageUtils"

    /**
     * Keys of [getStorageRoots]: the first distinct volume and the external SD card.
     */
    const val SD_CARD = "sdCard"
    const val EXTERNAL_SD_CARD = "externalSdCard"

    /**
     * The mounted storage roots. Candidates are the default external root, the usual SD card
     * paths and the vold mount points that both /proc/mounts and /system/etc/vold.fstab list. A
     * volume mounted under two paths is counted once. The first volume is [SD_CARD], the second
     * [EXTERNAL_SD_CARD]; with none found the map holds "/" only, so it is never empty.
     */
    @JvmStatic
    fun getStorageRoots(): Map<String, File> {
        val map = HashMap<String, File>(10)
        val externalRootPath = Environment.getExternalStorageDirectory().absolutePath
        val defaults = listOf(externalRootPath, "/mnt/sdcard1", "/storage/sdcard1", "/storage/extSdCard", "/storage/external_SD", "/storage")
        val mountList = ArrayList(defaults)
        val voldList = ArrayList(defaults)

        // 1. dev_mount points from /proc/mounts; the second field of a vold line is the mount point
        readLines(File("/proc/mounts")) { line ->
            if (line.startsWith("/dev/block/vold/")) {
                val element = line.split(" ")[1]
                if (element != externalRootPath) mountList.add(element)
            }
        }
        // 2. vold.fstab; the third field of a dev_mount line, cut at the first colon
        readLines(File("/system/etc/vold.fstab")) { line ->
            if (line.startsWith("dev_mount")) {
                var element = line.split(" ")[2]
                if (element.contains(":")) {
                    element = element.substring(0, element.indexOf(":"))
                }
                if (element != externalRootPath) voldList.add(element)
            }
        }
        // 3. only paths that both lists name
        mountList.retainAll(voldList.toSet())

        val contents = ArrayList<String>(10)
        for (devPath in mountList) {
            val dir = File(devPath)
            if (!dir.exists() || !dir.isDirectory) continue
            // Fingerprint of the top-level names and sizes, so one volume under two paths counts once.
            val content = dir.listFiles()?.joinToString(", ", "[", "]") { "${it.name.hashCode()}:${it.length()}" } ?: "[]"
            if (contents.contains(content)) continue
            if (map.isEmpty()) {
                map[SD_CARD] = dir
            } else if (map.size == 1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // From API 23 the external card's root has a random name, found by its pattern.
                    val roots = File(devPath).listFiles { _, name -> name.matches(Regex("[A-Z0-9_-]{9}")) }
                    if (roots == null || roots.isEmpty()) {
                        Logger2.printLog(Log.WARN, TAG, "Cannot find root of External SD Card")
                    } else {
                        map[EXTERNAL_SD_CARD] = File(devPath + File.separator + roots[0].name)
                    }
                } else {
                    map[EXTERNAL_SD_CARD] = dir
                }
            }
            contents.add(content)
        }
        if (map.isEmpty()) {
            map["/"] = File("/")
        }
        return map
    }

    /**
     * A line that cannot be parsed ends the reading; what was read so far is kept.
     */
    private fun readLines(file: File, action: (String) -> Unit) {
        if (!file.exists()) return
        try {
            Scanner(file).use { scanner ->
                while (scanner.hasNext()) {
                    action(scanner.nextLine())
                }
            }
        } catch (e: Exception) {
            Logger2.error(TAG, "getStorageRoots", e)
        }
    }
}
