/*
 * Named HTTP status codes; as interface fields they are implicitly public static final
 * compile-time constants, so they can serve as switch case labels.
 */
package de.miratix.api.http;

public interface HttpStatus
{
	int SC_OK = 200;
	int SC_CREATED = 201;
	int SC_MULTIPLE_CHOICES = 300;
	int SC_MOVED_PERMANENTLY = 301;
	int SC_MOVED_TEMPORARILY = 302;
	int SC_SEE_OTHER = 303;
	int SC_NOT_MODIFIED = 304;
	int SC_USE_PROXY = 305;
	int SC_TEMPORARY_REDIRECT = 307;
	int SC_PROXY_AUTHENTICATION_REQUIRED = 407;
	int SC_UNAUTHORIZED = 401;
	int SC_BAD_REQUEST = 400;
	int SC_FORBIDDEN = 403;
	int SC_NOT_FOUND = 404;
	int SC_BAD_GATEWAY = 502;
	int SC_SERVICE_UNAVAILABLE = 503;
	int SC_UNPROCESSABLE_ENTITY = 422;
}
