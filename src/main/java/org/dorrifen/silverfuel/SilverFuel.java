/*
 * Client for a remote credential service, kept as one process-wide instance over a Volley request
 * queue. Each call to the protected endpoints first downloads the server's RSA public key into the
 * shared in-memory dataMap. It then builds a hybrid payload: a fresh AES-256 key and IV wrapped
 * with RSA, plus AES-CBC-encrypted device data and the caller's bytes. storeData saves the
 * server's reply to a private file named after the dataId, and requestData sends that file back
 * and decrypts the reply with a per-dataId temporary AES key held in dataMap. requestCacheData
 * decrypts that stored reply again, without network, until its expiry passes. Results and failures
 * go to the caller's listener pair, and some failures are reported synchronously before any
 * request is queued.
 */
package org.dorrifen.silverfuel;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.dorrifen.silverfuel.http.ByteRequest;
import org.dorrifen.silverfuel.http.ByteWithBodyRequest;
import org.dorrifen.silverfuel.http.GsonRequest;
import org.dorrifen.silverfuel.http.GsonWithBodyRequest;
import org.dorrifen.silverfuel.object.BaseResponse;
import org.dorrifen.silverfuel.object.RequestDataResponse;
import org.dorrifen.silverfuel.object.StoreDataResponse;

/**
 * There is only one instance per process, so rootUrl, queue and dataMap are shared by every caller
 * and every request in flight.
 */
public class SilverFuel {

	private static final String LOG_TAG = "SilverFuel";
	/**
	 * Because this is a compile-time false, Log never writes anything.
	 */
	private static final boolean DEBUG_MODE = false;
	
	/**
	 * setEnv picks one of these roots, and each API path below is appended to it directly.
	 */
	private static final String PRO_ROOT = "https://api.hce-host.example/";
	private static final String UAT_ROOT = "https://api.test.hce-host.example/";
	private static final String DEV_ROOT = "http://dev.hce-host.example/";
	private static final String API_SERVICE_AVAILABLE = "hce";
	private static final String API_DEVICE = "hce/device";
	private static final String API_SERVER_KEY = "hce/serverkey";
	private static final String API_STORE_DATA = "hce/credential";
	private static final String API_REQUEST_DATA = "hce/cache-credential";
	
	private static final String ERROR_MSG_PUBLIC_KEY = "Can not create public key.";
	private static final String ERROR_MSG_CREATE_AUTH_DATA = "Can not create authentication data.";
	private static final String ERROR_MSG_CREATE_AUTH_TOKEN = "Can not create authentication token.";
	private static final String ERROR_MSG_REGISTER_DEVICE = "Can not register device.";
	private static final String ERROR_MSG_DEREGISTER_DEVICE = "Can not deregister device.";
	private static final String ERROR_MSG_REQUEST_DATA = "Can not request data.";
	private static final String ERROR_MSG_REQUEST_CACHED_DATA = "Can not request cached data.";
	private static final String ERROR_MSG_STORE_DATA = "Can not store data.";
	private static final String ERROR_MSG_SERVICE_NOT_AVAILABLE = "Service is not available.";
	
	/**
	 * Prefixes for dataMap keys and file names. The per-id helpers append the dataId, so
	 * serverDataKey("card1") gives the file name "kServerDatacard1".
	 */
	private static final String KEY_SERVER_DATA = "kServerData";
	private static final String KEY_SERVER_PUBLIC_KEY = "kServerPublicKey";
	private static final String KEY_TEMP_AES_KEY = "kTempAesKey";
	private static final String KEY_TOKEN = "kToken";
	private static final String KEY_RETRY_DEREGISTER = "kRetryDeregister";
	private static final String KEY_IV = "kIv";
	private static final String KEY_CACHE_DATA = "kCacheData";
	private static final String KEY_EXPIRE = "kExpire";
	private static final String KEY_DATA_ID_LIST = "kDataIdList";
	private static final String KEY_ALREADY_LAUNCHED = "kAlreadyLaunched";
	
	/**
	 * This SharedPreferences file holds only the Base64 token written by createToken.
	 */
	private static final String PREFS_NAME = "SilverFuelPreference";
	
	private static SilverFuel instance;
	private RequestQueue queue;
	private Context context;
	private String rootUrl;
	
	/**
	 * In-memory only, so it is lost with the process. It maps KEY_SERVER_PUBLIC_KEY to a PublicKey
	 * and the per-dataId keys to byte arrays, and createTempAesKey and getCachedData can clear all
	 * of it at once.
	 */
	private Map<String, Object> dataMap = new HashMap<String, Object>();
	
	/**
	 * Private so that instances come only from getInstance.
	 */
	private SilverFuel(Context context) {
		this.context = context;
	}
	
	private String cacheDataKey(String dataId) {
		return KEY_CACHE_DATA + dataId;
	}
	
