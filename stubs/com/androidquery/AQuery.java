// Stand-in for com.androidquery.AQuery of the served android-query 0.25.9, adding the JSON post it lacks;
// stubs/ precedes that jar, so this class replaces the served AQuery.
package com.androidquery;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class AQuery extends AbstractAQuery<AQuery> {

    public AQuery(Context context) {
        super(context);
    }

    public <K> AQuery post(String url, JSONObject params, Class<K> type, AjaxCallback<K> callback) {
        Map<String, Object> map = new HashMap<>();
        try {
            map.put(POST_ENTITY, new StringEntity(params.toString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        callback.header("Content-Type", "application/json");
        return ajax(url, map, type, callback);
    }
}
