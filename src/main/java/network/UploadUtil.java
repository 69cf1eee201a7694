/*
 * Uploads one file, plus optional text fields, as a multipart/form-data POST on a new background
 * thread. The listener set before uploadFile is captured for that upload. It gets the file size
 * first, then a running byte count after each read of up to 4096 bytes. At the end it gets the
 * HTTP status and the response body, or -1 and a message if anything throws. Every callback runs
 * on the upload thread, not the main thread.
 */
package network;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 以 multipart/form-data POST 上传一个文件和参数，在新线程里执行，结果在该线程里回调监听者。
 */
public class UploadUtil {
    private static final String LINE_END = "\r\n";
    private static UploadUtil mUploadUtil = null;
    private OnUploadProcessListener mListener = null;

    private UploadUtil() {
    }

    public static synchronized UploadUtil getInstance() {
        if (mUploadUtil == null) {
            mUploadUtil = new UploadUtil();
        }
        return mUploadUtil;
    }

    public void setOnUploadProcessListener(OnUploadProcessListener listener) {
        mListener = listener;
    }

    public void uploadFile(final String filePath, final String fileKey, final String requestUrl,
                           final Map<String, String> params) {
        // The listener is captured now, so a later setOnUploadProcessListener affects only later
        // uploads, not this one.
        final OnUploadProcessListener listener = mListener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload(filePath, fileKey, requestUrl, params, listener);
            }
        }).start();
    }

    private void upload(String filePath, String fileKey, String requestUrl,
                        Map<String, String> params, OnUploadProcessListener listener) {
        HttpURLConnection conn = null;
        InputStream fileIn = null;
        try {
            File file = new File(filePath);
            fileIn = new FileInputStream(file);
            // This size feeds both initUpload and the declared body length, so the file must not
            // change size while it uploads.
            int fileSize = (int) file.length();

            // A random UUID is used as the boundary so that it is unlikely to appear inside the
            // field values or the file data.
            String boundary = UUID.randomUUID().toString();
            StringBuilder head = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    // Each text field is one part: the boundary line, a Content-Disposition with
                    // its name, a blank line, then the value.
                    head.append("--").append(boundary).append(LINE_END);
                    head.append("Content-Disposition: form-data; name=\"").append(param.getKey()).append("\"").append(LINE_END);
                    head.append(LINE_END);
                    head.append(param.getValue()).append(LINE_END);
                }
            }
            head.append("--").append(boundary).append(LINE_END);
            head.append("Content-Disposition: form-data; name=\"").append(fileKey)
                    .append("\"; filename=\"").append(file.getName()).append("\"").append(LINE_END);
            head.append("Content-Type: application/octet-stream").append(LINE_END);
            head.append(LINE_END);
            // The head and tail are turned into bytes before connecting, because their exact
            // lengths are needed for fixed-length mode.
            byte[] headBytes = head.toString().getBytes("UTF-8");
            // The leading CRLF ends the file data, and the two trailing dashes mark the closing
            // boundary.
            byte[] endBytes = (LINE_END + "--" + boundary + "--" + LINE_END).getBytes("UTF-8");

            if (listener != null) {
                listener.initUpload(fileSize);
            }

            conn = (HttpURLConnection) new URL(requestUrl).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // Fixed-length mode streams the body without buffering all of it; e.g. a 120-byte
            // head, a 5000-byte file and the 44-byte tail declare 5164 bytes, and the bytes
            // written must match that total.
            conn.setFixedLengthStreamingMode(headBytes.length + fileSize + endBytes.length);

            OutputStream out = conn.getOutputStream();
            out.write(headBytes);
            byte[] buffer = new byte[4096];
            int uploadSize = 0;
            int len;
            while ((len = fileIn.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                uploadSize += len;
                if (listener != null) {
                    listener.onUploadProcess(uploadSize);
                }
            }
            out.write(endBytes);
            out.flush();
            out.close();

            int responseCode = conn.getResponseCode();
            // Status 400 and above puts the body on the error stream; if that stream is null, the
            // message passed on is empty.
            InputStream in = responseCode < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                while ((len = in.read(buffer)) != -1) {
                    body.write(buffer, 0, len);
                }
                in.close();
            }
            if (listener != null) {
                // The whole response is decoded as UTF-8, whatever charset the server declares.
                listener.onUploadDone(responseCode, body.toString("UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                // -1 marks a thrown exception, and the exception's message is added after the
                // failure text.
                listener.onUploadDone(-1, "上传失败:" + e.getMessage());
            }
        } finally {
            if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (Exception e) {
                }
            }
            if (conn != null) {
                // disconnect runs on every path, after the file stream is closed.
                conn.disconnect();
            }
        }
    }

    /**
     * initUpload is called before connecting, onUploadProcess gets the total number of file bytes
     * sent so far, and onUploadDone ends each upload.
     */
    public interface OnUploadProcessListener {
        void initUpload(int fileSize);

        void onUploadProcess(int uploadSize);

        void onUploadDone(int responseCode, String message);
    }
}
