package de.miratix.api.http;

/**
 * First line of a request: method, target URI and protocol version.
 */
public interface RequestLine
{
	class BasicRequestLine implements RequestLine
	{
		private final String method;
		private final String uri;
		private final ProtocolVersion protoVersion;

		public BasicRequestLine(String method, String uri, ProtocolVersion protoVersion)
		{
			this.method = method;
			this.uri = uri;
			this.protoVersion = protoVersion;
		}

		/**
		 * For example "GET /index.html HTTP/1.1".
		 */
		@Override
		public String toString()
		{
			return this.method + " " + this.uri + " " + this.protoVersion;
		}
	}
}
