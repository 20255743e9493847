/*
 * Sends requests to the HTTP API and turns the text replies into maps, beans or lists. getData
 * goes through getResultJSONObject and a form POST built with Apache HttpClient, which routes by
 * the m and a parameters and adds area, token and device data taken through the context. getValue,
 * getResultValue, getResultList(Class) and getResultSMS use a URLConnection POST that falls back
 * once to another host, and the no-argument getResultList issues a GET. All share accessURL as the
 * base; the GET path also reads type and matchValue, which callers set first. Network failures
 * come back as "connect error" or an empty string, which the parsing methods then handle.
 */
package com.sj33333.enterprises.nanzhuang.handlers;

import android.content.Context;
import android.util.Log;

import com.orhanobut.logger.Logger;
import com.sj33333.enterprises.nanzhuang.extensible.SJExApi;
import com.sj33333.enterprises.nanzhuang.models.GlobalValues;
import com.sj33333.enterprises.nanzhuang.utils.DataConvertUtils;
import com.sj33333.enterprises.nanzhuang.utils.DeviceUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteDataHandler extends DataHandler {
    String TAG = getClass().getSimpleName();
    private String accessURL = null;
    /**
     * Needed by the form-POST path for the area id, the token header and the device id; null when
     * built with the no-argument constructor.
     */
    private Context context;
    /**
     * Keys copied out of each element by getResultList(); null leaves every element map empty.
     */
    private String[] matchValue = null;
    /**
     * Optional value sent as the query string on GET requests; null or empty adds nothing.
     */
    private String type = null;

    public RemoteDataHandler() {
        setAccessURL("http://api.example/index.php/Api/");
    }

    public RemoteDataHandler(Context context) {
        setAccessURL("http://api.example/index.php/Api/");
        this.context = context;
        Logger.init(TAG);
    }

    @Override
    public Map<String, Object> getData(Map<String, String> descSql) {
        // Declared outside the try so the catch can convert it again; it is still null when the
        // request or the JSON parse threw.
        JSONObject jsonObject = null;
        try {
            jsonObject = getResultJSONObject(descSql);
            // Overwrites the inherited mData, so the returned map also stays on the handler as its
            // last result until the next call.
            mData = DataConvertUtils.JSONObjectToMap(jsonObject, null);
        } catch (Exception e) {
            e.printStackTrace();
            mData = DataConvertUtils.JSONObjectToMap(jsonObject, null);
        }
        return mData;
    }

    @Override
    public void setAccessURL(String URL) {
        this.accessURL = URL;
    }

    public String getAccessURL() {
        return accessURL;
    }

    public void setMatchValue(String[] matchValue) {
        this.matchValue = matchValue;
    }

    public String[] getMatchValue() {
        return matchValue;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getValue(String url) {
        // The string is split into a parameter map and posted; a null reply becomes an empty
        // string.
        String value = getContent4Post(getAccessURL(), DataConvertUtils.stringToMap(url));
        if (value == null) {
            value = "";
        }
        return value;
    }

    public Object getResultValue(Class clazz, Map descSql) {
        Object object = null;
        String rs = getContent4Post(getAccessURL(), descSql);
        // No body means no bean; a "connect error" reply passes this check but fails the JSON
        // parse below, which also yields null.
        if (rs == null || rs.equals(""))
            return object;
        try {
            JSONObject jsonObject = new JSONObject(rs);
            object = DataConvertUtils.JSONObjectToBean(jsonObject, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    public List<Object> getResultList(Class clazz, Map descSql) {
        List<Object> list = null;
        // There is no empty check here: an empty body, "connect error" or an object body makes the
        // JSONArray constructor throw, and null is returned.
        String rs = getContent4Post(getAccessURL(), descSql);
        try {
            JSONArray jsonArray = new JSONArray(rs);
            list = DataConvertUtils.JSONArrayToBean(jsonArray, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    public JSONObject getResultJSONObject(Map descSql) throws Exception {
        String rs = getContent(getAccessURL(), descSql);
        // getContent returns this exact string after a caught encoding or transport failure; it
        // becomes an object with error and status "0". A non-200 reply comes back as an empty
        // string instead and makes the JSONObject constructor below throw.
        if (rs.equals("connect error")) {
            JSONObject jsonObject = new JSONObject("{\"error\":\"connect error\"}");
            jsonObject.put("status", "0");
            return jsonObject;
        }
        Log.i("wocao", rs);
        return new JSONObject(rs);
    }

    public String getResultSMS(String JsonParam) {
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            // A null or blank argument posts an empty map, so the request goes to the base URL
            // with no m or a path parts.
            if (!(JsonParam == null || JsonParam.trim().equals(""))) {
                JSONObject obj = new JSONObject(JsonParam);
                // Only top-level keys are copied; nested values are sent later through their
                // toString form.
                Iterator it = obj.keys();
                while (it.hasNext()) {
                    String key = it.next().toString();
                    Log.d("smartcommunity", "key:" + key);
                    Object value = obj.get(key);
                    Log.d("smartcommunity", "value:" + value);
                    map.put(key, value);
                }
            }
            return getContent4Post(getAccessURL(), map);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("smartcommunity", "e:" + e.toString());
        }
        // Reached when JsonParam is not valid JSON.
        return null;
    }

    public List<Map<String, Object>> getResultList() {
        String[] match = getMatchValue();
        // Plain GET with no form parameters; an empty array or an empty body gives null rather
        // than an empty list.
        String strJsonData = getContent(getAccessURL());
        if (!strJsonData.equals("[]") && !strJsonData.equals("") && strJsonData != null) {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            try {
                JSONArray jsonArray = new JSONArray(strJsonData);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Map<String, Object> map = new HashMap<String, Object>();
                    // With matchValue {"title","id"} and element {"title":" A &ldquo;B&rdquo;
                    // ","x":1}, the map is {title=A "B"}: x is dropped, the missing id is skipped,
                    // and the value is trimmed before the quote entities are replaced.
                    if (match != null) {
                        for (int m = 0; m < match.length; m++) {
                            if (jsonObject.has(match[m])) {
                                String value = jsonObject.getString(match[m]).trim()
                                        .replaceAll("&ldquo;", "\"").replaceAll("&rdquo;", "\"");
                                map.put(match[m], value);
                            }
                        }
                    }
                    list.add(map);
                }

            } catch (Exception e) {
                // A bad element stops the parse, and the elements read so far are still returned.
                e.printStackTrace();
            }

            return list;
        } else {
            return null;
        }
    }

    private String getContent(String URL) {
        if (type != null) {
            if (!type.equals("")) {
                URL = URL + "?type=" + type;
            }
        }
        StringBuilder sb = new StringBuilder();
        HttpGet request = new HttpGet(URL);
        HttpClient client = new DefaultHttpClient();
        HttpParams httpParams = client.getParams();
        try
        {
            // 3 s to connect and 5 s between reads. Any failure is only logged, so the method
            // returns whatever text was read, possibly empty, with the trailing newline added
            // after each line trimmed off.
            HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
            HttpConnectionParams.setSoTimeout(httpParams, 5000);
            HttpResponse response = client.execute(request);
            HttpEntity entity = response.getEntity();
            if (null != entity)
            {
                BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"), 8192);
                String line = null;
                while ((line = reader.readLine()) != null)
                {
                    sb.append(line + "\n");
                }
                reader.close();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return sb.toString().trim();
    }

    private String getContent(String URL, Map<String, String> parameter) {
        String strResult = "";
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // Writes area_id into the caller's map, so the map must be mutable and keeps that entry
        // after the call; the value is the stored current_id preference.
        parameter.put("area_id",SJExApi.getSP(context, "current_id"));
        Set keySet = parameter.keySet();

        for (Object obj:keySet) {
            String name = (String) obj;
            // m and a only build the path, and token is left out of the body because the TOKEN
            // header carries the stored curToken value instead; null values are sent as empty
            // strings.
            if (name.equals("m") || name.equals("a") || name.equals("token")) {
                continue;
            }
            String value = parameter.get(name) != null?parameter.get(name):"";

            nameValuePairs.add(new BasicNameValuePair(name,value));
        }

        // With m="Member" and a="login", the URL becomes accessURL + "Member/login"; a missing
        // part is replaced by "/Index" or "/index".
        if(parameter.get("m") != null){
            URL = URL + parameter.get("m");
        } else {
            URL = URL + "/Index";
        }

        if(parameter.get("a") != null){
            URL = URL + "/" + parameter.get("a");
        } else {
            URL = URL+"/index";
        }

        HttpPost request = new HttpPost(URL);
        request.addHeader("VERSION-NAME", "2.2.0");
        request.addHeader("TOKEN", SJExApi.getSP(context,"curToken"));
        request.addHeader("DEVICEID", DeviceUtils.getUUID(context));
        if("0".equals("1")){
            request.addHeader("is_dev", "0");
        }

        try
        {
            HttpEntity params = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
            request.setEntity(params);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return "connect error";
        }
        try
        {
            DefaultHttpClient httpclient = new DefaultHttpClient();
            HttpResponse res = httpclient.execute(request);
            // Only status 200 reads the body; any other status returns an empty string, while
            // exceptions return "connect error".
            if(res.getStatusLine().getStatusCode() == 200)
            {
                strResult = EntityUtils.toString(res.getEntity());
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return "connect error";
        }
        return strResult;
    }

    public String getContent4Post(String URL, Map parameter) {
        String data;
        try {
            // Unlike getContent, m and a get no defaults and are also sent in the body along with
            // every other key; a map without them posts to the base URL itself.
            if(parameter.get("m") != null){
                URL = URL + parameter.get("m");
            }
            if(parameter.get("a") != null){
                URL = URL + "/" + parameter.get("a");
            }
            URL url = new URL(URL);
            URLConnection con = url.openConnection();
            // The body must be written and flushed before getInputStream, which sends the request
            // and waits for the reply.
            con.setDoOutput(true);
            con.setConnectTimeout(5000);

            StringBuilder builder = null;
            OutputStreamWriter out = new OutputStreamWriter(con.getOutputStream());
            if (parameter != null) {
                builder = new StringBuilder();
                int i = 0;
                Iterator it = parameter.keySet().iterator();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    if (i > 0) {
                        // Each value is trimmed and URL-encoded as UTF-8, so {"q":"x y"} is sent
                        // as q=x+y; a null value throws here, and the generic catch then returns
                        // "".
                        builder.append("&" + key + "=" + URLEncoder.encode(parameter.get(key).toString().trim(), "UTF-8"));
                    } else {
                        builder.append(key + "=" + URLEncoder.encode(parameter.get(key).toString().trim(), "UTF-8"));
                    }
                    i++;
                }
                out.write(builder.toString());
            }
            out.flush();

            BufferedReader in;
            in = new BufferedReader(new InputStreamReader(con.getInputStream()));

            builder = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {

                builder.append(line + "\n");
            }
            out.close();
            in.close();
            data = builder.toString();
        } catch (UnknownHostException e1) {
            e1.printStackTrace();
            return "connect error";
        } catch (SocketTimeoutException e2) {
            e2.printStackTrace();
            return "connect error";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        // On an empty response, retry once against the IP host
        if(data!=null && !data.trim().equals("") || URL.indexOf(GlobalValues.getHostNameIP())>=0){
            return data;
        }else{
            return this.getContent4Post(GlobalValues.getHostNameIP(),parameter);
        }
    }
}
