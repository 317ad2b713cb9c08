/*
 * Builds a Volley POST request whose body is a hand-assembled multipart/form-data payload and
 * whose response is delivered as a string. getBody walks the parameter map once and routes each
 * value by its runtime type to addFile, addImage or addText. All three append a boundary-delimited
 * part to one shared byte stream, and the closing boundary is written last. getBodyContentType
 * advertises the same BOUNDARY constant, so the header and the body stay in step. On response,
 * cookies go to HttpUtil before the bytes are decoded with the charset from the response headers.
 */
package net.garderio.base.http;

import android.graphics.Bitmap;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Set;

public class MultipartRequest extends Request<String> {
    private Response.Listener<String> mListener;
    private String url;
    /**
     * Form fields keyed by name; File and Bitmap values become file parts, and any other value is
     * sent as its toString text.
     */
    private Map<String, Object> params;
    /**
     * 文件内容的编码
     */
    public static String CharSet = "UTF-8";
    /**
     * 内容类型
     */
    public static String MULTIPART_FORM_DATA = "multipart/form-data";
    /**
     * 定义数据分隔线
     */
    public static String BOUNDARY = "--------------multipart.example";

    public MultipartRequest(String url, Map<String, Object> params, HttpListener<String> listener) {
        // The same listener goes to the base constructor as the error listener and is kept in
        // mListener for success, so HttpListener must serve both roles.
        super(Request.Method.POST, url, listener);
        mListener = listener;
        this.url = url;
        // Caching is switched off so a repeated upload is not answered from Volley's cache.
        setShouldCache(false);
        this.params = params;
    }

    /**
     * Header信息
     *
     * @return
     * @throws AuthFailureError
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Every instance returns the one header map held by HttpUtil, so headers changed there
        // affect all later requests.
        return HttpUtil.mHeaders;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Cookies from the response are handed to HttpUtil for this URL before the body is
        // decoded.
        HttpUtil.setCookie(url, response);
        try {
            // Decodes with the charset named in the response headers; an unsupported charset name
            // lands in the catch and becomes a ParseError.
            return Response.success(new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers)),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(String s) {
        mListener.onResponse(s);
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // With no parameters the base class body is used, and it is null for a plain Request that
        // does not override getParams, so no multipart framing is written.
        if (params == null || params.size() == 0) {
            return super.getBody();
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Set<Map.Entry<String, Object>> entrys = params.entrySet();
        for (Map.Entry<String, Object> entry : entrys) {
            Object obj = entry.getValue();
            if (obj instanceof File) {
                addFile(entry.getKey(), (File) obj, baos);
            } else if (obj instanceof Bitmap) {
                addImage(entry.getKey(), (Bitmap) obj, baos);
            } else {
                addText(entry.getKey(), entry.getValue().toString(), baos);
            }
        }
        StringBuilder stringbuilder = new StringBuilder();
        // Closing delimiter. For params {"a":"1"} the whole body is --BOUNDARY CRLF, the
        // disposition line, an empty line, 1 CRLF, then --BOUNDARY-- CRLF.
        stringbuilder.append("--").append(BOUNDARY).append("--").append("\r\n");
        try {
            baos.write(stringbuilder.toString().getBytes(CharSet));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }

    /**
     * Writes one text part: the delimiter line, a Content-Disposition line carrying the field
     * name, an empty line, then the value followed by CRLF.
     */
    private void addText(String paramName, String value, ByteArrayOutputStream baos) {
        StringBuffer sb = new StringBuffer();
        sb.append("--" + BOUNDARY).append("\r\n");
        sb.append("Content-Disposition: form-data;");
        sb.append("name=\"").append(paramName).append("\"").append("\r\n");
        sb.append("\r\n").append(value).append("\r\n");
        try {
            baos.write(sb.toString().getBytes(CharSet));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void addFile(String filekey, File file, ByteArrayOutputStream baos) {
        StringBuffer sb = new StringBuffer();
        sb.append("--" + BOUNDARY).append("\r\n");
        sb.append("Content-Disposition: form-data;");
        sb.append(" name=\"").append(filekey).append("\"");
        // The filename sent is the field key plus .png, whatever the file is really called.
        sb.append("; filename=\"").append(filekey + ".png").append("\"").append("\r\n");
        sb.append("Content-Type: ").append("audio/*");
        sb.append("\r\n").append("\r\n");
        // The whole file is buffered first, with the buffer sized from file.length(), and it is
        // copied into the body only after reading finishes. If reading fails, the part header is
        // already written but no data or trailing CRLF follows.
        ByteArrayOutputStream baos1 = new ByteArrayOutputStream((int) file.length());
        BufferedInputStream bis = null;
        try {
            baos.write(sb.toString().getBytes(CharSet));
            bis = new BufferedInputStream(new FileInputStream(file));
            int count = -1;
            byte[] buffer = new byte[1024];
            // Reads in 1024-byte chunks until read returns -1 at end of file.
            while (-1 != (count = bis.read(buffer, 0, buffer.length))) {
                baos1.write(buffer, 0, count);
            }
            baos.write(baos1.toByteArray());
            baos.write("\r\n".getBytes(CharSet));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
                baos1.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void addImage(String imgkey, Bitmap bitmap, ByteArrayOutputStream baos) {
        StringBuffer sb = new StringBuffer();
        sb.append("--" + BOUNDARY).append("\r\n");
        sb.append("Content-Disposition: form-data;");
        sb.append(" name=\"").append(imgkey).append("\"");
        sb.append("; filename=\"").append(imgkey + ".png").append("\"").append("\r\n");
        sb.append("Content-Type: ").append("image/*");
        sb.append("\r\n").append("\r\n");
        try {
            // 文件信息部分
            baos.write(sb.toString().getBytes(CharSet));
            ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
            // The bitmap is re-encoded as JPEG at quality 80 whatever its source format, and the
            // result is appended after the part header.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos1);
            baos.write(baos1.toByteArray());
            baos.write("\r\n".getBytes(CharSet));//数据之后都需要加上块分隔符！
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getBodyContentType() {
        // Yields multipart/form-data; boundary=--------------multipart.example, which matches the
        // delimiters written by getBody.
        return MULTIPART_FORM_DATA + "; boundary=" + BOUNDARY;
    }
}
