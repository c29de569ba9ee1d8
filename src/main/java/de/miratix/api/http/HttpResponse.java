/*
 * Response holding the status line fixed at construction and a body entity that can be set later,
 * on top of the inherited header handling.
 */
package de.miratix.api.http;

public class HttpResponse extends AbstractHttpMessage
{
	private StatusLine
			statusline;

	private HttpEntity
			entity;

	public HttpResponse(StatusLine sl)
	{
		this.statusline = sl;
	}

	public StatusLine getStatusLine()
	{
		return this.statusline;
	}

	public void setEntity(final HttpEntity entity)
	{
		this.entity = entity;
	}

	public HttpEntity getEntity()
	{
		return this.entity;
	}
}
