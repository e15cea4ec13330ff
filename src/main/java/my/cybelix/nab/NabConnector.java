/*
 * Sends one SyncML request per call as an HTTP POST and turns the reply into a SyncResponse.
 * execute serializes the request to XML, encodes it with the configured request charset and posts
 * it with SyncML headers. It then reads the body with the response charset and parses it against
 * the original request. Every failure reaches the caller as a NabConnectorException whose code
 * gives the kind of error. The HTTP client is created once, on first use, and reused by later
 * calls.
 */
package my.cybelix.nab;

import com.jalvatra.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import my.cybelix.nab.sync.SyncMlDocument;
import my.cybelix.nab.sync.SyncMlException;
import my.cybelix.nab.sync.SyncRequest;
import my.cybelix.nab.sync.SyncResponse;
import my.cybelix.util.DeviceInfo;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Send/receive HTTP POST requests to a NAB server.
 */
public final class NabConnector {
    /**
     * Created on first use by getClient and shared by every later execute call on this connector.
     */
    private DefaultHttpClient client;
    private String host;
    private int port;
    private String path;

    /**
     * Charset names; a null request charset leaves the StringEntity default, and a null response
     * charset decodes with UTF-8 as the fallback.
     */
    private String requestEncoding;
    private String responseEncoding;


    public NabConnector(String host, int port, String path, String encodeRequestWith, String decodeResponseWith) {
        this.host = host;
        this.port = port;
        this.path = path;
        this.requestEncoding = encodeRequestWith;
        this.responseEncoding = decodeResponseWith;
    }

    /**
     * Serializes given request to XML, sends POST request containing this XML, expects SyncML response in the HTTP response,
     * decodes that response and returns deserialized object.
     * @param request request to run
     * @return response object
     * @throws NabConnectorException
     */
    public final SyncResponse execute(SyncRequest request) throws NabConnectorException {
        HttpClient client;
        String uri;
        try {
        	client = getClient();
            uri = String.format("http://%s:%d%s", host, port, path);
            HttpPost httpPost = new HttpPost(uri);

            // Headers
            httpPost.setHeader("Content-Type", "application/vnd.syncml+xml;charset=UTF-8");
            httpPost.setHeader("Accept", "application/vnd.syncml+xml");
            httpPost.setHeader("Accept-Charset", "UTF-8");
            httpPost.setHeader("Accept-Encodings", "chunked");
            httpPost.setHeader("Cache-Control", "no-cache, no-store");
            httpPost.setHeader("Pragma", "no-cache");
            httpPost.setHeader("User-Agent", DeviceInfo.getUserAgent());
            httpPost.setHeader("Device-Agent", DeviceInfo.getDeviceAgent());
            // Turns off the Expect: 100-continue handshake, so the body is sent with the headers
            // without waiting for an interim reply.
            httpPost.getParams().setParameter("http.protocol.expect-continue", Boolean.FALSE);
            httpPost.addHeader("Connection", "Close");
            
            // Body
            SyncMlDocument document = new SyncMlDocument();
            document.createDocument();
            request.toXml(document);
            String xml = document.toRawXml();
            Log.d("---> " + request);
            Log.v(String.format("Nab request to %s\n%s", httpPost.getRequestLine().getUri(), xml));
            // An unknown charset name makes StringEntity throw UnsupportedEncodingException, which
            // is reported as UNSUPPORTED_ENCODING.
            if (requestEncoding != null) {
                httpPost.setEntity(new StringEntity(xml, requestEncoding));
            }
            else {
                httpPost.setEntity(new StringEntity(xml));
            }

            
            // Send request
            HttpHost target = new HttpHost(host, port);
            HttpResponse res = client.execute(target, httpPost);
            Log.d("Nab received response, parsing...");

            // Deserialize response
            String body = readResponse(res);
			StatusLine status = res.getStatusLine();
            int statusCode = status.getStatusCode();
            // Only 200 is accepted; any other status, other 2xx codes included, becomes
            // RESPONSE_STATUS_ERROR through the message constructor.
            if (statusCode == HttpStatus.SC_OK) {
                SyncResponse response = parseResponse(request, body);
                Log.d("<--- " + response);
                Log.v("Nab response:\n" + response.toXml());
                return response;
            }
            else {
                throw new NabConnectorException("Response status code: " + statusCode);
            }
        }
        
        // Exception handling
        catch (UnsupportedEncodingException e) {
            Log.w(e);
            throw new NabConnectorException(NabConnectorException.UNSUPPORTED_ENCODING);
        }

        catch (ClientProtocolException e) {
            Log.w(e);
            throw new NabConnectorException(NabConnectorException.CLIENT_PROTOCOL_ERROR);
        }

        catch (IOException e) {
            Log.w(e);
            throw new NabConnectorException(NabConnectorException.IO_ERROR);
        }

        catch (NabConnectorException e) { throw e; }
        
        catch (Exception e) {
            Log.w(e);
            throw new NabConnectorException(NabConnectorException.GENERAL_ERROR);
        }
    }

    /**
     * Reads the whole entity into a string. With a configured charset the raw bytes are decoded
     * with it; otherwise EntityUtils uses the entity's own charset or falls back to UTF-8. Any
     * failure is wrapped in a SyncMlException.
     */
    private String readResponse(HttpResponse res) throws SyncMlException {
        String strResponse = null;
        try {
            HttpEntity entity = res.getEntity();
            if (responseEncoding != null) {
                Log.v("NabConnector response content encoding: " + responseEncoding);
                byte[] body = EntityUtils.toByteArray(entity);
                strResponse = new String(body, responseEncoding);
            }
            else {
                Log.v("NabConnector response content encoding: " + entity.getContentEncoding());
                strResponse = EntityUtils.toString(entity, "utf-8");
            }
        }
        
        catch (Exception exception) {
            throw new SyncMlException(exception);
        }
        
        return strResponse;
    }

    /**
     * A SyncMlException passes through as is; any other parse failure is wrapped in one.
     */
    private static SyncResponse parseResponse(SyncRequest request, String text) throws SyncMlException {
        SyncResponse response;

        try {
            response = SyncResponse.parse(request, text);
        }

        catch (SyncMlException e) {
            throw e;
        }
        
        catch (Exception exception) {
            throw new SyncMlException(exception);
        }

        return response;
    }
    
    /**
     * Creates the client under the instance lock, so concurrent first calls end up sharing one
     * client.
     */
    private HttpClient getClient() {
		synchronized (this) {
			if (client == null) {
				client = new DefaultHttpClient();
			}
		}
		
		return client;
	}
}
