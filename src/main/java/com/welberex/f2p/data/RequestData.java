package com.welberex.f2p.data;

import com.welberex.f2p.network.LibException;
import com.welberex.f2p.network.ResponseProcessor;

import java.net.URL;

/**
 * What RequestProcessor sends: the URL, the body and method, and how the reply becomes a result
 * (the processor reads the stream into R, getResult turns R into T).
 */
public abstract class RequestData<T, R> {
	public enum Method {
		GET, POST
	}

	private URL url;
	private String body;
	private Method method;
	private ResponseProcessor<R> processor;
	private boolean json;

	protected void setData(URL url, String body, Method method, ResponseProcessor<R> processor, boolean json) {
		this.url = url;
		this.body = body;
		this.method = method;
		this.processor = processor;
		this.json = json;
	}

	public abstract T getResult(R processedResponseData) throws LibException;

	public URL getUrl() {
		return url;
	}

	public String getBody() {
		return body;
	}

	public Method getMethod() {
		return method;
	}

	public ResponseProcessor<R> getProcessor() {
		return processor;
	}

	public boolean isJson() {
		return json;
	}
}
