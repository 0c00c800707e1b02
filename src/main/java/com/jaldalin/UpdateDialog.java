package com.jaldalin;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Okno dialogowe dla aktualizacji oprogramowania.
 * <p>
 * Umożliwia sprawdzenie najnowszej wersji dostępnej online oraz pobranie aktualizacji.
 * Wyświetla komunikaty oraz przyciski do zarządzania procesem pobierania aktualizacji.
 * </p>
 *
 * <p>Funkcje:</p>
 * <ul>
 *     <li>Sprawdzanie najnowszej wersji na podstawie danych z serwera</li>
 *     <li>Pobieranie plików aktualizacyjnych wraz z paskiem postępu</li>
 *     <li>Wyświetlanie informacji o wersji na ekranie</li>
 *     <li>Obsługa opcji otwarcia folderu z pobranymi plikami</li>
 * </ul>
 *
 * <p>Metody:</p>
 * <ul>
 *     <li>{@link #fetchText(String)} - Pobiera dane tekstowe z podanego adresu URL</li>
 *     <li>{@link #extractVersion(String)} - Wyodrębnia wersję z ciągu tekstowego</li>
 *     <li>{@link #actionPerformed(ActionEvent)} - Obsługuje kliknięcia przycisków</li>
 * </ul>
 *
 * @see App
 * @see JDialog
 */
public final class UpdateDialog extends JDialog implements ActionListener {

    /**
     * Instancja głównej klasy aplikacji.
     */
    private App app;

    /**
     * Etykieta z informacjami o aktualizacji.
     */
    private JLabel infoLabel;

    /**
     * Przycisk potwierdzający pobieranie aktualizacji.
     */
    private JButton downloadButton;

    /**
     * Przycisk anulujący operację.
     */
    private JButton abortButton;

    /**
     * Przycisk otwierający folder z pobranymi plikami.
     */
    private JButton openFolderButton;

    /**
     * Pasek postępu podczas pobierania pliku aktualizacji.
     */
    private JProgressBar progressBar;

    /**
     * Dostępna wersja oprogramowania.
     */
    private String availableVersion;

    /**
     * Folder docelowy dla pobranych plików.
     */
    private File targetFolder;

    /**
     * Maksymalny postęp paska postępu.
     */
    private int maxProgress = 100;

    private int defaultMargin = 30;

    /**
     * URL pliku do pobrania.
     */
    private String downloadUrl;

    /**
     * Konstruktor okna aktualizacji.
     *
     * @param a Instancja aplikacji
     */
    public UpdateDialog(App a){
        super(a.frame);
        app=a;
        String updateServerName="http://updates.example/SUPPORT/update/WARIATOR/update2.php";
        this.setPreferredSize(new Dimension(400,200));
        this.setSize(new Dimension(400,200));
        Font font=new Font("SansSerif",Font.BOLD,16);
        infoLabel = new JLabel();
        infoLabel.setFont(font);
        infoLabel.setBounds(0,20,360,40);
        infoLabel.setHorizontalAlignment(JLabel.CENTER);
        // Przycisk pobierania
        downloadButton = new JButton(Translations.translate("OnlineUpdate.DownloadButton"));
        downloadButton.setBounds(this.getWidth()/2-40-100,100, 100, 30);
        downloadButton.addActionListener(this);

        abortButton = new JButton(Translations.translate("OnlineUpdate.AbortButton"));
        abortButton.setBounds(this.getWidth()/2+20,100, 100, 30);
        abortButton.addActionListener(this);

        openFolderButton = new JButton(Translations.translate("OnlineUpdate.OpenFolder"));
        openFolderButton.setBounds(this.getWidth()/2-40-100,100, 100, 30);
        openFolderButton.addActionListener(this);
        openFolderButton.setVisible(false);
        // Pasek postępu
        progressBar = new JProgressBar(0, maxProgress);
        progressBar.setBounds(20, 100, 340, 30); // (x, y, szerokość, wysokość)
        progressBar.setVisible(false);
        progressBar.setStringPainted(true);
        add(progressBar);
        setLayout(null);
        add(infoLabel);
        add(openFolderButton);
        add(downloadButton);
        add(abortButton);
        this.setTitle(Translations.translate("OnlineUpdate.Tittle_AppUpdate"));
        this.setLocationRelativeTo(app.frame);
        this.setVisible(false);

        try {
            // Pobieranie treści z serwera
            String content = fetchText(updateServerName);
            // Parsowanie JSON-a (biblioteka json-simple)
            JSONParser parser=new JSONParser();
            try {
                // Rzutowanie na JSONObject
                JSONObject jsonObject = (JSONObject) parser.parse(content);
                availableVersion = jsonObject.get("Ver").toString(); // Pobieranie wersji
                downloadUrl=jsonObject.get("URL").toString();
                System.out.println("Ver:"+availableVersion);
                System.out.println("URL:"+downloadUrl);
                // Sprawdzenie, czy wersja nie jest "NULL"
                if (!jsonObject.get("Ver").toString().equals("NULL")) {
                    // Wyodrębnienie wersji z ciągów tekstowych
                    String serverVersion = extractVersion(availableVersion);
                    String appVersion = extractVersion(app.title);
                    // Porównanie wersji
                    int comparisonResult = compareVersions(serverVersion, appVersion);
                    // Jeśli wersja na serwerze jest wyższa, wyświetl okno dialogowe
                    if (comparisonResult > 0) {
                        infoLabel.setText(Translations.translate("OnlineUpdate.InfoLabel_AvailableVer")+": "+availableVersion);
                        this.setVisible(true);
                    }
                } else {
                    // Jeśli wersja to "NULL", zgłoś błąd
                    System.out.println("Błąd wersji");
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pobiera tekstową zawartość z podanego adresu URL.
     *
     * @param urlString Adres URL do pobrania
     * @return Tekst pobrany z serwera
     * @throws IOException W przypadku błędu podczas pobierania
     */
    private static String fetchText(String urlString) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
            StringBuilder content = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                content.append(line);
            }
            return content.toString();
        }
    }
    /**
     * Sprawdza, czy podany tekst jest pojedynczą nazwą pliku bez składników ścieżki.
     *
     * @param name Nazwa pliku
     * @return true, jeśli nazwa nie zawiera separatorów ani odwołań do folderów
     */
    private static boolean isPlainFileName(String name) {
        if (name == null || name.isEmpty() || name.equals(".") || name.equals("..")) {
            return false;
        }
        if (name.indexOf('/') >= 0 || name.indexOf('\\') >= 0 || name.indexOf(':') >= 0) {
            return false;
        }
        return new File(name).getName().equals(name);
    }

    /**
     * Wyodrębnia numer wersji z podanego ciągu tekstowego.
     *
     * @param title Tekst zawierający numer wersji
     * @return Numer wersji jako ciąg znaków
     */
    private static String extractVersion(String title) {
        // Wyrażenie regularne dopasowujące numer wersji
        Pattern pattern = Pattern.compile("(\\d+(\\.\\d+)+)");
        Matcher matcher = pattern.matcher(title);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null; // Zwracaj null, jeśli nie znaleziono numeru wersji
    }

    /**
     * Porównuje dwie wersje w formacie "x.y.z.."
     *
     * @param version1 Pierwsza wersja
     * @param version2 Druga wersja
     * @return Wartość dodatnia jeśli wersja1 > wersja2, ujemna jeśli wersja1 < wersja2, 0 jeśli równe
     */
    final private int compareVersions(String version1, String version2) {
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");

        int maxLength = Math.max(parts1.length, parts2.length);

        for (int i = 0; i < maxLength; i++) {
            int part1 = i < parts1.length ? Integer.parseInt(parts1[i]) : 0;
            int part2 = i < parts2.length ? Integer.parseInt(parts2[i]) : 0;

            if (part1 != part2) {
                return Integer.compare(part1, part2);
            }
        }
        return 0; // Wersje są równe
    }

    /**
     * Obsługuje kliknięcia przycisków w oknie aktualizacji.
     *
     * @param e Zdarzenie akcji
     */
    @Override
    final public void actionPerformed(ActionEvent e) {
        if (e.getSource() == downloadButton) {
            infoLabel.setText(Translations.translate("OnlineUpdate.InfoLabel_Downloading"));
            progressBar.setVisible(true); // Pokaż pasek postępu
            abortButton.setVisible(false);
            downloadButton.setVisible(false);
            String urlString = downloadUrl;
            String version = availableVersion;
            Thread downloadThread = new Thread(() -> {
                String outputPath="";
                try {
                    if (!isPlainFileName(version)) {
                        throw new IOException("Nieprawidłowa nazwa pliku aktualizacji: " + version);
                    }
                    URL url = new URL(urlString);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    int fileSize = connection.getContentLength();
                    // Bez długości (np. transfer chunked) pasek pokazuje tylko, że pobieranie trwa.
                    if (fileSize <= 0) SwingUtilities.invokeLater(() -> progressBar.setIndeterminate(true));
                    outputPath = new File(new File(app.dataDir, "AppUpdate"), version).getPath();
                    this.targetFolder = new File(outputPath).getParentFile(); // Zapamiętaj folder docelowy
                    if (targetFolder != null && !targetFolder.exists()) {
                        targetFolder.mkdirs();
                    }
                    try (InputStream inputStream = connection.getInputStream();
                         FileOutputStream outputStream = new FileOutputStream(outputPath)) {
                        byte[] buffer = new byte[4096];
                        int bytesRead;
                        long totalBytesRead = 0;
                        int progress = -1;

                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, bytesRead);
                            totalBytesRead += bytesRead;

                            // Obliczanie postępu w procentach
                            int newProgress = fileSize > 0 ? (int) (totalBytesRead * 100 / fileSize) : progress;
                            if (newProgress != progress) {
                                progress = newProgress;
                                System.out.print("\rPobrano: " + progress + "%");

                                // Aktualizacja paska postępu
                                SwingUtilities.invokeLater(() -> progressBar.setValue(newProgress));
                            }
                        }
                    }

                    System.out.println("\nPobieranie zakończone.");
                    SwingUtilities.invokeLater(() -> {
                        progressBar.setVisible(false);
                        infoLabel.setText(Translations.translate("OnlineUpdate.InfoLabel_FileDownloaded"));
                        openFolderButton.setVisible(true);
                        abortButton.setVisible(true);
                    });
                } catch (IOException ex) {
                    System.err.println("Błąd podczas pobierania: " + ex.getMessage());
                    // Błąd jest pokazany w oknie, a przycisk przerwania pozwala je zamknąć.
                    SwingUtilities.invokeLater(() -> {
                        progressBar.setVisible(false);
                        infoLabel.setText(Translations.translate("dv.error"));
                        abortButton.setVisible(true);
                    });
                }
            });
            downloadThread.start();
        }

        if (e.getSource() == abortButton) {
            this.setVisible(false);
        }

        if (e.getSource() == openFolderButton) {
            if (Desktop.isDesktopSupported()) {
                try {
                    Desktop.getDesktop().open(targetFolder);
                } catch (IOException ex) {
                    System.err.println("Błąd podczas otwierania folderu: " + ex.getMessage());
                }
            } else {
                System.err.println("Funkcja Desktop nie jest wspierana na tym systemie.");
            }
            this.setVisible(false);
        }
    }
}
