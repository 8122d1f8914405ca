package ast.accusys.encryption;

import ast.accusys.encryption.constant.Constants;
import ast.accusys.encryption.util.Zipper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Logger;

/**
 *
 * Clase principal del aplicativo encriptador de archivo (.zip). Comprime el archivo de entrada y lo encripta
 * utilizando AES/CBC con una clave simetrica y un IV, el cual se antepone al archivo encriptado.
 *
 */

public class Encrypt
{

    final static Logger logger = Logger.getLogger(Encrypt.class);
    static byte[] iv = new byte[Constants.BYTE_LENGHT];
    static DateFormat DateFmt = new SimpleDateFormat("yyyy-mm-dd hh:mm:ss");



    public static void main(String[] args) throws Exception {

        if (args.length >= 2) {
            String input = args[0];
            String output = args[1];
            if (!new File(input).exists()) {
                System.out.println("El archivo de entrada (" + input + ") no existe.");
                logger.error("El archivo de entrada (" + input + ") no existe.");
                return;
            }
            if (new File(output).exists())
                new File(output).delete();
            encryptFile(input, output);
        } else {
            System.out.println("Debe ingresar la ruta de entrada y salida para realizar la encriptación.");
            logger.error("Debe ingresar la ruta de entrada y salida para realizar la encriptación.");
        }

    }




    public static void encryptFile(String input, String output) throws Exception {

        logger.debug("Archivo de entrada: " + input);
        logger.debug("Archivo de salida: " + output);
        logger.debug("Operacion: LEC");

        // Crea un vector random (IV Initialization vector).
        // El IV se antepone al archivo encriptado para poder desencriptarlo.
        SecureRandom random = new SecureRandom();
        random.nextBytes(iv);

        // Comprime el archivo de entrada y obtiene el archivo zip a encriptar
        File zipFile = createZipFile(input);

        File outputFile = new File(output);

        try {

            logger.error("ACA");

            byte[] key1_to_bytes = Constants.SOURCE_KEY.getBytes("UTF-8");
            logger.error("Key size: " + key1_to_bytes.length);

            //Encripta el archivo zip y lo deja en un array de bytes
            byte[] encryptedFile = encrypt(zipFile,key1_to_bytes);

            //Se encodean en base64 los bytes del encryptedFile
            Base64 base64 = new Base64();
            byte[] base64Encrypt = base64.encode(encryptedFile);

            //Se escribe el archivo final base64
            try (FileOutputStream fileOutputStream = new FileOutputStream(outputFile)) {
                fileOutputStream.write(base64Encrypt);
            }

        } catch (Exception e) {
            System.out.println("Hubo un error en la encriptacion del archivo.");
            logger.error("Hubo un error en la encriptacion del archivo." + e.getStackTrace(), e);
            throw new Exception(e);
        }
    }

    private static byte[] encrypt(File zipFile, byte[] enc_key) throws Exception{

        logger.debug("Operacion: ENC");

        // Creo la instancia del algoritmo de encriptacion; el tamaño de llave lo define enc_key
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        SecretKeySpec key = new SecretKeySpec(enc_key, "AES");

        // Inicializo el cipher en modo encriptacion
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));

        byte[] inputBytes = new byte[(int) zipFile.length()];
        try (FileInputStream fileInputStream = new FileInputStream(zipFile)) {
            fileInputStream.read(inputBytes);
        }

        //inputBytes es el archivo pero en bytes El inputBytesB64 es el archivo encodeado de bytes a b64
        Base64 codec = new Base64();
        byte[] inputBytesB64 = codec.encode(inputBytes);

        logger.debug("Operacion: GRAB");

        byte[] outputBytes = cipher.doFinal(inputBytesB64);

        byte[] finalBytes = ArrayUtils.addAll(iv, outputBytes);

        // Returns a byte array of the Initialization vector concatenated with the data
        return finalBytes;
    }

    private static File createZipFile(String input){
        List<String> zipAndOriginalPath = Zipper.zipCreator(input);
        String zipPath = zipAndOriginalPath.get(1);

        //Ruta del archivo a encriptar
        System.out.println(zipPath);

        //Se envia al encryptor el archivo zippeado para ser encriptado
        return new File(zipPath);
    }

}
