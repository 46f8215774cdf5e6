/*
 * Sends GET, form POST and multipart upload requests over HttpURLConnection. Each public method
 * builds its body in memory, opens a connection through open, writes the body with a fixed length
 * and ends with readResponse, which reads the reply and disconnects. The path-based upload reads
 * the file into a byte array and passes it to the byte-array upload.
 */
package jp.co.calronex.kbcapp.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * サーバーとのHTTP通信クラス<br>
 * どのメソッドも応答コードが200のときだけ本文(UTF-8)を返し、それ以外はnullを返す。
 */
public class HttpManager {

    /**
     * Timeouts in milliseconds: 30 seconds to connect, 60 seconds between reads.
     */
    private static final int CONNECT_TIMEOUT = 30000;
    private static final int READ_TIMEOUT = 60000;

    /**
     * GETリクエスト
     * @param url URL
     * @return 応答本文（200以外はnull）
     */
    public String doGet(String url) throws IOException {
        // open only configures the connection; the request is sent when readResponse asks for the
        // response code.
        HttpURLConnection conn = open(url);
        conn.setRequestMethod("GET");
        return readResponse(conn);
    }

    /**
     * POSTリクエスト（application/x-www-form-urlencoded）
     * @param url URL
     * @param params パラメータ
     * @param charset パラメータのエンコード
     * @return 応答本文（200以外はnull）
     */
    public String doPost(String url, HashMap<String, String> params, String charset) throws IOException {
        StringBuilder sb = new StringBuilder();
        // HashMap iteration order is unspecified, so the parameter order in the body may vary.
        // Keys and values are encoded in charset, so "a b" becomes "a+b", and a null value makes
        // URLEncoder.encode throw.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), charset));
            sb.append('=');
            sb.append(URLEncoder.encode(entry.getValue(), charset));
        }
        // The body is built in full first so its exact byte length is known for fixed-length
        // streaming, which sends it as Content-Length.
        byte[] body = sb.toString().getBytes(charset);

        HttpURLConnection conn = open(url);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
        conn.setFixedLengthStreamingMode(body.length);
        OutputStream os = conn.getOutputStream();
        try {
            os.write(body);
        } finally {
            // The output stream is closed whether or not the write succeeds, before the response
            // is read.
            os.close();
        }
        return readResponse(conn);
    }

    /**
     * ファイルアップロード（multipart/form-data）
     * @param url URL
     * @param field フォーム項目名
     * @param filePath ファイルパス（ファイル名がそのまま送信される）
     * @return 応答本文（200以外はnull）
     */
    public String doFileUpload(String url, String field, String filePath) throws IOException {
        File file = new File(filePath);
        // The whole file is read into memory before anything is sent, and the stream is closed
        // after the upload returns or throws.
        InputStream is = new FileInputStream(file);
        try {
            return doFileUpload(url, field, file.getName(), readAll(is));
        } finally {
            is.close();
        }
    }

    /**
     * ファイルアップロード（multipart/form-data）
     * @param url URL
     * @param field フォーム項目名
     * @param fileName 送信するファイル名
     * @param data ファイルの内容
     * @return 応答本文（200以外はnull）
     */
    public String doFileUpload(String url, String field, String fileName, byte[] data) throws IOException {
        // A fresh random boundary is made for each request: the prefix plus the 32 hex characters
        // of a UUID with its hyphens removed.
        String boundary = "----HttpManager" + UUID.randomUUID().toString().replace("-", "");
        String head = "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"" + field + "\"; filename=\"" + fileName + "\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n";
        // CRLF ends the file data, and the boundary followed by "--" marks the end of the
        // multipart body.
        String tail = "\r\n--" + boundary + "--\r\n";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(head.getBytes(StandardCharsets.UTF_8));
        body.write(data);
        body.write(tail.getBytes(StandardCharsets.UTF_8));

        HttpURLConnection conn = open(url);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // The length is the exact byte count of head, data and tail together.
        conn.setFixedLengthStreamingMode(body.size());
        OutputStream os = conn.getOutputStream();
        try {
            body.writeTo(os);
        } finally {
            os.close();
        }
        return readResponse(conn);
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setUseCaches(false);
        return conn;
    }

    private String readResponse(HttpURLConnection conn) throws IOException {
        try {
            // Any code other than 200, including other 2xx codes such as 201, gives null without
            // reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream is = conn.getInputStream();
            try {
                return new String(readAll(is), StandardCharsets.UTF_8);
            } finally {
                is.close();
            }
        } finally {
            // Runs on every path, including non-200 codes and exceptions.
            conn.disconnect();
        }
    }

    private byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies 8192 bytes at a time until read returns -1 at end of stream.
        byte[] buf = new byte[8192];
        int len;
        while ((len = is.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        return out.toByteArray();
    }
}
