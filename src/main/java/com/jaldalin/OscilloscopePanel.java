package com.jaldalin;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Panel oscyloskopu do monitorowania danych w czasie rzeczywistym.
 * <p>
 * Obsługuje wyświetlanie różnych serii danych (RPM, rzeczywisty kąt, oczekiwany kąt, MAP).
 * Umożliwia przełączanie serii oraz obsługę logowania danych.
 * </p>
 *
 * <p>Metody:</p>
 * <ul>
 *     <li>{@link #paintComponent(Graphics)} - Rysuje dane na panelu oscyloskopu</li>
 *     <li>{@link #scaleValue(int, int, int, int)} - Skaluje wartość do współrzędnych panelu</li>
 *     <li>{@link #drawSeries(Graphics2D, RingBuffer, int, Color, Dimension, int, int)} - Rysuje serię danych</li>
 *     <li>{@link #actionPerformed(ActionEvent)} - Obsługuje akcje przycisków i pól wyboru</li>
 *     <li>{@link #retranslate()} - Tłumaczy teksty w panelu po zmianie języka</li>
 * </ul>
 *
 * @see Translatable
 * @see ActionListener
 * @see App
 * @see DataLogger
 */
public final class OscilloscopePanel extends JPanel implements Translatable, ActionListener {
    private App app;
    // Serie danych
    RingBuffer rpmSeries;
    RingBuffer realAngleSeries;
    RingBuffer expAngleSeries;
    RingBuffer mapSeries;

    // Marginesy
    private final int margin = 30;

    // Kontrolki do przełączania wykresów
    JCheckBox rpmCheckBox;
    JCheckBox realAngleCheckBox;
    JCheckBox expAngleCheckBox;
    JCheckBox mapCheckBox;

    JButton logButton;

    /**
     * Konstruktor panelu oscyloskopu.
     * <p>
     * Inicjalizuje serie danych, przyciski i ustala obramowanie panelu.
     * Rejestruje panel do obsługi zmiany języka.
     * </p>
     *
     * @param a Referencja do głównej klasy aplikacji
     */
    public OscilloscopePanel(App a) {
        LocaleManager.register(this);
        app=a;
        // Tworzenie buforów do przechowywania danych
        rpmSeries = new RingBuffer();
        realAngleSeries = new RingBuffer();
        expAngleSeries = new RingBuffer();
        mapSeries = new RingBuffer();

        // Kontrolki do przełączania wykresów
        rpmCheckBox = new JCheckBox(Translations.translate("osc.rpm"));
        rpmCheckBox.setSelected(true);
        rpmCheckBox.setForeground(new Color(49, 173, 171));

        realAngleCheckBox = new JCheckBox(Translations.translate("osc.realAngle"));
        realAngleCheckBox.setSelected(true);
        realAngleCheckBox.setForeground(new Color(142, 125, 28));

        expAngleCheckBox = new JCheckBox(Translations.translate("osc.expAngle"));
        expAngleCheckBox.setSelected(true);
        expAngleCheckBox.setForeground(new Color(171, 38, 21));

        mapCheckBox = new JCheckBox(Translations.translate("osc.map"));
        mapCheckBox.setSelected(true);
        mapCheckBox.setForeground(Color.BLACK);
        mapCheckBox.addActionListener(this);

        logButton=new JButton(Translations.translate("cp.Log"));
        logButton.addActionListener(this);

        setBorder(BorderFactory.createLoweredBevelBorder());
    }

    /**
     * Skaluje wartość do odpowiednich współrzędnych pionowych panelu.
     * <p>
     * Umożliwia przekształcanie wartości danych na współrzędne ekranu
     * w oparciu o zakres wartości i wysokość obszaru rysowania.
     * </p>
     *
     * @param value Wartość do przeskalowania
     * @param min   Minimalna wartość zakresu
     * @param max   Maksymalna wartość zakresu
     * @param size  Wysokość obszaru rysowania
     * @return Wartość przeskalowana do wysokości obszaru rysowania
     * @throws IllegalArgumentException Jeśli zakres jest nieprawidłowy
     */
    private static double scaleValue(int value, int min, int max, int size){
        if (max == min) {
            throw new IllegalArgumentException("Zakres nie może mieć tej samej wartości minimalnej i maksymalnej");
        }
        double scaled =(double) (value-min)/(max-min);
        return scaled*size;
    }

    /**
     * Rysuje zawartość panelu oscyloskopu.
     * <p>
     * Obsługuje rysowanie siatki, podpisów osi oraz serii danych.
     * </p>
     *
     * @param g Obiekt grafiki podstawowej
     */
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        Graphics2D g2d = (Graphics2D) g;

        // Rysowanie tła
        Dimension r = getSize();
        System.out.println("Comp W="+r.getWidth()+"Comp h="+r.getHeight());
        g2d.setColor(Color.WHITE);
        g2d.fillRect(margin, margin, (int) r.getWidth() - (2 * margin), (int) r.getHeight() - (2 * margin));

        // Rysowanie obramowania
        g2d.setColor(Color.BLACK);
        g2d.drawRect(margin, margin, (int) r.getWidth() - (2 * margin), (int) r.getHeight() - (2 * margin));

        // Rysowanie poziomych linii siatki
        g2d.setColor(Color.LIGHT_GRAY);
        int Rx=30;  //Ilość działek
        Font f=new Font(Font.SANS_SERIF, Font.PLAIN, 14);

        for (int x = 1; x < Rx; x++) {
            g2d.setColor(Color.LIGHT_GRAY);
            if(x==Rx/2) g2d.setColor(Color.BLACK);

            double xPosition = margin +  x * ((r.getHeight() - (2.0 * margin)) / (double) (Rx));

            // Rysowanie poziomej linii siatki
            Line2D.Double gridLine = new Line2D.Double(margin, xPosition, r.getWidth() - margin, xPosition);
            g2d.draw(gridLine);

            // Dodawanie etykiet osi pionowej
            g2d.setColor(Color.BLACK);
            g2d.setFont(f);
            FontMetrics fm = getFontMetrics(f);

            // Wartość etykiety
            String label = ""+((Rx/2)-x);
            int labelWidth = fm.stringWidth(label); // Szerokość tekstu etykiety
            g2d.drawString(label, (int) (margin - labelWidth - 3), (int) xPosition + 5);

            // Wartości ciśnienia MAP na prawej osi
            if(mapCheckBox.isSelected()){
                label = ""+((Rx/2)-x)*20;
                if(((Rx/2)-x)<0) continue;
                g2d.drawString(label, (int) (r.getWidth() - margin + 3), (int) xPosition + 5);
            }
        }

        // Opis osi
        g2d.drawString("[RPM*1000/(°)]",5,20);

        int plotHeight = (int) r.getHeight() - (2 * margin);
        // Włączenie antyaliasingu
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setStroke(new BasicStroke(3));

        // Rysowanie danych
        if (rpmCheckBox.isSelected()) {
            drawSeries(g2d, rpmSeries, plotHeight, new Color(49, 173, 171), r, -15000, 15000);
        }
        if (realAngleCheckBox.isSelected()) {
            drawSeries(g2d, realAngleSeries, plotHeight, new Color(142, 125, 28), r, -1500, 1500);
        }
        if (expAngleCheckBox.isSelected()) {
            drawSeries(g2d, expAngleSeries, plotHeight, new Color(171, 38, 21), r, -1500, 1500);
        }
        if (mapCheckBox.isSelected()) {
            g2d.setColor(Color.BLACK);
            g2d.drawString("[kPa]",(int) r.getWidth() - margin - 10, 20);
            drawSeries(g2d, mapSeries, plotHeight, Color.BLACK, r, -300, 300);
        }
    }

    /**
     * Rysuje serię danych na oscyloskopie.
     * <p>
     * Umożliwia wizualizację serii z odpowiednim skalowaniem danych
     * oraz specyfikowaniem koloru i zakresu wartości.
     * </p>
     *
     * @param g          Obiekt Graphics2D do rysowania
     * @param data       Bufor cykliczny z danymi do wyświetlenia
     * @param plotHeight Wysokość obszaru rysowania
     * @param color      Kolor linii serii
     * @param r          Wymiary panelu
     * @param min        Minimalna wartość w zakresie serii
     * @param max        Maksymalna wartość w zakresie serii
     */
    private static void drawSeries(Graphics2D g, RingBuffer data, int plotHeight, Color color, Dimension r, int min, int max){
        int margin=30;
        double Rx_step = (r.getWidth() - (2 * margin)) / 100.0; // skala na osi Rx

        if(data.size()<=0) return;
        Path2D.Double path = new Path2D.Double();
        g.setColor(color);

        // Przenoszenie punktu startowego na dany wykres
        path.moveTo(margin, margin + plotHeight - scaleValue(data.get(0), min, max, plotHeight));

        for (int i = 0; i < data.size(); i++) {
            double x = margin + ((i + 1) * Rx_step);
            double y = margin + plotHeight - scaleValue(data.get(i), min, max, plotHeight);

            // Rysowanie linii łączącej punkty
            path.lineTo(x, y);
        }

        g.draw(path);
    }

    /**
     * Obsługuje zdarzenia kliknięcia przycisków i zmiany stanu pól wyboru.
     *
     * @param e Zdarzenie akcji
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if(e.getSource()==mapCheckBox){
            repaint();
        }
        if(e.getSource()==logButton){
            if(DataLogger.isEnabled()){
                SwingUtilities.invokeLater(()->{ // Wywołaj operację na wątku EDT
                    logButton.setText(Translations.translate("cp.Log"));
                });
                DataLogger.shutdown(); // Zatrzymaj logowanie danych
            }else{
                app.logger=DataLogger.getInstance(app); // Uruchom logowanie danych
                if(app.logger!=null){  // Sprawdź, czy logger został poprawnie zainicjalizowany
                    SwingUtilities.invokeLater(()->{ // Wywołaj operację na wątku EDT
                        logButton.setText(Translations.translate("cp.LogStop"));
                    });
                }
            }
        }
    }

    /**
     * Tłumaczy teksty w panelu oscyloskopu po zmianie języka.
     */
    @Override
    public void retranslate(){
        logButton.setText(DataLogger.isEnabled()?Translations.translate("cp.LogStop"):Translations.translate("cp.Log"));
        mapCheckBox.setText(Translations.translate("osc.map"));
        expAngleCheckBox.setText(Translations.translate("osc.expAngle"));
        realAngleCheckBox.setText(Translations.translate("osc.realAngle"));
        rpmCheckBox.setText(Translations.translate("osc.rpm"));
    }
}
