package ast.accusys.encryption.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 *
 * Comprime el archivo de entrada en un archivo .zip temporal, para no pisar
 * ningun archivo del usuario junto al de entrada.
 *
 */
public class Zipper
{

    /**
     * Devuelve la ruta original (posicion 0) y la del zip creado (posicion 1).
     */
    public static List<String> zipCreator(String inputPath) {
        File inputFile = new File(inputPath);
        try {
            File zipFile = File.createTempFile("encrypt", ".zip");
            zipFile.deleteOnExit();

            try (ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(zipFile))) {
                zipOutputStream.putNextEntry(new ZipEntry(inputFile.getName()));
                Files.copy(inputFile.toPath(), zipOutputStream);
                zipOutputStream.closeEntry();
            }
            return Arrays.asList(inputPath, zipFile.getAbsolutePath());
        } catch (IOException e) {
            throw new UncheckedIOException("No se pudo comprimir el archivo " + inputPath, e);
        }
    }
}
