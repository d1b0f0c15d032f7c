package bd.com.invento.sangeeta.utils;

public class UrlHelper {

    /**
     * Google's server at realAddress, or the server that the system property youtube.server
     * names instead (the stand-in server in stubs/ on this machine).
     */
    public static String server(String realAddress) {
        return System.getProperty("youtube.server", realAddress);
    }

    public static String newUrl(String path) {
        return server("https://www.googleapis.com") + "/youtube/v3/" + path;
    }
}
