/*
 * Two bitmap helpers: one writes a bitmap to a file at the highest quality setting, and one scales
 * a bitmap to an exact size with filtering.
 */
package graphics;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /**
     * 保存图片到 dir/name，返回文件的绝对路径，失败返回null。
     */
    public static String SaveBitmap(Bitmap bmp, String dir, String name, Bitmap.CompressFormat format) {
        File file = new File(dir, name);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 100 has no effect for lossless formats such as PNG; if compress reports
            // failure, the method returns null.
            if (!bmp.compress(format, 100, out)) {
                return null;
            }
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed on every path, including the early null return.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 缩放到 w x h，已经是这个尺寸时返回原图。
     */
    public static Bitmap zoomBitmap(Bitmap bmp, int w, int h) {
        if (bmp.getWidth() == w && bmp.getHeight() == h) {
            return bmp;
        }
        // The filter flag smooths the result; the aspect ratio is not kept, so scaling 200x100 to
        // 50x50 squashes the image.
        return Bitmap.createScaledBitmap(bmp, w, h, true);
    }
}
