/*
 * Reports whether external storage is mounted or writable and gives its root path. It also finds
 * storage mount points: a fixed candidate list is checked against paths read from /proc/mounts and
 * /system/etc/vold.fstab, and only paths found in both lists are kept. Those that exist as
 * directories are then compared by a fingerprint of their contents, so paths showing the same
 * storage are dropped. The first distinct directory maps to SD_CARD and the second to
 * EXTERNAL_SD_CARD, with the filesystem root as a fallback.
 */
package net.daum.android.solmail.util;

import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * @file ExternalStorageUtils.java
 * @desc external storage(SDCard, flash memory..) 정보조회를 지원한다.
 */
public class ExternalStorageUtils {

    private static final String logTag = "ExternalStorageUtils";
    /**
     * Read once when the class loads; both mount-file parsers skip this path because it is already
     * a candidate.
     */
    private static final String externalRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String SD_CARD = "sdCard";
    public static final String EXTERNAL_SD_CARD = "externalSdCard";

    public static class SDFileNameFilter implements FilenameFilter {
        private String pattern = null;

        public SDFileNameFilter(String pattern) {
            this.pattern = pattern;
        }

        @Override
        public boolean accept(File dir, String filename) {
            // String.matches needs the whole name to match the regex, not just part of it; a
            // nine-character name such as "1A2B-3C4D" matches "[A-Z0-9_-]{9}".
            return filename.matches(pattern);
        }
    }

    /**
     * @brief 외부 저장소 이용 가능 여부 검사
     * @return true if 외부 저장소 사용 가능
     */
    public static boolean isAvailable() {
        String state = Environment.getExternalStorageState();
        // Read-only mounts count as available here, while isWritable below accepts only
        // MEDIA_MOUNTED.
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * @brief 외부 저장소 경로 얻어옴
     * @return String 외부 저장소 루트 경로
     */
    public static String getSdCardPath() {
        return Environment.getExternalStorageDirectory().getPath() + "/";
    }

    /**
     * @brief 외부 저장소 Writable 상태 검사
     * @return true if 외부 저장소 쓰기 가능
     */
    public static boolean isWritable() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        }

