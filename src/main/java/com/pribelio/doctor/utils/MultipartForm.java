/*
 * Streams a multipart/form-data POST over HttpURLConnection. The constructor sets the headers and
 * takes the output stream, and each add call writes one boundary-delimited part directly to it.
 * finish writes the closing boundary, checks the status and returns the response body. Calls must
 * run as follows: constructor, any number of adds, then finish exactly once. After finish the
 * stream is closed, so further adds fail.
 */
package com.pribelio.doctor.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * multipart/form-data 上传：依次加字段和文件，finish 时提交并返回服务端的响应内容
 */
public class MultipartForm {

    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";

    /**
     * One boundary serves the whole form and also goes into the Content-Type header. It must not
     * occur inside any part's data.
     */
    private final String boundary = "----PribelioFormBoundary" + System.currentTimeMillis();
    private final HttpURLConnection connection;
    private final DataOutputStream out;

    public MultipartForm(String url) throws IOException {
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(20 * 1000);
        connection.setReadTimeout(60 * 1000);
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Connection", "Keep-Alive");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Getting the output stream connects, so every setRequestProperty call must come before
        // this line.
        out = new DataOutputStream(connection.getOutputStream());
    }

    public void addField(String name, String value) throws IOException {
        // Each part is laid out as "--" + boundary, CRLF, the headers, a blank line, the content,
        // then CRLF.
        out.writeBytes(TWO_HYPHENS + boundary + LINE_END);
        // writeBytes keeps only the low byte of each char, so the field name must be ASCII. The
        // value below is encoded as UTF-8 instead.
        out.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END);
        out.writeBytes("Content-Type: text/plain; charset=UTF-8" + LINE_END);
        out.writeBytes(LINE_END);
        // A null value is sent as an empty field.
        out.write((value == null ? "" : value).getBytes("UTF-8"));
        out.writeBytes(LINE_END);
    }

    public void addFileData(String name, String fileName, byte[] data) throws IOException {
        out.writeBytes(TWO_HYPHENS + boundary + LINE_END);
        // Unlike addField's header, this one is encoded as UTF-8, so a non-ASCII file name keeps
        // all its bytes.
        out.write(("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"" + LINE_END)
                .getBytes("UTF-8"));
        out.writeBytes("Content-Type: application/octet-stream" + LINE_END);
        out.writeBytes(LINE_END);
        out.write(data);
        out.writeBytes(LINE_END);
    }

    public void addFile(String name, File file) throws IOException {
        // Reads the whole file into memory before writing, so memory use grows with file size. The
        // finally block closes the file even when reading fails.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        addFileData(name, file.getName(), bytes.toByteArray());
    }

    /**
     * 结束表单并提交，返回响应内容；HTTP 状态码不是 200 时抛出 IOException
     */
    public byte[] finish() throws IOException {
        // The closing delimiter has "--" on both sides of the boundary; this is how the server
        // knows the form has ended.
        out.writeBytes(TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
        out.flush();
        out.close();
        try {
            // Waits for the server's reply, blocking for up to the 60-second read timeout set in
            // the constructor.
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("upload failed, http status " + status);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                response.write(buffer, 0, len);
            }
            in.close();
            return response.toByteArray();
        } finally {
            // Runs on success and on the non-200 exception alike, so the connection is released
            // either way.
            connection.disconnect();
        }
    }
}
