package mx.prinotor.sixtynite.controller;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the URL, parameters, headers and optional Basic credentials for an HTTP call. Keeps the
 * body and status code of the last call.
 */
public class RestClient {

    private String url = "";
    private HashMap<String, String> params;
    private HashMap<String, String> headerParams;
    private HashMap<String, Object> paramsObj;
    /**
     * Set only when the status is 200. Otherwise it keeps its previous value, which is null for a
     * new client.
     */
    private String response;
    private int responseCode;

    //credenciales para autenticacion del usuario
    private String user;
    private String password;

    public RestClient(String url) {
        this.url = url;
        params = new HashMap<String, String>();
        headerParams = new HashMap<String, String>();
        paramsObj = new HashMap<String, Object>();
    }

    public String getResponse() {
        return response;
    }

    public int getResponseCode() {
        return responseCode;
    }

    //asignamos las credenciales para la autenticacion a traves del servicio
    public void setUserCredentials (String pUser, String pPassword){
        this.user = pUser;
        this.password = pPassword;
    }

    //agregamos un parametro para el header de la peticion
    public void addHeaderParam(String name, String value) {
        // A repeated name replaces the earlier value, since HashMap keys are unique.
        headerParams.put(name, value);
    }
    //agregamos un parametro a la peticion
    public void addParam(String name, String value) {
        params.put(name, value);
    }
    //agregamos un parametro de tipo Object
    public void addParamObj(String name, Object value) {
        paramsObj.put(name, value);
    }

