package network;

import c.a.b.l;
import c.a.b.n;
import c.a.b.o;
import c.a.b.q;
import c.a.b.w.i;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Volley request that sends params as a URL-encoded form and returns the raw body as a UTF-8
 * string by default.
 */
public class FormPostRequest extends o<ResponseBody> {

    public final q.b_2<ResponseBody> listener;
    public final Map<String, String> params;
    public final Map<String, String> headers;
    
    /**
     * The params map is changed in place for an empty POST, so it must not be null or immutable.
     */
    public FormPostRequest(int method, String url, Map<String, String> params, Map<String, String> headers, q.b_2<ResponseBody> listener, q.a_2 errorListener){
        super(method, url, errorListener);
        this.listener = listener;
        this.params = params;
        this.headers = headers;
        j = false;
        // 1 = POST
        if(method == 1 && this.params.size() == 0){
            this.params.put("__volley_empty_key", "");
        }
    }

    @Override
    public void a(ResponseBody response) {
        ((i) this.listener).a(response);
    }

    /**
     * Encodes the pairs as "k1=v1&k2=v2" in the map's iteration order, using UTF-8. A null key or
     * value aborts the request. An empty map gives no body.
     */
    @Override
    public byte[] b() {
        if(this.params != null && this.params.size() > 0){
            StringBuilder encodeParams = new StringBuilder();
            String paramsEncoding = "UTF-8";
            try{
                Iterator iterator = this.params.entrySet().iterator();
                for(boolean first = true; iterator.hasNext(); first = false){
                    Map.Entry entity = (Map.Entry)iterator.next();
                    if(entity.getKey() == null || entity.getValue() == null){
                        throw new IllegalArgumentException(String.format("Request#getParams() or Request#getPostParams() returned a map containing a null key or value: (%s, %s). All keys and values must be non-null.", new Object[]{entity.getKey(), entity.getValue()}));
                    }
                    if(!first){
                        encodeParams.append('&');
                    }
                    encodeParams.append(URLEncoder.encode((String)entity.getKey(), paramsEncoding));
                    encodeParams.append('=');
                    encodeParams.append(URLEncoder.encode((String)entity.getValue(), paramsEncoding));
                }

                return encodeParams.toString().getBytes(paramsEncoding);
            }catch (UnsupportedEncodingException e){
                throw new RuntimeException("Encoding not supported: " + paramsEncoding, e);
            }
        }
        return null;
    }

    @Override
    public q<ResponseBody> a(l response) {
        try {
            ResponseBody result = new ResponseBody();
            // The charset is taken from the response headers, with UTF-8 when none is given.
            result.body = new String(response.a, a.a.a.b.a_2.a(response.b, "utf-8"));
            c.a.b.b_2.a_2 cacheEntry = a.a.a.b.a_2.a(response);
            return new q<>(result, cacheEntry);
        }catch (UnsupportedEncodingException e){
            n volleyError = new n(e);
            return new q<>(volleyError);
        }
    }

    /**
     * Returns a fresh copy, so callers may change it without touching the stored headers. A null
     * map gives an empty one.
     */
    @Override
    public Map<String, String> e() {
        Map headers = new HashMap<String, String>();
        if(this.headers != null){
            for(Object key : this.headers.keySet()){
                headers.put(key, this.headers.get(key));
            }
        }

        return headers;
    }



}
