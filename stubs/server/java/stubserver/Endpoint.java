/*
 * Part of the stand-in for the app's backend API, which can't be had (see StubServer).
 */
package stubserver;

/**
 * One endpoint of the stand-in server. The answer is the response body; it is sent with HTTP 200
 * and call.contentType.
 */
public interface Endpoint {
    String answer(Call call) throws Exception;
}
