/*
 * Receives Link's callbacks: server start failure, and each decoded message with its peer id.
 */
package app.discovery;

public interface EventListener {	
	void onStartFailed(int failedId);
	void onRequest(Message2 request, int peerId);
}
