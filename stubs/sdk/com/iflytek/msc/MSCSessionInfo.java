// Stand-in for the iFlytek MSC SDK's MSCSessionInfo (the SDK jar cannot be had): the error code
// and result status MSC leaves after each call.
package com.iflytek.msc;

public class MSCSessionInfo {
	int errorcode;
	int rsltstatus;

	public int getQisrErrCode() {
		return errorcode;
	}

	public int getQisrRsltStatus() {
		return rsltstatus;
	}
}