    //funcion para obtener los parametros seteaos para enviar en el JSON
    public String getJsonParams(){
        //validamos si existen parametros que enviar, si no hay, envio vacio
        if ( !params.isEmpty() ){
            // Builds a flat JSON object in which every value is a string. Key order follows
            // HashMap iteration, not insertion. With no params the result is an empty string, not
            // "{}".
            JSONObject json = new JSONObject();
            Iterator it = params.entrySet().iterator();
            String key;
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                 try {
                    key = (String) pair.getKey();
                    // A JSONException is printed and that entry skipped. The remaining entries are
                    // still sent.
                    json.put(key,pair.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return json.toString();
        }else
        return "";
    }
    /**
    * Metodo para realizar la peticion POST de tipo jSon por metodo https con autenticacion
     * @throws ServerCommunicationFailureException
     */
    public void executePostJson() throws ServerCommunicationFailureException {
        //cargo las credenciales pars la autenticacion
        if ( user != null && !user.isEmpty() && password != null && !password.isEmpty() ){
            // Authenticator.setDefault is process-wide. Once set, it is asked on every
            // connection in the app, so it answers only challenges from this client's host.
            Authenticator.setDefault(new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    // Only challenges from the host this client calls get the credentials.
                    if (!URI.create(url).getHost().equalsIgnoreCase(getRequestingHost()))
                        return null;
                    return new PasswordAuthentication(user, password.toCharArray());
                }
            });
        }
        final String BASIC = "Basic ";
        HttpsURLConnection conn;
        try {
            URL realUrl = new URL (url);
            // This cast accepts only https URLs. An http URL throws ClassCastException, reported
            // below as ServerCommunicationFailureException.
            conn = (HttpsURLConnection) realUrl.openConnection();
            // Both timeouts are 50000 ms, i.e. 50 seconds each.
            conn.setReadTimeout(50000);
            conn.setConnectTimeout(50000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            //cargamos los parametros del Header
            if ( !headerParams.isEmpty() ){
                for(HashMap.Entry<String, String> hashEntry : headerParams.entrySet()) {
                    // addRequestProperty appends rather than replaces. A header named like Accept
                    // would be sent with two values.
                    conn.addRequestProperty (hashEntry.getKey(), hashEntry.getValue());
                }
            }
            //si hay usuario y contrasena lo anadimos al request
            if ( user != null && !user.isEmpty() && password != null && !password.isEmpty() ){
                //anadimos el encabezado para autenticacion de las credenciales del usuario
                String userCredentials = user + ":" + password;
                // Example: user "a" and password "b" give "Basic YTpi". NO_WRAP keeps the encoded
                // value on one line, as a header requires.
                conn.setRequestProperty("Authorization", BASIC + new String(Base64.encode(userCredentials.getBytes(),Base64.NO_WRAP)));
            }
            // Headers must all be set before the output stream is opened. After that the request
            // line and headers are committed.
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            //enviamos los parametros para el JSON del REQUEST
            writer.write(getJsonParams());
            writer.flush();
            writer.close();
            os.close();
            // Reading the status sends the request and waits for the reply. A non-200 status
            // throws nothing, so callers must check getResponseCode.
            responseCode=conn.getResponseCode();
            if(responseCode==HttpsURLConnection.HTTP_OK){
                response=convertStreamToString(conn.getInputStream());
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Every failure, including a malformed URL, ends as
            // ServerCommunicationFailureException. The cause is only printed.
            throw new ServerCommunicationFailureException();
        } catch (Exception e) {
            e.printStackTrace();
            throw new ServerCommunicationFailureException();
        }
    }

    /**
     * Same flow as executePostJson, but writes the caller's JSON exactly as given and ignores
     * params.
     */
    public void executePost(String json) throws ServerCommunicationFailureException {
        //cargo las credenciales pars la autenticacion
        if ( user != null && !user.isEmpty() && password != null && !password.isEmpty() ){
            Authenticator.setDefault(new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    // Only challenges from the host this client calls get the credentials.
                    if (!URI.create(url).getHost().equalsIgnoreCase(getRequestingHost()))
                        return null;
                    return new PasswordAuthentication(user, password.toCharArray());
                }
            });
        }
        final String BASIC = "Basic ";
        HttpsURLConnection conn;
        try {
            URL realUrl = new URL (url);
            conn = (HttpsURLConnection) realUrl.openConnection();
            conn.setReadTimeout(50000);
            conn.setConnectTimeout(50000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            //cargamos los parametros del Header
            if ( !headerParams.isEmpty() ){
                for(HashMap.Entry<String, String> hashEntry : headerParams.entrySet()) {
                    conn.addRequestProperty (hashEntry.getKey(), hashEntry.getValue());
                }
            }
            //si hay usuario y contrasena lo anadimos al request
            if ( user != null && !user.isEmpty() && password != null && !password.isEmpty() ){
                //anadimos el encabezado para autenticacion de las credenciales del usuario
                String userCredentials = user + ":" + password;
                conn.setRequestProperty("Authorization", BASIC + new String(Base64.encode(userCredentials.getBytes(),Base64.NO_WRAP)));
            }
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            //enviamos el JSON del REQUEST
            writer.write(json);
            writer.flush();
            writer.close();
            os.close();
            responseCode=conn.getResponseCode();
            if(responseCode==HttpsURLConnection.HTTP_OK){
                response=convertStreamToString(conn.getInputStream());
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new ServerCommunicationFailureException();
        } catch (Exception e) {
            e.printStackTrace();
            throw new ServerCommunicationFailureException();
        }
    }

    /**
     * GET variant: params go into the query string and no body is written.
     */
    public void executeGetJson() throws ServerCommunicationFailureException {
        //cargo las credenciales pars la autenticacion
        if ( user != null && !user.isEmpty() && password != null && !password.isEmpty() ){
            Authenticator.setDefault(new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    // Only challenges from the host this client calls get the credentials.
                    if (!URI.create(url).getHost().equalsIgnoreCase(getRequestingHost()))
                        return null;
                    return new PasswordAuthentication(user, password.toCharArray());
                }
            });
        }
        final String BASIC = "Basic ";
        HttpsURLConnection conn;
        try {

            URL realUrl = new URL (url);
            //en caso que el get cuente con parametros los agregamos
            if ( !params.isEmpty() ){
                // The list alternates key, value, key, value, the layout applyParameters reads.
                ArrayList<String> parametrosGet = new ArrayList<String>( );
                for(HashMap.Entry<String, String> hashEntry : params.entrySet()) {
                    parametrosGet.add(hashEntry.getKey());
                    parametrosGet.add(hashEntry.getValue());
                }
                // If applyParameters returns null, openConnection below throws. The call then ends
                // in ServerCommunicationFailureException.
                realUrl = applyParameters( realUrl.toURI(), parametrosGet );
            }

            conn = (HttpsURLConnection) realUrl.openConnection();
            conn.setReadTimeout(50000);
            conn.setConnectTimeout(50000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            //cargamos los parametros del Header
            if ( !headerParams.isEmpty() ){
                for(HashMap.Entry<String, String> hashEntry : headerParams.entrySet()) {
                    conn.addRequestProperty (hashEntry.getKey(), hashEntry.getValue());
                }
            }
            //si hay usuario y contrasena lo anadimos al request
            if ( user != null && !user.isEmpty() && password != null && !password.isEmpty() ){
                //anadimos el encabezado para autenticacion de las credenciales del usuario
                String userCredentials = user + ":" + password;
                conn.setRequestProperty("Authorization", BASIC + new String(Base64.encode(userCredentials.getBytes(),Base64.NO_WRAP)));
            }

            //realizo la peticion
            conn.connect();

            //obtengo el codigo de respuesta del REQUEST
            responseCode=conn.getResponseCode();

            //proceso la respuesta del REQUEST realizado
            if(responseCode ==HttpsURLConnection.HTTP_OK){
                //si fue exitoso el request, cargo el la respuesta del servicio en el JSON
                response=convertStreamToString(conn.getInputStream());
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw new ServerCommunicationFailureException();
        } catch (Exception e) {
            e.printStackTrace();
            throw new ServerCommunicationFailureException();
        }

    }

    /**
     * Joins key/value pairs into a query string. Only values are URL-encoded, and keys are
     * appended raw. Example: ["q", "a b"] gives "q=a+b". Any query or fragment already on uri is
     * replaced. A list of odd size throws IndexOutOfBoundsException at the last key.
     */
    public URL applyParameters(URI uri, ArrayList<String> parameters) {
        StringBuilder sb = new StringBuilder();
        boolean isFirst = true;
        int i = 0;
        while (i < parameters.size()) {
            if (isFirst) {
                isFirst = false;
            } else {
                sb.append("&");
            }
            try {
                sb.append(parameters.get(i));
                sb.append("=");
                sb.append(URLEncoder.encode(parameters.get(i + 1), "UTF-8"));

            } catch (UnsupportedEncodingException uee) {
                throw new RuntimeException(uee);
            }
            i += 2;
        }

        try {
            // The query is already encoded, so it is appended as is rather than quoted again.
            uri = new URI(uri.getScheme(), uri.getAuthority(),
                    uri.getPath(), null, null);
            return new URL(uri.toString() + "?" + sb.toString());
        } catch (URISyntaxException use) {
            use.printStackTrace();
        } catch (MalformedURLException mue) {
            mue.printStackTrace();
        }
        // Returns null when the URI or URL cannot be built. The error is only printed.
        return null;
    }

    /**
     * Form-encoded POST over plain HttpURLConnection, so both http and https URLs work.
     * headerParams and credentials are not applied here.
     */
    public void executePost() throws ServerCommunicationFailureException {
        try {

            URL url = new URL(this.url);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(50000);
            conn.setConnectTimeout(50000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(getPostDataString(params));

            writer.flush();
            writer.close();
            os.close();

            responseCode=conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                response = convertStreamToString(conn.getInputStream());
            } else {
                // On a non-200 status the error body is printed, response keeps its old value, and
                // nothing is thrown. With no error body, getErrorStream returns null and the call
                // ends in ServerCommunicationFailureException.
                String errorResponse= convertStreamToString(conn.getErrorStream());
                System.out.println(errorResponse);
            }

        }catch (IOException e){
            e.printStackTrace();
            throw new ServerCommunicationFailureException();
        } catch (Exception e) {
            e.printStackTrace();
            throw new ServerCommunicationFailureException();
        }
    }

    /**
     * Example: {"code": "a b"} becomes "code=a+b". An empty map gives "". A null value makes
     * URLEncoder throw NullPointerException, which surfaces as
     * ServerCommunicationFailureException.
     */
    private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for(HashMap.Entry<String, String> entry : params.entrySet()){
            if (first)
                first = false;
            else
                result.append("&");
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }
    //conversion a string
    private static String convertStreamToString(InputStream is) {
        // Decodes with the platform default charset. Every line gets "\n" appended, so the result
        // always ends with a newline. The stream is closed in finally. On a read error, the text
        // read so far is returned.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line +"\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
