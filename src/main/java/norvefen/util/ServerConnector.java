/*
 * Sends HTTPS POST requests and returns the server's reply body as one string, or an ErrorData
 * constant when a failure is caught. Form posts go through httpsRequest, which builds a
 * URL-encoded body with setPostParameter. Multipart uploads use a flat list that callers fill with
 * addParameter and addFile, with the name at an even index and its value at the next, and then
 * pass to sendMultipart. Both request paths open their connection through createHttps, so they
 * share the same timeouts. Reply lines are joined without their line breaks.
 */
package norvefen.util;

import android.util.Log;

import norvefen.error.ErrorData;
import norvefen.test.seol.fileUpDownTest.FileUpDownProgress;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class ServerConnector {

    /**
     * Milliseconds, since setConnectTimeout and setReadTimeout both take milliseconds: 30 seconds
     * to connect and 30 seconds for any single read to wait.
     */
    private static final int TIME_OUT = 30000;

    /**
     * post 방식으로 데이터를 전송하는 메소드(https)
     * 
     * @param url
     * @param params
     * @return
     */
    public static String httpsRequest(String url, Map<String, Object> params) {

        // Declared outside the try so the finally block can disconnect it; it stays null when
        // createHttps fails, and the null check then skips the disconnect.
        HttpsURLConnection conn = null;
        String response;
        try {

            // body 설정
            StringBuilder bodyBase = setPostParameter(params);

            // The byte count must be known before anything is sent, because the fixed-length mode
            // below announces it up front.
            byte[] body = bodyBase.toString().getBytes();

            // https url 설정
            conn = createHttps(url);

            // request 설정
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // The number of bytes written must equal body.length exactly; for a body of "a=1&b=2"
            // that is 7 bytes, and writing more or fewer makes the write or the request fail.
            conn.setFixedLengthStreamingMode(body.length);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

            // report 전송
            OutputStream outputStream = conn.getOutputStream();
            outputStream.write(body);
            outputStream.close();

            // 데이터 수신
            InputStream in = conn.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in, "UTF-8"));

            StringBuilder result = new StringBuilder();
            String str;
            // readLine drops line terminators, so a two-line reply "ok" then "id=3" comes back as
            // "okid=3".
            while ((str = bufferedReader.readLine()) != null) {

                result.append(str);
            }

            response = result.toString();

        } catch (MalformedURLException e) {
            Log.e("efrr", "err = " + e.toString());
            response = (ErrorData.ERROR_WRONG_URL);
        } catch (SocketTimeoutException e) {
            Log.e("efrr", "err = " + e.toString());
            response = (ErrorData.ERROR_TIME_OUT);
        } catch (IOException e) {
            Log.e("efrr", "err = " + e.toString());
            response = (ErrorData.ERROR_NETWORK);
        } catch (Exception e) {
            Log.e("ServerConnector", "exception", e);
            response = (ErrorData.ERROR_UNKNOWN);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return response;
    }

    /**
     * Builds key=value pairs joined by '&' in the map's iteration order, percent-encoding only the
     * values and appending keys as given. For {"name":"a b","id":"7"} the result is
     * "name=a+b&id=7". Each value is cast to String, so a value of any other type throws
     * ClassCastException out of this method. An empty map gives an empty builder.
     */
    public static StringBuilder setPostParameter(Map<String, Object> map) {

        final StringBuilder buf = new StringBuilder();
        for (final Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator(); it.hasNext();) {

            final Map.Entry<String, Object> entry = it.next();
            try {
                buf.append(entry.getKey()).append('=').append(URLEncoder.encode((String) entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                Log.e("ServerConnector", "exception", e);
            }
            // Checking hasNext after the entry is handled puts the separator only between pairs,
            // with none at the end.
            if (it.hasNext()) {
                buf.append('&');
            }
        }
        return buf;
    }

    public static HttpsURLConnection createHttps(String reportUrl) throws MalformedURLException, IOException {

        URL url = new URL(reportUrl);
        HttpsURLConnection https;

        // openConnection does not contact the server yet; the connection is made when the caller
        // first asks for its output or input stream, after the request settings have been applied.
        https = (HttpsURLConnection) url.openConnection();
        https.setConnectTimeout(TIME_OUT);
        https.setReadTimeout(TIME_OUT);

        return https;
    }

    /**
     * multi part post 데이터(str)를 추가 하는 메소드
     * 
     * @param list
     * @param name
     * @param value
     * @throws Exception
     */
    public static void addParameter(List<Object> list, String name, Object value) throws Exception {

        // Rejected here because String.valueOf would otherwise turn null into the text "null" and
        // send it.
        if (value == null) {
            throw new Exception("value can't be null!");
        }

        // Name and value go in as a pair, so sendMultipart, which steps by two, finds the name at
        // an even index and the value right after it.
        list.add(name);
        list.add(String.valueOf(value));
    }
    
    /**
     * multi part post 데이터(file)를 추가 하는 메소드
     * 
     * @param list
     * @param name
     * @param value
     * @throws Exception
     */
    public static void addFile(List<Object> list, String name, File value) throws Exception {

        // A missing file is rejected now rather than when sendMultipart tries to open it partway
        // through the upload.
        if (value == null || value.exists() == false) {
            throw new Exception("value can't be null!");
        }

        list.add(name);
        list.add(value);
    }
    
    /**
     * post 방식 데이터 전송 메소드(multi part)
     * 
     * @param reportUrl
     * @param list
     * @return
     * 
     * @throws Exception
     */
    public static String sendMultipart(String reportUrl, List<Object> list) throws Exception {

        StringBuilder response = new StringBuilder();
        HttpsURLConnection https = null;
        BufferedOutputStream bufOut = null;
        BufferedReader bufReader = null;

        // Used both in the Content-Type header and as the delimiter before each part, so the two
        // must match.
        String key = "----" + "eOX6E9";

        byte[] boundaryKey = key.getBytes();
        byte[] dash = "--".getBytes();
        byte[] contentDisposition = "Content-Disposition: form-data; name=".getBytes();
        byte[] contentType = "Content-Type: application/octet-stream".getBytes();
        byte[] contentFile = "; filename=".getBytes();
        byte[] lineLeadingLeft = "\r\n".getBytes();
        byte[] lineLeadingRight = "\"".getBytes();

        try {
            https = createHttps(reportUrl);

            // request 설정
            https.setDoInput(true);
            https.setDoOutput(true);
            https.setUseCaches(false);
            // Chunked mode lets the body be streamed without knowing its total length in advance,
            // so file contents are not buffered whole in memory.
            https.setChunkedStreamingMode(1024);
            https.setRequestMethod("POST");
            https.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + key);

            // out
            bufOut = new BufferedOutputStream(https.getOutputStream());

            // parameter 추가
            for (int i = 0; i < list.size(); i += 2) {

                bufOut.write(dash);
                bufOut.write(boundaryKey);
                bufOut.write(lineLeadingLeft);
                bufOut.write(contentDisposition);
                bufOut.write(lineLeadingRight);
                bufOut.write(((String) list.get(i)).getBytes());
                bufOut.write(lineLeadingRight);

                // 스트링일 경우
                if (list.get(i + 1) instanceof String) {

                    // A blank line separates the part headers from the content, so a text part
                    // reads name="id" CRLF CRLF 7 CRLF.
                    bufOut.write(lineLeadingLeft);
                    bufOut.write(lineLeadingLeft);
                    bufOut.write(((String) list.get(i + 1)).getBytes());
                    bufOut.write(lineLeadingLeft);

                } else {

                    File file = (File) list.get(i + 1);

                    // File parts extend the disposition line to name="upload";
                    // filename="photo.jpg" and add an octet-stream Content-Type before the blank
                    // line and the raw bytes.
                    bufOut.write(contentFile);
                    bufOut.write(lineLeadingRight);
                    bufOut.write(file.getName().getBytes());

                    bufOut.write(lineLeadingRight);
                    bufOut.write(lineLeadingLeft);
                    bufOut.write(contentType);
                    bufOut.write(lineLeadingLeft);
                    bufOut.write(lineLeadingLeft);

                    BufferedInputStream bufFiStream = null;

                    try {
                        // If the file cannot be opened, bufFiStream stays null and the close below
                        // is skipped.
                        bufFiStream = new BufferedInputStream(new FileInputStream(file));

                        byte[] bufArr = new byte[2048];
                        int length = 0;

                        while ((length = bufFiStream.read(bufArr)) != -1) {
                            bufOut.write(bufArr, 0, length);
                        }

                    } finally {
                        try {
                            if (bufFiStream != null) {
                                bufFiStream.close();
                            }
                        } catch (IOException e) {
                        }
                    }

                    bufOut.write(lineLeadingLeft);
                }

                // After the last pair, the closing delimiter "--" plus boundary plus "--" ends the
                // body.
                if ((i + 2) == list.size()) {
                    bufOut.write(dash);
                    bufOut.write(boundaryKey);
                    bufOut.write(dash);
                    bufOut.write(lineLeadingLeft);
                }
            }

            // Flushing pushes the buffered tail of the body onto the connection before the
            // response is requested. getInputStream then completes the request, and an HTTP error
            // status there shows up as an IOException, returned as ERROR_NETWORK.
            bufOut.flush();

            // 데이터 수신
            bufReader = new BufferedReader(new InputStreamReader(https.getInputStream(), "UTF-8"));

            String str;
            while ((str = bufReader.readLine()) != null) {
                response.append(str);
            }

            return response.toString();

        } catch (MalformedURLException e) {
            Log.e("test", e.toString());
            return ErrorData.ERROR_WRONG_URL;
        } catch (SocketTimeoutException e) {
            // Timeouts return their code without logging, unlike the other failures.
            return ErrorData.ERROR_TIME_OUT;
        } catch (IOException e) {
            Log.e("test", e.toString());
            return ErrorData.ERROR_NETWORK;
        } catch (Exception e) {
            Log.e("test", e.toString());
            return ErrorData.ERROR_UNKNOWN;
        } finally {
            // Each close runs on its own, and fields that were never assigned are skipped.
            try {
                if (bufOut != null) {
                    bufOut.close();
                }
            } catch (Exception ex) {
            }
            try {
                if (bufReader != null) {
                    bufReader.close();
                }
            } catch (Exception ex) {
            }
            if (https != null) {
                https.disconnect();
            }
        }
    }
    
    /**
     * post 방식 데이터 전송 메소드(multi part)
     * 
     * @param reportUrl
     * @param list
     * @param progress
     * @return
     * 
     * @throws Exception
     */
    public static String sendMultipart(String reportUrl, List<Object> list, FileUpDownProgress progress) throws Exception {

        // Uses the same body layout as the two-argument overload, but reports progress per file
        // chunk to the listener and calls its fail method on each caught failure. The listener is
        // touched only when the list holds a file or a failure is caught, so a list with only text
        // parts that succeeds never calls it.
        StringBuilder response = new StringBuilder();
        HttpsURLConnection https = null;
        BufferedOutputStream bufOut = null;
        BufferedReader bufReader = null;

        String key = "----" + "eOX6E9";

        byte[] boundaryKey = key.getBytes();
        byte[] dash = "--".getBytes();
        byte[] contentDisposition = "Content-Disposition: form-data; name=".getBytes();
        byte[] contentType = "Content-Type: application/octet-stream".getBytes();
        byte[] contentFile = "; filename=".getBytes();
        byte[] lineLeadingLeft = "\r\n".getBytes();
        byte[] lineLeadingRight = "\"".getBytes();

        try {
            https = createHttps(reportUrl);

            // request 설정
            https.setDoInput(true);
            https.setDoOutput(true);
            https.setUseCaches(false);
            https.setChunkedStreamingMode(1024);
            https.setRequestMethod("POST");
            https.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + key);

            // out
            bufOut = new BufferedOutputStream(https.getOutputStream());

            // parameter 추가
            for (int i = 0; i < list.size(); i += 2) {

                bufOut.write(dash);
                bufOut.write(boundaryKey);
                bufOut.write(lineLeadingLeft);
                bufOut.write(contentDisposition);
                bufOut.write(lineLeadingRight);
                bufOut.write(((String) list.get(i)).getBytes());
                bufOut.write(lineLeadingRight);

                // 스트링일 경우
                if (list.get(i + 1) instanceof String) {

                    bufOut.write(lineLeadingLeft);
                    bufOut.write(lineLeadingLeft);
                    bufOut.write(((String) list.get(i + 1)).getBytes());
                    bufOut.write(lineLeadingLeft);

                } else {

                    File file = (File) list.get(i + 1);

                    bufOut.write(contentFile);
                    bufOut.write(lineLeadingRight);
                    bufOut.write(file.getName().getBytes());

                    bufOut.write(lineLeadingRight);
                    bufOut.write(lineLeadingLeft);
                    bufOut.write(contentType);
                    bufOut.write(lineLeadingLeft);
                    bufOut.write(lineLeadingLeft);

                    BufferedInputStream bufFiStream = null;

                    try {
                        bufFiStream = new BufferedInputStream(new FileInputStream(file));

                        // Larger chunks than the 2048 bytes in the other overload mean fewer
                        // progress calls; the count starts again at zero for each file.
                        byte[] bufArr = new byte[8192];
                        int length = 0;
                        int count = 0;

                        while ((length = bufFiStream.read(bufArr)) != -1) {
                        	
                        	// Called before the chunk is written, with the number of chunks read
                        	// so far for this file. A 20,000-byte file read in full 8,192-byte
                        	// chunks reports 1, 2 and 3. Because read can return fewer bytes, this
                        	// is a chunk count, not a byte count.
                        	progress.progress(++count);
                        	
                            bufOut.write(bufArr, 0, length);
                        }

                    } finally {
                        try {
                            if (bufFiStream != null) {
                                bufFiStream.close();
                            }
                        } catch (IOException e) {
                        }
                    }

                    bufOut.write(lineLeadingLeft);
                }

                if ((i + 2) == list.size()) {
                    bufOut.write(dash);
                    bufOut.write(boundaryKey);
                    bufOut.write(dash);
                    bufOut.write(lineLeadingLeft);
                }
            }

            bufOut.flush();

            // 데이터 수신
            bufReader = new BufferedReader(new InputStreamReader(https.getInputStream(), "UTF-8"));

            String str;
            while ((str = bufReader.readLine()) != null) {
                response.append(str);
            }

            return response.toString();

        } catch (MalformedURLException e) {
            Log.e("test", e.toString());
            // fail runs on every caught failure path so the listener learns the upload ended
            // without a reply. Nothing here signals success; success shows only in the returned
            // reply.
            progress.fail();
            return ErrorData.ERROR_WRONG_URL;
        } catch (SocketTimeoutException e) {
        	progress.fail();
            return ErrorData.ERROR_TIME_OUT;
        } catch (IOException e) {
            Log.e("test", e.toString());
            progress.fail();
            return ErrorData.ERROR_NETWORK;
        } catch (Exception e) {
            Log.e("test", e.toString());
            progress.fail();
            return ErrorData.ERROR_UNKNOWN;
        } finally {
            try {
                if (bufOut != null) {
                    bufOut.close();
                }
            } catch (Exception ex) {
            }
            try {
                if (bufReader != null) {
                    bufReader.close();
                }
            } catch (Exception ex) {
            }
            if (https != null) {
                https.disconnect();
            }
        }
    }
}
