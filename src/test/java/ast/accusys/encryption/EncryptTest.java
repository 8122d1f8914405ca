/*
 * Checks the command-line encryption end to end by reversing its output format and comparing the
 * result with the original file. Another test checks that a missing input or missing arguments
 * only print messages and create no file. The decoding helper is public and static so the window
 * tests can reuse it.
 */
package ast.accusys.encryption;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ast.accusys.encryption.constant.Constants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class EncryptTest {

    /**
     * JUnit gives each test a new empty directory, so the listing check sees only the files that
     * test made.
     */
    @TempDir
    Path dir;

    /**
     * Deshace el formato de salida: Base64 de (IV de 16 bytes + AES/CBC del Base64 del zip),
     * y compara la unica entrada del zip con el archivo original.
     */
    public static void assertDecodesTo(File encrypted, File original) throws Exception {
        // The whole output file is Base64 text; once decoded, its first 16 bytes are the IV, which
        // is one AES block.
        byte[] data = Base64.decodeBase64(Files.readAllBytes(encrypted.toPath()));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key is the UTF-8 bytes of SOURCE_KEY; AES only accepts 16, 24 or 32 bytes, so init
        // throws for any other length.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Constants.SOURCE_KEY.getBytes("UTF-8"), "AES"),
                new IvParameterSpec(data, 0, 16));
        // The ciphertext starts right after the IV, and the plaintext is itself Base64 of the zip,
        // so it is decoded a second time.
        byte[] zip = Base64.decodeBase64(cipher.doFinal(data, 16, data.length - 16));
        try (ZipInputStream zipInputStream = new ZipInputStream(new ByteArrayInputStream(zip))) {
            ZipEntry entry = zipInputStream.getNextEntry();
            // The entry name is the bare file name, with no directory part.
            assertEquals(original.getName(), entry.getName());
            assertArrayEquals(Files.readAllBytes(original.toPath()), zipInputStream.readAllBytes());
            // A null second entry proves the zip holds exactly one file.
            assertNull(zipInputStream.getNextEntry());
        }
    }

    @Test
    void mainEncryptsFileThatDecodesBack() throws Exception {
        File input = dir.resolve("datos.txt").toFile();
        Files.writeString(input.toPath(), "Saldo: 1500,00\n");
        File output = dir.resolve("datos.zip.macro").toFile();

        Encrypt.main(new String[] {input.getPath(), output.getPath()});

        assertDecodesTo(output, input);
        // el zip intermedio no queda junto al archivo del usuario
        assertEquals(Set.of("datos.txt", "datos.zip.macro"), Set.of(dir.toFile().list()));
    }

    @Test
    void mainRejectsMissingInputAndMissingArguments() throws Exception {
        String missing = dir.resolve("no_existe.txt").toString();
        File output = dir.resolve("salida.zip.macro").toFile();
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // Errors are only printed, not thrown, so stdout is captured to check them; the finally
        // block restores the console even if main throws.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            Encrypt.main(new String[] {missing, output.getPath()});
            // A single argument has no output path, which gives the missing-arguments message.
            Encrypt.main(new String[] {missing});
        } finally {
            System.setOut(console);
        }

        assertFalse(output.exists());
        String text = printed.toString("UTF-8");
        // Passing the captured text as the failure message shows everything that was printed when
        // the check fails.
        assertTrue(text.contains("El archivo de entrada (" + missing + ") no existe."), text);
        assertTrue(text.contains("Debe ingresar la ruta de entrada y salida para realizar la encriptación."), text);
    }
}
