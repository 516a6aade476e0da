/*
 * Declares a class with no fields or methods.
 */
package so.talktalk.android.softclient.login.entitiy;

public class RetrievePWEntity {

}
