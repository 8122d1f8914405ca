/*
 * Drives the real window from Main.start on the JavaFX thread and checks the encrypted file with
 * the same decoder as the command-line tests. Each test gets a new window and a fresh input file.
 * It fills the text fields by id, presses buttons by their text and polls until a popup shows the
 * expected label. Every read or change of the UI goes through onFx, which runs the code on the
 * JavaFX thread and waits at most 10 seconds for it.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import ast.accusys.encryption.EncryptTest;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Prueba la ventana tal como la arma Main.start, sin pantalla (Monocle headless, ver pom.xml).
 */
class ControllerTest {

    static final String SUCCESS = "Se ha completado con exito la encriptación";

    @TempDir
    Path dir;
    Stage stage;
    File input;

    @BeforeAll
    static void startFx() {
        // The toolkit can only be started once per JVM, so this runs once for the class; turning
        // off implicit exit keeps it alive after each test closes its window.
        Platform.startup(() -> { });
        Platform.setImplicitExit(false);
    }

    @BeforeEach
    void openWindow() throws Exception {
        input = dir.resolve("datos.txt").toFile();
        Files.writeString(input.toPath(), "Saldo: 1500,00\n");
        // Stages must be created and shown on the JavaFX thread.
        stage = onFx(() -> {
            Stage primaryStage = new Stage();
            new Main().start(primaryStage);
            return primaryStage;
        });
    }

    @AfterEach
    void closeWindow() throws Exception {
        onFx(() -> {
            stage.close();
            return null;
        });
    }

    @Test
    void encryptWritesOutputAndShowsSuccess() throws Exception {
        File output = dir.resolve("datos.zip.macro").toFile();
        fill(input.getPath(), output.getPath());

        click(stage, "Encriptar");
        click(popUp(SUCCESS), "Cerrar ventana");

        assertEquals("Encriptador Acme Finanzas - 1.0.0", stage.getTitle());
        EncryptTest.assertDecodesTo(output, input);
    }

    @Test
    void existingOutputIsOverwrittenOnlyAfterYes() throws Exception {
        String question = "El archivo de salida ya existe. Desea sobreescribirlo?";
        File output = dir.resolve("datos.zip.macro").toFile();
        Files.writeString(output.toPath(), "anterior");
        fill(input.getPath(), output.getPath());

        click(stage, "Encriptar");
        // Answering No must leave the old content and close every popup.
        click(popUp(question), "No");
        assertTrue(onFx(this::popUps).isEmpty());
        assertEquals("anterior", Files.readString(output.toPath()));

        click(stage, "Encriptar");
        // On the second attempt, Yes replaces the old content with the encrypted output.
        click(popUp(question), "Sí");
        click(popUp(SUCCESS), "Cerrar ventana");
        EncryptTest.assertDecodesTo(output, input);
    }

    @Test
    void missingInputOrFailedEncryptionShowsError() throws Exception {
        File output = dir.resolve("datos.zip.macro").toFile();
        // An empty input path must give the not-found popup before any output is written.
        fill("", output.getPath());
        click(stage, "Encriptar");
        click(popUp("No se ha encontrado la ruta o el archivo de entrada."), "Cerrar ventana");
        assertFalse(output.exists());

        // An output path inside a folder that does not exist makes the write fail, which shows the
        // generic error popup.
        fill(input.getPath(), dir.resolve("no_existe").resolve("datos.zip.macro").toString());
        click(stage, "Encriptar");
        click(popUp("Se produjo un error al encriptar el archivo. Por favor vuelva a intentarlo y en caso de persistir"
                + " el error comuníquese con el centro de atención a empresas."), "Cerrar ventana");
    }

    @Test
    void deleteExtentionRemovesOnlyTheLastExtension() {
        // Only the text after the last dot goes: "informe.2024.txt" keeps ".2024", and a name with
        // no dot comes back unchanged.
        assertEquals("/datos/informe.2024", Controller.deleteExtention("/datos/informe.2024.txt"));
        assertEquals("informe", Controller.deleteExtention("informe"));
    }

    void fill(String input, String output) throws Exception {
        onFx(() -> {
            ((TextField) stage.getScene().lookup("#tf_input")).setText(input);
            ((TextField) stage.getScene().lookup("#tf_output")).setText(output);
            return null;
        });
    }

    /** Pulsa el boton sin esperar al popup que abra: los popups bloquean el hilo de JavaFX con showAndWait. */
    static void click(Window window, String text) throws Exception {
        // Takes the first control with the button style class whose text matches exactly, and
        // throws if there is none.
        Button button = onFx(() -> window.getScene().getRoot().lookupAll(".button").stream()
                .map(Button.class::cast).filter(b -> b.getText().equals(text)).findFirst().orElseThrow());
        Platform.runLater(button::fire);
        // Queued tasks run in order, so this empty task finishes only once the fire has run,
        // either to its end or into a popup's nested event loop.
        onFx(() -> null);
    }

    List<Window> popUps() {
        // Any visible window other than the main stage counts as a popup.
        return Window.getWindows().stream().filter(w -> w != stage && w.isShowing()).collect(Collectors.toList());
    }

    /** Espera el popup que muestra el mensaje dado. */
    Window popUp(String message) throws Exception {
        // Polls 100 times at 100 ms intervals, so it waits about 10 seconds.
        for (int i = 0; i < 100; i++) {
            Window found = onFx(() -> popUps().stream().filter(w -> w.getScene().getRoot().lookupAll(".label").stream()
                    .anyMatch(l -> ((Label) l).getText().equals(message))).findFirst().orElse(null));
            if (found != null) {
                return found;
            }
            Thread.sleep(100);
        }
        // fail always throws; its generic return type only lets it stand as the return value.
        return fail("No aparecio el popup: " + message);
    }

    static <T> T onFx(Callable<T> callable) throws Exception {
        CompletableFuture<T> future = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                future.complete(callable.call());
            } catch (Throwable t) {
                future.completeExceptionally(t);
            }
        });
        // A failure in the callable comes back wrapped in an ExecutionException; a
        // TimeoutException follows if the JavaFX thread stays busy.
        return future.get(10, TimeUnit.SECONDS);
    }
}