        return false;
    }

    /**
     * @brief device에 장착된 외부 저장소 경로 List 얻어옴
     * @return Map 형태로 반환
     */
    public static Map<String, File> getAllStorageLocations() {
        Map<String, File> map = new HashMap<String, File>(10);

        List<String> m_mDevMountList = new ArrayList<String>(10);
        List<String> m_vDevMountList = new ArrayList<String>(10);

        File mountFile = new File("/proc/mounts");
        File voldFile = new File("/system/etc/vold.fstab");

        // 0. 기본 후보 경로 등록
        m_mDevMountList.add(externalRootPath);
        // Each candidate goes into both lists so it always survives the step 3 intersection;
        // whether it is kept then depends only on it existing as a directory.
        m_vDevMountList.add(externalRootPath);

        m_mDevMountList.add("/mnt/sdcard1");
        m_vDevMountList.add("/mnt/sdcard1");

        m_mDevMountList.add("/storage/sdcard1");
        m_vDevMountList.add("/storage/sdcard1");

        m_mDevMountList.add("/storage/extSdCard");
        m_vDevMountList.add("/storage/extSdCard");

        m_mDevMountList.add("/storage/external_SD");
        m_vDevMountList.add("/storage/external_SD");

        m_mDevMountList.add("/storage");
        m_vDevMountList.add("/storage");

        // 1. dev_mount read
        Scanner scanner = null;

        try {
            if (mountFile.exists()) {
                scanner = new Scanner(mountFile);
                while (scanner.hasNext()) {
                    String line = scanner.nextLine();
                    // Lines in /proc/mounts are space-separated as device, mount point, type and
                    // so on, so index 1 is the mount point; only vold block devices are
                    // considered.
                    if (line.startsWith("/dev/block/vold/")) {
                        String[] lineElements = line.split(" ");
                        String element = lineElements[1];

                        if (element.equals(externalRootPath)) {
                            continue;
                        }

                        m_mDevMountList.add(element);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.exception(e);
        } finally {
            try {
                if (scanner != null) {
                    scanner.close();
                }
            } catch (Exception e) {
                // Exception ignored
            }
        }

        // 2. vold_fstab
        try {
            if (voldFile.exists()) {
                scanner = new Scanner(voldFile);
                while (scanner.hasNext()) {
                    String line = scanner.nextLine();
                    if (line.startsWith("dev_mount")) {
                        String[] lineElements = line.split(" ");
                        // In dev_mount lines the mount point is the third field, and anything from
                        // the first colon on is cut off, so "/storage/sdcard1:auto" becomes
                        // "/storage/sdcard1".
                        String element = lineElements[2];
                        if (element.contains(":")) {
                            element = element.substring(0, element.indexOf(":"));
                        }

                        if (element.equals(externalRootPath)) {
                            continue;
                        }
                        m_vDevMountList.add(element);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.exception(e);
        } finally {
            try {
                if (scanner != null) {
                    scanner.close();
                }
            } catch (Exception e) {
                // Exception ignored
            }
        }

        // 3. m_mDevMountList, m_vDevMountList 교집합
        for (int i = 0; i < m_mDevMountList.size(); i++) {
            String line = m_mDevMountList.get(i);
            if (!m_vDevMountList.contains(line)) {
                // Removing by index shifts later items left, so i is decremented to recheck the
                // same slot; with three items and index 1 removed, the next check is index 1
                // again, which now holds the former third item.
                m_mDevMountList.remove(i);
                i--;
            }
        }
        m_vDevMountList.clear();

        List<String> m_DevContentList = new ArrayList<String>(10);

        for (String devPath : m_mDevMountList) {
            File fList = new File(devPath);
            if (!fList.exists()) {
                continue;
            }

            if (!fList.isDirectory()) {
                continue;
            }

            // Check device content
            File[] devFiles = fList.listFiles();
            // The fingerprint joins each entry's name hash and length, so two paths showing the
            // same contents give the same string and the later one is skipped.
            String devContent = "[";
            if (devFiles != null) {
                for (File devFile : devFiles) {
                    devContent += devFile.getName().hashCode() + ":" + devFile.length() + ", ";
                }
            }
            devContent += "]";

            if (m_DevContentList.contains(devContent)) {
                continue;
            } else {
                String key = "sdCard_" + map.size();
                // Only two map entries are ever filled; a third or later distinct directory is
                // fingerprinted but not stored.
                if (map.size() == 0) {
                    map.put(SD_CARD, fList);

                } else if (map.size() == 1) {
                    if (DeviceUtils.getSDKVersion() >= 23) {
                        // SDK 23부터는 external sd root directory가 random 값이라 패턴으로 찾는다
                        File[] fLists = new File(devPath).listFiles(new SDFileNameFilter("[A-Z0-9_-]{9}"));
                        String extSDRoot;
                        if (fLists == null || fLists.length == 0) {
                            LogUtils.w(logTag, "Cannot find root of External SD Card");
                            extSDRoot = "";
                        } else {
                            extSDRoot = devPath + File.separator + fLists[0].getName();
                        }
                        LogUtils.d(logTag, "findSDCardRoot : " + extSDRoot);
                        if (!extSDRoot.equals("")) {
                            map.put(EXTERNAL_SD_CARD, new File(extSDRoot));
                        }
                    } else {
                        map.put(EXTERNAL_SD_CARD, fList);
                    }
                }
                m_DevContentList.add(devContent);
            }
        }
        m_mDevMountList.clear();

        if (map.isEmpty()) {
            // Ensures callers always receive at least one entry: the filesystem root under the key
            // "/".
            map.put("/", new File("/"));
        }

        return map;
    }
}
