/*
 * Wraps a shared OkHttp client for blocking GET, POST, PUT, PATCH and DELETE calls and a queued
 * POST, and adds Android helpers that inspect the active network, find the device's local IP
 * address and parse a response stream into JSON. The static initialiser builds the shared client
 * once, and every request method except syncGetWithTimeout reaches it through getClient. The
 * blocking methods return the raw Response, or null when the URL (and for PUT and PATCH the body)
 * is null or the call throws, so callers must close any response they get. The network helpers
 * query ConnectivityManager, WifiManager and NetworkInterface on each call and keep no state of
 * their own.
 */
package obbetra.filexpert.util2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import obbetra.filexpert.FeApplication;

public class HttpUtils {
	/**
	 * Built once in the static block and never replaced; it is shared by all callers, so they
	 * reuse its connections and its disk cache.
	 */
	private static OkHttpClient httpClient;
    /**
     * Read when the class loads, so FeApplication.getInstance() must already return the
     * application, or the static block fails at getCacheDir.
     */
    private static FeApplication appContext = FeApplication.getInstance();
	
    static {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        // All three timeouts are 300 seconds, so each phase of a slow transfer gets five minutes
        // before the call fails.
        okHttpClientBuilder.connectTimeout(300, TimeUnit.SECONDS);
        okHttpClientBuilder.readTimeout(300, TimeUnit.SECONDS);
        okHttpClientBuilder.writeTimeout(300, TimeUnit.SECONDS);
        File cacheDir = appContext.getCacheDir();
        // Without a cache directory the client is still built, just with no response cache.
        if (cacheDir != null) {
            File httpCacheDirectory = new File(cacheDir, "HttpResponseCache");
            // Caps the on-disk response cache at 10485760 bytes (10 MiB).
            okHttpClientBuilder.cache(new Cache(httpCacheDirectory, 10485760));
        }
        httpClient = okHttpClientBuilder.build();
    }

    /**
     * Returns byte number index of value, counting from the least significant byte. For value =
     * 0x0101A8C0, index = 0 gives 0xC0 and index = 2 gives 0x01.
     */
    public static byte byteAt(int value, int index) {
        // Shifting right by index*8 moves the wanted byte to the bottom, and the cast drops every
        // bit above it, so sign extension never matters; index 3 gives the top byte.
        return (byte) (value >> (index * 8));
    }

