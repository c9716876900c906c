/*
 * Serves files to local HTTP clients by treating the request path as a remote URL: the URL is
 * fetched once, decrypted into the app's files directory, and the decrypted copy is sent back.
 * handle decodes and checks the target, then asks ProxyFileUtils for a local name, falling back to
 * a timestamp name. It downloads into a temp file only when the decrypted file is not already
 * present. DecrptTool turns the temp file into the final file, and the temp file is then deleted.
 * Any failure, including a thrown exception, ends as a 404 status.
 */
package com.cv.media.m.e2ee.proxy;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.FileEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

import android.text.TextUtils;

import com.cv.media.m.e2ee.E2eeApiBox;
import com.cv.media.m.e2ee.tool.DecrptTool;
import com.cv.media.m.e2ee.utils.TagUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

public class FileBrowseHandler implements HttpRequestHandler {

    private final static String TAG = TagUtils.getTag(FileBrowseHandler.class.getSimpleName());

    private static String SCHEMA_HTTP = "http";
    private static String SCHEMA_HTTPS = "https";
    private static String REQUEST_GET = "GET";
    private static String REQUEST_POST = "POST";
    private static int HTTP_TIMEOUT = 10 * 1000;

    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws IOException {
        if (request == null || response == null) {
            return;
        }
        String target = null;
        if (request.getRequestLine() != null) {
            // The request URI is URL-decoded as UTF-8, so an encoded remote URL in the path
            // becomes usable.
            target = URLDecoder.decode(request.getRequestLine().getUri(), "UTF-8");
        }
        if (TextUtils.isEmpty(target)) {
            //下载失败 返回404状态
            downloadFail(response);
            return;
        }

        if (target.startsWith("/")) {
            target = target.substring(1);
        }

        // Any target containing "http" passes, which covers every https target as well.
        if (TextUtils.isEmpty(target) || (!target.contains(SCHEMA_HTTP) && !target.contains(SCHEMA_HTTPS))) {
            downloadFail(response);
            return;
        }

        try {
            //通过原始url生成本地文件名
            String localFileName = ProxyFileUtils.generateFileNameByTarget(target);
            //如果本地文件名生成失败，那么通过时间戳的方式生成文件名
            if (TextUtils.isEmpty(localFileName)) {
                // Used when the URL yields no name, including an empty objId value; the files
                // directory is probed for a free timestamp name.
                localFileName = ProxyFileUtils.generateFileNameByTime(target, System.currentTimeMillis(), 0);
            }
            //生成临时名称
            String localFileTempName = ProxyFileUtils.generateTempFileName(localFileName);

            File localFile = new File(E2eeApiBox.get().getContext().getFilesDir(), localFileName);
            File localTempFile = new File(E2eeApiBox.get().getContext().getFilesDir(), localFileTempName);

            //本地文件不存在需要下载
            if (!localFile.exists()) {
                URL url = new URL(target);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod(REQUEST_GET);
                connection.setConnectTimeout(HTTP_TIMEOUT);
                // On a status other than 200, no temp file is written here.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    try (FileOutputStream fileOutputStream = new FileOutputStream(localTempFile);
                         InputStream inputStream = connection.getInputStream()) {
                        byte[] buffer = new byte[4 * 1024];
                        int readLen;
                        // The whole body is buffered in memory, then written to the temp file in
                        // one call.
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        while ((readLen = inputStream.read(buffer)) != -1) {
                            byteArrayOutputStream.write(buffer, 0, readLen);
                        }
                        //写入临时文件
                        fileOutputStream.write(byteArrayOutputStream.toByteArray());
                    }
                }
                connection.disconnect();

                if (localTempFile.exists()) {
                    //下载完成之后进行解密
                    boolean isDecrypted = DecrptTool.decryptFile(localTempFile, localFile);
                    // Removing a partial output means the next request for this URL downloads
                    // again instead of serving it.
                    if (!isDecrypted) {
                        //解密失败删除文件，进行重新下载
                        ProxyFileUtils.deleteFile(localFile);
                    }
                }

            }

            // Runs whether or not a download happened, so the temp file does not outlive a request
            // that throws no exception.
            ProxyFileUtils.deleteFile(localTempFile);

            if (localFile.exists()) {
                downloadSuccess(response, localFile);
            } else {
                downloadFail(response);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            downloadFail(response);
        }
    }

    /**
     * 下载失败
     *
     * @param response 响应
     */
    private void downloadFail(HttpResponse response) {
        if (response != null) {
            response.setStatusCode(HttpStatus.SC_NOT_FOUND);
        }
    }

    /**
     * 下载成功
     */
    private void downloadSuccess(HttpResponse response, File localFile) {
        FileEntity fileEntity = new FileEntity(localFile);
        response.setStatusCode(HttpStatus.SC_OK);
        response.setEntity(fileEntity);
    }

}
