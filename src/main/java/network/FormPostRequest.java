/*
 * A Volley request that sends its params as a URL-encoded form body, copies the given headers onto
 * the request and delivers the response text as a ResponseBody. Responses are not cached. getBody
 * builds the body from the params map on demand. parseNetworkResponse decodes the bytes with the
 * charset named in the response headers, falling back to UTF-8.
 */
package network;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FormPostRequest extends Request<ResponseBody> {

    public final Response.Listener<ResponseBody> listener;
    public final Map<String, String> params;
    public final Map<String, String> headers;
    
    /**
     * params must be non-null because its size is read here. For a POST with an empty map, the
     * caller's own map gets the entry "__volley_empty_key" with an empty value, so getBody yields
     * "__volley_empty_key=" rather than null.
     */
    public FormPostRequest(int method, String url, Map<String, String> params, Map<String, String> headers, Response.Listener<ResponseBody> listener, Response.ErrorListener errorListener){
        super(method, url, errorListener);
        this.listener = listener;
        this.params = params;
        this.headers = headers;
        // Set directly on Volley's field so this request's responses skip the cache.
        mShouldCache = false;
        if(method == Method.POST && this.params.size() == 0){
            this.params.put("__volley_empty_key", "");
        }
    }

    @Override
    public void deliverResponse(ResponseBody response) {
        this.listener.onResponse(response);
    }

    @Override
    public byte[] getBody() {
        // Null or empty params give a null body.
        if(this.params != null && this.params.size() > 0){
            StringBuilder encodeParams = new StringBuilder();
            String paramsEncoding = "UTF-8";
            try{
                Iterator<Map.Entry<String, String>> iterator = this.params.entrySet().iterator();
                // first turns false after the first pass, so '&' goes only between pairs. For
                // example, {a=1, b=x y} encodes to "a=1&b=x+y", in the map's iteration order.
                for(boolean first = true; iterator.hasNext(); first = false){
                    Map.Entry<String, String> entity = iterator.next();
                    // A null key or value throws IllegalArgumentException before the request body
                    // is produced.
                    if(entity.getKey() == null || entity.getValue() == null){
                        throw new IllegalArgumentException(String.format("Request#getParams() or Request#getPostParams() returned a map containing a null key or value: (%s, %s). All keys and values must be non-null.", entity.getKey(), entity.getValue()));
                    }
                    if(!first){
                        encodeParams.append('&');
                    }
                    encodeParams.append(URLEncoder.encode(entity.getKey(), paramsEncoding));
                    encodeParams.append('=');
                    encodeParams.append(URLEncoder.encode(entity.getValue(), paramsEncoding));
                }

                return encodeParams.toString().getBytes(paramsEncoding);
            }catch (UnsupportedEncodingException e){
                // Every Java platform must support UTF-8, so this branch is not expected to run.
                throw new RuntimeException("Encoding not supported: " + paramsEncoding, e);
            }
        }
        return null;
    }

    @Override
    public Response<ResponseBody> parseNetworkResponse(NetworkResponse response) {
        try {
            ResponseBody result = new ResponseBody();
            // The charset comes from the Content-Type header, falling back to "utf-8" when none is
            // named.
            result.body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
            return new Response<>(result, cacheEntry);
        }catch (UnsupportedEncodingException e){
            VolleyError volleyError = new VolleyError(e);
            return new Response<>(volleyError);
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        // Builds a new map on each call. A null headers map gives an empty one.
        Map<String, String> headers = new HashMap<String, String>();
        if(this.headers != null){
            for(String key : this.headers.keySet()){
                headers.put(key, this.headers.get(key));
            }
        }

        return headers;
    }



}
