/*
 * Describes a response's first line through its status code and reason phrase; the nested basic
 * implementation keeps the three parts as given and only joins them when printed.
 */
package de.miratix.api.http;

/**
 * First line of a response: protocol version, status code and reason phrase.
 */
public interface StatusLine
{
	int getStatusCode();

	String getReasonPhrase();

	class BasicStatusLine implements StatusLine
	{
		private final ProtocolVersion protoVersion;
		private final int statusCode;
		private final String reasonPhrase;

		public BasicStatusLine(ProtocolVersion protoVersion, int statusCode, String reasonPhrase)
		{
			this.protoVersion = protoVersion;
			this.statusCode = statusCode;
			this.reasonPhrase = reasonPhrase;
		}

		@Override
		public int getStatusCode()
		{
			return this.statusCode;
		}

		@Override
		public String getReasonPhrase()
		{
			return this.reasonPhrase;
		}

		/**
		 * For example "HTTP/1.1 200 OK".
		 */
		@Override
		public String toString()
		{
			// A null reason phrase prints as "null", since string concatenation converts it, and
			// the version prints through its own toString.
			return this.protoVersion + " " + this.statusCode + " " + this.reasonPhrase;
		}
	}
}
