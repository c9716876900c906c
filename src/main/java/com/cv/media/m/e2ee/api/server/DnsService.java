/*
 * Resolves a host name to IPv4 addresses through a chain of fallbacks, and is the last stage
 * behind EnhancedDns. A lazily created singleton sets dnsjava's process-wide default resolver
 * once, from the comma-separated server list in ApiData, keeping only entries that pass the
 * dotted-quad check. lookup returns an IPv4 literal directly. Otherwise it tries dnsjava, then the
 * Google DNS over HTTPS JSON endpoint, then a plain HTTP endpoint that answers with
 * semicolon-separated addresses. Each HTTP stage keeps only valid IPv4 answers and throws
 * UnknownHostException when none remain, which hands control to the next stage.
 */
package com.cv.media.m.e2ee.api.server;

import android.text.TextUtils;

import com.cv.media.m.e2ee.ApiData;
import com.cv.media.m.e2ee.api.util.GsonUtil;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

import me.ew.rdns.lib.rdns.DnsOverHttpsDo;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.xbill.DNS.ExtendedResolver;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.Type;

import timber.log.Timber;

public class DnsService {

    // DNS service using org.xbill:dnsjava

    private static Pattern IP_PATTERN = Pattern.compile("^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$");

    // DNS service using Google DNS over HTTPS
    private static String DNS_OVER_HTTPS_URL = "https://dns.google.com/resolve?name=%s";
    /**
     * A server list in the same comma-separated IPv4 form that initDnsJava splits and validates.
     */
    public static final String DNS_EXTENDED_SERVER_DEFAULT = "8.8.8.8,8.8.4.4,208.67.222.222,208.67.220.220,205.251.198.30";

    // DNS service queried over plain HTTP
    private static String DNS_OVER_DNSPROD_URL = "http://119.29.29.29/d?dn=%s";

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance, whose constructor has already installed the dnsjava resolver.
     */
    private static volatile DnsService sInstance = null;
    public static DnsService getInstance() {
        if (sInstance == null) {
            synchronized (DnsService.class) {
                if (sInstance == null) {
                    sInstance = new DnsService();
                }
            }
        }
        return sInstance;
    }

    /**
     * Construction changes process-wide state: it replaces dnsjava's static default resolver, so
     * every later Lookup in the app uses the configured servers.
     */
    private DnsService() {
        initDnsJava();
    }

    private void initDnsJava() {
        try {
            ExtendedResolver resolver = new ExtendedResolver();
            // Blank entries and entries that are not dotted-quad IPv4, such as host names or IPv6
            // addresses, are skipped silently.
            for (String server : TextUtils.split(ApiData.getInstance().getDnsServers(), ",")  ) {
                if (isValidIp(server)) {
                    SimpleResolver simpleResolver = new SimpleResolver(server);
                    resolver.addResolver(simpleResolver);
                }
            }
            Lookup.setDefaultResolver(resolver);
        } catch (UnknownHostException e) {
            Timber.e("init dns java");
        }
    }

    private boolean isValidIp(String ip) {
        return (!TextUtils.isEmpty(ip))
                && (ip.length() >= 7)
                && (ip.length() <= 15)
                && IP_PATTERN.matcher(ip).matches();
    }

