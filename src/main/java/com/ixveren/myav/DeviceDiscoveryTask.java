/*
 * Parses one device discovery reply, whose headers carry uuid: and LOCATION:, on a background
 * thread. A uuid not seen before is appended to MyAV.deviceUuids. Its index is then used to fill
 * MyAV's parallel device lists from the description XML fetched at the location: manufacturer,
 * model, friendly name, service control URLs and icon. The extracted names go to
 * MyAV.findDeviceDetails for an id and a type. For a known uuid, only an empty IP is filled in,
 * and the activity's progress dialog may be dismissed through publishProgress. The result is the
 * MAC from MyAV.getMacAddress, or null when no named, reachable device was found.
 */
package com.ixveren.myav;

import android.os.AsyncTask;
import android.util.Patterns;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Raw AsyncTask: execute takes four strings, progress values are Integer[] list indexes, and the
 * result is a MAC string or null.
 */
@SuppressWarnings("rawtypes")
public class DeviceDiscoveryTask extends AsyncTask {

    final MyAV mainActivity;

    public DeviceDiscoveryTask(MyAV activityParam) {
        mainActivity = activityParam;
    }


    @SuppressWarnings("deprecation")
    protected String parseResponse(String... params) {
        String foundMac=null;
        String xmlResponse = null;
        int timeOut = Integer.parseInt(params[0]);
        String replyIP =params[2].replace("/", "");
        String respText=params[1];
        String manip=params[3];
        String[] resultParts={};

        String uuid = MyAV.findMatch("(?<=uuid:)(.*?(?=(:)|(\r)|(\n)))", respText);
        // Replies with neither a uuid nor params[3] return null without any change. A missing uuid
        // is made from the current time, prefixed "nouuid", or "MANIP" when params[3] is set.
        // MANIP later marks deviceHandled "YMANIP", and a nouuid value may be replaced by the uuid
        // found in the XML.
        if ((uuid != null)  || manip !=null) {

            if (uuid == null) {
                uuid="nouuid"+new Date().getTime();
                if (manip != null) {
                    uuid="MANIP"+new Date().getTime();

                }

            }


            // The value runs up to the next CR or LF. Locations of four characters or fewer are
            // ignored.
            String location = MyAV.findMatch("(?<=OCATION:)(.*?(?=(\r)|(\n)))", respText);

            String descriptionUrl = null;
            if (location != null) {
                if (location.length() > 4) {
                    String tmpUUID = uuid;
                    // Only an unseen uuid is fully processed. indexW is used in every parallel
                    // list (deviceIps, deviceXmlUrls, deviceMacs and the rest), so each must
                    // already hold an element at that index, or List.set throws
                    // IndexOutOfBoundsException.
                    int indexW = MyAV.deviceUuids.indexOf(tmpUUID);
                    if (indexW < 0) {
                        MyAV.deviceUuids.add(tmpUUID);
                        indexW = MyAV.deviceUuids.indexOf(tmpUUID);
                        MyAV.deviceIps.set(indexW, replyIP);

                        descriptionUrl = location.trim();
                        if  (!Patterns.WEB_URL.matcher(descriptionUrl).matches() || (!descriptionUrl.contains("http://"))) {
                            if ((!descriptionUrl.contains(replyIP)) || (!descriptionUrl.contains("http://"))) {
                                descriptionUrl = descriptionUrl.replace("http://","");
                                if (!descriptionUrl.contains(replyIP)){
                                    descriptionUrl = "http://" + replyIP + descriptionUrl;
                                } else{
                                    descriptionUrl = "http://" + descriptionUrl;
                                }

                            }
                            if (!Patterns.WEB_URL.matcher(descriptionUrl).matches()) {
                                descriptionUrl = null;
                            }
                        }

                        MyAV.deviceXmlUrls.set(indexW, descriptionUrl);

                        HttpParams httpParameters = new BasicHttpParams();
                        HttpConnectionParams.setConnectionTimeout(httpParameters, timeOut);
                        HttpConnectionParams.setSoTimeout(httpParameters, timeOut);

                        HttpClient httpClient = new DefaultHttpClient(httpParameters);
                        // URLs of 15 characters or fewer are not fetched. Nothing after this point
                        // then runs, so no MAC, model or timestamp is stored for the entry.
                        if ((descriptionUrl != null) && (descriptionUrl.length()>15)) {
                        String hRetval = null;
                        String hostName = null;
                        String iconURL = null;
                        HttpGet httpget = new HttpGet(descriptionUrl);
                        if (uuid!=null && uuid.startsWith("444D5276")){ // "DMRv" UUID prefix
                            httpget.addHeader("User-Agent", "MyAV : SKY_skyplus");
                        }
                        httpget.setParams(httpParameters);
                        String uri;
                        if (httpget != null) {
                            uri = httpget.getURI().toString();
                            if ((uri != null) && (uri.length() > 5)) {
                                try {
                                    HttpResponse response = httpClient.execute(httpget);
                                    StatusLine statusLine = response.getStatusLine();
                                    // Only a 200 response is read. Any other status is turned into
                                    // an IOException and takes the timeout path, so hRetval
                                    // becomes "TIMEOUT-" plus the timeout. A
                                    // ClientProtocolException leaves hRetval null, which is
                                    // handled like a failed fetch below.
                                    if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                                        response.getEntity().writeTo(out);
                                        hRetval = out.toString();
                                        out.close();
                                    } else {
                                        response.getEntity().getContent().close();
                                        throw new IOException(statusLine.getReasonPhrase());
                                    }
                                } catch (ClientProtocolException e) {
                                } catch (IOException e2) {
                                    System.out.println("Timeout/Error dlw FOR " + descriptionUrl);
                                    hRetval = "TIMEOUT-" + timeOut;
                                }


                                // The MAC is looked up and stored whether or not the fetch
                                // succeeded.
                                String macString = MyAV.getMacAddress(replyIP);
                                MyAV.deviceMacs.set(indexW, macString);
                                String getFName = null;
                                String modelNumber = null;
                                String manuFName = null;
                                String modelName = null;
                                // The XML is scanned with regexes rather than parsed, after &gt;
                                // and &lt; are unescaped. Each value ends at the next "/" or "</",
                                // so "A/V Corp" yields "A".
                                if (hRetval != null && (!hRetval.contains("TIMEOUT"))) {
                                    hRetval = hRetval.replace("&gt;", ">");
                                    hRetval = hRetval.replace("&lt;", "<");
                                    if (uuid.startsWith("nouuid")) {
                                        xmlResponse = MyAV.findMatch("((?<=uuid:)(.*?(?=<\\/)))", hRetval);
                                        if (xmlResponse != null) {
                                            MyAV.deviceUuids.set(indexW, xmlResponse);
                                            uuid=xmlResponse;
                                        }
                                    }

                                    xmlResponse= MyAV.findMatch("(?<=<manufacturer>)(.*?(?=(\\/)|(<\\/)))", hRetval);
                                    if ((xmlResponse != null) && (xmlResponse.length()>1)) {
                                        // Names drop *, spaces, apostrophes and hyphens and are
                                        // upper-cased with Locale.US, so "Foo-Bar TV" becomes
                                        // "FOOBARTV". Values of one character or less become
                                        // "NONAME".
                                        manuFName = xmlResponse.replace("*", "").replace(" ", "").replace("'", "").replace("-","").toUpperCase(Locale.US);
                                    }else{
                                        manuFName="NONAME";
                                    }
                                    xmlResponse= MyAV.findMatch("(?<=<modelName>)(.*?(?=(\\/)|(<\\/)))", hRetval);
                                    modelName = xmlResponse;
                                    if ((xmlResponse != null) && (xmlResponse.length()>1)) {
                                        hostName = xmlResponse.replace("*", "").replace(" ", "").replace("'", "").replace("-","").toUpperCase(Locale.US);
                                    }else{
                                        hostName="NONAME";
                                    }
                                    xmlResponse= MyAV.findMatch("(?<=<modelNumber>)(.*?(?=(\\/)|(<\\/)))", hRetval);
                                    if ((xmlResponse != null) && (xmlResponse.length()>1)) {
                                        modelNumber = xmlResponse.replace("*", "").replace(" ", "").replace("'","");
                                        // For one specific normalised model name, modelNumber
                                        // "4.0" maps to one fixed label and any other number to
                                        // another; this happens before hyphens are stripped. A
                                        // missing model name takes the upper-cased model number.
                                        if (hostName !=null && hostName.equals("LGTV")){
                                            if (modelNumber.equals("4.0")){
                                                modelNumber="LGTV2013";
                                            }else{
                                                modelNumber="LGTV2012";
                                            }
                                        }
                                        modelNumber=modelNumber.replace("-","");
                                        if (hostName.equals("NONAME")) {
                                            hostName = modelNumber.toUpperCase(Locale.US);
                                        }
                                    } else{
                                        modelNumber="NONAME";
                                    }

                                    xmlResponse= MyAV.findMatch("(?<=<friendlyName>)(.*?(?=(\\/)|(<\\/)))", hRetval);
                                    if ((xmlResponse != null) && (xmlResponse.length()>1)) {
                                        getFName = xmlResponse.replace("*", "").replace("'", "").replace(" ", "").replace("-","").toUpperCase(Locale.US);
                                        // The friendly name also fills in a missing model number.
                                        if (modelNumber.equals("NONAME")) {
                                            modelNumber=getFName;
                                        }
                                    }else{
                                        getFName="NONAME";
                                    }

                                    // Each <service> block is checked. AVTransport sets
                                    // deviceTransportUrls and ContentDirectory sets
                                    // deviceServiceUrls, and a later block overwrites an earlier
                                    // one. The stored value is ":" + the port from descriptionUrl
                                    // + "/" + controlURL with "//" collapsed, so port 8080 and
                                    // "/ctl/AVT" give ":8080/ctl/AVT". Without a port, the bare
                                    // controlURL is stored.
                                    Pattern pCh = Pattern.compile("((<service>)(.*?(?=<\\/service>)))", Pattern.CASE_INSENSITIVE + Pattern.DOTALL);
                                    Matcher mCh = pCh.matcher(hRetval);

                                    while (mCh.find()) {
                                        String singleChService = mCh.group(0);
                                        if (singleChService.contains("AVTransport")) {

                                            String portStr = MyAV.findMatch("((?<=\\d:)(.*?(?=\\/)))", descriptionUrl);
                                            xmlResponse = MyAV.findMatch("((?<=controlURL>)(.*?(?=<\\/controlURL>)))", singleChService);
                                            if (portStr != null) {
                                                xmlResponse = (":" + portStr + "/" + xmlResponse).replace("//", "/");
                                            }
                                            MyAV.deviceTransportUrls.set(indexW, xmlResponse);
                                        }
                                        if (singleChService.contains("ContentDirectory")) {

                                            String portStr = MyAV.findMatch("((?<=\\d:)(.*?(?=\\/)))", descriptionUrl);
                                            xmlResponse = MyAV.findMatch("((?<=controlURL>)(.*?(?=<\\/controlURL>)))", singleChService);
                                            if (portStr != null) {
                                                xmlResponse = (":" + portStr + "/" + xmlResponse).replace("//", "/");
                                            }
                                            MyAV.deviceServiceUrls.set(indexW, xmlResponse);
                                        }


                                    }
                                    xmlResponse= MyAV.findMatch("((<icon>)(.*?(?=<\\/icon>)))", hRetval);
                                    iconURL = xmlResponse;
                                    if ((xmlResponse != null) && (xmlResponse.length()>1)) {
                                        xmlResponse= MyAV.findMatch("((?<=<url>)(.*?(?=<\\/url>)))", hRetval);
                                        iconURL = xmlResponse;
                                        if ((xmlResponse != null) && (xmlResponse.length()>1)) {
                                            if (!iconURL.contains("http")) {
                                                String port = MyAV.findMatch("((?<=\\d):(\\d*?(?=\\/)))",descriptionUrl);

                                                if (port==null){
                                                    port="";
                                                }
                                                if (!iconURL.startsWith("/")){
                                                    iconURL="/"+iconURL;
                                                }
                                                iconURL = "http://" + replyIP +port+ iconURL;
                                            }
                                            MyAV.deviceIcons.set(indexW, iconURL);
                                        }

                                    }

                                } else {
                                    // A failed fetch keeps the TIMEOUT text, or null, as hostName,
                                    // so the checks below treat the entry as unreachable.
                                    hostName = hRetval;
                                    manuFName=null;
                                    modelName=null;
                                }

                                if ((hRetval != null) && (hostName != null) && hostName.startsWith("SKY") && (!hRetval.contains("SkyPlay</eventSubURL>"))) {
                                    hostName = "TIMEOUTNC";
                                    MyAV.deviceTypes.set(indexW, "$SAT");
                                    MyAV.deviceHandled.set(indexW, "Y");
                                    replyIP = "$" + replyIP;
                                    MyAV.deviceIps.set(indexW, replyIP);
                                }


                                int topMax = -1;
                                int topMin = -1;
                                if ((hostName == null) || (hostName.contains("TIMEOUT"))) {
                                    replyIP = ("$" + replyIP);
                                    MyAV.deviceIps.set(indexW, replyIP);
                                } else {
                                    if (uuid != null && (uuid.startsWith("00000000")) && (hostName.equals("BLURAYDISCPLAYER"))) {
                                        hostName = "BDP2012";
                                    }

                                    // Of the result, [0] goes to deviceIds, [1] replaces hostName
                                    // and [2] goes to deviceTypes. A null result or a null [1]
                                    // sets the type to NOTFOUND.
                                    resultParts = mainActivity.findDeviceDetails(replyIP, hostName, modelNumber, getFName, descriptionUrl);

                                    if (resultParts != null && resultParts[1] != null) {
                                        String dupIdent = resultParts[2];
                                        // When this IP also appears at other indexes,
                                        // topMin..topMax spans them, and the loop copies an icon
                                        // from them only when this entry found none. Example: the
                                        // IP at indexes 2 and 5 with indexW 5 makes the loop visit
                                        // 2 to 5.
                                        int thisFreq = Collections.frequency(MyAV.deviceIps, replyIP);
                                        if (thisFreq > 1) {
                                            topMin = MyAV.deviceIps.indexOf(replyIP);
                                            topMax = MyAV.deviceIps.lastIndexOf(replyIP);
                                            if ((topMax == indexW) && (topMin == indexW)) {
                                                topMin = -1;
                                            }
                                        }
                                        hostName = resultParts[1];
                                        MyAV.deviceIds.set(indexW, resultParts[0]);
                                        MyAV.deviceTypes.set(indexW, dupIdent);

                                        if (thisFreq > 1 && topMin >= 0) {
                                            int nt;

                                            String oldIP;
                                            for (nt = topMin; nt < topMax + 1; nt++) {
                                                oldIP = (String) MyAV.deviceIps.get(nt);
                                                if ((nt != indexW) && (oldIP != null) && oldIP.equals(replyIP)) {
                                                    String oldicon = (String) MyAV.deviceIcons.get(nt);
                                                    if ((oldicon != null) && (iconURL == null)) {
                                                        MyAV.deviceIcons.set(indexW, oldicon);
                                                    }
                                                    oldIP = (String) MyAV.deviceTypes.get(nt);

                                                }
                                            }
                                        }

                                    } else {
                                        MyAV.deviceTypes.set(indexW,"NOTFOUND");
                                    }

                                }

                                // These lists are written for every fetched entry, timeouts
                                // included. For a timeout, hostName holds the TIMEOUT text and the
                                // name fields stay null; deviceLastSeen gets epoch milliseconds as
                                // text.
                                MyAV.deviceModels.set(indexW, hostName);
                                MyAV.deviceModelNumbers.set(indexW, modelNumber);
                                MyAV.deviceFriendlyNames.set(indexW, getFName);
                                MyAV.deviceManufacturers.set(indexW, manuFName);
                                MyAV.deviceModelNames.set(indexW, modelName);
                                Date dt = new Date();
                                long currTime = dt.getTime();
                                MyAV.deviceLastSeen.set(indexW, currTime + "");
                                if (uuid.startsWith("MANIP")){
                                    MyAV.deviceHandled.set(indexW,"YMANIP");
                                }

                                System.out.println("maccy within XMLparse==="+macString);
                                // Only a reachable entry with a non-null name returns its MAC.
                                if (hostName == null || hostName.contains("TIMEOUT")) {
                                    return null;
                                } else {
                                    foundMac = macString;
                                }

                            }
                        }
                        }
                    }else{
                        // For a known uuid, the IP is filled only when empty. If its stored type
                        // is shared with another entry, the index is published to the UI thread,
                        // where the progress dialog is dismissed.
                        String storedIp = MyAV.deviceIps.get(indexW);
                        if (storedIp==null){
                            MyAV.deviceIps.set(indexW,replyIP);
                            String storedType = MyAV.deviceTypes.get(indexW);
                            if ((storedType !=null) && (Collections.frequency(MyAV.deviceTypes,storedType)>1)) {
                                publishProgress(new Integer[]{indexW});
                            }

                        }
                    }
                }
            }
        }



        return foundMac;

    }


    @SuppressWarnings("unchecked")
    @Override
    protected void onProgressUpdate(Object... progress) {
        dismissProgress((Integer[]) progress);
    }

    @SuppressWarnings("unchecked")
    protected void dismissProgress(Integer... progress){
        super.onProgressUpdate(progress);

        if (mainActivity.progressDialog !=null && mainActivity.progressDialog.isShowing()){
            mainActivity.progressDialog.dismiss();
        }

    }

    @Override
    protected Object doInBackground(Object[] params) {

       // params must be an actual String[], as with execute(new String[]{...}); an Object[] built
       // from varargs makes this cast throw ClassCastException.
       return parseResponse((String[])params);

    }
}
