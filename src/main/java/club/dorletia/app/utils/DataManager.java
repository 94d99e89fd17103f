/*
 * Turns a byte count into short size text by dividing by 1024 step by step. It stops at the first
 * unit whose value is below 1024.
 */
package club.dorletia.app.utils;

import java.math.BigDecimal;

/**
 * 数据大小的显示
 */
public class DataManager {

    /**
     * 字节数转为 B/KB/MB/GB 文字，例如 1536 → "1.50KB"
     */
    public static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            // Fractional bytes are truncated, so 1023.7 gives "1023B". Negative input also lands
            // here, so -5 gives "-5B".
            return (long) size + "B";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return new BigDecimal(kiloByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return new BigDecimal(megaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        // GB is the largest unit, so 2^40 bytes gives "1024.00GB".
        return new BigDecimal(gigaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
    }
}
