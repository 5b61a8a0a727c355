// Stand-in for the Yixin share SDK's API handle (IYXAPI): registerApp, f = sendRequest.
package im.yixin.sdk.api;

public interface e_2 {
	boolean registerApp();

	boolean f(h.a_2 req);
}
