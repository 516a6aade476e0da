/*
 * Declares a class with no fields or methods; it implements no parser interface.
 */
package so.talktalk.android.softclient.login.parser;

public class HttpDataRetrievePW {

	
}