    /**
     * Blocking GET on the calling thread, so it must not run on the Android main thread. Headers
     * come as a flat name, value, name, value array. Returns null for a null URL or when the call
     * throws.
     */
    public static Response syncGet(String url, String[] headers) {
        Response response = null;
        if (url != null) {
            Request.Builder builder = new Request.Builder();
            builder.url(url).get();
            // Headers.of needs whole pairs, so an odd-length array is dropped and the request goes
            // out with no headers at all.
            if (!(headers == null || headers.length % 2 != 0)) {
                builder.headers(Headers.of(headers));
            }

            Call call = getClient().newCall(builder.build());
            try {
                response = call.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return response;
    }
    
	/**
	 * Works like syncGet but builds a new client for each call, with connect, read and write
	 * timeouts of value seconds each. That client shares neither the connection pool nor the
	 * response cache of the shared client. Only IOException is caught here.
	 */
	public static Response syncGetWithTimeout(String url, String[] headers, long value) {
		Response response = null;
		if (url != null) {
			Request.Builder builder = new Request.Builder();
			builder.url(url).get();
			if (!(headers == null || headers.length % 2 != 0)) {
				builder.headers(Headers.of(headers));
			}
		
			OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
			okHttpClientBuilder.connectTimeout(value, TimeUnit.SECONDS);
			okHttpClientBuilder.readTimeout(value, TimeUnit.SECONDS);
			okHttpClientBuilder.writeTimeout(value, TimeUnit.SECONDS);
			OkHttpClient httpClient = okHttpClientBuilder.build();
			
			Call call = httpClient.newCall(builder.build());
			try {
				response = call.execute();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return response;
    }
    
    /**
     * Queues a POST on OkHttp's dispatcher and returns at once; nothing is sent if url or entity
     * is null. Both callbacks run on an OkHttp worker thread, not the main thread. Unlike the
     * blocking methods, the headers go to Headers.of without the even-count check.
     */
    public static void asyncPost(String url, String[] headers, RequestBody entity, final HttpCallback callback) {
        if (url != null && entity != null) {
            Request.Builder builder = new Request.Builder();
            builder.url(url).post(entity);
            if (headers != null) {
                builder.headers(Headers.of(headers));
            }
            getClient().newCall(builder.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException exception) {
                	if (callback != null) {
                		callback.onFailure(call, exception);
                	}
                    Logger.d("onFailure " + exception.toString());
                }

                @Override
                public void onResponse(Call call, Response response) {
                	// A given callback takes ownership of the response and must close it; with no
                	// callback the response is closed here so its connection is released.
                	if (callback != null) {
                		callback.onResponse(response);	
                	} else {
                		response.close();
                	}
                    Logger.d("onResponse " + response.toString());
                }
            });
        }
    }

    /**
     * Blocking POST. A null entity is replaced by an empty body, because OkHttp refuses a POST
     * without one. Returns null for a null URL or on an IOException.
     */
    public static Response syncPost(String url, String[] headers, RequestBody entity) {
        Response response = null;
        if (url != null) {
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            if (!(headers == null || headers.length % 2 != 0)) {
                builder.headers(Headers.of(headers));
            }
            if (entity != null) {
                builder.post(entity);
            } else {
                builder.post(RequestBody.create(null, new byte[0]));
            }

            Call call = getClient().newCall(builder.build());
            try {
                response = call.execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
	 * PUT请求
	 * 
	 * @param url
	 * @param headers
	 * @param entity
	 * @return
	 */
	public static Response syncPut(String url, String[] headers, RequestBody entity) {
		// Blocking PUT; a null url or entity skips the request and returns null. The headers go to
		// Headers.of without the pair check.
		Response response = null;
		if (url != null && entity != null) {
			Request.Builder builder = new Request.Builder();
			builder.url(url).put(entity);
			if (headers != null) {
				builder.headers(Headers.of(headers));
			}
			
			Call call = getClient().newCall(builder.build());
			try {
				response = call.execute();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return response;
	}

	/**
	 * PATCH请求
	 * 
	 * @param url
	 * @param headers
	 * @param entity
	 * @return
	 */
	public static Response syncPatch(String url, String[] headers, RequestBody entity) {
		// Blocking PATCH, following the same rules as syncPut: a null url or entity returns null,
		// and the headers are not checked for pairs.
		Response response = null;
		if (url != null && entity != null) {
			Request.Builder builder = new Request.Builder();
			builder.url(url).patch(entity);
			if (headers != null) {
				builder.headers(Headers.of(headers));
			}
			
			Call call = getClient().newCall(builder.build());
			try {
				response = call.execute();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return response;
	}
	
	/**
	 * DELETE请求
	 * 
	 * @param url
	 * @param headers
	 * @param entity
	 * @return
	 */
	public static Response syncDelete(String url, String[] headers, RequestBody entity) {
		// The entity may be null (every caller sends none). As in syncGet, headers are applied only
		// when their count is even.
		Response response = null;
		if (url != null) {
			Request.Builder builder = new Request.Builder();
			builder.url(url);
			if (headers != null && headers.length % 2 == 0) {
				builder.headers(Headers.of(headers));
			}
			// delete with a null body sends a DELETE request that has no body.
			builder.delete(entity);
			
			Call call = getClient().newCall(builder.build());
			try {
				response = call.execute();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return response;
	}
	
	/**
	 * 判断当前网络是否开启wifi热点
	 * @param context
	 * @return
	 */
	private static boolean isWifiApEnabled(Context context) {
		boolean result = false;
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		try {
			// The method is found by reflection on the WifiManager's runtime class. If it is
			// missing or inaccessible, or if it throws, the exception is printed and false is
			// returned.
			Method method = wifiManager.getClass().getDeclaredMethod("isWifiApEnabled");
			result = (Boolean) method.invoke(wifiManager);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 判断是否是wifi连接
	 * 
	 * @param context
	 * @return
	 */
	private static boolean isWifiConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// True only when there is an active network, it is connected and its type is Wi-Fi; a
		// connected mobile or Ethernet link gives false.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
	}

    
    /**
     * Returns the one client built by the static block; every request method except
     * syncGetWithTimeout goes through it.
     */
    public static OkHttpClient getClient() {
        return httpClient;
    }

    /**
     * When Wi-Fi is connected, returns the Wi-Fi IPv4 address. Otherwise returns the first address
     * that is neither loopback nor link-local, found by walking every network interface; this may
     * be IPv6. Returns null when Wi-Fi reports a zero address, when no address qualifies, or when
     * the walk throws.
     */
    public static InetAddress getLocalInetAddress(Context context) {
    	InetAddress result = null;
        
        if (isWifiConnected(context)) {
        	WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        	int ipAddress = connectionInfo.getIpAddress();
        	// A zero address means Wi-Fi has no IP yet; the interface walk is not tried in that
        	// case.
        	if (ipAddress == 0) {
				return null;
			} else {
				return intToInetAddress(ipAddress);	
			}
        } else {
			try {
				Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
				while (networkInterfaces.hasMoreElements()) {
					NetworkInterface networkInterface = networkInterfaces.nextElement();
					Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
					while (inetAddresses.hasMoreElements()) {
						// result holds the last address examined, but if none qualifies the method
						// still returns null below.
						result = inetAddresses.nextElement();
						// 返回第一个非回环、非链路本地的地址
						if (!result.isLoopbackAddress() && !result.isLinkLocalAddress()) {
							return result;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
    }
    
    /**
	 * 获取本机ip地址
	 * 
	 * @param context
	 * @return
	 */
	public static String getLocalIpString(Context context) {
		String result = null;
		InetAddress localInetAddress = getLocalInetAddress(context);

		if (localInetAddress != null) {
			result = localInetAddress.getHostAddress();
		}
		return result;
	}
	
	/**
	 * Builds an address from the bytes of value, lowest first: bytes[0] is the least significant
	 * byte. For 0x0101A8C0 the array is {0xC0, 0xA8, 0x01, 0x01}, which is 192.168.1.1. This
	 * matches the byte order of WifiInfo.getIpAddress.
	 */
	public static InetAddress intToInetAddress(int value) {
        byte[] bytes = new byte[4];
        int index;
        for (index = 0; index < bytes.length; ++index) {
            bytes[index] = HttpUtils.byteAt(value, index);
        }

        InetAddress address = null;
        try {
            // getByAddress throws only for an array whose length is neither 4 nor 16, so with four
            // bytes the catch is not reached and the address is set.
            address = InetAddress.getByAddress(bytes);
        } catch (UnknownHostException e) {
        }

        return address;
    }

	/**
	 * Reads the whole stream into a string and parses it as one JSON object. Returns null for a
	 * null stream, a read failure, or text that is not a JSON object.
	 */
	public static JSONObject streamToJson(InputStream stream) {
		JSONObject result = null;
		if (stream != null) {
			try {
				String streamToString = StreamUtils.streamToString(stream);
				result = new JSONObject(streamToString);
			} catch (IOException e) {
				e.printStackTrace();
				result = null;
			} catch (JSONException e) {
				e.printStackTrace();
				result = null;
			}
		}
		return result;
	}
	
    /**
	 * 判断当前网络是否有网络连接
	 * @param context
	 * @return
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// Needs an active network in the CONNECTED state; a CONNECTING network or no active
		// network gives false.
		if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
			return true;
		}
		return false;
	}
	
	// 是否连接wifi、开启了wifi热点或存在rndis网络接口
	public static boolean isTethered(Context context) {
		// The checks short-circuit from left to right, so the reflection call and the interface
		// walk run only when Wi-Fi is not connected.
		return isWifiConnected(context) || isWifiApEnabled(context) || hasRndisInterface();
	}

	private static boolean hasRndisInterface() {
        boolean result = false;
        try {
            for (NetworkInterface iface: Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Every interface is scanned, with no early exit. Any display name starting with
                // rndis sets the result; a SocketException keeps whatever was found before it.
                result |= iface.getDisplayName().startsWith("rndis");
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return result;
    }
	
    /**
     * Returns the active network's extra info with double quotes removed, so "HomeNet" in quotes
     * becomes HomeNet. Falls back to the type name when the extra info is empty, and returns an
     * empty string when there is no available active network.
     */
    public static String getNetworkName(Context context) {
    	String result = "";
    	ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo activeNetworkinfo = connectivityManager.getActiveNetworkInfo();
    	if (activeNetworkinfo != null && activeNetworkinfo.isAvailable()) {
			String extraInfo = activeNetworkinfo.getExtraInfo();
			if (!TextUtils.isEmpty(extraInfo)) {
				if (extraInfo.contains("\"")) {
					extraInfo = extraInfo.replace("\"", "");
				}
				
				result = extraInfo;
			} else {
				result = activeNetworkinfo.getTypeName();
			}
		}
    	return result;
    }
	
    public static boolean isWifiOrMobile(Context context) {
    	ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    	// Looks only at the type of the active network, not at whether it is connected.
    	if (activeNetworkInfo != null && 
    			((activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) 
    					|| (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE))) {
    		return true;
    	}
		return false;
    }
	
    /**
     * 是否高速上网
     * @return
     */
    public static boolean isHighSpeedNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // Wi-Fi counts only when it is connected, while Ethernet and type 13 count either way.
        // Mobile, any other type, or no active network gives false.
        if (info != null) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return info.isConnected();
            } else if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                return true;
            } else if (info.getType() == 13) { 
                return true;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) { 
                return false;
            }
        }

        return false;
    }
	

    /**
     * Receives the outcome of asyncPost. onResponse gets an open response that the implementation
     * must close, and both methods run off the main thread.
     */
    public interface HttpCallback {
        abstract void onFailure(Call call, IOException exception);
        abstract void onResponse(Response response);
    }
}
