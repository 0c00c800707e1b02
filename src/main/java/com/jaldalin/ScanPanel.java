/*
 * Provides the scan controls. A checkbox switches a card layout between the manual crank and cam
 * scan buttons and a single auto scan button. Auto scan and crank scan open a ScanSpeedDialog,
 * which sends the scan command, while cam scan sends the channel scan request directly. Auto scan
 * first reads the GND flag and the pkn value that app.gaugePanel keeps from the device's latest
 * messages. Button and checkbox texts are loaded again from Translations through retranslate,
 * after the panel registers with LocaleManager.
 */
package com.jaldalin;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public final class ScanPanel extends JPanel implements Translatable, ActionListener {
  private App app;
  private JPanel crankCamPanel;

  private JButton crankScanButton;
  private JButton camScanButton;
  private JPanel autoPanel;

  private JButton autoScanButton;
  private JPanel cardHost;
  private CardLayout cardLayout;
 

  /**
   * Starts unchecked, which matches the AUTO card that is shown by default.
   */
  JCheckBox manualCheck;
  
    public ScanPanel(App app) {
 
         this.app = app;
      
            manualCheck = new JCheckBox(Translations.translate("sap.manual"));
            manualCheck.addActionListener(this);
            setLayout(new BorderLayout());
            LocaleManager.register(this);

            // Panel z przyciskami Crank i Cam
            crankCamPanel = new JPanel();
            crankCamPanel.setLayout(new FlowLayout());

            crankScanButton = new JButton(Translations.translate("tp.CrankScan"));
            crankScanButton.addActionListener(this);
          
            camScanButton = new JButton(Translations.translate("tp.CamScan"));
            camScanButton.addActionListener(this);
            crankCamPanel.add(crankScanButton);
            crankCamPanel.add(camScanButton);


            // Panel z przyciskiem Auto
            autoPanel = new JPanel();
             autoPanel.setLayout(new FlowLayout() );

            autoScanButton = new JButton(Translations.translate("sap.autoscan"));
            autoScanButton.addActionListener(this);
            autoPanel.add(autoScanButton);

            cardLayout = new CardLayout();
            cardHost = new JPanel();
            cardHost.setLayout(cardLayout);
            // The card names "MAN" and "AUTO" must match the strings passed to cardLayout.show in
            // actionPerformed.
            cardHost.add(crankCamPanel, "MAN");
            cardHost.add(autoPanel,     "AUTO");

            // domyślnie auto
            cardLayout.show(cardHost, "AUTO");

            add(manualCheck, BorderLayout.WEST);
            add(cardHost, BorderLayout.CENTER);
      
    }
    
    @Override
    public final void actionPerformed(ActionEvent sensorEvt) {
             
                 // Obsługuje zdarzenia przycisków
                if(sensorEvt.getSource()==manualCheck){
                  if (manualCheck.isSelected()) {
                         cardLayout.show(cardHost, "MAN");      
                       }else {
                            cardLayout.show(cardHost, "AUTO");           
                      }
                   // Repaints the main panel after the visible card changes.
                   app.mainPanel.repaint();
                }

                if (sensorEvt.getSource() == autoScanButton) {

                    // Only when GND is connected and pkn is 0 does the scan dialog open without a
                    // confirmation step first.
                    if (!app.gaugePanel.gndNotConnected && app.gaugePanel.pkn == 0) {
                          new ScanSpeedDialog(app, Translations.translate("sap.info"));
                    } else {
                        // When GND is reported as not connected or pkn is nonzero, the user must
                        // confirm first. Cancel does nothing, and confirm opens the same speed
                        // dialog.
                        new ConfirmDialog(app, Translations.translate("sap.scanErrInfo")) {
                            @Override
                            final void onConfirm() {
                                new ScanSpeedDialog(app, Translations.translate("sap.info"));
                            }
                            @Override
                            final void onCancel() {
                            }
                        };

                    }
                }

              // Crank scan opens the speed dialog directly, without the GND and pkn check that
              // auto scan makes.
              if (sensorEvt.getSource() == crankScanButton) {

                new ScanSpeedDialog(app, Translations.translate("sap.info"));
              }

              if (sensorEvt.getSource() == camScanButton) {

                // Passing null restores the look-and-feel default background before the channel
                // scan is requested.
                camScanButton.setBackground(null);
                app.serial.sendScanChannels();

              }

            
            
   }

    @Override
    public final void retranslate() {

        manualCheck.setText(Translations.translate("sap.manual"));
        autoScanButton.setText(Translations.translate("sap.autoscan"));
        camScanButton.setText(Translations.translate("tp.CamScan"));
        crankScanButton.setText(Translations.translate("tp.CrankScan"));
    }
}
