/*
 * Performs blocking HTTP GET and POST calls with Apache HttpClient and packs the outcome into a
 * map: HTTP_RETURN_CODE always holds an MEnum index, and HTTP_RETURN_STRING holds the body only
 * when no exception was thrown. requestPost accepts the same query-style URL as a GET and moves
 * its query into a UTF-8 form body. Each call builds, uses and shuts down its own client, so
 * nothing is kept between calls; RunThread calls these methods from pool threads because they
 * block until a response or a timeout.
 */
package com.lannotor.util.net;

import com.lannotor.data.GeneralUtil;
import com.lannotor.data.MEnum;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpApacheUtil {

	
	public Map<String, Object> requestGet(String url) {
		Map<String, Object> map = new HashMap<String, Object>();
		String rsl = "";
		
		HttpGet httpGet = new HttpGet(url);
        // A new client is built on every call and shut down after it, so no connections are shared
        // between requests.
        HttpClient httpClient = new DefaultHttpClient();
        HttpParams params = httpClient.getParams();
        // The same GeneralUtil value, in milliseconds, bounds both connecting and waiting for data
        // on the socket.
        HttpConnectionParams.setConnectionTimeout(params,
        		GeneralUtil.HTTP_TIME_READ_OUT);
        HttpConnectionParams.setSoTimeout(params,
        		GeneralUtil.HTTP_TIME_READ_OUT);
        
        try {
        	HttpResponse httpResp = httpClient.execute(httpGet);
        	// Any other status leaves rsl empty yet still records HTTP_CODE_OK, so to callers a
        	// non-200 reply looks like an empty body.
        	if(httpResp.getStatusLine().getStatusCode() == 200){
        		rsl = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
        	}
            map.put(GeneralUtil.HTTP_RETURN_CODE,
            		MEnum.HTTP_CODE_OK.getIndex());
            map.put(GeneralUtil.HTTP_RETURN_STRING, rsl);
        } catch (ClientProtocolException cp) {
        	cp.printStackTrace();
        	// On failure only the code is stored; the map has no HTTP_RETURN_STRING entry.
        	map.put(GeneralUtil.HTTP_RETURN_CODE,
        			MEnum.HTTP_CODE_PROCOTOL_ERROR.getIndex());
        } catch (IOException io) {
        	io.printStackTrace();
        	map.put(GeneralUtil.HTTP_RETURN_CODE,
        			MEnum.HTTP_CODE_IO_ERROR.getIndex());
        } finally {
        	// Runs on success and failure alike, releasing the client's connections before the map
        	// is returned.
        	httpClient.getConnectionManager().shutdown();
        }
		
		return map;
	}
	
	public Map<String, Object> requestPost(String url) {

		Map<String, Object> map = new HashMap<String, Object>();
		String rsl = "";
		
		// The URL must contain "?": for "path?a=1&b=2" the request goes to "path" and a=1, b=2
		// become form fields; without "?", indexOf gives -1 and substring throws.
		String urlTemp = url.substring(0, url.indexOf("?"));
		String params = url.substring(url.indexOf("?") + 1);

        HttpPost httpPost = new HttpPost(urlTemp);
        
        httpPost.setHeader("referer", GeneralUtil.HTTP_PREFIX + GeneralUtil.DO_MAIN);
        
        List<NameValuePair> paramList = new ArrayList<NameValuePair>();   
        
        String [] tempParams = params.split("&");
        for(int i = 0; i < tempParams.length; i++) {
        	// Each pair needs "=", or tempParam[1] throws; an empty value is kept. Text after a second
        	// "=" is dropped. Values are form-encoded as they stand, so already-encoded text gets
        	// encoded again.
        	String [] tempParam = tempParams[i].split("=", -1);
        	paramList.add(new BasicNameValuePair(tempParam[0], tempParam[1]));
        }
        
        HttpClient httpClient = new DefaultHttpClient();
        HttpParams httpParams = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams,
        		GeneralUtil.HTTP_TIME_READ_OUT);
        HttpConnectionParams.setSoTimeout(httpParams,
        		GeneralUtil.HTTP_TIME_READ_OUT);
        
        try {
        	HttpEntity entity = new UrlEncodedFormEntity(paramList, "UTF-8");
            httpPost.setEntity(entity);
            
            HttpResponse httpResp = httpClient.execute(httpPost);
        	if(httpResp.getStatusLine().getStatusCode() == 200){
        		rsl = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
        	}
            map.put(GeneralUtil.HTTP_RETURN_CODE,
            		MEnum.HTTP_CODE_OK.getIndex());
            map.put(GeneralUtil.HTTP_RETURN_STRING, rsl);
        } catch (UnsupportedEncodingException ue) {
        	ue.printStackTrace();
        	map.put(GeneralUtil.HTTP_RETURN_CODE,
        			MEnum.HTTP_CODE_PROCOTOL_ERROR.getIndex());
        } catch (ClientProtocolException cp) {
        	cp.printStackTrace();
        	map.put(GeneralUtil.HTTP_RETURN_CODE,
        			MEnum.HTTP_CODE_PROCOTOL_ERROR.getIndex());
        } catch (IOException io) {
        	io.printStackTrace();
        	map.put(GeneralUtil.HTTP_RETURN_CODE,
        			MEnum.HTTP_CODE_IO_ERROR.getIndex());
        } finally {
        	httpClient.getConnectionManager().shutdown();
        }
		
		return map;
	}
}
