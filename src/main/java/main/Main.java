/*
 * JavaFX entry point: start builds the single window from Main.fxml at the classpath root, titles
 * it with APP_NAME and APP_VERSION, sizes it 700 by 400 and adds the macro.jpg icon.
 */
package main;

import constant.Constants;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;

public class Main extends Application {

    @Override
    public void start(Stage primaryStage) throws Exception {
        Parent root = FXMLLoader.load(getClass().getClassLoader().getResource("Main.fxml"));
        primaryStage.setTitle(Constants.APP_NAME + " - " + Constants.APP_VERSION); // Title for the program
        primaryStage.setScene(new Scene(root, 700, 400));
        primaryStage.getIcons().add(new Image("macro.jpg"));
        primaryStage.show();
    }


    /**
     * Prints the argument count, then launch hands control to start on the FX thread.
     */
    public static void main(String[] args) {
        System.out.println(args.length);
        launch(args);
    }
}