    /**
     * Resolves the host name through Google's DNS over HTTPS JSON API.
     *
     * @param origDn host name to resolve
     * @return resolved IPv4 addresses
     * @throws UnknownHostException if the request fails or returns no valid address
     */
    private List<InetAddress> dnsOverHttps(final String origDn)
            throws UnknownHostException {
        HttpURLConnection urlConnection = null;
        InputStream responseIs = null;
        BufferedReader bufferedReader = null;
        try {
            URL url = new URL(String.format(DNS_OVER_HTTPS_URL, origDn));

            urlConnection = (HttpURLConnection)url.openConnection();
            urlConnection.setConnectTimeout(15 * 1000);
            urlConnection.setReadTimeout(15 * 1000);
            // getResponseCode sends the request. Any status outside 200-299 becomes
            // UnknownHostException, so lookup moves to the next stage.
            int code = urlConnection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new UnknownHostException("dns over https response code error " + code + " for " + origDn);
            }
            responseIs = urlConnection.getInputStream();
            bufferedReader = new BufferedReader(new InputStreamReader(responseIs));

            // The JSON body is parsed straight from the stream. A null result or a missing answer
            // list leaves result empty and leads to the exception below.
            DnsOverHttpsDo dnsDo = GsonUtil.getGson().fromJson(bufferedReader, DnsOverHttpsDo.class);
            List<InetAddress> result = new ArrayList<>();
            if (null != dnsDo && null != dnsDo.getAnswers()) {
                for (DnsOverHttpsDo.Answer answer : dnsDo.getAnswers()) {
                    // Only A records are kept, so CNAME and other answer types are dropped. The
                    // data field is checked again with the IPv4 pattern.
                    if ((answer.getType() == Type.A)
                            && isValidIp(answer.getData())) {
                        // getByName on an IPv4 literal does no DNS query. getByAddress then
                        // attaches origDn as the host name, so callers see the requested name
                        // paired with the resolved address.
                        result.add(InetAddress.getByAddress(origDn, InetAddress.getByName(answer.getData()).getAddress()));
                    }
                }
            }

            if (result.size() == 0) {
                throw new UnknownHostException("dns over https result has no valid data for " + origDn);
            }

            Timber.e("dns over https sucess for %s", origDn);
            return result;
        } catch (IOException | JsonParseException e) {
            Timber.e(e, "dns over https error for %s", origDn);
            throw new UnknownHostException("dns over https error for " + origDn + " error message: " + e.getMessage());
        } finally {
            if (null != urlConnection) {
                urlConnection.disconnect();
            }
            if (responseIs != null) {
                try {
                    responseIs.close();
                } catch (IOException e) {
                    //do nothing
                }
            }

            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    //do nothing
                }
            }
        }
    }

    private List<InetAddress> dnsOverDnsProd(final String origDn)
            throws UnknownHostException {
        // A separate client with 10-second timeouts is built for each call. The endpoint host is
        // an IP literal, so the request itself needs no name resolution.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        try {
            Response response = httpClient.newCall(new Request.Builder().url(String.format(DNS_OVER_DNSPROD_URL, origDn)).build()).execute();
            String ip = response.body().string();
            Timber.i("dns over dnsprod for [%s] is [%s]", origDn, ip);
            if (TextUtils.isEmpty(ip)) {
                Timber.e("dns over dnsprod for [%s] return empty", origDn);
                throw new UnknownHostException("dns over dnsprod get empty for " + origDn);
            }
            String[] ips = ip.split(";");
            List<InetAddress> result = new ArrayList<>();
            for (String address : ips) {
                if (isValidIp(address)) {
                    result.add(InetAddress.getByAddress(origDn, InetAddress.getByName(address).getAddress()));
                }
            }
            if (result.isEmpty()) {
                Timber.e("dns over dnsprod for [%s] invalid ip is empty", origDn);
                throw new UnknownHostException("dns over dnsprod invalid ip is empty for " + origDn);
            }
            Timber.e("dns over dnsprod for [%s] OK [%s]", origDn, ip);
            return result;
        } catch (Exception e) {
            Timber.e(e, "dns over dnsprod error for %s", origDn);
            if (e instanceof ConnectException) {
                throw new UnknownHostException("dns over dnsprod error for " + origDn + " error message: DNS parsing failed");
            }
            throw new UnknownHostException("dns over dnsprod error for " + origDn + " error message: " + e.getMessage());
        }
    }

    @SneakyThrows
    public List<InetAddress> lookup(String dn) {
        if (isValidIp(dn)) {
            return Collections.singletonList(InetAddress.getByName(dn));
        }
        try {
            // Uses the default resolver that initDnsJava installed and returns a single address
            // even when the name has several.
            InetAddress addr = org.xbill.DNS.Address.getByName(dn);
            return Collections.singletonList(addr);
        } catch (UnknownHostException e) {
            Timber.w(e, "dns java error try dns over https");
        }
        try {
            // On failure, control continues to the HTTP endpoint. An exception from that last
            // stage is not caught here.
            return dnsOverHttps(dn);
        } catch (UnknownHostException e) {
            // fall back to the HTTP lookup below
        }
        return dnsOverDnsProd(dn);
    }
}