	/**
	 * Returns null only if the AES provider is missing, and every caller checks for null before
	 * using the key.
	 */
	private SecretKey createAesKey() {
		try {
			SecureRandom sr = new SecureRandom();
			KeyGenerator kgen = KeyGenerator.getInstance("AES");
			kgen.init(256, sr);
			return kgen.generateKey();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Builds the register and deregister body as RSA(IV) + RSA(AES key) + AES-CBC(device data). It
	 * returns null if the public key is missing or any step fails.
	 */
	private byte[] createAuthData(String cid, boolean requiredCid) {
		byte[] encAesKey;
		byte[] encIv;
		byte[] encData = null;
		
		try {
			PublicKey publicKey = getSecurePublicKey();
			if(publicKey == null) return null;
			
			// The same RSA cipher encrypts the key and then the IV, which works because doFinal
			// returns the cipher to its initialised state after each call.
			Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsaCipher.init(Cipher.ENCRYPT_MODE, publicKey);

			SecretKey aesKey = createAesKey();
			if (aesKey == null)
				return null;

			encAesKey = rsaCipher.doFinal(aesKey.getEncoded());
			if (encAesKey == null)
				return null;

			// A new random IV is made for each payload and sent RSA-wrapped, so the server can
			// undo the AES layer.
			byte[] iv = getIv();
			encIv = rsaCipher.doFinal(iv);
			if (encIv == null)
				return null;

			byte[] deviceData = createDeviceData(cid, requiredCid);
			if (deviceData == null)
				return null;
							
			Cipher aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			aesCipher.init(Cipher.ENCRYPT_MODE, aesKey, new IvParameterSpec(iv));

			encData = aesCipher.doFinal(deviceData);
			if (encData == null)
				return null;

			// The parts are concatenated with no length prefixes, so the receiver has to know the
			// RSA block size to split them.
			ByteBuffer bb = ByteBuffer.allocate(encIv.length + encAesKey.length + encData.length);
			bb.put(encIv);
			bb.put(encAesKey);
			bb.put(encData);
			
			return bb.array();
	        
		} catch (Exception e) {
			e.printStackTrace();
		}
        
		return null;
	}
	
	/**
	 * Builds fixed-width device fields: device id, SHA-256 of the id, token, a 256-byte nonce,
	 * optionally the RSA-encrypted cid, then the timestamp.
	 */
	private byte[] createDeviceData(String cid, boolean requiredCid) {
		
		// cid must be non-null, because isEmpty runs before the try block. An empty cid is
		// rejected only when requiredCid is true.
		if(cid.isEmpty() && requiredCid == true) return null;
		
		byte[] encCid = null;
		PublicKey publicKey = getSecurePublicKey();
		if(publicKey == null) return null;
		
		try {

			if(requiredCid) {
				Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				rsaCipher.init(Cipher.ENCRYPT_MODE, publicKey);
				
		        encCid = rsaCipher.doFinal(cid.getBytes());
		        if(encCid == null) return null;
			}

	        String deviceId = createDeviceId();

	        // copyOfRange truncates or zero-pads to exactly 128 bytes. For example, a 22-byte id
	        // becomes those 22 bytes followed by 106 zeros.
	        byte[] bDeviceId = Arrays.copyOfRange(deviceId.getBytes("UTF-8"), 0, 128);

			MessageDigest md = MessageDigest.getInstance("SHA-256");
	        md.update(deviceId.getBytes("UTF-8"));
	        byte[] digest = md.digest();
	        // The SHA-256 digest is 32 bytes, so this gives the digest followed by 224 zero bytes.
	        byte[] bDigest = Arrays.copyOfRange(digest, 0, 256);

	        byte[] bToken = createToken();
	        Log(LOG_TAG, "using token: " + Base64.encodeToString(bToken, Base64.DEFAULT));

	        // The 256 random bytes make each payload unique even when every other field repeats.
	        byte[] bRandomNumber = createNonce(256);

	        String timestamp = String.valueOf(System.currentTimeMillis());
	        // currentTimeMillis as decimal text, for example 13 digits, zero-padded to 128 bytes.
	        byte[] bTimestamp = Arrays.copyOfRange(timestamp.getBytes("UTF-8"), 0, 128);

	        // copyOfRange and createNonce always return arrays, so only bToken can actually be
	        // null here.
	        if(bDeviceId == null || bDigest == null || bToken == null || bRandomNumber == null || bTimestamp == null)
	        	return null;
	        	                   
	        // Fixed-size fields: device id, digest, token, nonce, optional encrypted cid, timestamp
	        ByteBuffer bb = ByteBuffer.allocate((requiredCid ? 128 * 9 : 128 * 7) + bTimestamp.length);
	        // The puts must fill the allocation exactly. Without a cid that is 128+256+256+256 =
	        // 896 (128*7) plus 128 timestamp bytes, 1024 in all. With a cid, 256 more bytes
	        // (128*9) are reserved for encCid, and a longer RSA output would throw
	        // BufferOverflowException, which the catch turns into null.
	        bb.put(bDeviceId);
	        bb.put(bDigest);
	        bb.put(bToken);
	        bb.put(bRandomNumber);
	        if(requiredCid) {
	        	bb.put(encCid);
	        }
	        bb.put(bTimestamp);

	        return bb.array();

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Joins the package name, "-" and Settings.Secure.ANDROID_ID. The same string is hashed into
	 * payloads and sent as the query in isDeviceRegistered.
	 */
	private String createDeviceId() {
        return context.getPackageName() + "-" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	/**
	 * Builds either an HTTP/1.1 client with explicit http/https schemes over a single-connection
	 * manager, or a default DefaultHttpClient.
	 */
	private HttpClient createHttpClient(boolean useCustom) {
		HttpClient httpClient;
		
		if(useCustom) {
			  final HttpParams httpParams = new BasicHttpParams();
			  HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
	
			  final SchemeRegistry supportedSchemes = new SchemeRegistry();
	
			  final SocketFactory sf = PlainSocketFactory.getSocketFactory();
			  supportedSchemes.register(new Scheme("http", sf, 80));
			  supportedSchemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			        
			  // SingleClientConnManager serves one connection at a time, so a client built this
			  // way cannot run parallel requests.
			  final ClientConnectionManager ccm = new SingleClientConnManager(httpParams, supportedSchemes);
			  httpClient = new DefaultHttpClient(ccm, httpParams);	
		} else {
			httpClient = new DefaultHttpClient();	
		}

		return httpClient;
	}
	
	/**
	 * Returns length bytes from SecureRandom. createDeviceData and createToken call it with 256.
	 */
	private byte[] createNonce(int length) {
		SecureRandom rand = new SecureRandom();
		byte bytes[] = new byte[length];
		rand.nextBytes(bytes);
		return bytes;		 
	}
	
	/**
	 * Builds the cache-credential body as RSA(IV) + RSA(AES key) + AES-CBC(device data + RSA(temp
	 * key) + stored server data). storeData must have saved the server data for this dataId
	 * earlier, otherwise this returns null.
	 */
	private byte[] createRequestData(String dataId) {
		byte[] encIv, encAesTempKey, encAesKey, encData = null;
		
		PublicKey publicKey = getSecurePublicKey();
		if(publicKey == null) return null;
		
		Cipher rsaCipher;
		
		try {
			rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsaCipher.init(Cipher.ENCRYPT_MODE, publicKey);
			
			// The temp key is sent RSA-wrapped, and the same key kept in dataMap later decrypts
			// the response in sendRequestDataRequest. A null key fails at getEncoded, and the
			// catch then returns null.
			SecretKey tmp = createTempAesKey(dataId);
			encAesTempKey = rsaCipher.doFinal(tmp.getEncoded());
			if (encAesTempKey == null)
				return null;

			SecretKey aesKey = createAesKey();
			if (aesKey == null)
				return null;

			encAesKey = rsaCipher.doFinal(aesKey.getEncoded());
			if (encAesKey == null)
				return null;

			byte[] iv = getIv();
			encIv = rsaCipher.doFinal(iv);
			if (encIv == null)
				return null;

			// Device data here carries no cid, so the block is 1024 bytes.
			byte[] deviceData = createDeviceData("", false);
			if (deviceData == null)
				return null;

			// This is the reply that sendStoreDataRequest saved under the same dataId.
			byte[] serverData = readBytesFromFile(serverDataKey(dataId));
			if(serverData== null)
				return null;

			Cipher aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			aesCipher.init(Cipher.ENCRYPT_MODE, aesKey, new IvParameterSpec(iv));
	
			ByteBuffer bb = ByteBuffer.allocate(deviceData.length + encAesTempKey.length + serverData.length);
			bb.put(deviceData);
			bb.put(encAesTempKey);
			bb.put(serverData);

			// One AES pass covers all three inner parts, and the server splits them by position.
			encData = aesCipher.doFinal(bb.array());
			if (encData == null)
				return null;

			bb = ByteBuffer.allocate(encIv.length + encAesKey.length + encData.length);
			bb.put(encIv);
			bb.put(encAesKey);
			bb.put(encData);
			
			return bb.array();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Builds the credential-store body as RSA(IV) + RSA(AES key) + AES-CBC(device data + data).
	 * data must be non-null.
	 */
	private byte[] createStoreData(byte[] data) {
		byte[] encIv, encAesKey, encData = null;

		PublicKey publicKey = getSecurePublicKey();
		if(publicKey == null) return null;
				
		Cipher rsaCipher;
		
		try {
			rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsaCipher.init(Cipher.ENCRYPT_MODE, publicKey);
			
			SecretKey aesKey = createAesKey();
			if (aesKey == null)
				return null;

			encAesKey = rsaCipher.doFinal(aesKey.getEncoded());
			if (encAesKey == null)
				return null;

			byte[] iv = getIv();
			encIv = rsaCipher.doFinal(iv);
			if (encIv == null)
				return null;
			
			// The cipher is initialised before deviceData exists. This order is harmless because
			// nothing is encrypted until doFinal.
			Cipher aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			aesCipher.init(Cipher.ENCRYPT_MODE, aesKey, new IvParameterSpec(iv));
	
			byte[] deviceData = createDeviceData("", false);
			if (deviceData == null)
				return null;

			ByteBuffer bb = ByteBuffer.allocate(deviceData.length + data.length);
			bb.put(deviceData);
			bb.put(data);

			encData = aesCipher.doFinal(bb.array());
			if (encData == null)
				return null;

			bb = ByteBuffer.allocate(encIv.length + encAesKey.length + encData.length);
			bb.put(encIv);
			bb.put(encAesKey);
			bb.put(encData);
			
			return bb.array();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Returns the per-dataId temp AES key. It reuses the bytes cached in dataMap and otherwise
	 * generates a new 256-bit key and caches it.
	 */
	private SecretKey createTempAesKey(String dataId) {
// If a file with this name exists, the whole dataMap is cleared, dropping the public key and all
// cached entries, so a new key is generated below.
boolean result = (readBytesFromFile(tempAesKeyKey(dataId))==null);
if(result) {
	Log(LOG_TAG, "no temp key file.");
} else {
	dataMap.clear();
	Log(LOG_TAG, "has temp key file.");
}

		// Caching the key means later calls for the same dataId in this process return the same
		// key, so the response can be decrypted with the key that was sent.
		byte[] bTempAesKeyData = (byte[]) dataMap.get(tempAesKeyKey(dataId));
		SecretKey key = null;

		if(bTempAesKeyData == null) {
			try {
				SecureRandom sr = new SecureRandom();
				KeyGenerator kgen = KeyGenerator.getInstance("AES");
				kgen.init(256, sr);
				key = kgen.generateKey();
				dataMap.put(tempAesKeyKey(dataId), key.getEncoded());
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		} else {
			try {
				// This rebuilds the key from the raw bytes cached when it was first generated.
				key = new SecretKeySpec(bTempAesKeyData, "AES");
			} catch(Exception e) {
				return null;
			}
		}

		return key;
	}
	
	/**
	 * Returns a 256-byte token made once and kept in SharedPreferences. It returns null only if
	 * generation fails.
	 */
	private byte[] createToken() {
		final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String token = prefs.getString(KEY_TOKEN, "");

		if (token.isEmpty()) {
			try {
				byte[] bSalt = createNonce(256);

				char[] bNoncePasswd;
				String noncePasswd;
				// The password comes from 256 random bytes decoded with the default charset.
				noncePasswd = new String(createNonce(256));
				bNoncePasswd = noncePasswd.toCharArray();

		        SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		        // PBKDF2 with 500 iterations and a 256-bit output gives a 32-byte key.
		        KeySpec keyspec = new PBEKeySpec(bNoncePasswd, bSalt, 500, 256);
		        SecretKey key = keyfactory.generateSecret(keyspec);

		        byte[] bToken = key.getEncoded();
		        if(bToken == null) return null;

		        String sToken = Base64.encodeToString(bToken, Base64.DEFAULT);
		        Log(LOG_TAG, "create token: " + sToken);

		        final SharedPreferences.Editor editor = prefs.edit();
				editor.putString(KEY_TOKEN, sToken);
				// commit writes synchronously, so the token is stored before this method returns.
				editor.commit();

				// The 32 stored bytes are zero-padded to 256. The saved-token branch pads the same
				// way, so both paths return identical arrays.
				return Arrays.copyOfRange(bToken, 0, 256);
				
			} catch(Exception e) {
				e.printStackTrace();
			}
		} else {
			Log(LOG_TAG, "saved token: " + token);
			// This decodes the stored Base64 and pads it to 256 bytes, matching the first-run
			// result.
			byte[] bToken = Base64.decode(token, Base64.DEFAULT);
			return Arrays.copyOfRange(bToken, 0, 256);
		}
		
		return null;
	}
	
	/**
	 * Fetches the server's RSA key as X.509-encoded bytes and puts it in dataMap, replacing any
	 * earlier key. It calls the listener with TRUE on success and the errorListener otherwise.
	 */
	private void downloadSecurePublicKey(final SilverFuelListener<Boolean> listener, final Response.ErrorListener errorListener) {
		try {
			// The token is created or loaded first, so a failure to create it ends the flow before
			// any network call.
			byte[] token = createToken();
			
	        if(token == null) {
	        	errorListener.onErrorResponse(new VolleyError(ERROR_MSG_CREATE_AUTH_TOKEN));
	        	return;
	        } else {
	        	Log(LOG_TAG, "token length: " + token.length);
	        	Log(LOG_TAG, "token : " + Arrays.toString(token));
	        }
			
			String url = rootUrl + API_SERVER_KEY;			
			ByteRequest request = new ByteRequest(Request.Method.GET, url, new Response.Listener<byte[]>() {
				
				@Override
				public void onResponse(byte[] bytes) {
					try {
						KeyFactory kf = KeyFactory.getInstance("RSA");
						X509EncodedKeySpec keySpec = new X509EncodedKeySpec(bytes);
						PublicKey pubKey = kf.generatePublic(keySpec);
						if(pubKey == null) {
							 errorListener.onErrorResponse(new VolleyError(ERROR_MSG_PUBLIC_KEY));
						} else {
							dataMap.put(KEY_SERVER_PUBLIC_KEY, pubKey);
							listener.onResponse(Boolean.TRUE, null);								
						}
					} catch (Exception e) {
						errorListener.onErrorResponse(new VolleyError(ERROR_MSG_PUBLIC_KEY));
					}
				}
			}, new Response.ErrorListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) {
					errorListener.onErrorResponse(error);
				}
			});

			// Allows a 25-second timeout with no retries and a backoff multiplier of 1.0. The send
			// methods use the same policy.
			request.setRetryPolicy(new DefaultRetryPolicy(25000, 0, 1.0f));
			queue.add(request);
		
		} catch(Exception e) {
			e.printStackTrace();
			errorListener.onErrorResponse(new VolleyError(e.getMessage()));
		}
	}
	
	private String expireKey(String dataId) {
		return KEY_EXPIRE + dataId;
	}
	
	/**
	 * Decrypts the stored reply for dataId if its IV, expiry and ciphertext are all in dataMap and
	 * the expiry lies in the future. It returns null in every other case.
	 */
	private byte[] getCachedData(String dataId) {
		try {
			byte[] expire = (byte[]) dataMap.get(expireKey(dataId));
			byte[] bIv = (byte[]) dataMap.get(ivKey(dataId));
			byte[] bCache = (byte[]) dataMap.get(cacheDataKey(dataId));
			
			if(bIv != null && bCache != null && expire != null) {
				long expireTime = 0;
				if(expire != null) {
					// The expiry is decimal milliseconds text. A parse failure falls through to
					// the empty catch and returns null.
					String sExpire = new String(expire);
					expireTime = Long.parseLong(sExpire);
				}

				// For example, if expireTime is now plus 60000, cutoff is -60000 and the data is
				// decrypted. Once the expiry has passed, cutoff is zero or more.
				long cutoff = System.currentTimeMillis() - expireTime;
				if(cutoff < 0) {
					// This must be the same temp key that was sent in createRequestData. If
					// dataMap was cleared, a new key is made and decryption fails.
					SecretKey key = createTempAesKey(dataId);
					if(key == null) return null;
					
					Cipher aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
					aesCipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(bIv));

					byte[] cacheData = aesCipher.doFinal(bCache);
					
					if(cacheData == null) {
						return null;
					} else {
						return cacheData;
					}
					
				} else {
					// This clears everything, including the public key and other ids' entries, not
					// only this dataId.
					dataMap.clear();
				}
			}
		} catch(Exception e) {}
		
		return null;
	}
	
	/**
	 * Only the first call configures anything, and later calls return the same instance and ignore
	 * their arguments. The application context is stored instead of the caller's context.
	 */
	public static SilverFuel getInstance(Context context, boolean usCustomConnection, String pEnv) {
		if(instance == null) {
			instance = new SilverFuel(context.getApplicationContext());
			if(usCustomConnection) {
				  final HttpParams httpParams = new BasicHttpParams();
				  HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		
				  final SchemeRegistry supportedSchemes = new SchemeRegistry();
		
				  final SocketFactory sf = PlainSocketFactory.getSocketFactory();
				  supportedSchemes.register(new Scheme("http", sf, 80));
				  supportedSchemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
				        
				  // Volley runs requests on several network threads, so this branch uses a
				  // thread-safe connection manager.
				  final ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParams, supportedSchemes);

				  DefaultHttpClient defaultClient = new DefaultHttpClient(ccm, httpParams);

				  instance.queue = Volley.newRequestQueue(context, new HttpClientStack(defaultClient));
				
			} else {
				DefaultHttpClient defaultClient = new DefaultHttpClient();

				// Keeps the default client's scheme registry and params but swaps in a thread-safe
				// manager for the same reason.
				ClientConnectionManager mgr = defaultClient.getConnectionManager();

				HttpParams params = defaultClient.getParams();
				ThreadSafeClientConnManager sccm = new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()); 
				DefaultHttpClient threadSafeClient = new DefaultHttpClient(sccm, params);				
				
				HttpStack httpStack = new HttpClientStack(threadSafeClient);
								
				  instance.queue = Volley.newRequestQueue(context, httpStack);
			}
			
			// An unrecognised pEnv leaves rootUrl as it was, which is null on first creation,
			// unless setHost is called later.
			instance.setEnv(pEnv);
			instance.queue.start();
		}
		
		return instance;
	}
	
	/**
	 * 16 random bytes, the AES block size that CBC needs for its IV.
	 */
	private byte[] getIv() {
		SecureRandom rand = new SecureRandom();
		byte bytes[] = new byte[16];
		rand.nextBytes(bytes);
		return bytes;		 
	}
	
	/**
	 * Null until downloadSecurePublicKey succeeds, and null again after any dataMap.clear().
	 */
	private PublicKey getSecurePublicKey() {
		return (PublicKey) dataMap.get(KEY_SERVER_PUBLIC_KEY);
	}
	
	private String ivKey(String dataId) {
		return KEY_IV + dataId;
	}
	
	/**
	 * Reads an app-private file one byte per read call. It returns null when the file is absent or
	 * reading fails.
	 */
	private byte[] readBytesFromFile(String fileName) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
	    FileInputStream in = null;
	    
		File file = context.getFileStreamPath(fileName);
		
		if(!file.exists())
			return null;
		
	    try {             
	    	in = context.openFileInput(fileName);
	    	int read = -1;
	        while ((read = in.read()) != -1) {
	        	byteArrayOutputStream.write(read);
	        }
                 
            byteArrayOutputStream.flush();
            byteArrayOutputStream.close();
            in.close();
            
            return byteArrayOutputStream.toByteArray(); 
	    } catch(Exception e) {
	    	e.printStackTrace();
	    } finally {
            if(in != null) {
                try {
                	in.close();
                } catch(IOException e) {
                	e.printStackTrace();
                }
			}
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	    }
	    
	    return null;
	}
	
	/**
	 * MODE_PRIVATE replaces any existing file. The method returns true only after the whole array
	 * has been written.
	 */
	private boolean saveBytesToFile(String fileName, byte[] bytes) {
		boolean result = false;
		FileOutputStream out = null;
		try {
			out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			out.write(bytes);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {}
			}
		}

		return result;
	}

	/**
	 * Sends DELETE with auth data that has no cid. A body marked success gives TRUE, any other
	 * body gives FALSE with a message, and transport errors go to errorListener.
	 */
	private void sendDeregisterRequest(final SilverFuelListener<Boolean> listener, final Response.ErrorListener errorListener) {
		byte[] bPayload = createAuthData("", false);
        if(bPayload == null) {
        	errorListener.onErrorResponse(new VolleyError(ERROR_MSG_CREATE_AUTH_DATA));
        	return;
        }
        
        String url = rootUrl + API_DEVICE;
        GsonWithBodyRequest<BaseResponse> request = new GsonWithBodyRequest<BaseResponse>(Request.Method.DELETE, url, bPayload, BaseResponse.class, null, new Response.Listener<BaseResponse>() {

			@Override
			public void onResponse(BaseResponse response) {
				if(response.isSuccess()) {
					listener.onResponse(Boolean.TRUE, null);
				} else {
					listener.onResponse(Boolean.FALSE, ERROR_MSG_DEREGISTER_DEVICE);
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				errorListener.onErrorResponse(error);
			}
		});

		request.setRetryPolicy(new DefaultRetryPolicy(25000, 0, 1.0f));
		queue.add(request);	
	}
	
	/**
	 * Sends POST with auth data that includes the RSA-encrypted cid. An empty cid makes
	 * createAuthData return null, which is reported as ERROR_MSG_CREATE_AUTH_DATA.
	 */
	private void sendRegisterRequest(String cid, final SilverFuelListener<Boolean> listener, final Response.ErrorListener errorListener) {
        byte[] bPayload = createAuthData(cid, true);
        if(bPayload == null) {
        	errorListener.onErrorResponse(new VolleyError(ERROR_MSG_CREATE_AUTH_DATA));
        	return;
        }
        
        String url = rootUrl + API_DEVICE;
        GsonWithBodyRequest<BaseResponse> request = new GsonWithBodyRequest<BaseResponse>(Request.Method.POST, url, bPayload, BaseResponse.class, null, new Response.Listener<BaseResponse>() {

			@Override
			public void onResponse(BaseResponse response) {
				if(response.isSuccess()) {
					listener.onResponse(Boolean.TRUE, null);
				} else {
					listener.onResponse(Boolean.FALSE, ERROR_MSG_REGISTER_DEVICE);
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				errorListener.onErrorResponse(error);
			}
		});

		request.setRetryPolicy(new DefaultRetryPolicy(25000, 0, 1.0f));
		queue.add(request);
	}
	
	/**
	 * Posts createRequestData's payload, keeps the IV, expiry and ciphertext in dataMap for
	 * requestCacheData, and returns the decrypted data.
	 */
	private void sendRequestDataRequest(final String dataId, final SilverFuelListener<RequestDataResponse> listener, final Response.ErrorListener errorListener) {
        byte[] bPayload = createRequestData(dataId);
        if(bPayload == null) {
        	errorListener.onErrorResponse(new VolleyError(ERROR_MSG_CREATE_AUTH_DATA));
        	return;
        }
        
        String url = rootUrl + API_REQUEST_DATA;
        ByteWithBodyRequest request = new ByteWithBodyRequest(Request.Method.POST, url, bPayload, null, new Response.Listener<byte[]>() {

			@Override
			public void onResponse(byte[] bytes) {
				// Response layout: 16-byte IV, 128-byte zero-padded expiry, encrypted cache data
				if(bytes.length > 80 + 64) {
					try {

						byte[] iv = Arrays.copyOfRange(bytes, 0, 16);
						dataMap.put(ivKey(dataId), iv);

						byte[] expire = Arrays.copyOfRange(bytes, 16, 80 + 64);
						// Trailing zero padding is removed so getCachedData can parse the expiry.
						// For example, 13 digits plus 115 zeros become the 13 digits.
						expire = trim(expire);
						dataMap.put(expireKey(dataId), expire);

						byte[] encData = Arrays.copyOfRange(bytes, 80 + 64, bytes.length);
						dataMap.put(cacheDataKey(dataId), encData);

						Log(LOG_TAG, "iv: " + Arrays.toString(iv));
						Log(LOG_TAG, "expire: " + Arrays.toString(expire));
						Log(LOG_TAG, "enc bytes: " + Arrays.toString(encData)); 

						// This returns the temp key cached in dataMap when the request was built.
						SecretKey key = createTempAesKey(dataId);
						Cipher aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
						aesCipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));

						byte[] cacheData = aesCipher.doFinal(encData);
						Log(LOG_TAG, "cache data: " + new String(cacheData));

						RequestDataResponse response = new RequestDataResponse(dataId, true, cacheData, expire);
						listener.onResponse(response, "");

					} catch(Exception e) {
						// A wrong key, corrupt padding or a null key all end here.
						errorListener.onErrorResponse(new VolleyError(ERROR_MSG_REQUEST_CACHED_DATA));
						return;
					}
				} else {
					errorListener.onErrorResponse(new VolleyError(ERROR_MSG_REQUEST_CACHED_DATA));
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				Log(LOG_TAG, "failure: " + error.getMessage());
				errorListener.onErrorResponse(error);
			}
		});

		request.setRetryPolicy(new DefaultRetryPolicy(25000, 0, 1.0f));
		queue.add(request);
	}
	
	/**
	 * Posts the store payload. A non-empty reply is saved to the per-dataId file that requestData
	 * sends back later.
	 */
	private void sendStoreDataRequest(final String dataId, byte[] data, final SilverFuelListener<StoreDataResponse> listener, final Response.ErrorListener errorListener) {
        byte[] bPayload = createStoreData(data);
        if(bPayload == null) {
        	errorListener.onErrorResponse(new VolleyError(ERROR_MSG_CREATE_AUTH_DATA));
        	return;
        }
        
        String url = rootUrl + API_STORE_DATA;
        ByteWithBodyRequest request = new ByteWithBodyRequest(Request.Method.POST, url, bPayload, null, new Response.Listener<byte[]>() {

			@Override
			public void onResponse(byte[] bytes) {
				Log(LOG_TAG, "store data response: " + Arrays.toString(bytes));
				if(bytes != null && bytes.length != 0) {
					boolean result = saveBytesToFile(serverDataKey(dataId), bytes);
					if(result) {
						listener.onResponse(new StoreDataResponse(dataId, true), null);
					} else {
						errorListener.onErrorResponse(new VolleyError(ERROR_MSG_STORE_DATA));
					}
				} else {
					errorListener.onErrorResponse(new VolleyError(ERROR_MSG_STORE_DATA));
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				Log(LOG_TAG, "failure: " + error.getMessage());
				errorListener.onErrorResponse(error);
			}
		});

		request.setRetryPolicy(new DefaultRetryPolicy(25000, 0, 1.0f));
		queue.add(request);
	}
	
	private String serverDataKey(String dataId) {
		return KEY_SERVER_DATA + dataId;
	}
	
	private String tempAesKeyKey(String dataId) {
		return KEY_TEMP_AES_KEY + dataId;
	}
	
	/**
	 * Drops trailing zero bytes: {1,2,0,0} becomes {1,2}, and an array of all zeros becomes empty.
	 */
	private byte[] trim(byte[] bytes) {
	    int i = bytes.length - 1;
	    while (i >= 0 && bytes[i] == 0) {
	        --i;
	    }
	    
	    return Arrays.copyOf(bytes, i + 1);
	}
	
	/**
	 * Always downloads a fresh public key before sending, so one failed key fetch fails the whole
	 * call.
	 */
	public void deregisterDevice(final SilverFuelListener<Boolean> listener, final Response.ErrorListener errorListener) {
		try {
			getSecurePublicKey();

			downloadSecurePublicKey(new SilverFuelListener<Boolean>() {
				@Override
				public void onResponse(Boolean response, String message) {
					if(response) {
						sendDeregisterRequest(listener, errorListener);
					} else {
						errorListener.onErrorResponse(new VolleyError(ERROR_MSG_PUBLIC_KEY));
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					errorListener.onErrorResponse(error);
				}
			});
			
		} catch(Exception e) {
			e.printStackTrace();
			errorListener.onErrorResponse(new VolleyError(e.getMessage()));			
		}
	}
	
	/**
	 * Logs at error level, but only when DEBUG_MODE is true.
	 */
	private void Log(String tag, String msg) {
		if(DEBUG_MODE) {
			android.util.Log.e(tag, msg);
		}
	}
	/**
	 * Needs no public key or payload and sends a plain GET with the device id as the query. No
	 * retry policy is set here, so Volley's default applies.
	 */
	public void isDeviceRegistered(final SilverFuelListener<Boolean> listener, final Response.ErrorListener errorListener) {
		try {
    		String deviceId = createDeviceId();
    	        	    	            
    	    String url = rootUrl + API_DEVICE + "?id=" + deviceId;
    	    GsonRequest<BaseResponse> request = new GsonRequest<BaseResponse>(url, BaseResponse.class, null, new Response.Listener<BaseResponse>() {

    			@Override
    			public void onResponse(BaseResponse response) {
    				listener.onResponse(response.isSuccess(), "");
    			}
    		}, new Response.ErrorListener() {
    			
    			@Override
    			public void onErrorResponse(VolleyError error) {
    				Log(LOG_TAG, error.getMessage());
    				// The error is rewrapped, so callers receive only the message and not the
    				// original network response.
    				errorListener.onErrorResponse(new VolleyError(error.getMessage()));
    			}
    		});
    	        
    	   queue.add(request);
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    		errorListener.onErrorResponse(new VolleyError(e.getMessage()));			
    	}	
	}
	
	/**
	 * A plain GET of the service root path. The body's success flag becomes the boolean result.
	 */
	public void isServiceAvailable(final SilverFuelListener<Boolean> listener, final Response.ErrorListener errorListener) {
		try {
    		String url = rootUrl + API_SERVICE_AVAILABLE;
    	    GsonRequest<BaseResponse> request = new GsonRequest<BaseResponse>(url, BaseResponse.class, null, new Response.Listener<BaseResponse>() {

    			@Override
    			public void onResponse(BaseResponse response) {
    				listener.onResponse(response.isSuccess(), "");
    			}
    		}, new Response.ErrorListener() {
    			
    			@Override
    			public void onErrorResponse(VolleyError error) {
    				Log(LOG_TAG, error.getMessage());
    				errorListener.onErrorResponse(new VolleyError(error.getMessage()));
    			}
    		});
    	        
    	   queue.add(request);
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    		errorListener.onErrorResponse(new VolleyError(e.getMessage()));			
    	}		
	}
	
	/**
	 * Fetches the public key and then registers with cid, which must be non-empty.
	 */
	public void registerDevice(final String cid, final SilverFuelListener<Boolean> listener, final Response.ErrorListener errorListener) {
		try {
			getSecurePublicKey();

			downloadSecurePublicKey(new SilverFuelListener<Boolean>() {
				@Override
				public void onResponse(Boolean response, String message) {
					if(response) {
						sendRegisterRequest(cid, listener, errorListener);
					} else {
						errorListener.onErrorResponse(new VolleyError(ERROR_MSG_PUBLIC_KEY));
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					errorListener.onErrorResponse(error);
				}
			});
			
		} catch(Exception e) {
			e.printStackTrace();
			errorListener.onErrorResponse(new VolleyError(e.getMessage()));			
		}
	}
	
	/**
	 * Synchronous and offline. It returns null when nothing is cached for dataId, the expiry has
	 * passed, or decryption fails.
	 */
	public byte[] requestCacheData(final String dataId) {
		return getCachedData(dataId);
	}

	/**
	 * Fetches the public key and then posts the cache-credential request. storeData must have
	 * succeeded for this dataId earlier in the app's file storage.
	 */
	public void requestData(final String dataId, final SilverFuelListener<RequestDataResponse> listener, final Response.ErrorListener errorListener) {
		try {
			getSecurePublicKey();

			downloadSecurePublicKey(new SilverFuelListener<Boolean>() {
				@Override
				public void onResponse(Boolean response, String message) {
					if(response) {
						sendRequestDataRequest(dataId, listener, errorListener);
					} else {
						errorListener.onErrorResponse(new VolleyError(ERROR_MSG_PUBLIC_KEY));
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					errorListener.onErrorResponse(error);
				}
			});
			
		} catch(Exception e) {
			e.printStackTrace();
			errorListener.onErrorResponse(new VolleyError(e.getMessage()));			
		}
	}
	
	/**
	 * Matching ignores case, so "DEV", "uat" and "Pro" are all accepted.
	 */
	public void setEnv(String env) {
		if(env.equalsIgnoreCase("dev")) {
			rootUrl = DEV_ROOT;
		} else if(env.equalsIgnoreCase("uat")) {
			rootUrl = UAT_ROOT;
		} else if(env.equalsIgnoreCase("pro")) {
			rootUrl = PRO_ROOT;
		}
	}	

	/**
	 * API paths are appended directly, so host should end with a slash, as the built-in roots do.
	 */
	public void setHost(String host) {
		this.rootUrl = host;
	}
	
	/**
	 * Nulling the cached entries makes requestCacheData return null for this dataId until
	 * requestData succeeds again.
	 */
	public void storeData(final String dataId, final byte[] data, final SilverFuelListener<StoreDataResponse> listener, final Response.ErrorListener errorListener) {
		try {
			dataMap.put(ivKey(dataId), null);
			dataMap.put(expireKey(dataId), null);
			dataMap.put(cacheDataKey(dataId), null);

			getSecurePublicKey();

			downloadSecurePublicKey(new SilverFuelListener<Boolean>() {
				@Override
				public void onResponse(Boolean response, String message) {
					if(response) {
						sendStoreDataRequest(dataId, data, listener, errorListener);
					} else {
						errorListener.onErrorResponse(new VolleyError(ERROR_MSG_PUBLIC_KEY));
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					errorListener.onErrorResponse(error);
				}
			});
			
		} catch(Exception e) {
			e.printStackTrace();
			errorListener.onErrorResponse(new VolleyError(e.getMessage()));			
		}
	}
	
	/**
	 * On success the message may be null or empty, and a FALSE result from register or deregister
	 * carries an error text.
	 */
	public interface SilverFuelListener<T> {
		public void onResponse(T response, String message);
	}
}
