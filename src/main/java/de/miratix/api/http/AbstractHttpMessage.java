package de.miratix.api.http;

import java.util.ArrayList;
import java.util.List;

/**
 * Header store shared by requests and responses. Header names are compared without regard to
 * case, as HTTP defines them.
 */
public abstract class AbstractHttpMessage implements HttpMessage
{
	private List<Header> headers = new ArrayList<Header>();

	@Override
	public boolean containsHeader(String name)
	{
		return getFirstHeader(name) != null;
	}

	@Override
	public Header[] getAllHeaders()
	{
		return headers.toArray(new Header[headers.size()]);
	}

	@Override
	public Header getFirstHeader(String key)
	{
		for (Header header : headers) {
			if (header.getName().equalsIgnoreCase(key)) {
				return header;
			}
		}
		return null;
	}

	@Override
	public void setHeaders(Header[] headers)
	{
		this.headers = new ArrayList<Header>();
		if (headers != null) {
			for (Header header : headers) {
				this.headers.add(header);
			}
		}
	}

	/**
	 * One header line: a name with its value.
	 */
	public static class Header
	{
		private final String name;
		private final String value;

		public Header(String name, String value)
		{
			this.name = name;
			this.value = value;
		}

		public String getName()
		{
			return this.name;
		}

		public String getValue()
		{
			return this.value;
		}
	}
}
