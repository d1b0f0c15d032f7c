package bd.com.invento.sangeeta.networks;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * A Volley request that sends an optional JSON body and reads the reply as a JSONObject.
 */
public class MultipartRequestJsonObject extends JsonObjectRequest {

    public MultipartRequestJsonObject(int method, JSONObject jsonRequest, String url,
                                      Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }
}
