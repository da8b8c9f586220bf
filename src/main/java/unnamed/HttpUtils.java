package unnamed;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.util.List;

import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpUtils {

	public static String fetchUrl(String url) {
		InputStream inputStream = null;
		String result = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(20000);
			int responseCode = conn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				inputStream = conn.getInputStream();

				// process the stream and store it somewhere.
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				int i = inputStream.read();
				while (i != -1) {
					bo.write(i);
					i = inputStream.read();
				}

				byte[] resBytes = bo.toByteArray();
				result = new String(resBytes);
			}
		} catch (Exception e) {
			Log.e("HttpUtils", e.getMessage());
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	public static String postForm(String url, List<NameValuePair> params) {
		String result = "";
		HttpClient client = new DefaultHttpClient();
		HttpPost request = new HttpPost(url);
		try {

			if (params != null && !params.isEmpty()) {
				request.setEntity(new UrlEncodedFormEntity(params));
			}
			HttpResponse response = client.execute(request);

			HttpEntity entity = response.getEntity();
			InputStream inputStream = entity.getContent();
			result = readStream(inputStream);
			inputStream.close();
		} catch (Exception e) {
			result = "";
		}
		return result;
	}

	private static String readStream(InputStream in) {
		BufferedReader reader = null;
		StringBuilder data = new StringBuilder();
		try {
			reader = new BufferedReader(new InputStreamReader(in,"UTF-8"));
			String line = "";
			while ((line = reader.readLine()) != null) {
				data.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return data.toString();
	}
	
	public static String get(String url){
		HttpParams params = new BasicHttpParams();
	    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	    HttpProtocolParams.setContentCharset(params, "UTF-8");
	    params.setBooleanParameter("http.protocol.expect-continue", false);
		HttpClient client = new DefaultHttpClient(params);
		HttpGet get = new HttpGet(url);
		String result = "";
		try{
	        
	        HttpResponse resp = client.execute(get);
	        result = readResponse(resp);        
	    }catch(Exception e){
	    	
	    }
		return result;
	}
	
	private static final String readResponse(HttpResponse response) throws Exception {
		String charset = getCharset(response.getEntity());
		InputStream inputStream = response.getEntity().getContent();
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, charset));
		StringBuilder stringBuilder = new StringBuilder();
		String line = null;
		while ((line = bufferedReader.readLine()) != null) {
			stringBuilder.append(line);
		}
		inputStream.close();
		return stringBuilder.toString();
	}

	private static String getCharset(final HttpEntity entity) throws ParseException {
		if (entity == null) {
			throw new IllegalArgumentException("HTTP entity may not be null");
		}
		String charset = null;
		if (entity.getContentType() != null) {
			HeaderElement values[] = entity.getContentType().getElements();
			if (values.length > 0) {
				NameValuePair param = values[0].getParameterByName("charset");
				if (param != null) {
					charset = param.getValue();
				}
			}
		}
		if (TextUtils.isEmpty(charset)) {
			charset = "UTF-8";
		}
		return charset;
	}
}
