/*
 * Shared app name, version, and the path of the properties file that Controller reads and writes.
 */
package constant;

public class Constants {
    public static String CONGIF_PATH = "./config.properties"; //pathtoconfig
    public static String APP_NAME = "Encriptador Acme Finanzas";
    public static String APP_VERSION = "1.0.0";
}
