/*
 * Turns bytes into hex text and sends form-encoded POST requests to paths under API_URL through
 * the client from NetworkUtil; the two helpers share no state.
 */
package com.valrono;

import com.valvolio.java.Logger;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;

import obbetra.filexpert.util.NetworkUtil;

public class VDiskHelper
{
  /**
   * Indexed by a four-bit value from 0 to 15, so each input byte yields two entries.
   */
  static final byte[] HEX_CHAR_TABLE = { 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 97, 98, 99, 100, 101, 102 };
  static List<NameValuePair> params;
  /** Where the VDisk open API answers: a setting that tests point at this machine. */
  public static String API_URL = "http://openapi.vdisk.me/";

  // Encodes the bytes as lowercase hexadecimal text.
  public static String getHexString(byte[] bytes)
    throws UnsupportedEncodingException
  {
    byte[] hexBytes = new byte[2 * bytes.length];
    int i = 0;
    int j = bytes.length;
    for (int k = 0; ; k++)
    {
      if (k >= j)
        return new String(hexBytes, "ASCII");
      // Masking undoes sign extension: byte -1 becomes 255, giving indices 15 and 15 rather than a
      // negative shift result.
      int m = 0xFF & bytes[k];
      // i advances by two per byte, writing the high nibble first and then the low one.
      int n = i + 1;
      hexBytes[i] = HEX_CHAR_TABLE[(m >>> 4)];
      i = n + 1;
      hexBytes[n] = HEX_CHAR_TABLE[(m & 0xF)];
    }
  }

  public static HttpResponse httpPost(String url, List<NameValuePair> params)
  {
    HttpResponse response = null;
    HttpClient httpclient = NetworkUtil.getHttpClient();
    HttpPost httppost = new HttpPost(API_URL + url);
    try
    {
      httppost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
      response = httpclient.execute(httppost);
    }
    catch (Exception e)
    {
      // Any failure while encoding or executing is only logged, so callers receive null and must
      // check for it.
      Logger.error("FE", e.toString());
    }
    return response;
  }
}
