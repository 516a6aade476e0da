/*
 * Loads a public key that was stored as a serialized Java object in the app's assets.
 * getFileInputStreamByFile opens an asset as a stream, and getPublicKey reads one object from such
 * a stream and casts it to PublicKey. Both report failure by printing the stack trace and
 * returning null. The lifecycle overrides add nothing; onCreate only calls the superclass.
 */
package so.talktalk.android.softclient.login.util;

import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.security.PublicKey;

import so.talktalk.android.softclient.framework.activity.BaseActivity;

public class BaseActivityUtil extends BaseActivity{
    
    @Override
    public void onCreate(Bundle icicle) {
        
        super.onCreate(icicle);
    }

    @Override
    public void findViewByIds() {
    }

    @Override
    public void initParam() {
    }

    @Override
    public void loadData() {
        
    }

    @Override
    public void releaseParam() {
        
    }

    @Override
    public void setButtonListener() {
        
    }

    /**
     * Asset name, relative to the assets folder, in the form getFileInputStreamByFile opens.
     */
    public static final String URL_PUBLICKEY = "publicKey.txt";
    
    /**
     * Returns null when the asset cannot be opened.
     */
    public InputStream getFileInputStreamByFile(String url){
        InputStream fis=null;
        try {
            // The caller owns the stream that is returned and must close it, or pass it to
            // getPublicKey, which closes it.
            fis= this.getAssets().open(url);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fis;
    }
    
    /**
     * Reads exactly one serialized object and casts it to PublicKey, then closes both streams. A
     * corrupt stream, an I/O error or an unknown class makes it return null.
     */
    public static PublicKey getPublicKey(InputStream fis){
        PublicKey pk =null;
        try {
            ObjectInputStream oos = new ObjectInputStream(fis);
            pk= (PublicKey) oos.readObject();
            oos.close();
            fis.close();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } 
        return pk;
    }
}
