// Stand-in for the HCE credential server that org.dorrifen.silverfuel.SilverFuel talks to (not to be had here):
// a small local HTTP server on 127.0.0.1 that holds an RSA-2048 key pair, opens the client's envelopes
// (RSA/ECB/PKCS1 IV and AES key, AES/CBC/PKCS5 payload), registers and deregisters devices by their device
// data, stores credentials and hands them back encrypted under the client's temporary key.
// Everything it answers is computed from what it was sent.
package credentialserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CredentialServer {

    /** One RSA-2048 block, and the fixed field size of the device data. */
    private static final int RSA_BLOCK = 256;
    private static final int FIELD = 128;
    /** Device data without the encrypted customer id: id, digest, token, nonce, timestamp. */
    private static final int DEVICE_DATA = 1024;

    private final HttpServer server;
    private final KeyPair keyPair;
    private final SecureRandom random = new SecureRandom();
    /** How long a client may keep a credential it was sent (setting: credentialserver.cacheMillis). */
    private final long cacheMillis = Long.getLong("credentialserver.cacheMillis", 60_000);
    /** Registered devices (each registered with a customer id): device id -> token field. */
    private final Map<String, byte[]> devices = new ConcurrentHashMap<>();
    /** The device each client address last proved itself as (a bodiless DELETE stands for it). */
    private final Map<String, String> lastDevice = new ConcurrentHashMap<>();
    /** Stored credentials: server data (handle) -> device id and secret. */
    private final Map<String, String> credentialDevice = new ConcurrentHashMap<>();
    private final Map<String, byte[]> credentialSecret = new ConcurrentHashMap<>();

    private CredentialServer(HttpServer server) throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        this.keyPair = generator.generateKeyPair();
        this.server = server;
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on 127.0.0.1 (port 0: a free port). */
    public static CredentialServer start(int port) {
        try {
            return new CredentialServer(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            String address = exchange.getRemoteAddress().getAddress().getHostAddress();
            switch (route) {
                case "GET /hce":
                    json(exchange, true);
                    break;
                case "GET /hce/serverkey":
                    send(exchange, HttpURLConnection.HTTP_OK, keyPair.getPublic().getEncoded());
                    break;
                case "GET /hce/device":
                    String query = exchange.getRequestURI().getQuery();
                    json(exchange, query != null && query.startsWith("id=") && devices.containsKey(query.substring(3)));
                    break;
                case "POST /hce/device":
                    json(exchange, register(open(body), address));
                    break;
                case "DELETE /hce/device":
                    json(exchange, deregister(body, address));
                    break;
                case "POST /hce/credential":
                    store(exchange, open(body), address);
                    break;
                case "POST /hce/cache-credential":
                    sendCredential(exchange, open(body), address);
                    break;
                default:
                    send(exchange, HttpURLConnection.HTTP_NOT_FOUND, new byte[0]);
            }
        } catch (GeneralSecurityException | RuntimeException e) {
            send(exchange, HttpURLConnection.HTTP_BAD_REQUEST, new byte[0]);
        } finally {
            exchange.close();
        }
    }

    /** POST hce/device: device data with the RSA-encrypted customer id before the timestamp. */
    private boolean register(byte[] plain, String address) throws GeneralSecurityException {
        String deviceId = deviceId(plain);
        if (deviceId == null || plain.length != DEVICE_DATA + RSA_BLOCK) {
            return false;
        }
        if (rsaDecrypt(Arrays.copyOfRange(plain, 7 * FIELD, 9 * FIELD)).length == 0) {
            return false;
        }
        devices.put(deviceId, token(plain));
        lastDevice.put(address, deviceId);
        return true;
    }

    /**
     * DELETE hce/device: with an envelope, the device it names (token checked); without one (the client's
     * HTTP stack drops a DELETE body), the device this address last proved itself as.
     */
    private boolean deregister(byte[] body, String address) throws GeneralSecurityException {
        String deviceId = body.length == 0 ? lastDevice.get(address) : registeredDevice(open(body), address);
        if (deviceId == null || devices.remove(deviceId) == null) {
            return false;
        }
        lastDevice.values().removeIf(deviceId::equals);
        return true;
    }

    /** POST hce/credential: device data, then the secret. Answers the server data: a handle to it. */
    private void store(HttpExchange exchange, byte[] plain, String address) throws IOException {
        String deviceId = registeredDevice(plain, address);
        if (deviceId == null) {
            send(exchange, HttpURLConnection.HTTP_FORBIDDEN, new byte[0]);
            return;
        }
        String handle = UUID.randomUUID().toString();
        credentialDevice.put(handle, deviceId);
        credentialSecret.put(handle, Arrays.copyOfRange(plain, DEVICE_DATA, plain.length));
        send(exchange, HttpURLConnection.HTTP_OK, handle.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * POST hce/cache-credential: device data, the client's temporary AES key (RSA), the server data.
     * Answers IV[16], expiry (ASCII epoch millis, zero-padded to 128) and the secret under the temporary key.
     */
    private void sendCredential(HttpExchange exchange, byte[] plain, String address) throws IOException, GeneralSecurityException {
        String deviceId = registeredDevice(plain, address);
        String handle = new String(Arrays.copyOfRange(plain, DEVICE_DATA + RSA_BLOCK, plain.length), StandardCharsets.UTF_8);
        if (deviceId == null || !deviceId.equals(credentialDevice.get(handle))) {
            send(exchange, HttpURLConnection.HTTP_FORBIDDEN, new byte[0]);
            return;
        }
        byte[] tempKey = rsaDecrypt(Arrays.copyOfRange(plain, DEVICE_DATA, DEVICE_DATA + RSA_BLOCK));
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(tempKey, "AES"), new IvParameterSpec(iv));
        byte[] secret = aes.doFinal(credentialSecret.get(handle));
        byte[] expiry = String.valueOf(System.currentTimeMillis() + cacheMillis).getBytes(StandardCharsets.US_ASCII);
        send(exchange, HttpURLConnection.HTTP_OK, ByteBuffer.allocate(16 + FIELD + secret.length)
                .put(iv).put(Arrays.copyOf(expiry, FIELD)).put(secret).array());
    }

    /** The device the device data names, if it is registered with this token; remembered for its address. */
    private String registeredDevice(byte[] plain, String address) {
        String deviceId = deviceId(plain);
        byte[] token = deviceId == null ? null : devices.get(deviceId);
        if (token == null || !MessageDigest.isEqual(token, token(plain))) {
            return null;
        }
        lastDevice.put(address, deviceId);
        return deviceId;
    }

    /** The device id of the device data, or null when its SHA-256 field does not match it. */
    private static String deviceId(byte[] plain) {
        if (plain.length < DEVICE_DATA) {
            return null;
        }
        byte[] id = Arrays.copyOfRange(plain, 0, FIELD);
        int length = FIELD;
        while (length > 0 && id[length - 1] == 0) {
            length--;
        }
        id = Arrays.copyOf(id, length);
        try {
            byte[] digest = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(id), 2 * FIELD);
            return length > 0 && MessageDigest.isEqual(digest, Arrays.copyOfRange(plain, FIELD, 3 * FIELD))
                    ? new String(id, StandardCharsets.UTF_8) : null;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] token(byte[] plain) {
        return Arrays.copyOfRange(plain, 3 * FIELD, 5 * FIELD);
    }

    private byte[] open(byte[] body) throws GeneralSecurityException {
        byte[] iv = rsaDecrypt(Arrays.copyOfRange(body, 0, RSA_BLOCK));
        byte[] key = rsaDecrypt(Arrays.copyOfRange(body, RSA_BLOCK, 2 * RSA_BLOCK));
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return aes.doFinal(body, 2 * RSA_BLOCK, body.length - 2 * RSA_BLOCK);
    }

    private byte[] rsaDecrypt(byte[] block) throws GeneralSecurityException {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
        return rsa.doFinal(block);
    }

    private static void json(HttpExchange exchange, boolean success) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, HttpURLConnection.HTTP_OK, ("{\"success\":" + success + "}").getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            exchange.getResponseBody().write(bytes);
        }
    }
}
