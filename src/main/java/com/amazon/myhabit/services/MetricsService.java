/*
 * Uploads a batch of metrics to a configured HTTPS endpoint. The caller sets the list with
 * setMetrics and then calls runInBackground, which runs makeServiceCall on the dispatcher.
 * makeServiceCall writes a text header block, gzips the newline-joined metrics through
 * prepareDataString and streams both in one POST. The device is identified only by an MD5 hash of
 * its Android ID, and the server's reply is read to the end and discarded.
 */
package com.amazon.myhabit.services;

import android.content.res.Resources;
import android.provider.Settings;
import android.util.Log;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.android.SafeRunnable;
import com.amazon.myhabit.logging.det.Metric;
import com.amazon.myhabit.services.dispatcher.ServiceDispatcherFactory;
import com.amazon.quarterdeck.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class MetricsService {

    private static final String TAG = "MetricsService";
    /**
     * Held by reference and read only when the upload runs; it must be set before makeServiceCall,
     * because prepareDataString iterates it.
     */
    private List<Metric> mList;

    public void setMetrics(List<Metric> pMetricsList)
    {
        mList = pMetricsList;
    }

    private byte[] prepareDataString() throws IOException
    {
        String dataString = "";

        // Each metric becomes one line, so metrics a and b yield the text a, newline, b, newline;
        // an empty list yields an empty string that still gzips to a non-empty header and trailer.
        for (Iterator<Metric> metrictListIt = this.mList.iterator(); metrictListIt.hasNext();) {

            Metric currentMetric = metrictListIt.next();
            dataString += currentMetric.toString() + "\n";
        }
        Log.d(TAG, "metrics data : " + dataString);
         // make gzip conversion

        ByteArrayOutputStream baos  = new ByteArrayOutputStream();
        GZIPOutputStream gzipOS = new GZIPOutputStream(baos);
        gzipOS.write (dataString.getBytes());
        // finish writes the gzip trailer without closing the byte stream, so toByteArray
        // afterwards returns a complete gzip member.
        gzipOS.finish();

        return baos.toByteArray();

    }


    public void makeServiceCall() throws Resources.NotFoundException, NoSuchAlgorithmException, IOException  {

        // The current time in milliseconds goes into the query string as key, so the URL varies
        // with the time of each upload.
        String operationString = "?key=" + System.currentTimeMillis();
        String uid = Settings.Secure.getString(ApplicationEx.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        if(uid == null) { uid = "12345678"; }  // incase Android_id is null
        MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.update(uid.getBytes(), 0, uid.getBytes().length);
        // Signum 1 keeps the 128-bit digest positive; toString(16) drops leading zeros, so a
        // digest whose first byte is 0x0a gives a tag that starts with a and is 31 characters long
        // instead of 32.
        String hashCode = new BigInteger(1, digest.digest()).toString(16);

        URL url = new URL(ApplicationEx.getCurrent().getString(R.string.det_url) + operationString);
        // The cast requires det_url to be an https URL; a plain http URL would make this line
        // throw ClassCastException.
        HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();

        urlConnection.setRequestMethod("POST");
        urlConnection.setRequestProperty("Content-Type", "text"); //content type is text
        urlConnection.setRequestProperty("X-Anonymous-Tag", hashCode); //MD5 of the device id
        String device_type = ApplicationEx.getCurrent().getString(R.string.det_service_device_type);
        urlConnection.setRequestProperty("X-DeviceType", device_type);
        String versionNumber = ApplicationEx.getAppContext().getResources().getString(R.string.version_number);
        urlConnection.setRequestProperty("X-DeviceFirmwareVersion", device_type + "-"+ versionNumber);
        urlConnection.setRequestProperty("Expect","");

        urlConnection.setDoOutput(true);
        urlConnection.setDoInput(true);

        // compose upload string
        String uploadString = "";
        uploadString += "\n";
        uploadString += "Files: messages.0\n";
        uploadString += "MFBS/1.0 1\n";
        uploadString += "\n";
        uploadString += "Content-Name: Content\n";
        uploadString += "Content-Encoding: gzip\n";

        urlConnection.getOutputStream().write(uploadString.getBytes());

        // get the gzipped byteArray
        byte[] gzipString = prepareDataString();

        // The payload is gzipped before this line is written because the line carries the
        // compressed byte count, not the length of the raw text.
        urlConnection.getOutputStream().write(new String("Content-Length: "+ gzipString.length + "\n").getBytes());
        urlConnection.getOutputStream().write(new String("\n").getBytes());
        urlConnection.getOutputStream().write(gzipString);
        urlConnection.getOutputStream().flush();

        // Push to Server
        urlConnection.connect();
        urlConnection.getOutputStream().close();

        // Reading the response completes the exchange; HttpURLConnection throws IOException from
        // getInputStream for error status codes, so a rejected upload surfaces as a failure of
        // makeServiceCall.
        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null)
        {
            sb.append(line + "\n");
        }

        //ignore server response.
    }

    // accepts every host name
    final static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session)
        {
            return true;
        }
    };

    public void runInBackground()
    {
        // The runnable only calls makeServiceCall; its onException is empty, so exceptions passed
        // to it are discarded.
        ServiceDispatcherFactory.getInstance().submit(null, new SafeRunnable() {

            @Override
            protected void unsafeRun() throws Exception
            {
                makeServiceCall();
            }

            @Override
            protected void onException(Exception e)
            {
            }

            @Override
            protected String getTaskName()
            {
                return "MetricsService";
            }

            @Override
            protected String getMetricType()
            {
                return "PostingMetrics";
            }

            @Override
            protected String getMetricSource()
            {
                return "Metrics";
            }

            @Override
            protected String getCurrentTaskContext()
            {
                return "";
            }
        });
    }
}
