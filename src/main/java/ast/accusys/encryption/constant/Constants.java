package ast.accusys.encryption.constant;

/**
 *
 * Se encarga de mantener constantes compartidas y accesibles desde todas
 * las demás Clases.
 *
 */
public class Constants {
    public static String SALT_1 = "CHANGE_ME_SALT";
    public static String SALT_2 = "This is another new salt";
    public static String SOURCE_KEY = "CHANGE_ME_32_BYTE_ENCRYPTION_KEY";
    public static int BYTE_LENGHT = 16;
    public static final int HASH_LENGTH = 32;
    public static final int ITERATIONS = 7976;
}
