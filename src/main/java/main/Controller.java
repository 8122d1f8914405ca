/*
 * JavaFX controller for a window that picks an input file and an output path, then hands both to
 * Encrypt.encryptFile. chooseInputFile remembers the last folder used in a properties file at
 * Constants.CONGIF_PATH and proposes an output name built with deleteExtention. chooseOutputFile
 * lets the user replace that name. encrypt checks the paths and, when the output file already
 * exists, routes through overrideConfirmation, so encryption then runs only after the user answers
 * Sí. Results and errors are shown in the modal popUp window, and each of the three button
 * handlers catches its own exceptions.
 */
package main;

import ast.accusys.encryption.Encrypt;

import constant.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.TilePane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class Controller implements Initializable {

    /**
     * tf_input and tf_output are injected by FXMLLoader by field name and hold the paths that
     * encrypt and overrideConfirmation read at click time.
     */
    @FXML
    TextField tf_input;
    @FXML
    TextField tf_output;


    /***
     * Es el evento que captura el presionamiento del boton "Input file". El cual abre un explorador de archivos y
     * delega su elección al input del programa. Genera además una ruta para el archivo de salida con el mismo nombre pero
     * con otra extensión.
     *
     * @param event
     */

    public void chooseInputFile(ActionEvent event) {
        try {
            Properties prop = new Properties();
            File propFile = new File(Constants.CONGIF_PATH);

            // Creating the file on the first run lets the load below open it.
            if (!propFile.exists()) { //Crea el archivo si no existe uno
                prop.setProperty("lastPath", "");
                try (FileOutputStream output = new FileOutputStream(propFile)) {
                    prop.store(output, null);
                }
            }

            try (InputStream input = new FileInputStream(Constants.CONGIF_PATH)) { //cargamos el archivo de propiedades
                prop.load(input); //ya tenemos todas las propiedades
            }

            // If the file lacks the lastPath key, getProperty returns null and the File
            // constructor throws NullPointerException, which ends in the generic error popup
            // below.
            File lastPath =  new File(prop.getProperty("lastPath"));

            //Abro la ventana para escoger el archivo a encriptar
            FileChooser fileChooser = new FileChooser();
            fileChooser.setTitle("Elija el archivo a encriptar");

            // A stored folder that no longer exists is skipped, so the chooser opens at its
            // default folder.
            if (lastPath.exists()){
                fileChooser.setInitialDirectory(lastPath);
            }
            // Returns null when the user cancels, which leaves both text fields unchanged.
            File selectedFile = fileChooser.showOpenDialog(null);

            if (selectedFile != null){
                String path = selectedFile.getAbsolutePath();
                String pathWithOutExtention = deleteExtention(selectedFile.getAbsolutePath());
                // The parent folder, not the file itself, is stored so the next dialog opens
                // there.
                prop.setProperty("lastPath", selectedFile.getParent());
                try (FileOutputStream output = new FileOutputStream(propFile)) {
                    prop.store(output, null);
                }

                // Only the last extension is replaced, so "/data/report.csv" gives
                // "/data/report.zip.macro" and "/data/a.tar.gz" gives "/data/a.tar.zip.macro".
                String outputDefault = pathWithOutExtention + ".zip.macro";
                tf_input.setText(path);
                tf_output.setText(outputDefault);
            }

        } catch (IllegalArgumentException e) {
            popUp("No se ha encontrado la ruta o el archivo de entrada", "Error");
        } catch (Exception e) {
            popUp("Se produjo un error, por favor reintente la operación y en caso de persistir comuníquese con el centro de atención a empresas.",
                    "Error");
        }
    }


    /***
     * Es el evento que captura el presionamiento del boton "Output Filer". El cual abre un explorador de archivos y
     * delega su elección al output del programa.
     *
     * @param event
     */

    public void chooseOutputFile(ActionEvent event) {

        try {
            FileChooser fileChooser = new FileChooser();
            fileChooser.setTitle("Elija la ruta destino y nombre del archivo encriptado");
            // Starts in the folder of the current output path; when the field has no folder part,
            // getParentFile is null and the chooser uses its default folder.
            fileChooser.setInitialDirectory(new File(tf_output.getText()).getParentFile());


            File selectedFile = fileChooser.showSaveDialog(null);
            if (selectedFile != null){
                tf_output.setText(selectedFile.getAbsolutePath());
            }
        } catch (Exception e) {
            popUp("Error al elegir el archivo de salida", "Error");
        }
    }

    /**
     * Reads both paths from the fields. A missing input only shows an error. An existing regular
     * output file is not touched here: overrideConfirmation asks first and runs the encryption
     * itself on Sí. A directory at the output path fails the isFile test and goes straight to
     * encryptFile. Any exception from encryptFile ends in the generic error popup.
     */
    public void encrypt(ActionEvent event) {
        try {
            String outputPath = tf_output.getText();
            String inputPath = tf_input.getText();
            File outputFile = new File(outputPath);
            File inputFile = new File(inputPath);
            if(inputFile.exists()){
                if (outputFile.exists() && outputFile.isFile())
                {
                    overrideConfirmation();
                } else {
                    // encryptFile runs on the FX thread and blocks the window until it returns;
                    // the success popup is reached only if it throws nothing.
                    Encrypt.encryptFile(inputPath, outputPath);

                    popUp("Se ha completado con exito la encriptación", Constants.APP_NAME + " - " + Constants.APP_VERSION);
                }
            }
            else {
                popUp("No se ha encontrado la ruta o el archivo de entrada.", "Error");
            }
        } catch (Exception e) {
            popUp("Se produjo un error al encriptar el archivo. Por favor vuelva a intentarlo y en caso de persistir el error comuníquese con el centro de atención a empresas.",
                    "Error");
        }
    }

    /**
     * Shows a message window and blocks the caller until it is closed, since showAndWait runs a
     * nested event loop; APPLICATION_MODAL blocks input to the app's other windows. A null title
     * falls back to Advertencia.
     */
    protected void popUp(String message, String title) {

        Stage windowAlert = new Stage();
        windowAlert.initModality(Modality.APPLICATION_MODAL);

        if(title == null){
            windowAlert.setTitle("Advertencia");
        } else {
            windowAlert.setTitle(title);
        }

        // The minimum width lets a long message widen the window, while the height stays fixed at
        // 100.
        windowAlert.setMinWidth(250);
        windowAlert.setHeight(100);
        windowAlert.setResizable(false);

        Label label1 = new Label();
        label1.setText(message);
        Button closeButton = new Button("Cerrar ventana");
        closeButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                windowAlert.close();
            }
        });

        VBox layout = new VBox(10);
        layout.getChildren().addAll(label1, closeButton);
        layout.setAlignment(Pos.CENTER);

        Scene scene = new Scene(layout);
        windowAlert.setScene(scene);

        windowAlert.showAndWait();
    }

    /**
     * Asks whether to overwrite the existing output. On Sí, encryptFile runs with the current
     * field values and its FileOutputStream replaces the old content; the outcome goes to popUp.
     * On No, nothing is written.
     */
    public void overrideConfirmation () {

        Stage windowAlert = new Stage();
        windowAlert.initModality(Modality.APPLICATION_MODAL);
        windowAlert.setTitle("Advertencia");
        windowAlert.setWidth(400);
        windowAlert.setHeight(110);
        windowAlert.setResizable(false);

        Label label1 = new Label();
        label1.setText("El archivo de salida ya existe. Desea sobreescribirlo?");
        Button yesButton = new Button("Sí");
        Button noButton = new Button("No");
        yesButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                try {
                    // Closing before encrypting keeps the question from staying on screen behind
                    // the result popup.
                    windowAlert.close();
                    Encrypt.encryptFile(tf_input.getText(), tf_output.getText());

                    popUp("Se ha completado con exito la encriptación", Constants.APP_NAME + " - " + Constants.APP_VERSION);
                } catch (Exception e1) {
                    popUp("Se produjo un error al encriptar el archivo. Por favor vuelva a intentarlo y en caso de persistir el error comuníquese con el centro de atención a empresas.",
                            "Error");
                }
            }
        });

        noButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                windowAlert.close();
            }
        });

        VBox layout = new VBox(10);

        // The TilePane keeps both buttons in one centered row.
        TilePane tileButtons = new TilePane(Orientation.HORIZONTAL);
        tileButtons.getChildren().addAll(yesButton, noButton);
        tileButtons.setAlignment(Pos.CENTER);

        layout.getChildren().addAll(label1, tileButtons);
        layout.setAlignment(Pos.CENTER);

        Scene scene = new Scene(layout);
        windowAlert.setScene(scene);
        windowAlert.showAndWait();
    }

    /**
     * Removes only the last extension from the file-name part of a path. It counts the dots after
     * the last File.separatorChar, copies everything before that point unchanged so dots in folder
     * names survive, and stops at the final dot. With separator '/', "/x.y/a.tar.gz" has nameStart
     * 5 and two dots: the first dot is kept and the count drops to 1, and the second ends the
     * copy, giving "/x.y/a.tar". A name without a dot comes back whole.
     */
    public static String deleteExtention (String fileName) {

        int dotCount = 0;
        int nameStart = fileName.lastIndexOf(File.separatorChar) + 1;

        for(int j = nameStart; j < fileName.length(); j++)
        {
            if (fileName.charAt(j) == '.')
            {
                dotCount++;
            }
        }

        StringBuffer sb = new StringBuffer();

        for(int i = 0; i < fileName.length(); i++)
        {
            char character = fileName.charAt(i);
            if (character != '.' || i < nameStart)
            {
                sb.append(character);
            } else
            {
                // dotCount holds the dots still ahead, this one included, so 1 means this is the
                // last dot.
                if (dotCount == 1)
                {
                    return sb.toString();
                }
                sb.append(character);
                dotCount--;
            }
        }
        return sb.toString();
    }

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
    }
}
