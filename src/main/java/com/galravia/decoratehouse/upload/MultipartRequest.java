/*
 * Builds a multipart/form-data POST body in the constructor, with each params entry as a UTF-8
 * text/plain part and every file under one shared part name. Volley then asks for the content type
 * and the body. getBodyContentType reads the type, boundary included, from the built entity, and
 * getBody serialises that entity to bytes on its first call. The response bytes are decoded as
 * text and handed to the listener.
 */
package com.galravia.decoratehouse.upload;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.AbstractContentBody;

/**
 * POSTs the params as text parts and every file under partName as one multipart/form-data body;
 * the reply is delivered as text.
 */
public class MultipartRequest extends Request<String> {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private Response.Listener<String> mListener;
    private HttpEntity mEntity;
    // The file bodies are streams that can be read once, so the body is built once and kept for
    // a retry.
    private byte[] mBody;

    public MultipartRequest(String url, Response.ErrorListener errorListener, Response.Listener<String> listener,
                            String partName, List<AbstractContentBody> files, Map<String, String> params) {
        super(Method.POST, url, errorListener);
        mListener = listener;
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        builder.setCharset(UTF_8);
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.addTextBody(param.getKey(), param.getValue(), ContentType.create("text/plain", UTF_8));
        }
        // All files share partName, so the server receives them as repeated values of one field;
        // three pictures give three parts named partName.
        for (AbstractContentBody file : files) {
            builder.addPart(partName, file);
        }
        mEntity = builder.build();
    }

    @Override
    public String getBodyContentType() {
        // The type carries the generated boundary, which must match the separators in getBody's
        // bytes, so both are taken from the same mEntity.
        return mEntity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() {
        if (mBody == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                mEntity.writeTo(out);
            } catch (IOException e) {
                VolleyLog.e(e, "IOException writing multipart body");
            }
            mBody = out.toByteArray();
        }
        return mBody;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String text;
        try {
            // The reply is decoded as UTF-8 whatever charset the headers name. The platform
            // default is used only if UTF-8 is unsupported.
            text = new String(response.data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            text = new String(response.data);
        }
        return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }
}
