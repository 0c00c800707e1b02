/*
 * Builds and shows the main window at startup. The constructor makes sure a settings folder and
 * properties file exist under the user's default documents directory, then loads them. From these
 * it picks the interface language and production mode, and loads the translations. It then creates
 * the serial connection and every panel, passing itself so they can reach each other through its
 * fields. It wires the map canvas into a crosshair layer, registers a global key dispatcher, lays
 * out and shows the frame, and creates the update and progress dialogs only after that.
 */
package com.jaldalin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLayer;
import javax.swing.filechooser.FileSystemView;

public class App {
	
	public JFrame frame;
	public SerialConnection serial;
	MainMenuBar menuBar;
	GaugePanel gaugePanel;
	ConnectionPanel footer;
	public EngineDataPanel eastPanel;
	PortTestDialog portTestDialog;
	MainTabbedPane mainPanel;
	MapPanel canvas;
	FirmwareUpdater firmwareUpdater;
	private PlaceholderPanel statusBar;
	ProgressDialog progressDialog;
	SettingsManager settingsManager;
	JLayer<JComponent> layer; // warstwa nad panelem mapy
	
	DataLogger logger = null; // odnośnik do logowania
	private UpdateDialog updateDialog;
	
	String title = "Acme TAPO2-2.01_beta_5";
        private String dataFolderName = "Acme TAPO 5D Data";
    static String language;
    Properties properties;
	private File appDir;
	boolean prodMode = false;
	FirmwareScanner firmwareScanner;
	/**
	 * Joined with a backslash separator, as are the App folder and settings file paths built from
	 * it below.
	 */
	String dataDir = FileSystemView.getFileSystemView()
			.getDefaultDirectory()
			+ "\\" + dataFolderName;


    public App() {
			new File(dataDir);
			appDir = new File(dataDir + "\\App");
			properties = new Properties();
			// przy pierwszym uruchomieniu tworzymy katalog i pusty plik ustawień
			if (!appDir.exists()) {
				if (appDir.mkdirs()) {
					try (FileWriter fw = new FileWriter(dataDir + "\\App/props.properties")) {
						properties.store(fw, "These are properties");
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
			
			// A missing or unreadable file only prints a message, so the defaults below apply.
			try (FileReader reader = new FileReader(dataDir + "\\App/props.properties")) {
				properties.load(reader);
			} catch (FileNotFoundException ex){
				System.out.println("Nie znaleziono pliku z ustawieniami.");
			} catch (IOException ex2) {
				ex2.printStackTrace();
			}

               language = properties.getProperty("lang");
			// With no saved "lang", the default is "en", replaced by the system locale's language
			// when Language.getAll has a matching code. A saved language is used as is.
			if (language == null) {
				System.out.println("Brak jezyka w pliku");
				System.out.println(Locale.getDefault().getLanguage());
				language = "en";

			// język systemu, jeśli jest obsługiwany
			for (Language l : Language.getAll()) {
				if (l.getCode().equals(Locale.getDefault().getLanguage())) {
					language = Locale.getDefault().getLanguage();
					System.out.println("We support country: "+Locale.getDefault().getCountry());
				}
			}
		}
		// Production mode is on only when "prod" equals this exact value. The default "no" leaves
		// it off, and the only effect shown here is the frame height.
		String propsMode = properties.getProperty("prod","no");
		if (propsMode.equals("10322003")) {
			System.out.println("Prod mode active");
			prodMode = true;
		}
		System.out.println("Prod = "+propsMode);
            System.out.println(AppInfo.getAppName());
        System.out.println(AppInfo.getAppVersion());
        System.out.println(AppInfo.getBuildDate());
        // Translations are loaded before any panel is constructed.
        Translations.load(language);
        LocaleManager.applyFileChooserTexts();

        firmwareScanner = new FirmwareScanner(this);

        title = AppInfo.getAppName() + "-" + AppInfo.getAppVersion();
        frame = new JFrame(title + "  Copyright © 2026, Example Corp.");
        serial = new SerialConnection(this);
		        
        menuBar = new MainMenuBar(this);
		        menuBar.setPreferredSize(new Dimension(400, 30));
		        this.gaugePanel = new GaugePanel(this);
		        footer = new ConnectionPanel(this);
		        canvas = new MapPanel(this);
        CrosshairLayerUI layerUi = new CrosshairLayerUI();
		        // The same crosshair UI that draws over the canvas is also handed to the canvas as
		        // its selection.
		        layer = new JLayer<JComponent>(canvas, layerUi);
        canvas.setSelection(layerUi);
		        mainPanel = new MainTabbedPane(this);
		        eastPanel = new EngineDataPanel(this);
		        statusBar = new PlaceholderPanel(this);
		        settingsManager = new SettingsManager(this);
        KeyDispatcher dispatcher = new KeyDispatcher();
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispatcher);
        dispatcher.setHandler(mainPanel);

		// The minimum size set next enlarges the window. For example, 800x600 becomes 950x640, and
		// 800x800 in production becomes 950x800.
		frame.setSize(800, prodMode ? 800 : 600);
		frame.setMinimumSize(new Dimension(950,640));
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setLayout(new BorderLayout());
		
		frame.add(menuBar, BorderLayout.PAGE_START);
        ImageIcon favicon = new ImageIcon(this.getClass().getResource("/ikona_TAPO_2.png"));
		frame.setIconImage(favicon.getImage());
		frame.add(mainPanel,BorderLayout.CENTER);
        frame.add(footer,BorderLayout.PAGE_END);

		frame.add(eastPanel,BorderLayout.EAST);
		frame.setVisible(true);

        updateDialog = new UpdateDialog(this);

		progressDialog = new ProgressDialog(this);
    }

     public static void main(String[] args) {
			new App();
	  }
}
