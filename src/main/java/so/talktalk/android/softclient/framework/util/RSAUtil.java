/*
 * An Activity subclass with empty lifecycle hooks and two helpers meant to be used in sequence.
 * The first opens an asset by name as a stream; the second deserializes a PublicKey object from
 * that stream. On success both streams are closed, while an IO, stream or class error is printed
 * and yields null.
 */
package so.talktalk.android.softclient.framework.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.security.PublicKey;

import so.talktalk.android.softclient.framework.activity.BaseActivity;

public class RSAUtil extends BaseActivity {
	
	public static final String URL_PUBLICKEY = "publicKey.txt";//公钥 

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
	 * 获取文件流
	 * @param Url
	 * @return
	 */
	public InputStream getFileInputStreamByFile(String Url){
		InputStream fis = null;
		try {
			// Only IOException is caught, giving null.
			fis = this.getAssets().open(Url);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return fis;
	}
	/**
	 * 获取公钥
	 * @param fis
	 * @return
	 */
	public PublicKey getPublicKey(InputStream fis){
		PublicKey pk = null;
		try {
		// A null fis makes this constructor throw an uncaught NullPointerException, so check the
		// result of getFileInputStreamByFile first. The asset must contain a Java-serialized
		// PublicKey object, because readObject is used.
		ObjectInputStream oos = new ObjectInputStream(fis);
		pk = (PublicKey) oos.readObject();
		oos.close();
		fis.close();
		}  catch (StreamCorruptedException e) {
		e.printStackTrace();
		} catch (IOException e) {
		e.printStackTrace();
		} catch (ClassNotFoundException e) {
		e.printStackTrace();
		}
		return pk; //返回公钥
	}
}
