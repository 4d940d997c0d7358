// Stand-in for the iFlytek speech SDK (no registry serves it): told when a recognizer is ready,
// code 0 meaning success.
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
