package pl.calmetix.zwierzaki;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Handles HTTP GET requests.
 */
public final class HttpGetResponse implements StatusResponse {
    
    /** Request URL */
    private String url;
    
    /** HTTP headers to add to the request */
    private Vector headers;
    
    /** HTTP request object - created during execution */
    private HttpUriRequest request;
    
    /** HTTP response object */
    private HttpResponse response;
    
    /** HTTP entity (response body) */
    private HttpEntity entity;
    
    /** The client that ran the request, shut down by close */
    private DefaultHttpClient client;
    
    /** Why the request failed, or null */
    private Exception failure;
    
    /**
     * Creates a new HTTP GET request for the specified URL
     * 
     * @param urlStr The URL to request
     */
    public HttpGetResponse(String urlStr) {
        url = urlStr;
        headers = new Vector();
    }
    
    /**
     * Builds and executes the request once; on failure all request state is cleared and the
     * failure is kept.
     */
    private void ensureExecuted() {
		// After one run, successful or not, later calls do nothing.
		if (response == null && failure == null) {
			if (request == null) {
				if ("GET" == "GET") {
					request = new HttpGet(url);
				} else if ("GET" == "POST") {
					request = new HttpPost(url);
				}
				for (int i = 0; i < headers.size(); i++) {
					request.addHeader((Header) headers.get(i));
				}
				// Headers are copied onto the request and then dropped, so none can be added after
				// the request is built.
				headers = null;
			}
			try {
				client = new DefaultHttpClient();
				response = client.execute(request);
				entity = response.getEntity();
			} catch (Exception e) {
				failure = e;
				entity = null;
				response = null;
				request = null;
				url = null;
			}
		}
	}
    
    /**
     * Releases the connection once the response is read. The request runs only on the first
     * getContentLength or getStatusCode call.
     */
    @Override
    public final void close() {
        if (client != null) {
            client.getConnectionManager().shutdown();
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final long getContentLength() {
        ensureExecuted();
        return (entity == null) ? -1 : entity.getContentLength();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final int getStatusCode() {
        try {
            // A missing response or status line is reported as an IOException, with the
            // request's failure as its cause, and rethrown unchecked.
            ensureExecuted();
            if (response != null) {
                StatusLine statusLine = response.getStatusLine();
                if (statusLine != null) return statusLine.getStatusCode();
            }
            throw new IOException(failure);
        } catch (IOException e) {
            throw HttpGetResponse.<RuntimeException>sneakyThrow(e);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final DataInputStream openStream() {
        try {
            // This does not run the request. Without an earlier getContentLength or getStatusCode
            // call, entity is still null and this throws.
            if (entity == null) {
                throw new IOException();
            }
            return new DataInputStream(entity.getContent());
        } catch (IOException e) {
            throw HttpGetResponse.<RuntimeException>sneakyThrow(e);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the checked exception propagates undeclared. The
        // return type only lets callers write "throw".
        throw (T) thrown;
    }
}
